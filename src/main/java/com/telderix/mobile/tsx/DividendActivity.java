/*
 * Shows a stock's dividend history for the stock code in the launching intent. onCreate wraps an
 * empty dividend list in a new Quote, gives it to the adapter and starts a background fetch.
 * onDataLoaded hands the fetched Quote to the adapter, sets the empty-list message and hides the
 * spinner on the refresh item. dataLoaded lets onCreateOptionsMenu skip the spinner when the
 * result arrived before the menu was built.
 */
package com.telderix.mobile.tsx;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.adapter.DividendAdapter;
import app.resources.DataCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.model.Dividend;
import app.model.Quote;
import app.model.StockData;
import app.task.DataFetchTask;

public class DividendActivity extends AppCompatActivity implements DataCallback {

	private DividendAdapter adapter;
	/**
	 * A Quote created locally only to carry the empty dividends list until onDataLoaded passes the
	 * fetched Quote to the adapter.
	 */
	private Quote dividendInfo;
	private TextView emptyView;
	private boolean dataLoaded=false;
	private MenuItem refreshItem;
	private FirebaseAnalytics analytics;

	@Override
	public void onDataLoaded(StockData data) {
		this.dataLoaded=true;
		// Set only here, so the message shows only after a fetch returns no dividends.
		this.emptyView.setText("No dividend record found.");
		this.adapter.setQuote(data.quote);
		// Null if the menu has not been created yet; onCreateOptionsMenu then sees dataLoaded as
		// true and does not add a spinner.
		if(refreshItem!=null) {
			refreshItem.setActionView(null);
			refreshItem.setVisible(false);
		}
	}
	
	@Override
	public void onImageLoaded(Bitmap data) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dividend);
		AdView mAdView=(AdView)findViewById(R.id.adView);
		AdRequest adRequest=new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		analytics=FirebaseAnalytics.getInstance(this);
		
		Bundle b=getIntent().getExtras();
        String stockCode = b.getString("stock");
        String companyName=b.getString("name");
		Toolbar toolbar=(Toolbar)findViewById(R.id.my_toolbar);
		toolbar.setTitle(companyName);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		emptyView=(TextView)this.findViewById(R.id.dividend_text_empty);
		ListView l=(ListView)this.findViewById(R.id.dividend_list_view);
		l.setEmptyView(emptyView);
		List<Dividend> items=new ArrayList<Dividend>();
		dividendInfo=new Quote();
		dividendInfo.dividends=items;
		adapter=new DividendAdapter(this, dividendInfo);
		l.setAdapter(adapter);
		l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            	Dividend d=(Dividend)adapter.getItem(position);
            }
        });
		// Cleared before the fetch starts, so a menu built while the fetch runs gets the spinner.
		// The task takes a request code and the stock code.
		this.dataLoaded=false;
		DataFetchTask task=new DataFetchTask(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "13", stockCode);

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "dividend");
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dividend, menu);
		this.refreshItem=menu.findItem(R.id.action_refresh);
		// When the result came first, the refresh item is left visible without a spinner.
		if(!this.dataLoaded)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		return true;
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
}
