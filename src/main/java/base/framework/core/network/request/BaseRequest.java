/*
 * Base of volley requests whose result goes to one listener; for GET it builds the query string
 * from RequestParam pairs each time volley asks for the URL.
 */
package base.framework.core.network.request;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A volley request that is never cached and hands its result to a Response.Listener. For GET the
 * params go into the query string, in the order the array holds when the request is sent (the
 * subclasses sort it for the signature).
 */
public abstract class BaseRequest<T> extends Request<T> {
    private final Response.Listener<T> listener;
    private final RequestParam[] params;

    public BaseRequest(int method, String url, RequestParam[] params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        // Turns off volley's response cache for every subclass, so each send goes to the network.
        setShouldCache(false);
    }

    @Override
    public String getUrl() {
        // Rebuilt from the base URL on every call, so calling getUrl again does not add the params
        // twice.
        String url = super.getUrl();
        if (getMethod() != Method.GET || params == null || params.length == 0) {
            return url;
        }
        // Joins with & when the URL already has a query: base "/p?a=1" with the pair (b, "x y")
        // gives "/p?a=1&b=x%20y".
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                sb.append("&");
            }
            sb.append(Uri.encode(params[i].getName(), null)).append("=").append(Uri.encode(params[i].getValue(), null));
        }
        return sb.toString();
    }

    @Override
    protected void deliverResponse(T response) {
        // With a null listener the parsed result is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
