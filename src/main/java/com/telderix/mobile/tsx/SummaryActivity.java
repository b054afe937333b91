/*
 * Shows a list of quotes for the category picked in a toolbar spinner, fetched in the background
 * and delivered back through onDataLoaded. onCreate wires up the ad, analytics, spinner,
 * swipe-to-refresh and RecyclerView. Picking a spinner entry stores its index and calls
 * loadSummary, which passes the matching entry of the summary_dropdown_code array to
 * DataFetchTask. When data arrives the adapter gets the new quotes, the refresh indicator stops,
 * and 1.5 seconds later the adapter's prices are reset. A long press records the row position,
 * which the context menu handler later uses to add that quote to the watchlist.
 */
package com.telderix.mobile.tsx;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.adapter.QuoteAdapter;
import app.model.Quote;
import app.model.StockData;
import app.resources.DataCallback;
import app.storage.PortfolioStore;
import app.task.DataFetchTask;
import app.util.DividerItemDecoration;

/**
 * Shows the market summary list for the category picked in the toolbar spinner.
 */
public class SummaryActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, DataCallback {

    private QuoteAdapter adapter;
    private SwipeRefreshLayout swipeContainer;
    private Spinner categorySpinner;
    private Menu menu;
    /**
     * Starts as an empty list and is replaced by each load's data.quotes.
     */
    private List<Quote> items;

    /**
     * Indexed by spinner position, so its entries must stay in the same order as
     * summary_dropdown_options.
     */
    private String[] codes;
    private FirebaseAnalytics analytics;
    private MenuItem pendingItem = null;
    private String[] dropdownOptions;

    /**
     * False from the start of loadSummary until onDataLoaded runs.
     */
    boolean loaded = false;
    private int selectedIndex = 0;
    /**
     * Written by the row long-press listener and read by onContextItemSelected, so the listener
     * must run before the menu item is chosen.
     */
    private int contextPosition = 0;

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example 1080 px at
     * density 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize adSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {

    }

    @Override
    public void onDataLoaded(StockData data) {
        // The list is handed to the adapter before the indicator stops, so the spinner hides only
        // once the new rows are set.
        loaded = true;
        items = data.quotes;
        adapter.setQuotes(items);
        swipeContainer.setRefreshing(false);
        // Reset the prices after a short delay

        Handler handler = new Handler();
        // Each load posts its own reset, so two loads less than 1500 ms apart each trigger a
        // resetPrices call.
        Runnable r = new Runnable() {
            public void run() {
                adapter.resetPrices();
            }
        };
        handler.postDelayed(r, 1500);
    }

    @Override
    public void onRefresh() {
        loadSummary();
    }

    /**
     * Called both from spinner selection and from a swipe-down; the spinner's initial selection
     * after layout triggers the first load.
     */
    public void loadSummary() {
        loaded = false;
        this.swipeContainer.setRefreshing(true);
        // quotes
        new DataFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {"3", codes[this.selectedIndex]});
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The quote is looked up from the last long-pressed row position, not from the menu info.
        Quote selected = this.adapter.getQuote(contextPosition);
        // Default text, shown when the chosen item matches no case below.
        String msg = "portfolio added";
        switch (item.getItemId()) {
            case R.id.pop_add_portfolio:
                PortfolioStore ps = new PortfolioStore(this);
                ps.addToWatchlist(selected.symbol, selected.name);
                msg = selected.name + " added.";
                MyApplication.watchlistChanged = true;
                break;
        }
        // The toast is shown and the event reported as handled for any context item.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Admob
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);

        // The unit id and size are both set before loadAd, as AdView needs them in place before a
        // request.
        AdView adView = new AdView(this);

        adView.setAdUnitId(getString(R.string.admob_id));
        adContainerView.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.setAdSize(adSize());

        adView.loadAd(adRequest);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // Both arrays are read once here; the spinner adapter is built from the same options
        // array, so spinner positions index codes and dropdownOptions alike.
        this.codes = getResources().getStringArray(R.array.summary_dropdown_code);
        this.dropdownOptions = getResources().getStringArray(R.array.summary_dropdown_options);
        ArrayAdapter<CharSequence> categoryAdapter = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(),
                R.array.summary_dropdown_options,
                android.R.layout.simple_spinner_dropdown_item);
        categoryAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        this.categorySpinner = (Spinner) findViewById(R.id.toolbar_spinner);
        this.categorySpinner.setAdapter(categoryAdapter);

        this.categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, dropdownOptions[position]);
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
                selectedIndex = position;
                loadSummary();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        this.swipeContainer = (SwipeRefreshLayout) findViewById(R.id.summary_swipe_container);
        this.swipeContainer.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_red_dark);

        this.swipeContainer.setOnRefreshListener(this);
        // The indicator starts 200 px above the top and settles 16 px below it while refreshing.
        this.swipeContainer.setProgressViewOffset(false, -200, 16);
        // The adapter gets an empty list first; rows appear only after the first load.
        items = new ArrayList<Quote>();
        this.adapter = new QuoteAdapter(this.items);

        // The main list view for summary stocks
        RecyclerView recyclerView = findViewById(R.id.summary_list_view);
        // Optimizing, says size of items does not change
        recyclerView.setHasFixedSize(true);
        // Assigning adapter to the list
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL_LIST));
        // Registers the list itself, so onCreateContextMenu receives the RecyclerView and matches
        // it by id.
        registerForContextMenu(recyclerView);
        // A long press on a row records the row's position, then opens the list's context menu.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnLongClickListener(v -> {
                    // The position is the row's index in the adapter, which getQuote uses later.
                    contextPosition = recyclerView.getChildAdapterPosition(v);
                    // Returning false leaves the long press unconsumed, so the registered context
                    // menu still opens.
                    return false;
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the summary list gets the add-to-portfolio menu.
        if (v.getId() == R.id.summary_list_view) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.popup_menu_add_portfolio, menu);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.summary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Returns to the parent activity declared for this one instead of just finishing.
            androidx.core.app.NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        if (id == R.id.action_settings) {
            // Consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore previously selected navigation item
        if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)
                && this.categorySpinner != null) {
            // Setting the selection fires onItemSelected, which reloads the restored category; the
            // spinner already exists because this runs after onCreate.
            this.categorySpinner.setSelection(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
        }
    }

    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Serialize currently selected navigation item
        if (this.categorySpinner != null) {
            // Only the spinner index is saved; the quotes themselves are fetched again after
            // restore.
            outState.putInt(STATE_SELECTED_NAVIGATION_ITEM,
                    this.categorySpinner.getSelectedItemPosition());
        }

        super.onSaveInstanceState(outState);
    }
}
