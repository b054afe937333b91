package com.telderix.mobile.tsx;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.model.StockData;
import app.resources.DataCallback;
import app.task.DataFetchTask;

/**
 * Chart image of one stock (extras "stock", the symbol, and "code", the title) for the period
 * picked in the toolbar spinner; the position is the index into chart_dropdown_code.
 */
public class ChartActivity extends AppCompatActivity implements DataCallback {

    private ImageView chartImage;
    private MenuItem refreshItem;
    private String stock;
    private int selectedIndex = 0;
    private boolean loading = false;

    @Override
    public void onDataLoaded(StockData data) {

    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        chartImage.setImageBitmap(bitmap);
        showProgress(false);
    }

    public void loadChart() {
        showProgress(true);
        new DataFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "20", stock, "" + selectedIndex);
    }

    private void showProgress(boolean show) {
        loading = show;
        if (refreshItem != null) {
            if (show) {
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                refreshItem.setActionView(null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        stock = getIntent().getStringExtra("stock");
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(getIntent().getStringExtra("code"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        chartImage = (ImageView) findViewById(R.id.chart_image);

        ArrayAdapter<CharSequence> periods = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(),
                R.array.chart_dropdown_options,
                android.R.layout.simple_spinner_dropdown_item);
        periods.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        Spinner spinner = (Spinner) findViewById(R.id.toolbar_spinner);
        spinner.setAdapter(periods);
        // The spinner reports its first selection once laid out, which makes the first load.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                loadChart();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        showProgress(loading);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_refresh) {
            loadChart();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
