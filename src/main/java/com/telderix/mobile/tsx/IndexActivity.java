package com.telderix.mobile.tsx;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.QuoteAdapter;
import app.model.Quote;
import app.model.StockData;
import app.resources.DataCallback;
import app.task.DataFetchTask;
import app.util.DividerItemDecoration;

/**
 * Lists the index quotes. As in the other screens, the refresh item is the loading spinner.
 */
public class IndexActivity extends AppCompatActivity implements DataCallback {

    private QuoteAdapter adapter;
    private boolean loaded = false;
    private MenuItem refreshItem;

    @Override
    public void onDataLoaded(StockData data) {
        loaded = true;
        // indexQuotes stays null when the first fetch fails.
        if (data.indexQuotes != null) {
            adapter.setQuotes(data.indexQuotes);
        }
        if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new QuoteAdapter(new ArrayList<Quote>());
        RecyclerView recyclerView = findViewById(R.id.index_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL_LIST));

        new DataFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "11");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        // The spinner shows only while the fetch started in onCreate is pending.
        if (!loaded) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        } else {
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
