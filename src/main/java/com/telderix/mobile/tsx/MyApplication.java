/*
 * Holds process-wide state in public static fields: the selected account and watchlist, several
 * boolean change flags, and one cached StockData response that screens share. onCreate runs the
 * app initializer and then stores this Application as the static instance that getAppContext and
 * showErrorToast use.
 */
package com.telderix.mobile.tsx;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.init.AppInitializer;

import app.model.StockData;

/* Singleton class */
public class MyApplication extends Application {

    // Public variables
    public static String accountId;
    public static String accountName;
    public static String watchlistId;
    public static String watchlistName;

    private static MyApplication instance;

    /**
     * Starts as a new empty StockData, so getCachedResponse returns null only if null is passed to
     * setCachedResponse.
     */
    private static StockData cachedResponse = new StockData();

    public static boolean adsEnabled = false;
    public static boolean transactionsChanged = false;

    public static boolean watchlistChanged = false;

    public static boolean refreshRequested = false;
    public static boolean nightModeChanged = false;

    public static Context getAppContext() {
        return instance;
    }

    public static StockData getCachedResponse() {
        return MyApplication.cachedResponse;
    }

    public static void setCachedResponse(StockData response) {
        MyApplication.cachedResponse = response;
    }

    public static void showErrorToast(String message) {

        Toast errorToast = Toast.makeText(instance,
                message, Toast.LENGTH_LONG);

        View view = errorToast.getView();
        view.setBackgroundColor(ContextCompat.getColor(MyApplication.instance, android.R.color.holo_red_dark));

        TextView text = view.findViewById(android.R.id.message);
        text.setTextColor(ContextCompat.getColor(MyApplication.instance, android.R.color.white));
        errorToast.show();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // instance is assigned only after this call returns, so getAppContext and showErrorToast
        // see null while the initializer runs.
        AppInitializer.initialize(this);

        // Keep a static reference to the application context
        instance = this;
    }
}
