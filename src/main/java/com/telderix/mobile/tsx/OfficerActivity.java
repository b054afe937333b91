/*
 * Shows the officers of one company in a list, using data already cached in MyApplication and
 * fetching only when the cache has none. onCreate builds the OfficerAdapter either on the cached
 * quote, or on an empty Quote while it starts a DataFetchTask. onDataLoaded then hands the fetched
 * quote to the adapter. The loaded flag and refreshItem coordinate the action-bar progress
 * indicator between onDataLoaded and onCreateOptionsMenu, whichever of the two runs first.
 */
package com.telderix.mobile.tsx;

import android.content.pm.ActivityInfo;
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
import java.util.List;

import app.adapter.OfficerAdapter;
import app.resources.DataCallback;

import app.model.Officer;
import app.model.Quote;
import app.model.StockData;

import app.task.DataFetchTask;

public class OfficerActivity extends AppCompatActivity implements DataCallback {

    private TextView emptyView;

    private boolean loaded = false;
    private FirebaseAnalytics analytics;

    /**
     * Refers to the cached quote when officers are cached; otherwise it refers to a new empty
     * Quote built in onCreate.
     */
    private Quote stockInfo;
    private OfficerAdapter adapter;
    private MenuItem refreshItem;

    @Override
    public void onImageLoaded(Bitmap icon) {
        // do nothing
    }

    @Override
    public void onDataLoaded(StockData data) {

        emptyView.setText("Sorry, information not available.");
        // Set before the menu check below, so a later onCreateOptionsMenu hides the indicator
        // instead of showing progress.
        loaded = true;

        // Update the view
        if (data.quote.officers != null) {
            // Reached only when the fetched officer list is non-null; otherwise the adapter keeps
            // its empty quote and the list shows the empty view with the text set above.
            adapter.setQuote(data.quote);
        }

        // onDataLoaded may run before the menu exists. In that case onCreateOptionsMenu sets the
        // final state from loaded.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_officer);

        // Set the orientation here
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /* Load the ad */
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        analytics = FirebaseAnalytics.getInstance(this);

        Bundle extras = getIntent().getExtras();
        String stockSymbol = extras.getString("stock");
        String stockName = extras.getString("name");

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle(stockName);

        // Set the support action bar
        setSupportActionBar(toolbar);

        // Get the ActionBar here to configure the way it behaves.
        ActionBar ab = getSupportActionBar();

        // Show the action bar home button and allow for back navigation.
        ab.setDisplayHomeAsUpEnabled(true);

        emptyView = findViewById(R.id.officers_text_empty);

        ListView listView = findViewById(R.id.officers_list_view);
        listView.setEmptyView(emptyView);

        // The cached response must hold a quote here, and its officers decide whether a fetch is
        // needed: a cached list of 3 officers is shown at once, with no request.
        stockInfo = MyApplication.getCachedResponse().quote;

        if (stockInfo.officers != null && stockInfo.officers.size() > 0) {
            loaded = true;
            adapter = new OfficerAdapter(this, MyApplication.getCachedResponse().quote);
            listView.setAdapter(adapter);
        } else {
            List<Officer> officers = new ArrayList<>();
            // A fresh Quote with an empty list lets the adapter show no rows until onDataLoaded
            // replaces it.
            stockInfo = new Quote(); // Set the list into a empty quote object
            stockInfo.officers = officers;

            adapter = new OfficerAdapter(this, stockInfo);
            listView.setAdapter(adapter);

            loaded = false;
            // The task takes this activity as its callback, and the fetched StockData is handled
            // in onDataLoaded.
            new DataFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "12", stockSymbol);
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "officer");

        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.company_info, menu);

        // Stored so that onDataLoaded can hide the indicator if the fetch finishes after the menu
        // is built.
        refreshItem = menu.findItem(R.id.action_refresh);

        if (!loaded) {
            // Shows the progress layout as the item's action view while the fetch is pending;
            // onDataLoaded clears it later.
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        } else if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
