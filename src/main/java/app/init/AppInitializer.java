/*
 * Sets up Twitter Kit, then seeds the app-wide current account and watchlist from the lowest-id
 * watchlist row. The rows are read through a PortfolioStore that is opened and closed around the
 * single query, so the list is in memory before the store closes. Values already set are kept.
 */
package app.init;

import android.app.Application;

import app.storage.PortfolioStore;

import com.telderix.mobile.tsx.MyApplication;
import com.twitter.sdk.android.core.Twitter;

import java.util.List;

/**
 * Runs from MyApplication.onCreate before MyApplication.getAppContext() is set, so it works on
 * the Application it is given.
 */
public class AppInitializer {

    /**
     * Twitter Kit is set up for the tweet screens. The first watchlist becomes the current
     * account (accountId, accountName) and the current watchlist (watchlistId, watchlistName), each only
     * where none is set yet.
     */
    public static void initialize(Application application) {
        Twitter.initialize(application);
        PortfolioStore store = new PortfolioStore(application);
        store.open();
        List<String> accounts;
        try {
            accounts = store.getAccountList();
        } finally {
            store.close();
        }
        // Needs at least one watchlist row, as get(0) throws on an empty list. Split with limit -1
        // keeps a trailing empty name, so "3|" gives ["3", ""] and first[1] still exists.
        String[] first = accounts.get(0).split("\\|", -1);
        if (MyApplication.accountId == null) {
            MyApplication.accountId = first[0];
            MyApplication.accountName = first[1];
        }
        if (MyApplication.watchlistId == null) {
            MyApplication.watchlistId = first[0];
            MyApplication.watchlistName = first[1];
        }
    }
}
