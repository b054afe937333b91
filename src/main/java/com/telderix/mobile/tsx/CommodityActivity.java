package com.telderix.mobile.tsx;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.adapter.QuoteAdapter;
import app.model.Quote;
import app.model.StockData;
import app.resources.DataCallback;
import app.task.DataFetchTask;
import app.util.DividerItemDecoration;

/**
 * Lists the futures quotes of the commodity group picked in the toolbar spinner, reloaded by swipe.
 */
public class CommodityActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, DataCallback {

    /**
     * The group codes of CommodityService, index for index with R.array.commodity_groups.
     */
    private static final String[] GROUPS = {"m", "e", "g", "l", "s"};

    private SwipeRefreshLayout swipeContainer;
    private QuoteAdapter adapter;
    private int selectedIndex = 0;

    @Override
    public void onDataLoaded(StockData data) {
        adapter.setQuotes(data.commodities);
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
    }

    @Override
    public void onRefresh() {
        loadCommodities();
    }

    public void loadCommodities() {
        swipeContainer.setRefreshing(true);
        new DataFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "4", GROUPS[selectedIndex]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        swipeContainer = findViewById(R.id.swipe_container);
        swipeContainer.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
        swipeContainer.setOnRefreshListener(this);

        adapter = new QuoteAdapter(new ArrayList<Quote>());
        RecyclerView recyclerView = findViewById(R.id.commodity_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL_LIST));

        ArrayAdapter<CharSequence> groupAdapter = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(),
                R.array.commodity_groups, android.R.layout.simple_spinner_dropdown_item);
        groupAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        Spinner spinner = findViewById(R.id.toolbar_spinner);
        spinner.setAdapter(groupAdapter);
        // The spinner's initial selection fires this listener too, which makes the first load.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                loadCommodities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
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
