/*
 * Shows a stock's daily price history for roughly the last three months in a list. onCreate reads
 * the stock code and name from the intent extras and builds a from/to date pair running from three
 * months back to today. It binds the list adapter to an empty Quote and starts a DataFetchTask,
 * passing this activity as its DataCallback. When onDataLoaded runs, the adapter receives the
 * fetched quote and the toolbar refresh item stops spinning and is hidden. The loaded flag handles
 * either order of menu creation and data arrival.
 */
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.adapter.HistoricPriceAdapter;
import app.resources.DataCallback;

import app.model.Quote;
import app.model.StockData;

import app.task.DataFetchTask;

public class HistoricPriceActivity extends AppCompatActivity implements DataCallback{

	private Quote priceHistory;
	private HistoricPriceAdapter historyAdapter;
	private MenuItem refreshItem;

	private TextView emptyText;

	private FirebaseAnalytics analytics;

	/**
	 * onCreate sets this to false before starting the fetch, and onDataLoaded sets it back to
	 * true; onCreateOptionsMenu reads it.
	 */
	private boolean loaded = true;

	@Override
	public void onDataLoaded(StockData data) {
		
		// The empty view only gets this text once a result has come back, so it is not shown while
		// the fetch is still running.
		emptyText.setText("No price history record found.");

		loaded = true;

		historyAdapter.setQuote(data.quote);
		
		// This is null when the menu has not been created yet; in that case onCreateOptionsMenu
		// later sees loaded as true and hides the item itself.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
			refreshItem.setVisible(false);
		}
		
	}
	
	@Override
	public void onImageLoaded(Bitmap image) {
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historic_price);
    
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		analytics = FirebaseAnalytics.getInstance(this);

		Bundle extras = getIntent().getExtras();
	   	String code = extras.getString("stock");	
	    String name = extras.getString("name");	 
	    
	    Calendar calendar = Calendar.getInstance();	    
	    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	    String to= dateFormat.format(calendar.getTime());
	     
	    // Calendar.add clamps the day of month when the earlier month is shorter, so the start
	    // date is always a valid day.
	    calendar.add(Calendar.MONTH, -3);	    
	    String from = dateFormat.format(calendar.getTime());
	    
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
		myToolbar.setTitle(name);
		setSupportActionBar(myToolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);		
		
		emptyText = findViewById(R.id.historic_text_empty);
		
		ListView mListView = findViewById(R.id.historic_list_view);		
		mListView.setEmptyView(emptyText);		
		
		// The adapter starts on an empty list, so the ListView shows its empty view until setQuote
		// supplies data.
		List<Quote> historyList = new ArrayList<Quote>();
		
		priceHistory = new Quote();
		priceHistory.historicPrices = historyList;
		
		historyAdapter = new HistoricPriceAdapter(this, priceHistory);
		mListView.setAdapter(historyAdapter);
		
		loaded = false;
		// THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind other
		// AsyncTasks on the default serial executor.
		new DataFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "8", code, from, to);
		
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
		
		params.putString(FirebaseAnalytics.Param.ITEM_ID, "historic_price");    
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);	
	    
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.company_info, menu);		

		refreshItem = menu.findItem(R.id.action_refresh);
		
		// While the fetch is pending, the refresh item shows an indeterminate progress layout in
		// place of its icon.
		if (!loaded) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);	
		}
		else {
			refreshItem.setVisible(false);	
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

		switch (id) {		
		case android.R.id.home:
			finish();
			break;		
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

}
