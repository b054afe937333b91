package app.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide singleton. The queue is built once from the application context.
 */
public class RequestQueueManager {

    private static RequestQueueManager instance;
    /**
     * Static, and assigned only in the constructor, which runs once.
     */
    private static Context appContext;

    private RequestQueue requestQueue;

    /** Constructor. Instantiates the request queue.
     *
     */
    private RequestQueueManager(Context context) {
        // getApplicationContext() is key, it keeps you from leaking the
        // Activity or BroadcastReceiver if someone passes one in.
        appContext = context.getApplicationContext();
        // getRequestQueue reads appContext, so appContext has to be assigned before this call.
        requestQueue = getRequestQueue();
    }

    /** Returns an instance of the RequestQueueManager.
     *
     * @return Instance of the RequestQueueManager
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        // Synchronized, so only one instance is ever built. Contexts passed on later calls are
        // ignored.
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    /** Returns an instance of the request queue.
     *  Instantiates a new instance if it hasn't been instantiated yet.
     *
     * @return The request queue
     */
    public RequestQueue getRequestQueue() {
        // The constructor already fills this field, so this branch only runs during construction.
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    /** Adds the specified request to the request queue.
     *
     * @param req the request to add.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

}
