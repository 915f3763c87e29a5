/*
 * Carries out a command object made of a method name and a JSON data payload for a
 * WebViewActivity. from builds an instance from a JSON string. isValid accepts it only when both
 * fields are present and the method is in the supported set. jump then dispatches on the method
 * name. Most branches send a network request, either through the shared RequestSender or through
 * the FeedbackLogger singleton. Their results come back later in listener callbacks, which hold
 * the activity captured at call time and report to the page by loading a javascript: URL that
 * calls a page function with a JSON argument.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.JsonFormatter;
import vendor.net.http.request.dispatch.RequestSender;
import base.common.core.data.json.Validatable;

import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.activity.WebViewActivity;
import com.netease.uuromsdk.helper.PreferenceStore;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.request.FeedbackConversationRequest;
import com.netease.uuromsdk.request.FeedbackListRequest;
import com.netease.uuromsdk.request.FeedbackRatingRequest;
import com.netease.uuromsdk.request.FeedbackAttitudeRequest;
import com.netease.uuromsdk.model.response.FeedbackConversationResponse;
import com.netease.uuromsdk.model.response.FeedbackListResponse;
import com.netease.uuromsdk.model.response.FeedbackResponse;
import com.netease.uuromsdk.model.response.SimpleResponse;
import com.netease.uuromsdk.utils.AppContext;
import com.netease.uuromsdk.utils.FeedbackLogger;
import com.netease.uuromsdk.utils.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * jump does no checks of its own: a null method makes its switch throw, and data is read straight
 * as a JSON object, so isValid has to pass first.
 */
public class Jumper implements Validatable {
    /**
     * Selects the branch in jump, and must be one of the names in SUPPORTED_METHOD for isValid to
     * pass.
     */
    @Expose
    @SerializedName("method")
    public String method;

    /**
     * Kept as a raw JsonElement so each branch can read its own keys, or bind the whole payload to
     * a model class as the two feedback-upload branches do.
     */
    @Expose
    @SerializedName("data")
    public JsonElement data;

    /**
     * Built as an anonymous HashSet subclass whose instance initializer adds all 18 Method
     * constants. isValid rejects any name not in it, but jump acts on only eight of these names.
     */
    private static final Set<String> SUPPORTED_METHOD = new HashSet<String>() {
        {
            add(Method.JOIN_QQGROUP);
            add(Method.OPEN_VIVO_I_MANAGER);
            add(Method.OPEN_DOWNLOAD_APP);
            add(Method.OPEN_POWER_HIDE_MODE);
            add(Method.OPEN_VIVO_POWER_MANAGER);
            add(Method.OPEN_HUAWEI_PERMISSION_MANAGER);
            add(Method.BAIKE_ATTITUDE);
            add(Method.DISPLAY_NOTICE_SHARE);
            add(Method.DISPLAY_BAIKE_SHARE);
            add(Method.GET_FEEDBACK_LIST);
            add(Method.PICK_IMAGE_URL);
            add(Method.NEW_FEEDBACK);
            add(Method.GET_FEEDBACK_CONVERSATION);
            add(Method.REPLY_FEEDBACK);
            add(Method.FEEDBACK_ATTITUDE);
            add(Method.FEEDBACK_FIVE_STAR);
            add(Method.VIEW_IMAGES);
            add(Method.SHOW_MESSAGE);
        }
    };

    /**
     * Returns whatever JsonFormatter.fromJson yields for the string, with no validation, so
     * callers check isValid before calling jump.
     */
    public static Jumper from(String json) {
        return new JsonFormatter().fromJson(json, Jumper.class);
    }

