/*
 * Wraps a single Volley RequestQueue that is built on first use and takes every request of the
 * process.
 */
package vendor.net.http.request.dispatch;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one volley queue of the process.
 */
public class RequestSender {
    private static RequestSender instance;
    private final RequestQueue queue;

    private RequestSender(Context context) {
        // Using the application context keeps the long-lived queue from holding on to an Activity.
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that two first callers cannot build two queues; after the first call, the
     * context passed in is ignored.
     */
    public static synchronized RequestSender getInstance(Context context) {
        if (instance == null) {
            instance = new RequestSender(context);
        }
        return instance;
    }

    public <T> Request<T> send(Request<T> request) {
        return queue.add(request);
    }
}
