/*
 * Builds Volley requests whose bodies and replies are AES-encrypted with the device id and whose
 * headers carry a signature. The constructor sorts the query parameters by name and encodes them
 * into a string. It then passes that string, a per-request seed and the MD5 of the plain body to
 * NativeUtils to get the sign. When the request is sent, getHeaders adds the device headers plus
 * Seed and Sign, and getBody encrypts the body. parseNetworkResponse later decrypts the base64
 * reply and maps its JSON onto the subclass's response type.
 */
package com.netease.uuromsdk.request;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import base.framework.core.network.request.BaseRequest;
import base.common.core.data.json.JsonFormatter;
import base.framework.core.network.request.RequestParam;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.netease.ps.framework.utils.MD5Utils;
import com.netease.uuromsdk.common.SdkConfig;
import com.netease.uuromsdk.helper.PreferenceStore;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.UUNetworkResponse;
import com.netease.uuromsdk.utils.AesCrypto;
import com.netease.uuromsdk.utils.AppContext;
import com.netease.uuromsdk.utils.ConfigCache;
import com.netease.uuromsdk.utils.DeviceIdProvider;
import com.netease.uuromsdk.utils.FeedbackLogger;
import com.netease.uuromsdk.utils.NativeUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EncryptedRequest<T extends UUNetworkResponse> extends BaseRequest<T> {
    /**
     * Every instance and thread shares this field. Each constructor overwrites it from the stored
     * preference, and getSessionId falls back to ConfigCache only while it is null.
     */
    private static String cachedSessionId = null;
    private static String cachedDeviceId = null;
    private static String cachedToken = null;
    private static final String CONTENT_TYPE = String.format("text/plain; charset=%s", "utf-8");
    private int responseLength = -1;
    private String body;
    /**
     * Holds whole seconds since the epoch, fixed when the object is built, so the Seed header
     * matches the signed value even if the request is sent later. For example, 123456789 ms gives
     * "123456".
     */
    private String seed = String.valueOf(System.currentTimeMillis() / 1000);
    private String sign;

    /**
     * params may be null or empty, which gives an empty string for signing. A non-null array is
     * sorted in place, so the caller's array is reordered.
     */
    public EncryptedRequest(int method, String url, RequestParam[] params, String bodyString, ResultListener<T> resultListener) {
        super(method, url, params, resultListener, resultListener);
        // Reloads the shared session id from preferences on every construction. A missing key
        // yields null here, which lets getSessionId try ConfigCache later.
        cachedSessionId = new PreferenceStore(AppContext.getContext()).getDecryptedString("session_id", null);
        this.body = bodyString;
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // Sorting by name makes the signed string the same whatever order the caller listed
            // the parameters in.
            Arrays.sort(params, new EncryptedParamComparator(this));
            int position = 0;
            while (true) {
                if (position >= params.length) {
                    break;
                }
                RequestParam param = params[position];
                if (sb.length() != 0) {
                    sb.append("&");
                }
                // Each name and value is encoded with no allowed characters, and pairs after the
                // first are joined with '&'. For example, sorted gid="a b" and id="1" become
                // "gid=a%20b&id=1".
                sb.append(Uri.encode(param.getName(), null) + "=" + Uri.encode(param.getValue(), null));
                position++;
            }
        }
        // The hash covers the plain body string, not the encrypted bytes that getBody later sends.
        // A null body passes null instead of a hash.
        String paramString = sb.toString();

        // Signs the sorted query string together with the seed and the hashed body
        this.sign = NativeUtils.getNativeAPI(paramString, this.seed, this.body != null ? MD5Utils.md5(this.body) : null);
    }

    /**
     * Returns the cached id when there is one; otherwise it asks ConfigCache and keeps that
     * answer, which may itself be null.
     */
    private static String getSessionId() {
        if (cachedSessionId == null) {
            cachedSessionId = ConfigCache.getSessionId();
        }
        return cachedSessionId;
    }

    /**
     * A new map is built on each call, so getHeaders and AuthRequest can add or remove entries
     * without affecting later requests.
     */
    public static Map<String, String> commonHeaders(Context context, boolean withSession) {
        HashMap map = new HashMap();
        map.put("SystemType", "android");
        map.put("SystemVersion", String.valueOf(Build.VERSION.SDK_INT));
        map.put("BundleId", context.getPackageName());
        map.put("AppVersion", String.valueOf(114));
        map.put("AppVersionCode", "romsdk_1.1.4.0421");
        map.put("Brand", Build.BRAND);
        map.put("Manufacturer", Build.MANUFACTURER);
        map.put("Model", Build.MODEL);
        map.put("Product", Build.PRODUCT);
        map.put("Rom", Build.DISPLAY);
        map.put("Channel", "uuromsdk");
        map.put("Locale", "zh_cn");
        map.put("DeviceId", DeviceIdProvider.getDeviceId());
        map.put("UserId", SdkConfig.userId);
        map.put("ClientBrand", SdkConfig.clientBrand);

        // A null session id is stored as a null value, which HashMap allows.
        if (withSession) {
            map.put("Ntes-UU", getSessionId());
        }

        HashMap<String, String> extraHeaders = SdkConfig.extraHeaders;

        if (extraHeaders != null) {
            // Extra headers are written last, so one with the same name as a common header, such
            // as Locale, replaces it.
            for (String key : extraHeaders.keySet()) {
                map.put(key, SdkConfig.extraHeaders.get(key));
            }
        }

        return map;
    }

    /**
     * Reads T from the generic superclass of the runtime class. This works only when that class
     * directly extends EncryptedRequest with a concrete type argument, as AuthRequest does with
     * AuthResponse. A deeper subclass has a non-parameterized superclass, so the cast throws
     * ClassCastException.
     */
    protected T parseBody(String str) {
        return (T) new JsonFormatter().parse(str, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }

    /**
     * Encrypts on every call, using the current device id. A null body means no body is sent.
     */
    public byte[] getBody() {
        try {
            if (this.body == null) {
                return null;
            }

            String deviceId = DeviceIdProvider.getDeviceId();
            byte[] plainBody = this.body.getBytes();
            byte[] cipherBody = AesCrypto.encrypt(plainBody, deviceId);
            FeedbackLogger.getInstance().logInfo("NETWORK", DeviceIdProvider.getDeviceId() + "发起请求(" + getUrl() + ") size: " + cipherBody.length + "bytes");
            return cipherBody;
        } catch (NoSuchAlgorithmException | InvalidKeyException | javax.crypto.NoSuchPaddingException | javax.crypto.BadPaddingException | javax.crypto.IllegalBlockSizeException e) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", this.body, "utf-8");
            e.printStackTrace();
            // Any crypto failure is logged and yields null, so the request goes out without a
            // body.
            return null;
        }
    }

    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    /**
     * Content-Type, Seed and Sign are put after the common and extra headers, so they replace any
     * extra header with the same name.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> commonHeaders = commonHeaders(AppContext.getContext(), true);
        commonHeaders.put("Content-Type", CONTENT_TYPE);
        commonHeaders.put("Seed", String.valueOf(this.seed));
        commonHeaders.put("Sign", String.valueOf(this.sign));
        return commonHeaders;
    }

    /**
     * Routes Volley's older POST-body hook through getBody, so both paths send the same encrypted
     * bytes.
     */
    public byte[] getPostBody() {
        return getBody();
    }

    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            this.responseLength = networkResponse.data.length;

            String deviceId = DeviceIdProvider.getDeviceId();
            // The reply text is decoded with the charset named in the response headers and treated
            // as base64 ciphertext. An unsupported charset raises an IOException, which becomes a
            // ParseError.
            String plainBody = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            try {
                String responseString = new String(AesCrypto.decryptBase64(plainBody, deviceId));
                return Response.success(parseBody(responseString), HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (ClassCastException e) {
                // Rethrown with a message because a wrong response class, or a subclass without a
                // type argument, shows up here as a ClassCastException, which is not turned into a
                // ParseError.
                throw new ClassCastException("Response data class should extends UUNetworkResponse");
            }
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            // Decoding and decryption failures become a Volley ParseError, so they reach the error
            // listener instead of the success listener.
            return Response.error(new ParseError(e));
        }
    }
}
