/*
 * Application class that runs before any activity: it records itself as the shared instance,
 * starts Realm and the asset helper, and owns one Volley queue that every addToRequestQueue call
 * feeds, tagged so pending requests can be cancelled as a group.
 */
package com.alvenix.gpsmonitor;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.alvenix.gpsmonitor.util.AssetHelper;

import io.realm.Realm;

/**
 * The application: holds the one Volley request queue and opens the local store.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
        // Realm must be initialised before any Realm instance is opened, so it happens at process
        // start.
        Realm.init(this);
        AssetHelper.init(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, the same tag the one-argument overload uses.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // With no queue yet, no request was ever added, so there is nothing to cancel and no queue
        // is created just for this.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
