/*
 * Shows one financial statement for a stock as two parallel tables: a frozen column of row labels
 * and a content table of values. The statement type, stock code and title come from intent extras;
 * choosing a period in the spinner calls requestStatement, which starts a DataFetchTask whose
 * result arrives in onDataLoaded. That callback clears both tables and rebuilds them through
 * populateTable, which styles each row by its 1-based position using applyStyle and the
 * per-statement switches. The loaded flag and the menu's refresh item coordinate the progress
 * indicator, because the menu may be built before or after a request finishes.
 */
package com.telderix.mobile.tsx;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.ads.AdRequest;

import app.resources.DataCallback;

import app.model.FinStat;
import app.model.Quote;
import app.model.StockData;

import app.task.DataFetchTask;

public class StatementActivity extends androidx.appcompat.app.AppCompatActivity implements DataCallback {
    String stockCode;
    private Spinner periodSpinner;
    private TableLayout frozenTable;
    private TableLayout contentTable;
    private TextView emptyText;
    /**
     * Static, so it is shared by every instance of this activity and overwritten by each load.
     */
    static Quote currentStock;
    private FirebaseAnalytics analytics;
    private MenuItem refreshItem;
    private boolean loaded = false;
    /**
     * Statement type code from the intent: "15", "16" and "17" select the style tables in
     * applyStyle, and it is also sent as the first fetch argument.
     */
    private String type;

    /**
     * Styles balance-sheet label rows by position: 1, 2, 17 and 28 get the default bold style, 8,
     * 16, 21 and 38 the header style, and any other position is returned unchanged.
     */
    private TextView styleBalanceSheet(TextView textView, int pos) {
        switch (pos) {
            case 1:
                textView = styleDefault(textView);
                break;
            case 2:
                textView = styleDefault(textView);
                break;

            case 8:
                textView = styleHeader(textView);
                break;


            case 17:
                textView = styleDefault(textView);
                break;

            case 28:
                textView = styleDefault(textView);
                break;

            case 38:
                textView = styleHeader(textView);
                break;

            case 21:
                textView = styleHeader(textView);
                break;

            case 16:
                textView = styleHeader(textView);
                break;


        }
        return textView;
    }

    /**
     * Cash-flow variant: positions 1, 3, 11 and 16 get the default style, 2, 10, 15, 21 and 23 the
     * header style, others unchanged.
     */
    private TextView styleCashFlow(TextView textView, int pos) {
        switch (pos) {
            case 1:
                textView = styleDefault(textView);
                break;

            case 2:
                textView = styleHeader(textView);
                break;

            case 3:
                textView = styleDefault(textView);
                break;

            case 10:
                textView = styleHeader(textView);
                break;

            case 11:
                textView = styleDefault(textView);
                break;

            case 15:
                textView = styleHeader(textView);
                break;

            case 16:
                textView = styleDefault(textView);
                break;


            case 21:
                textView = styleHeader(textView);
                break;

            case 23:
                textView = styleHeader(textView);
                break;


        }
        return textView;
    }


    /**
     * Applied to every value cell, but only row 1 gets the larger bold colored look; for other
     * rows the view is returned untouched.
     */
    private TextView styleTitle(TextView textView, int pos) {
        if (pos == 1) {
            textView.setTextSize(21);
            textView.setTextColor(Color.parseColor("#40ADC4"));
            textView.setTypeface(null, Typeface.BOLD);
        }
        return textView;
    }

    /**
     * Changes color and weight but not size, so a header label keeps the size 13 set in
     * populateTable.
     */
    private TextView styleHeader(TextView textView) {
        textView.setTextColor(Color.parseColor("#9D3417"));
        textView.setTypeface(null, Typeface.BOLD);
        return textView;
    }

    /**
     * Sets size 15, overriding the 13 that populateTable set before styling.
     */
    private TextView styleDefault(TextView textView) {
        textView.setTextSize(15);
        textView.setTextColor(Color.parseColor("#616161"));
        textView.setTypeface(null, Typeface.BOLD);
        return textView;
    }

    /**
     * Income statement variant: positions 1, 5, 12, 20 and 25 get the default style, 4, 11, 19, 26
     * and 28 the header style.
     */
    private TextView styleIncomeStatement(TextView textView, int pos) {
        switch (pos) {
            case 1:
                textView = styleDefault(textView);
                break;

            case 25:
                textView = styleDefault(textView);
                break;

            case 28:
                textView = styleHeader(textView);
                break;

            case 12:
                textView = styleDefault(textView);
                break;
            case 5:
                textView = styleDefault(textView);
                break;

            case 4:
                textView = styleHeader(textView);
                break;
            case 11:
                textView = styleHeader(textView);
                break;

            case 19:
                textView = styleHeader(textView);
                break;

            case 20:
                textView = styleDefault(textView);
                break;

            case 26:
                textView = styleHeader(textView);
                break;
        }
        return textView;
    }

