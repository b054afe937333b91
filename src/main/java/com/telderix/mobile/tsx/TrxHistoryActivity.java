/*
 * Shows the transaction history of one holding named by intent extras, with its summary figures
 * above a swipe-to-delete list. onCreate reads the extras, fills the summary views from their
 * preformatted strings, and builds the list and swipe handling. onResume calls loadHistory every
 * time the screen returns to the front, and onDataLoaded replaces the list and summary from the
 * first holding returned. A swipe right deletes the row's transaction from TrxHistoryStore at
 * once; the Snackbar's undo action calls onClick, which inserts it again and puts it back at the
 * position it was removed from. The loaded flag and refreshItem together decide whether the
 * progress indicator is shown in the menu.
 */
package com.telderix.mobile.tsx;

import app.util.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.adapter.TrxHistoryAdapter;
import app.model.Holding;
import app.model.StockData;
import app.model.Transaction;
import app.resources.DataCallback;
import app.storage.TrxHistoryStore;
import app.task.DataFetchTask;
import app.util.DividerItemDecoration;

public class TrxHistoryActivity extends AppCompatActivity implements DataCallback, View.OnClickListener {

    private final static String tag = TrxHistoryActivity.class.getName();
    private RecyclerView recyclerView;
    private List<Transaction> items;
    private TrxHistoryAdapter adapter;
    private MenuItem refreshItem;
    private boolean loaded = true;
    private FloatingActionButton addButton;
    /**
     * These strings default to empty and are overwritten in onCreate from the intent extras.
     */
    private String stockNumber = "";
    private String stockCode = "";
    private String exchange = "";
    private String onHand = "";
    private String avgPrice = "";
    private String investedValue = "";
    private String realizedGainLoss = "";
    private String totalDividend = "";
    private TextView stockCodeText;
    private TextView costText;
    private TextView dividendAmountText;
    private TextView averagePriceText;
    private TextView quantityText;
    private TextView realizedGainLossText;
    private FirebaseAnalytics analytics;
    /**
     * Only the most recently swiped transaction is kept, so after two swipes an undo can restore
     * only the second one.
     */
    private Transaction selectedTrx = null;
    private int selectedPosition = 0;

    private void deleteTrxById(Long id) {
        // A new store is opened and closed around each single delete, using the application
        // context.
        TrxHistoryStore store = new TrxHistoryStore(MyApplication.getAppContext());
        store.open();
        store.deleteTrx(id);
        store.close();
    }

    /**
     * Inserts the transaction again. It is used by the undo action to restore a swiped-away row.
     */
    private void restoreTrx(Transaction trx) {
        TrxHistoryStore store = new TrxHistoryStore(MyApplication.getAppContext());
        store.open();
        // The id returned by the insert replaces the old one, so a later swipe of the restored row
        // deletes the newly inserted record.
        trx.id = store.insertTrx(trx);
        store.close();
    }

    /**
     * Must run after setContentView and after the extras are read, since it fills the views from
     * those fields.
     */
    private void bindSummaryViews() {
        this.costText = (TextView) findViewById(R.id.trx_list_text_cost);
        this.averagePriceText = (TextView) findViewById(R.id.trx_list_text_average_price);
        this.quantityText = (TextView) findViewById(R.id.trx_list_text_quantity);
        this.realizedGainLossText = (TextView) findViewById(R.id.trx_list_text_realized_gainloss);
        this.stockCodeText = (TextView) findViewById(R.id.trx_list_text_stock_code);
        this.dividendAmountText = (TextView) findViewById(R.id.trx_list_text_dividend_amount);
        this.costText.setText(this.investedValue);
        this.averagePriceText.setText(this.avgPrice);
        this.quantityText.setText(this.onHand);
        this.realizedGainLossText.setText(this.realizedGainLoss);
        this.stockCodeText.setText(this.stockCode);
        this.dividendAmountText.setText(this.totalDividend);
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {

    }

    /**
     * loaded is true while no fetch is in flight. loadHistory sets it to false.
     */
    @Override
    public void onDataLoaded(StockData data) {
        this.loaded = true;
        // Four of the summary fields are cleared, but the stock code and dividend text keep their
        // previous values when no holding is returned.
        this.costText.setText("");
        this.averagePriceText.setText("");
        this.quantityText.setText("");
        this.realizedGainLossText.setText("");

        // With no holdings the list keeps its current rows; only the first holding is used when
        // several come back.
        if (data.holdings.size() > 0) {
            Holding holding = data.holdings.get(0);

            // items now refers to the same list passed to the adapter, which onSwiped later
            // removes rows from.
            this.items = holding.transactions;
            this.adapter.setTransactions(this.items);

            this.costText.setText(Utils.marketCapFormat.format(holding.totalCost));
            this.averagePriceText.setText(Utils.marketCapFormat.format(holding.avgCost));
            this.quantityText.setText(Utils.volumeFormat.format(holding.quantity));
            this.realizedGainLossText.setText(Utils.marketCapFormat.format(holding.realizedProfit));

            this.dividendAmountText.setText(Utils.marketCapFormat.format(holding.dividendTotal));
            this.stockCodeText.setText(this.stockCode);
        }
        // The menu may not exist yet when data arrives. onCreateOptionsMenu checks the loaded
        // flag for that case.
        if (this.refreshItem != null) {
            // Removing the action view stops the spinning indicator before the item is hidden.
            this.refreshItem.setActionView(null);
            this.refreshItem.setVisible(false);
        }

    }

    /**
     * Does not touch refreshItem, so the indicator appears only if the menu is built while this
     * fetch is still pending.
     */
    public void loadHistory() {
        this.loaded = false;
        new DataFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {"6", this.stockNumber});
    }