    /**
     * Returns null when data is not a JSON object, which raises IllegalStateException, or when the
     * key is missing.
     */
    public String getParamString(String key) {
        try {
            // Looking up a key on a JsonObject gives null when the key is absent, and that null is
            // passed through below. For example, data {"id":"7"} gives "7" for "id" and null for
            // "callback_id".
            JsonElement value = this.data.getAsJsonObject().get(key);
            return value == null ? null : value.getAsString();
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isValid() {
        // The cheapest checks come first: the method name must be non-empty.
        if (!ValidationUtils.allStringsNotEmpty(method)) return false;

        // A JSON null payload arrives as JsonNull rather than Java null, and its text "null" would
        // pass the string check, so it is rejected explicitly.
        if (data == null || data.isJsonNull() || !ValidationUtils.allStringsNotEmpty(data.toString())) return false;

        // The name has to be in SUPPORTED_METHOD only after the shape checks pass; an unknown name
        // such as "open_camera" fails here.
        if (!SUPPORTED_METHOD.contains(method)) return false;

        return true;
    }

    public void jump(WebViewActivity activity) {
        // Fetched once before the switch and used by the branches that send requests directly. The
        // two upload branches go through FeedbackLogger instead, and SHOW_MESSAGE sends nothing.
        RequestSender queue = RequestSender.getInstance(AppContext.getContext());
        // A switch on a String compares with equals, and throws NullPointerException if method is
        // null.
        switch (method) {
            // Both attitude methods read the same keys and send the same request type.
            case Method.BAIKE_ATTITUDE:
            case Method.FEEDBACK_ATTITUDE: {
                String id = getParamString("id");
                // useful must be present in data as a boolean. For example,
                // {"id":"12","useful":true} sends id "12" marked as useful.
                boolean useful = data.getAsJsonObject().get("useful").getAsBoolean();
                queue.send(new FeedbackAttitudeRequest(useful, id, new ResultListener<SimpleResponse>() {
                    @Override
                    public void onResponse(SimpleResponse response) {
                        // ValidationUtils.isValid decides which message is logged; nothing is
                        // reported back to the page for this request.
                        if (ValidationUtils.isValid(response)) {
                            FeedbackLogger.getInstance().logError("DATA", "提交反馈态度成功");
                        } else {
                            FeedbackLogger.getInstance().logError("DATA", "提交反馈态度失败");
                        }
                    }

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        error.printStackTrace();
                        FeedbackLogger.getInstance().logError("DATA", "提交反馈态度发生网络错误");
                    }
                }));
                break;
            }
            case Method.SHOW_MESSAGE: {
                String msg = getParamString("msg");
                String style = getParamString("style");
                // Both msg and style must be non-empty, though style is not passed to the toast.
                // {"msg":"hi"} without a style returns here and shows nothing.
                if (!ValidationUtils.allStringsNotEmpty(msg, style)) return;
                Toast.makeText(activity.getRootView().getContext(), msg, Toast.LENGTH_SHORT).show();
                break;
            }
            case Method.GET_FEEDBACK_LIST: {
                // Read now and captured by the listener, so the page can match the later reply to
                // its own call.
                String callbackId = getParamString("callback_id");
                queue.send(new FeedbackListRequest(new ResultListener<FeedbackListResponse>() {
                    @Override
                    public void onResponse(FeedbackListResponse response) {
                        if (ValidationUtils.isValid(response)) {
                            FeedbackLogger.getInstance().logError("DATA", "反馈列表内容获取成功");
                            // Written onto the response before it is serialised, so it appears in
                            // the JSON passed to put_feedback_list.
                            response.callbackId = callbackId;
                            // If getWebView returns null when the response arrives, the result is
                            // dropped.
                            if (activity.getWebView() != null) {
                                activity.getWebView().loadUrl("javascript:put_feedback_list(" + new JsonFormatter().toJson(response) + ")");
                            }
                        } else {
                            FeedbackLogger.getInstance().logError("DATA", "反馈列表内容不合法: " + new JsonFormatter().toJson(response));
                            if (activity.getWebView() != null) {
                                // The failure object carries only msg, with no callback_id.
                                activity.getWebView().loadUrl("javascript:put_feedback_list({\"msg\": \"获取反馈列表失败\"})");
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        error.printStackTrace();
                        // getMessage may be null, in which case the string concatenation logs the
                        // text "null".
                        FeedbackLogger.getInstance().logError("DATA", "反馈列表获取失败: " + error.getMessage());
                        if (activity.getWebView() != null) {
                            activity.getWebView().loadUrl("javascript:put_feedback_list({\"msg\": \"获取反馈列表失败\"})");
                        }
                    }
                }));
                break;
            }
            case Method.NEW_FEEDBACK: {
                // Binds the whole payload to NewFeedback; a null result ends the branch without
                // any reply to the page.
                NewFeedback feedback = new JsonFormatter().fromJson(data, NewFeedback.class);
                if (feedback == null) return;
                String callbackId = feedback.callbackId;
                PreferenceStore preferenceStore = new PreferenceStore(activity);
                // Values are read through PreferenceStore's decrypting getter with null as the
                // default, so missing entries leave the fields null.
                String lastGame = preferenceStore.getDecryptedString("last_game", null);
                String lastAcc = preferenceStore.getDecryptedString("last_acc", null);
                feedback.lastGame = lastGame;
                feedback.lastAcc = lastAcc;
                // These three fields are filled on the device, overwriting anything the page sent
                // under the same keys.
                feedback.networkType = NetworkUtils.getActiveNetworkType();
                // The listener turns each outcome into a JSON object with callback_id and success,
                // plus msg when it fails, and hands that object to return_new_feedback.
                ResultListener<FeedbackResponse> resultListener = new ResultListener<FeedbackResponse>() {
                    @Override
                    public void onResponse(FeedbackResponse response) {
                        if (ValidationUtils.isValid(response)) {
                            FeedbackLogger.getInstance().logInfo("DATA", "新建反馈内容获取成功");
                            // Returning here skips the page reply, but the result has already been
                            // logged.
                            if (activity.getWebView() == null) return;
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("callback_id", callbackId);
                                obj.put("success", true);
                                // View.post queues the loadUrl on the web view's UI thread; obj is
                                // effectively final, so the lambda can capture it.
                                activity.getWebView().post(() -> replySuccess(activity, obj));
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        } else {
                            FeedbackLogger.getInstance().logError("DATA", "新建反馈内容不合法: " + new JsonFormatter().toJson(response));
                            if (activity.getWebView() == null) return;
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("callback_id", callbackId);
                                obj.put("success", false);
                                obj.put("msg", "新建反馈失败");
                                activity.getWebView().post(() -> replyFailure(activity, obj));
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        error.printStackTrace();
                        FeedbackLogger.getInstance().logError("DATA", "新建反馈网络异常: " + error.getMessage());
                        if (activity.getWebView() != null) {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("callback_id", callbackId);
                                obj.put("success", false);
                                obj.put("msg", "新建反馈失败");
                                activity.getWebView().post(() -> replyError(activity, obj));
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }

                    // replyError, replySuccess and replyFailure have the same body, so the page
                    // tells the outcomes apart only by obj. A network error, for example, sends
                    // {"callback_id":"c1","success":false,"msg":...}.
                    private void replyError(WebViewActivity activity, JSONObject obj) {
                        activity.getWebView().loadUrl("javascript:return_new_feedback(" + obj + ")");
                    }

                    private void replySuccess(WebViewActivity activity, JSONObject obj) {
                        activity.getWebView().loadUrl("javascript:return_new_feedback(" + obj + ")");
                    }

                    private void replyFailure(WebViewActivity activity, JSONObject obj) {
                        activity.getWebView().loadUrl("javascript:return_new_feedback(" + obj + ")");
                    }
                };

                // The feedback is set on the logger singleton before the listener and the upload.
                FeedbackLogger.getInstance().setFeedbackReply(feedback);
                // upload takes no arguments, so it works from the reply and listener set on the
                // shared singleton just before it.
                FeedbackLogger.getInstance().setUploadListener(resultListener);
                FeedbackLogger.getInstance().upload();
                break;
            }
            case Method.GET_FEEDBACK_CONVERSATION: {
                String callbackId = getParamString("callback_id");
                // feedback_id selects the conversation to request; callback_id is echoed back as
                // in GET_FEEDBACK_LIST.
                String feedbackId = getParamString("feedback_id");
                queue.send(new FeedbackConversationRequest(feedbackId, new ResultListener<FeedbackConversationResponse>() {

                    @Override
                    public void onResponse(FeedbackConversationResponse response) {
                        if (ValidationUtils.isValid(response)) {
                            FeedbackLogger.getInstance().logError("DATA", "获取反馈对话内容获取成功");
                            // Set before serialisation so that return_feedback_conversation
                            // receives the id the page sent.
                            response.callbackId = callbackId;
                            if (activity.getWebView() != null) {
                                activity.getWebView().loadUrl("javascript:return_feedback_conversation(" + new JsonFormatter().toJson(response) + ")");
                            }
                        } else {
                            FeedbackLogger.getInstance().logError("DATA", "获取反馈对话内容不合法: " + new JsonFormatter().toJson(response));
                            if (activity.getWebView() != null) {
                                activity.getWebView().loadUrl("javascript:return_feedback_conversation({\"msg\": \"获取反馈对话失败\"})");
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        error.printStackTrace();
                        FeedbackLogger.getInstance().logError("DATA", "获取反馈对话网络异常: " + error.getMessage());
                        if (activity.getWebView() != null) {
                            activity.getWebView().loadUrl("javascript:return_feedback_conversation({\"msg\": \"获取反馈对话失败\"})");
                        }
                    }
                }));
                break;
            }
            case Method.REPLY_FEEDBACK: {
                // Follows the same flow as NEW_FEEDBACK, but the payload binds to FeedbackReply
                // and results go to return_reply_feedback.
                FeedbackReply replyFeedback = new JsonFormatter().fromJson(data, FeedbackReply.class);
                if (replyFeedback == null) return;
                String callbackId = replyFeedback.callbackId;

                PreferenceStore preferenceStore = new PreferenceStore(activity);
                String lastGame = preferenceStore.getDecryptedString("last_game", null);
                String lastAcc = preferenceStore.getDecryptedString("last_acc", null);
                replyFeedback.lastGame = lastGame;
                replyFeedback.lastAcc = lastAcc;
                replyFeedback.networkType = NetworkUtils.getActiveNetworkType();
                ResultListener<FeedbackResponse> resultListener = new ResultListener<FeedbackResponse>() {
                    @Override
                    public void onResponse(FeedbackResponse response) {
                        if (ValidationUtils.isValid(response)) {
                            FeedbackLogger.getInstance().logError("DATA", "回复反馈内容获取成功");
                            if (activity.getWebView() == null) return;
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("callback_id", callbackId);
                                obj.put("success", true);
                                activity.getWebView().post(() -> replySuccess(activity, obj));
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        } else {
                            FeedbackLogger.getInstance().logError("DATA", "回复反馈内容不合法: " + new JsonFormatter().toJson(response));
                            if (activity.getWebView() == null) return;
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("callback_id", callbackId);
                                obj.put("success", false);
                                obj.put("msg", "回复反馈失败");
                                activity.getWebView().post(() -> replyFailure(activity, obj));
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        error.printStackTrace();
                        FeedbackLogger.getInstance().logError("DATA", "回复反馈网络异常: " + error.getMessage());
                        if (activity.getWebView() != null) {
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("callback_id", callbackId);
                                obj.put("success", false);
                                obj.put("msg", "回复反馈失败");
                                activity.getWebView().post(() -> replyError(activity, obj));
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }

                    private void replyError(WebViewActivity activity, JSONObject obj) {
                        activity.getWebView().loadUrl("javascript:return_reply_feedback(" + obj + ")");
                    }

                    private void replySuccess(WebViewActivity activity, JSONObject obj) {
                        activity.getWebView().loadUrl("javascript:return_reply_feedback(" + obj + ")");
                    }

                    private void replyFailure(WebViewActivity activity, JSONObject obj) {
                        activity.getWebView().loadUrl("javascript:return_reply_feedback(" + obj + ")");
                    }
                };

                // The same three-step hand-off as NEW_FEEDBACK: the reply first, then the
                // listener, then the upload.
                FeedbackLogger.getInstance().setFeedbackReply(replyFeedback);
                FeedbackLogger.getInstance().setUploadListener(resultListener);
                FeedbackLogger.getInstance().upload();
                break;
            }
            case Method.FEEDBACK_FIVE_STAR: {
                String id = getParamString("feedback_id");
                // stars is read as an int with no range check here. For example,
                // {"feedback_id":"9","stars":5} rates feedback 9 with 5.
                int stars = data.getAsJsonObject().get("stars").getAsInt();
                queue.send(new FeedbackRatingRequest(id, stars, new ResultListener<SimpleResponse>() {
                    @Override
                    public void onResponse(SimpleResponse response) {
                        if (ValidationUtils.isValid(response)) {
                            FeedbackLogger.getInstance().logError("DATA", "提交反馈评价内容获取成功");
                        } else {
                            FeedbackLogger.getInstance().logError("DATA", "提交反馈评价内容获取失败");
                        }
                    }

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        error.printStackTrace();
                        FeedbackLogger.getInstance().logError("DATA", "提交反馈评价发生网络错误");
                    }
                }));
                break;
            }
            // Supported names with no case here, such as PICK_IMAGE_URL or VIEW_IMAGES, pass
            // isValid but do nothing in this method.
            default:
                break;
        }
    }

    @Override
    public String toString() {
        // Appends the JsonFormatter form to Object's class-name-and-hash text, giving something
        // like Jumper@1a2b{"method":...}.
        return super.toString() + new JsonFormatter().toJson(this);
    }

    /**
     * The names are compile-time String constants so they can serve as switch case labels. The
     * first four are public; the rest are package-private.
     */
    public static class Method {
        public static final String DISPLAY_NOTICE_SHARE = "display_notice_share";
        public static final String DISPLAY_BAIKE_SHARE = "display_baike_share";
        public static final String PICK_IMAGE_URL = "pick_image_url";
        public static final String VIEW_IMAGES = "view_images";

        static final String JOIN_QQGROUP = "join_qqgroup";
        static final String OPEN_VIVO_I_MANAGER = "open_i_mananger";
        static final String OPEN_DOWNLOAD_APP = "open_download_app";
        static final String OPEN_POWER_HIDE_MODE = "open_power_hide_mode";
        static final String OPEN_VIVO_POWER_MANAGER = "open_vivo_power_manager";
        static final String OPEN_HUAWEI_PERMISSION_MANAGER = "open_huawei_permission_manager";
        static final String BAIKE_ATTITUDE = "baike_attitude";
        static final String GET_FEEDBACK_LIST = "get_feedback_list";
        static final String NEW_FEEDBACK = "new_feedback";
        static final String REPLY_FEEDBACK = "reply_feedback";
        static final String GET_FEEDBACK_CONVERSATION = "get_feedback_conversation";
        static final String FEEDBACK_ATTITUDE = "feedback_attitude";
        static final String FEEDBACK_FIVE_STAR = "feedback_five_star";
        static final String SHOW_MESSAGE = "show_message";
    }
}
