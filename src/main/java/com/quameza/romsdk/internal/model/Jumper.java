/*
 * Parses a JSON command from a web page into a method name and a data object, checks it against a
 * fixed set of names, and carries it out for a WebViewActivity. Callers use from() to build it,
 * need isValid() to pass, then call jump(), which dispatches on the method. Some cases queue a
 * feedback request through RequestManager, one forwards an arbitrary API call through the
 * activity, two hand a payload to the shared FeedbackManager, and others act on the activity
 * directly. Results go back to the page as JavaScript calls that echo the page's callback_id.
 */
package com.quameza.romsdk.internal.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.quameza.romsdk.R;
import com.quameza.romsdk.internal.activity.WebViewActivity;
import com.quameza.romsdk.internal.core.Conf;
import com.quameza.romsdk.internal.model.response.FailureResponse;
import com.quameza.romsdk.internal.model.response.FeedbackConversationResponse;
import com.quameza.romsdk.internal.model.response.FeedbackListResponse;
import com.quameza.romsdk.internal.model.response.FeedbackResponse;
import com.quameza.romsdk.internal.model.response.SimpleResponse;
import com.sybetro.utils.NetworkUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.network.GsonHelper;
import com.ps.framework.network.Param;
import com.ps.framework.network.RequestManager;
import com.ps.framework.network.Validatable;
import com.ps.framework.utils.ValidateUtils;

import network.ResponseCallback;
import network.StringResponseCallback;

import request.ApiBridgeRequest;
import request.BaseRequest;
import request.FeedbackAttitudeRequest;
import request.FeedbackConversationRequest;
import request.FeedbackListRequest;
import request.FeedbackStarRequest;

import util.FeedbackManager;
import util.GameInfo;
import util.Logger2;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转指令，用于控制app内跳
 *
 */
public class Jumper implements Validatable {
    /**
     * Command name read from JSON; it must be in SUPPORTED_METHOD for isValid() to pass, and
     * jump() switches on it.
     */
    @Expose
    @SerializedName("method")
    public String method;

    /**
     * Command arguments, treated by the accessors as a JSON object keyed by parameter name.
     * isValid() rejects null, JSON null and an empty string form, so every command must carry
     * data.
     */
    @SerializedName("data")
    @Expose
    public JsonElement data;

    /**
     * Whitelist checked by isValid(), built by an anonymous HashSet subclass whose instance
     * initializer adds each name. Three entries come from Method constants and the rest are
     * literals, so a new constant is accepted only once it is also added here.
     */
    private static final Set<String> SUPPORTED_METHOD = new HashSet<String>() {{
        add("join_qqgroup");
        add("open_i_mananger");
        add("open_download_app");
        add("open_power_hide_mode");
        add("open_vivo_power_manager");
        add("open_huawei_permission_manager");
        add("baike_attitude");
        add("display_notice_share");
        add("display_baike_share");
        add("get_feedback_list");
        add(Method.PICK_IMAGE_URL);
        add("new_feedback");
        add("get_feedback_conversation");
        add("reply_feedback");
        add("feedback_attitude");
        add("feedback_five_star");
        add(Method.VIEW_IMAGES);
        add("show_message");
        add("api_bridge_request");
        add(Method.CHECK_WECHAT_INSTALLED);
        add("close_webview");
        add("get_brand");
    }};

    /**
     * Shared names for some command strings; PICK_IMAGE_URL, VIEW_IMAGES and
     * CHECK_WECHAT_INSTALLED feed SUPPORTED_METHOD.
     */
    public static class Method {
        public static final String DISPLAY_NOTICE_SHARE = "display_notice_share";
        public static final String DISPLAY_BAIKE_SHARE = "display_baike_share";
        public static final String PICK_IMAGE_URL = "pick_image_url";

        public static final String CHECK_WECHAT_INSTALLED = "check_wechat_installed";
        public static final String VIEW_IMAGES = "view_images";
    }