    /**
     * Any type other than the three codes, including null, leaves the view as populateTable
     * configured it.
     */
    private TextView applyStyle(TextView textView, int pos, String type) {
        if ("15".equals(type)) {  //Income Statement
            return styleIncomeStatement(textView, pos);
        } else if ("17".equals(type)) {  //Cash flow
            return styleCashFlow(textView, pos);
        } else if ("16".equals(type)) {  //Balance sheet
            return styleBalanceSheet(textView, pos);
        }
        return textView;
    }

    /**
     * Returns the label unchanged; type and pos do not affect the result.
     */
    private String formatLabel(String label, String type, int pos) {
        return label;
    }

    /**
     * Returns the value as given.
     */
    private String formatValue(String value) {
        return value;
    }

    /**
     * Any type other than "15" or "16", null included, yields "Cash flow"; the title is used only
     * as the analytics item id.
     */
    private String getStatementTitle(String type) {
        if ("15".equals(type)) {
            return "IncomeStatement statement";
        } else if ("16".equals(type)) {
            return "Balance sheet";
        } else {
            return "Cash flow";
        }
    }

    /**
     * Each map entry adds one row to both tables at the same index, so label row j in frozenTable
     * lines up with value row j in contentTable.
     */
    private void populateTable(Quote root) {
        int j = 0;
        Map<String, String> map = groupRows(root.statements);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Incremented before use, so positions start at 1 to match the style switches.
            j++;
            TableRow row = new TableRow(this);
            TextView key = new TextView(this);
            key.setTextSize(13);
            key.setTextColor(Color.parseColor("#6B6E6E"));
            key.setText(formatLabel(entry.getKey(), type, j));
            // The return value is not needed because the style methods modify this same TextView.
            applyStyle(key, j, type);
            row.addView(key);
            frozenTable.addView(row);
            TableRow valueRow = new TableRow(this);
            // The -1 limit keeps trailing empty cells: "1|2||" yields four cells, the last two
            // empty, so a row keeps its column count.
            String[] cells = entry.getValue().split("\\|", -1);
            for (int i = 0; i < cells.length; i++) {
                TextView value = new TextView(this);
                value.setTextSize(13);
                styleTitle(value, j);
                value.setGravity(Gravity.END);
                value.setPadding(8, 0, 8, 0);
                value.setText(formatValue(cells[i]));
                valueRow.addView(value);
            }
            contentTable.addView(valueRow);
        }

    }

    /**
     * LinkedHashMap keeps statement order; a repeated key replaces the earlier value but keeps the
     * first key's position, so the table gets one row per distinct key.
     */
    private Map<String, String> groupRows(List<FinStat> items) {
        Map<String, String> map = new LinkedHashMap<>();
        for (FinStat item : items) {
            map.put(item.key, item.value);
        }
        return map;
    }

    private void requestStatement(int pos) {
        // loaded is false while a request is outstanding and becomes true once onDataLoaded runs.
        this.loaded = false;
        // refreshItem is null until the menu is created; onCreateOptionsMenu then sets progress
        // from the loaded flag instead.
        if (refreshItem != null) {
            refreshItem.setVisible(true);
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
        // Position 0 sends period "1"; position 1 and any other position send "2".
        String period = "2";
        switch (pos) {
            case 0:
                period = "1";
                break;
            case 1:
                period = "2";
                break;
        }
        DataFetchTask task = new DataFetchTask(this);
        // Arguments in order: statement type, stock code, period.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type, stockCode, period);
    }

    @Override
    public void onDataLoaded(StockData data) {
        this.loaded = true;
        currentStock = data.quote;
        // Three outcomes: statements present rebuild the tables; an empty list shows the
        // not-available text; a null quote or list shows the connectivity message.
        if (currentStock != null && currentStock.statements != null) {
            if (currentStock.statements.size() > 0) {
                this.emptyText.setText("");
                // Both tables are cleared before repopulating; otherwise a period change would
                // append rows below the previous period's.
                frozenTable.removeAllViews();
                contentTable.removeAllViews();
                populateTable(currentStock);
            } else {
                this.emptyText.setText("Data not available.");
            }
        } else {
            this.emptyText.setText("System not available or experiencing connectivity issue.");
        }
        if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);
        // Extras "stock", "name" and "type" are read without a null check, so the launching intent
        // must supply a bundle.
        Bundle bundle = getIntent().getExtras();
        stockCode = bundle.getString("stock");
        String stockName = bundle.getString("name");
        type = bundle.getString("type");

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(stockName);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        frozenTable = (TableLayout) findViewById(R.id.statement_frozenTable);
        contentTable = (TableLayout) findViewById(R.id.statement_contentTable);
        periodSpinner = (Spinner) findViewById(R.id.statement_spinner);
        emptyText = (TextView) findViewById(R.id.statement_empty);

        // onCreate makes no request itself; the first fetch starts when the spinner reports its
        // selection.
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                requestStatement(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        periodSpinner.setEnabled(true);
        this.loaded = false;

        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, getStatementTitle(type));
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.company_info, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        // While a request is outstanding the item shows the progress view; once loaded it is
        // hidden.
        if (!this.loaded) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        } else if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onImageLoaded(Bitmap image) {

    }
}
