/*
 * Lets the user look up quotes: search submissions and picked suggestions arrive as intents, both
 * at creation and through onNewIntent, and handleIntent either starts a background DataFetchTask
 * or fills the list directly. Fetch results come back through onDataLoaded, which replaces the
 * adapter's items and hides the progress indicator held in the menu's refresh item. The isIdle
 * flag covers the timing gap, since a fetch can start before the options menu exists, in which
 * case onCreateOptionsMenu shows progress itself. When the launching intent carries search_type
 * "A", a chosen symbol is sent to AddTrxActivity instead of the quote detail screen.
 */
package com.telderix.mobile.tsx;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.List;

import adapter.SearchAdapter;
import app.resources.DataCallback;

import app.model.Quote;
import app.model.StockData;

import app.task.DataFetchTask;

public class SearchActivity extends androidx.appcompat.app.AppCompatActivity implements DataCallback {
    private ListView listView = null;
    private Menu menu;
    private SearchAdapter adapter;
    private String query = "";
    /**
     * False while a fetch is outstanding; onCreateOptionsMenu reads it to restore the progress
     * indicator when the menu is built after the fetch began.
     */
    private boolean isIdle = true;
    private SearchView searchView = null;
    /**
     * Set once in onCreate from search_type; selects where a chosen symbol is sent and whether
     * onDataLoaded leaves the adapter in loading state.
     */
    private boolean addTrxMode = false;
    private String searchType;
    private TextView emptyText;

    private void handleIntent(Intent intent) {
        // Reset first, so a non-search intent leaves no earlier query behind.
        query = null;
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            if (query != null) {
                isIdle = false;
                showProgress(true);
                // The result is delivered asynchronously to onDataLoaded; the thread pool executor
                // lets this task run alongside other AsyncTasks rather than queue behind them.
                DataFetchTask task = new DataFetchTask(this);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "10", query);
            } else {
                // A search action without a query puts focus back on the search field, but only
                // once the menu has created it.
                if (searchView != null)
                    searchView.requestFocusFromTouch();
            }

        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {

            Bundle extras = intent.getExtras();
            // A picked suggestion's data string is the symbol. The name comes from
            // EXTRA_DATA_KEY.
            String symbol = intent.getDataString();
            String name = (String) extras.get(SearchManager.EXTRA_DATA_KEY);
            // In add mode the symbol fills both extras and this screen closes, so Back returns to
            // the caller rather than to the search.
            if (addTrxMode) {
                Intent i = new Intent(SearchActivity.this, AddTrxActivity.class);
                i.putExtra("name", symbol);
                i.putExtra("number", symbol);
                startActivity(i);
                finish();
            } else {
                // Otherwise the list shows just the picked suggestion, built locally with no
                // fetch.
                List<Quote> list = new ArrayList<>();
                Quote data = new Quote();
                data.symbol = symbol;
                data.name = name;
                list.add(data);
                adapter.setItems(list);
            }
        }
    }

    @Override
    public void onDataLoaded(StockData result) {
        isIdle = true;
        // Loading stays true only outside add mode; in add mode it is switched straight back off.
        adapter.setLoading(true);
        if (addTrxMode) {
            adapter.setLoading(false);
        }
        // Set only after a response, so before the first result the empty view keeps the text the
        // layout gives it.
        emptyText.setText("No record found.");
        adapter.setItems(result.quotes);
        showProgress(false);
    }

    /**
     * Progress is shown by swapping an indeterminate progress layout into the refresh item's
     * action view; nothing happens until the menu exists.
     */
    public void showProgress(boolean show) {
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.action_refresh);
            if (item != null) {
                if (show) {
                    item.setVisible(true);
                    item.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    item.setActionView(null);
                    item.setVisible(false);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        searchType = intent.getStringExtra("search_type");
        addTrxMode = "A".equals(searchType);

        emptyText = (TextView) findViewById(R.id.search_text_empty);
        listView = (ListView) findViewById(R.id.search_list_view);
        listView.setEmptyView(emptyText);
        ArrayList<Quote> list = new ArrayList<>();
        adapter = new SearchAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Quote item = adapter.getItem(position);
                Intent i = null;
                if (addTrxMode) {
                    i = new Intent(SearchActivity.this, AddTrxActivity.class);
                    i.putExtra("name", item.symbol);
                    i.putExtra("number", item.symbol);
                } else {
                    i = new Intent(SearchActivity.this, QuoteDetailActivity.class);
                    i.putExtra("number", item.symbol);
                    i.putExtra("code", item.symbol);
                    i.putExtra("exchange", item.exchange);
                    i.putExtra("where", "s");
                }
                startActivity(i);
            }
        });
        // Handled only after the adapter and list exist, because the view branch writes to the
        // adapter at once.
        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu mMenu) {
        menu = mMenu;
        getMenuInflater().inflate(R.menu.search, menu);
        // Restores progress for a fetch that handleIntent started before the menu was created.
        if (!isIdle) {
            showProgress(true);
        }
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.action_search);
        item.expandActionView();
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        // Pointing the searchable info at this activity makes submissions from the search field
        // come back here as new intents.
        ComponentName cn = new ComponentName(this, SearchActivity.class);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();
        // Asks for the soft keyboard to be shown so typing can start immediately.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * No-op; present only because DataCallback requires it.
     */
    @Override
    public void onImageLoaded(Bitmap image) {

    }
}
