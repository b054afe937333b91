package com.telderix.mobile.tsx;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import app.adapter.MarketPulseAdapter;
import app.resources.DataCallback;
import app.resources.EndlessScrollListener;

import app.model.StockData;
import app.model.StocktwitsMessage;

import app.task.DataFetchTask;

/**
 * Shows the stream messages for one stock. DataFetchTask fetches each page and hands it back
 * through the DataCallback methods.
 */
public class MarketPulseActivity extends AppCompatActivity implements DataCallback {

    private String stockSymbol;
    private String stockName;
    private boolean loaded = false;
    private FirebaseAnalytics analytics;

    private TextView emptyView;
    private MarketPulseAdapter adapter;
    private MenuItem refreshItem;
    private Menu menu;

    private int currentPage = 1;
    /**
     * Paging cursor taken from the last response. At 0 no response has arrived yet, so the request
     * sends an empty cursor.
     */
    private long cursor = 0;

    /**
     * Clears loaded and shows the spinner. Both stay that way until onDataLoaded runs. The
     * request continues from cursor.
     */
    private void loadTweets(int page) {
        loaded = false;
        setRefreshing(true);
        /* Arguments: request code, stock symbol, cursor */
        new DataFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "24", stockSymbol, (cursor > 0 ? cursor + "" : ""));
    }

    /**
     * Starting only installs the spinner when the menu exists and nothing has loaded. If the menu
     * is not built yet, onCreateOptionsMenu makes this call later. Stopping only acts on an item
     * already found here.
     */
    private void setRefreshing(boolean visible) {

        if (visible) { // start refresh
            if (!loaded && menu != null) {
                refreshItem = menu.findItem(R.id.action_refresh);
                refreshItem.setVisible(true);
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            }
        } else { // stop refresh
            if (refreshItem != null) {
                refreshItem.setActionView(null);
                refreshItem.setVisible(false);
            }
        }

    }

    @Override
    public void onImageLoaded(Bitmap icon) {
        // do nothing
    }

    @Override
    public void onDataLoaded(StockData data) {

        // Set first, so a later onCreateOptionsMenu does not show the spinner again.
        loaded = true;

        // Set only after a response has arrived, so this message does not appear while the first
        // load is still running.
        emptyView.setText("No tweets found.");

        adapter.setTweets(data.quote.tweets);
        // The next loadTweets sends this cursor. A value of 0 or below is sent as an empty string.
        cursor = data.cursor;

        // Same as setRefreshing(false).
        if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_pulse);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        /* Obtain the Firebase Analytics instance */
        analytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = findViewById(R.id.my_toolbar);

        // Set the support action bar
        setSupportActionBar(toolbar);

        // Get the ActionBar here to configure the way it behaves.
        ActionBar ab = getSupportActionBar();

        // Show the action bar home button and allow for back navigation.
        ab.setDisplayHomeAsUpEnabled(true);

        // Get the stock symbol and name from the launching activity
        Bundle extras = getIntent().getExtras();
        // Needs the "stock" extra. getExtras() is null when the launching intent had no extras,
        // and this line then throws.
        stockSymbol = extras.getString("stock");
        stockName = extras.getString("name");

        emptyView = findViewById(R.id.market_pulse_text_empty);

        ListView listView = findViewById(R.id.market_pulse_list_view);
        listView.setEmptyView(emptyView);

        ArrayList<StocktwitsMessage> tweetList = new ArrayList<>();
        adapter = new MarketPulseAdapter(this, tweetList);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                // Add whatever code is needed to append new items to the bottom of the list
                loadTweets(page);
            }
        });

        // First fetch, with an empty cursor. The menu may not exist yet, so onCreateOptionsMenu
        // shows the spinner.
        loadTweets(0); /* Init. loading the 1st page */

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "stocktwits");

        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setRefreshing can find the refresh item during later loads.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.company_info, menu);

        // Covers a load started in onCreate before the menu existed.
        if (!loaded) {
            setRefreshing(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
