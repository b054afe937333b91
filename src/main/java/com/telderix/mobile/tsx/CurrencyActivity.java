/*
 * Shows currency quotes in a pull-to-refresh list, with a menu entry that opens currency news.
 * loadCurrencies marks the data as not loaded, turns on the refresh indicator and starts a
 * background fetch with this activity as its callback. onDataLoaded stores the quotes in the
 * adapter, sets loaded and stops the indicator. The first load in onCreate and every swipe both
 * use loadCurrencies.
 */
package com.telderix.mobile.tsx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.CurrencyAdapter;
import app.resources.DataCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.model.Quote;
import app.model.StockData;
import app.task.DataFetchTask;

public class CurrencyActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, DataCallback {

	private SwipeRefreshLayout swipeContainer;
	private CurrencyAdapter adapter;
	private List<Quote> quotes;
	/**
	 * Static and package-visible, so one flag is shared by every instance of this activity. It
	 * reflects whichever loadCurrencies or onDataLoaded call ran last in any instance.
	 */
	static boolean loaded=false;
	private FirebaseAnalytics analytics;

	@Override
	public void onDataLoaded(StockData data) {
		loaded=true;
		adapter.setQuotes(data.quotes);
		swipeContainer.setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		loadCurrencies();
	}

	public void loadCurrencies() {
		// Cleared before the task starts, so the flag reads false for the whole time a fetch is
		// running in this instance.
		loaded=false;
		swipeContainer.setRefreshing(true);
		DataFetchTask task=new DataFetchTask(this);
		// Passes a request code and an empty stock code, because the currency list is not tied to
		// one stock.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "19", "");
	}
	
	@Override
	public void onImageLoaded(Bitmap data) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_currency);
		Toolbar toolbar=(Toolbar)findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		AdView mAdView=(AdView)findViewById(R.id.adView);
		AdRequest adRequest=new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		analytics=FirebaseAnalytics.getInstance(this);

		swipeContainer=(SwipeRefreshLayout)findViewById(R.id.currency_swipe_container);
		swipeContainer.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
		swipeContainer.setOnRefreshListener(this);
		swipeContainer.setProgressViewOffset(false, -200, 16);

		quotes=new ArrayList<Quote>();
		adapter=new CurrencyAdapter(this, quotes);
		ListView l=(ListView)this.findViewById(R.id.currency_list_view);
		l.setAdapter(adapter);
		l.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		loadCurrencies();

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "currency");
		analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_currency, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		// Opens HeadlineActivity with an empty stock extra, a name and a source value rather than
		// a particular stock.
		if(id == R.id.action_news) {
			Intent intent=new Intent(this, HeadlineActivity.class);
			intent.putExtra("stock", "");
			intent.putExtra("name", "Currencies News");
			intent.putExtra("source", "yahoo_currency");
			startActivity(intent);
			return true;
		}
		// The settings item is consumed without taking any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
