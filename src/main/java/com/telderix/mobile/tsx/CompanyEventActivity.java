/*
 * Shows a stock's company events in a list, fetching them in the background for the stock code in
 * the launching intent. onCreate builds an empty adapter and starts the fetch, and onDataLoaded
 * fills the adapter and ends the progress spinner. The options menu can be created before or after
 * the result arrives. The dataLoaded flag and the saved menu let showProgress put the spinner on
 * the refresh item whichever comes first.
 */
package com.telderix.mobile.tsx;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.adapter.CompanyEventAdapter;
import app.resources.DataCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.model.CompanyEvent;
import app.model.StockData;
import app.task.DataFetchTask;

public class CompanyEventActivity extends AppCompatActivity implements DataCallback {

	private CompanyEventAdapter adapter;
	private TextView emptyView;
	private String stockCode;
	private String companyName;
	/**
	 * False from the start of a fetch until onDataLoaded runs; showProgress and
	 * onCreateOptionsMenu read it to decide whether a spinner still belongs on the menu.
	 */
	private boolean dataLoaded=false;
	private MenuItem refreshItem;
	private Menu menu;
	private FirebaseAnalytics analytics;

	/**
	 * Clears dataLoaded before showing progress so the spinner can attach. The task gets this
	 * activity as its DataCallback, along with a request code and the stock code.
	 */
	private void loadEvents() {
		this.dataLoaded=false;
		showProgress(true);
		DataFetchTask task=new DataFetchTask(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "23", stockCode);
	}

	/**
	 * Showing does nothing until the menu exists, so the call made during onCreate can be a no-op
	 * and onCreateOptionsMenu repeats it later. Hiding only acts on the item cached by an earlier
	 * show.
	 */
	private void showProgress(boolean show) {
		if(show) {
			if(!this.dataLoaded && this.menu!=null) {
				refreshItem=menu.findItem(R.id.action_refresh);
				if(refreshItem!=null) {
					refreshItem.setVisible(true);
					refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
				}
			}
		} else {
			if(refreshItem!=null) {
				refreshItem.setActionView(null);
				refreshItem.setVisible(false);
			}
		}
	}

	@Override
	public void onDataLoaded(StockData data) {
		// Set before showProgress(false) so that a menu created after this point does not restore
		// the spinner.
		this.dataLoaded=true;
		// Set only here, so the message appears only after a result has come back with no events.
		emptyView.setText("No event record found.");
		adapter.setEvents(data.quote.events);
		this.showProgress(false);
	}
	
	@Override
	public void onImageLoaded(Bitmap data) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_event);
		AdView mAdView=(AdView)findViewById(R.id.adView);
		AdRequest adRequest=new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		analytics=FirebaseAnalytics.getInstance(this);
		
		Bundle b=getIntent().getExtras();
        stockCode = b.getString("stock");
        companyName=b.getString("name");
		Toolbar toolbar=(Toolbar)findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		emptyView=(TextView)this.findViewById(R.id.company_event_empty);
		ListView l=(ListView)this.findViewById(R.id.company_event_list_view);
		l.setEmptyView(emptyView);
		List<CompanyEvent> items=new ArrayList<CompanyEvent>();
		adapter=new CompanyEventAdapter(this, items);
		l.setAdapter(adapter);
		this.loadEvents();

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "company_event");
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Saved because showProgress needs it to find the refresh item.
		this.menu=menu;
		getMenuInflater().inflate(R.menu.menu_company_event, menu);
		if(!this.dataLoaded)
			this.showProgress(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