    @Override
    public void onClick(View view) {
        // The transaction is re-inserted first so it carries its new id before it goes back into
        // the list at its old position.
        this.restoreTrx(this.selectedTrx);
        this.adapter.addTransaction(this.selectedTrx, selectedPosition);
        // Adds the transaction back
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trx_history);
        // Admob
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // Assumes the activity was started with extras; without them getExtras returns null and
        // the lookups below fail.
        Bundle bundle = getIntent().getExtras();
        this.stockNumber = bundle.getString("stock");
        this.stockCode = bundle.getString("code");
        this.exchange = bundle.getString("exchange");
        this.onHand = bundle.getString("on_hand");
        this.avgPrice = bundle.getString("avg_price");
        this.investedValue = bundle.getString("invested_value");
        this.realizedGainLoss = bundle.getString("realized_gainloss");
        this.totalDividend = bundle.getString("total_dividend");

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.addButton = (FloatingActionButton) findViewById(R.id.trx_list_fab_add);
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add screen for the same stock; the new entry shows up here through the
                // reload in onResume.
                Intent intent = new Intent(TrxHistoryActivity.this, AddTrxActivity.class);
                intent.putExtra("name", stockCode);
                intent.putExtra("number", stockNumber);
                startActivity(intent);
            }
        });

        // Shows the passed-in summary values at once, before the first fetch replaces them.
        this.bindSummaryViews();

        this.items = new ArrayList<Transaction>();
        this.adapter = new TrxHistoryAdapter(this.items);

        // The main list view for transactions
        this.recyclerView = findViewById(R.id.trx_list_list_view);
        // Optimizing, says size of items does not change
        this.recyclerView.setHasFixedSize(true);
        // Assigning adapter to the list
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL_LIST);
        this.recyclerView.addItemDecoration(dividerItemDecoration);
        // No drag directions are enabled, only swiping.
        new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                        // The transaction is read from the adapter before the list changes, so the
                        // right one is remembered for undo.
                        final int position = viewHolder.getAdapterPosition();

                        TrxHistoryActivity.this.selectedTrx = TrxHistoryActivity.this.adapter.getTransaction(position);
                        TrxHistoryActivity.this.selectedPosition = position;
                        // The delete hits storage immediately rather than when the Snackbar
                        // closes, which is why undo has to insert the row again.
                        TrxHistoryActivity.this.deleteTrxById(TrxHistoryActivity.this.selectedTrx.id);

                        items.remove(position);

                        // Telling the adapter about the single removal lets the row animate away
                        // instead of the whole list redrawing.
                        TrxHistoryActivity.this.recyclerView.getAdapter().notifyItemRemoved(position);

                    /* Snackbar undo message */
                        Snackbar.make(findViewById(R.id.trx_hist_container), R.string.undo_delete, Snackbar.LENGTH_LONG)
                                .setAction(R.string.undo_action, TrxHistoryActivity.this)
                                .show();
                    }
                }

        ).attachToRecyclerView(this.recyclerView);

        // Logs one list-view event each time the screen is created.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "trx_history");
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.trx_history, menu);
        this.refreshItem = menu.findItem(R.id.action_refresh);
        // When data came back before the menu existed, the item is hidden at once; otherwise it
        // shows a progress view until onDataLoaded clears it.
        if (!this.loaded) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        } else {
            this.refreshItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_view_quote) {
            // Passes the code, number and exchange to the quote screen and then lets the
            // superclass handle the item as well.
            Intent intent = new Intent(this, QuoteDetailActivity.class);
            intent.putExtra("code", this.stockCode);
            intent.putExtra("number", this.stockNumber);
            intent.putExtra("exchange", this.exchange);
            startActivity(intent);
        } else if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up transactions added on other screens.
        loadHistory();
    }
}