    /**
     * Returns the member under key as a JSON object, or null when the key is absent or holds JSON
     * null. If the element or the member is not an object, getAsJsonObject throws
     * IllegalStateException, which is printed and also yields null.
     */
    @Nullable
    private JsonObject getParam(JsonElement jsonElement, String key) {
        try {
            final JsonElement params = jsonElement.getAsJsonObject().get(key);
            if (params != null && !(params instanceof JsonNull)) {
                return params.getAsJsonObject();
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }

        return null;
    }

    /**
     * Looks key up in the command's own data, e.g. getParam("params") for api_bridge_request.
     */
    @Nullable
    private JsonObject getParam(String key) {
        return getParam(data, key);
    }

    /**
     * Decides whether an HTTP method sends its parameters as a body. A value that ValidateUtils
     * rejects counts as GET, and matching is case-sensitive.
     */
    private boolean isRequestWithBody(String method) {
        method = ValidateUtils.isValid(method) ? method : "GET";
        switch (method) {
            case "GET":
                return false;
            case "POST":
            case "PUT":
            case "PATCH":
                return true;
            case "DELETE":
            case "HEAD":
            case "OPTIONS":
            case "TRACE":
            // Methods without a body and any unknown name end here, e.g. a lowercase "post" is
            // sent without a body.
            default:
                return false;
        }
    }

    /**
     * Picks the JavaScript function for a reply: the page's callback when ValidateUtils accepts
     * it, else the default, e.g. a null callback with "return_get_brand" gives "return_get_brand".
     */
    public static String jsName(@Nullable String callback, @NonNull String defaultCallback) {
        return ValidateUtils.isValid(callback) ? callback : defaultCallback;
    }

    /**
     * Parses raw JSON via GsonHelper; the result may be null and still needs isValid() before
     * jump().
     */
    @Nullable
    public static Jumper from(String content) {
        return new GsonHelper().loads(content, Jumper.class);
    }

    /**
     * Reads a parameter from data as a string; an absent key gives null. When data is not a JSON
     * object, the IllegalStateException is logged and null is returned, so callers must accept
     * null for any parameter.
     */
    @Nullable
    public String getParamString(String key) {
        try {
            final JsonElement value = data.getAsJsonObject().get(key);
            // optional parameters may be absent
            if (value == null) {
                return null;
            }
            return value.getAsString();
        } catch (IllegalStateException ise) {
            Logger2.log("DATA", ise.getMessage());
        }
        return null;
    }

    @Override
    public boolean isValid() {
        if (!ValidateUtils.isValid(method)) {
            return false;
        }
        // Every command needs non-empty data, even one like close_webview that reads no
        // parameters.
        if (data == null || data.isJsonNull() || !ValidateUtils.isValid(data.toString())) {
            return false;
        }
        if (!SUPPORTED_METHOD.contains(method)) {
            return false;
        }
        return true;
    }

    /**
     * Requires isValid() to have passed, because switching on a null method throws
     * NullPointerException. Cases that set request break to the shared addRequest call at the end;
     * all others return after doing their own work.
     */
    public void jump(final WebViewActivity activity) {
        RequestManager requestManager = RequestManager.getInstance(activity);
        BaseRequest request;
        switch (method) {
            case "baike_attitude":
            case "feedback_attitude": {
                String resId = getParamString("id");
                // useful here and stars below are read without checks, so those keys must be
                // present with boolean or numeric values.
                boolean useful = data.getAsJsonObject().get("useful").getAsBoolean();

                // Both attitude commands build the same request; outcomes are only logged and
                // nothing is reported back to the page.
                request = new FeedbackAttitudeRequest(
                        useful,
                        resId,
                        new ResponseCallback<SimpleResponse>() {
                            @Override
                            public void onError(@NonNull VolleyError error) {
                                Logger2.log("DATA", error.getMessage());
                                Logger2.log("DATA", "提交反馈态度发生网络错误");
                            }

                            @Override
                            public void onFailure(@NonNull FailureResponse<SimpleResponse> response) {
                                Logger2.log("DATA", "提交反馈态度失败");
                            }

                            @Override
                            public void onSuccess(@NonNull SimpleResponse response) {
                                Logger2.log("DATA", "提交反馈态度成功");
                            }
                        });
                break;
            }
            case "feedback_five_star": {
                String resId = getParamString("feedback_id");
                int star = data.getAsJsonObject().get("stars").getAsInt();

                request = new FeedbackStarRequest(
                        resId,
                        star,
                        new ResponseCallback<SimpleResponse>() {
                            @Override
                            public void onError(@NonNull VolleyError error) {
                                Logger2.log("DATA", error.getMessage());
                                Logger2.log("DATA", "提交反馈评价发生网络错误");
                            }

                            @Override
                            public void onFailure(@NonNull FailureResponse<SimpleResponse> response) {
                                Logger2.log("DATA", "提交反馈评价内容获取失败");
                            }

                            @Override
                            public void onSuccess(@NonNull SimpleResponse response) {
                                Logger2.log("DATA", "提交反馈评价内容获取成功");
                            }
                        });
                break;
            }
            case "close_webview": {
                // Ends the activity at once; no request is queued.
                activity.finish();
                return;
            }
            case "get_brand": {
                final String callback_id = getParamString("callback_id"),
                        callback = getParamString("callback");

                try {
                    final JSONObject jo = new JSONObject();
                    jo.put("callback_id", callback_id);
                    jo.put("brand", Conf.ClientBrand);
                    // Replies with the page's callback_id and Conf.ClientBrand, to the page's
                    // callback or return_get_brand.
                    activity.callJs(jsName(callback, "return_get_brand"), jo);
                } catch (JSONException e) {
                    Logger2.log("DATA", e.getMessage());
                }
                return;
            }
            case "show_message": {
                final String msg = getParamString("msg"),
                        style = getParamString("style");
                // Both msg and style must pass ValidateUtils, or the command is dropped without a
                // toast.
                if (!ValidateUtils.isValid(msg, style)) {
                    return;
                }
                ToastUtils.show(msg);
                return;
            }
            case "api_bridge_request": {
                // Inside this case the locals method and data shadow the fields: method is the
                // HTTP method taken from the command's parameters, and data becomes the request
                // body. origin is the current WebView URL, or null once the WebView is gone.
                final String target = getParamString("path"),
                        origin = activity.getWebView() == null ? null : activity.getWebView().getUrl(),
                        callback = getParamString("callback"),
                        callback_id = getParamString("callback_id"),
                        method = getParamString("method");

                final JsonObject paramsJO = getParam("params");
                String data = null;
                final List<Param> params = new ArrayList<>();
                // Body methods send the params object whole as JSON text; others flatten it into
                // key/value Params. Example: params {"a":1} with POST gives body {"a":1}, while
                // with GET it gives one Param a="1" and a null body.
                if (isRequestWithBody(method)) {
                    if (paramsJO != null) {
                        data = paramsJO.toString();
                    }
                } else {
                    if (paramsJO != null) {
                        for (String key : paramsJO.keySet()) {
                            try {
                                final JsonElement value = paramsJO.get(key);
                                // JSON null members are skipped; a value getAsString cannot
                                // convert throws one of the caught exceptions, and only that key
                                // is logged and skipped.
                                if (!(value instanceof JsonNull)) {
                                    params.add(new Param(key, value.getAsString()));
                                }
                            } catch (IllegalStateException | UnsupportedOperationException e) {
                                e.printStackTrace();
                                Logger2.log("DATA", "api_bridge_request参数错误：" + key + ", " + paramsJO);
                            }
                        }
                    }
                }

                // Queued through the activity rather than RequestManager; both callbacks reply to
                // the page's callback or api_bridge_response, echoing callback_id.
                activity.addRequest(new ApiBridgeRequest(
                        method,
                        target,
                        origin,
                        params.toArray(new Param[0]),
                        data,
                        new StringResponseCallback() {
                            @Override
                            public void onError(@NonNull VolleyError error) {
                                // The WebView may be gone by the time the response arrives; the
                                // reply is then dropped, as in every callback below.
                                if (activity.getWebView() == null) {
                                    return;
                                }
                                try {
                                    JSONObject ja = new JSONObject();
                                    ja.put("callback_id", callback_id);
                                    JSONObject jr = new JSONObject();
                                    // Network errors reply with a status/message object, while
                                    // success below sends the raw response string as "response".
                                    jr.put("status", "bad network");
                                    jr.put("message", activity.getString(R.string.network_sucks));
                                    ja.put("response", jr);
                                    activity.callJs(jsName(callback, "api_bridge_response"), ja);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onSuccess(@NonNull String response) {
                                if (activity.getWebView() == null) {
                                    return;
                                }
                                try {
                                    JSONObject ja = new JSONObject();
                                    ja.put("callback_id", callback_id);
                                    ja.put("response", response);
                                    activity.callJs(jsName(callback, "api_bridge_response"), ja);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }));
                return;
            }
            case "get_feedback_list": {
                // callback_id is captured here and attached to the response on success; the error
                // replies carry only msg.
                final String callback_id = getParamString("callback_id");

                request = new FeedbackListRequest(new ResponseCallback<FeedbackListResponse>() {
                    @Override
                    public void onError(@NonNull final VolleyError error) {
                        Logger2.log("DATA", error.getMessage());
                        Logger2.log("DATA", "反馈列表获取失败: " + error.getMessage());
                        if (activity.getWebView() == null) {
                            return;
                        }

                        // The page function name put_feedback_list is fixed here and does not go
                        // through jsName.
                        activity.getWebView().loadUrl("javascript:put_feedback_list({\"msg\": \"获取反馈列表失败\"})");
                    }

                    @Override
                    public void onSuccess(@NonNull FeedbackListResponse response) {
                        Logger2.log("DATA", "反馈列表内容获取成功");
                        response.callbackId = callback_id;
                        if (activity.getWebView() == null) {
                            return;
                        }
                        // The response, with callbackId set above, is serialized by GsonHelper and
                        // passed as the function argument.
                        activity.getWebView().loadUrl("javascript:put_feedback_list(" + new GsonHelper().dump(response) + ")");
                    }

                    @Override
                    public void onFailure(@NonNull FailureResponse<FeedbackListResponse> response) {
                        Logger2.log("DATA", "反馈列表内容不合法: " + new GsonHelper().dump(response));
                        if (activity.getWebView() == null) {
                            return;
                        }
                        activity.getWebView().loadUrl("javascript:put_feedback_list({\"msg\": \"获取反馈列表失败\"})");
                    }
                });
                break;
            }
            case "reply_feedback": {
                // Maps the whole data object onto FeedbackReply; data that cannot be parsed ends
                // the command without a reply.
                FeedbackReply replyFeedback = new GsonHelper().loads(data,
                        FeedbackReply.class);
                if (replyFeedback == null) {
                    return;
                }
                final String callback_id = replyFeedback.callbackId;
                // Fills lastGame, lastAcc and networkType from GameInfo and NetworkUtils before
                // submission.
                replyFeedback.lastGame = GameInfo.getLastGame();
                replyFeedback.lastAcc = GameInfo.getLastAcc();
                replyFeedback.networkType = NetworkUtils.getNetworkType();
                ResponseCallback<FeedbackResponse> callback = new ResponseCallback<FeedbackResponse>() {

                    @Override
                    public void onError(@NonNull VolleyError error) {
                        Logger2.log("DATA", error.getMessage());
                        Logger2.log("DATA", "回复反馈网络异常: " + error.getMessage());
                        if (activity.getWebView() == null) {
                            return;
                        }
                        try {
                            JSONObject ja = new JSONObject();
                            ja.put("callback_id", callback_id);
                            ja.put("success", false);
                            ja.put("msg", "回复反馈失败");
                            // post() runs the loadUrl on the WebView's UI thread.
                            activity.getWebView().post(() -> activity.getWebView().loadUrl("javascript:return_reply_feedback(" + ja + ")"));
                        } catch (JSONException ex) {
                            Logger2.log("DATA", ex.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull FailureResponse<FeedbackResponse> response) {
                        Logger2.log("DATA", "回复反馈内容不合法: " + new GsonHelper().dump(response));
                        if (activity.getWebView() == null) {
                            return;
                        }
                        try {
                            JSONObject ja = new JSONObject();
                            ja.put("callback_id", callback_id);
                            ja.put("success", false);
                            ja.put("msg", "回复反馈失败");
                            activity.getWebView().post(() -> activity.getWebView().loadUrl("javascript:return_reply_feedback(" + ja + ")"));

                        } catch (JSONException ex) {
                            Logger2.log("DATA", ex.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull FeedbackResponse response) {
                        Logger2.log("DATA", "回复反馈内容获取成功");
                        if (activity.getWebView() == null) {
                            return;
                        }
                        try {
                            final JSONObject ja = new JSONObject();
                            ja.put("callback_id", callback_id);
                            ja.put("success", true);
                            activity.getWebView().post(() -> activity.getWebView().loadUrl("javascript:return_reply_feedback(" + ja + ")"));
                        } catch (JSONException e) {
                            Logger2.log("DATA", e.getMessage());
                        }
                    }
                };
                // The reply and its callback are stored on the shared FeedbackManager instance
                // first, then submit() is called.
                FeedbackManager.getInstance().setFeedbackReply(replyFeedback);
                FeedbackManager.getInstance().setCallback(callback);
                FeedbackManager.getInstance().submit();
                return;
            }
            case "get_feedback_conversation": {
                // Unlike the feedback-list case, this request is queued here directly and the
                // method returns instead of breaking.
                final String callback_id = getParamString("callback_id");
                final String feedback_id = getParamString("feedback_id");

                requestManager.addRequest(new FeedbackConversationRequest(feedback_id,
                        new ResponseCallback<FeedbackConversationResponse>() {
                            @Override
                            public void onError(@NonNull VolleyError error) {
                                Logger2.log("DATA", error.getMessage());
                                Logger2.log("DATA", "获取反馈对话网络异常: " + error.getMessage());
                                if (activity.getWebView() == null) {
                                    return;
                                }
                                activity.getWebView().loadUrl("javascript:return_feedback_conversation({\"msg\": \"获取反馈对话失败\"})");
                            }

                            @Override
                            public void onSuccess(@NonNull FeedbackConversationResponse response) {
                                Logger2.log("DATA", "获取反馈对话内容获取成功");
                                // callback_id is put on the response before serialization so the
                                // page can match the reply.
                                response.callbackId = callback_id;
                                if (activity.getWebView() == null) {
                                    return;
                                }
                                activity.getWebView().loadUrl("javascript:return_feedback_conversation(" + new GsonHelper().dump(response) + ")");
                            }

                            @Override
                            public void onFailure(@NonNull FailureResponse<FeedbackConversationResponse> response) {
                                Logger2.log("DATA", "获取反馈对话内容不合法: " + new GsonHelper().dump(response));
                                if (activity.getWebView() == null) {
                                    return;
                                }
                                activity.getWebView().loadUrl("javascript:return_feedback_conversation({\"msg\": \"获取反馈对话失败\"})");
                            }
                        }));
                return;
            }
            case "new_feedback": {
                // Same flow as reply_feedback, but data is mapped to NewFeedback and replies go to
                // return_new_feedback.
                NewFeedback feedback = new GsonHelper().loads(data,
                        NewFeedback.class);
                if (feedback == null) {
                    return;
                }
                final String callback_id = feedback.callbackId;
                feedback.lastGame = GameInfo.getLastGame();
                feedback.lastAcc = GameInfo.getLastAcc();
                feedback.networkType = NetworkUtils.getNetworkType();
                final ResponseCallback<FeedbackResponse> callback = new ResponseCallback<FeedbackResponse>() {

                    @Override
                    public void onError(@NonNull final VolleyError error) {
                        Logger2.log("DATA", error.getMessage());
                        Logger2.log("DATA", "新建反馈网络异常: " + error.getMessage());
                        if (activity.getWebView() == null) {
                            return;
                        }
                        try {
                            JSONObject ja = new JSONObject();
                            ja.put("callback_id", callback_id);
                            ja.put("success", false);
                            ja.put("msg", "新建反馈失败");
                            activity.getWebView().post(() -> activity.getWebView().loadUrl("javascript:return_new_feedback(" + ja + ")"));
                        } catch (JSONException ex) {
                            Logger2.log("DATA", ex.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull FailureResponse<FeedbackResponse> response) {
                        Logger2.log("DATA", "新建反馈内容不合法: " + new GsonHelper().dump(response));
                        if (activity.getWebView() == null) {
                            return;
                        }
                        try {
                            JSONObject ja = new JSONObject();
                            ja.put("callback_id", callback_id);
                            ja.put("success", false);
                            ja.put("msg", "新建反馈失败");
                            activity.getWebView().post(() -> activity.getWebView().loadUrl("javascript:return_new_feedback(" + ja + ")"));
                        } catch (JSONException ex) {
                            Logger2.log("DATA", ex.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull FeedbackResponse response) {
                        Logger2.logDebug("DATA", "新建反馈内容获取成功");
                        if (activity.getWebView() == null) {
                            return;
                        }
                        try {
                            JSONObject ja = new JSONObject();
                            ja.put("callback_id", callback_id);
                            ja.put("success", true);
                            activity.getWebView().post(() -> activity.getWebView().loadUrl("javascript:return_new_feedback(" + ja + ")"));
                        } catch (JSONException e) {
                            Logger2.log("DATA", e.getMessage());
                        }
                    }
                };

                // NewFeedback is a FeedbackReply, so it goes through the same setter.
                FeedbackManager.getInstance().setFeedbackReply(feedback);
                FeedbackManager.getInstance().setCallback(callback);
                FeedbackManager.getInstance().submit();
                return;
            }
            // Any method not matched above returns without effect.
            default:
                return;
        }

        // Reached only from the attitude, five-star and feedback-list cases, which set request and
        // break.
        requestManager.addRequest(request);
    }

    @NonNull
    @Override
    public String toString() {
        // Prefixes Object's default class@hash text to the Gson dump of method and data.
        return super.toString() + new GsonHelper().dump(this);
    }
}
