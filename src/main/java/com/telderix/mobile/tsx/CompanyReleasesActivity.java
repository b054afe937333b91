/*
 * Lists company releases in a pull-to-refresh list and opens a tapped release's URL in
 * WebContentActivity. loadReleases turns on the refresh indicator and starts a background fetch
 * with this activity as its callback. onDataLoaded replaces the adapter's items and turns the
 * indicator off. Both the first load in onCreate and each swipe go through loadReleases.
 */
package com.telderix.mobile.tsx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class CompanyReleasesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, DataCallback {

	private SwipeRefreshLayout swipeContainer;
	private CompanyEventAdapter adapter;
	/**
	 * The list handed to the adapter when it is created; later data reaches the adapter through
	 * setEvents.
	 */
	private List<CompanyEvent> releases;
	private FirebaseAnalytics analytics;

	@Override
	public void onDataLoaded(StockData data) {
		adapter.setEvents(data.releases);
		// Ends both the first load and any swipe-started refresh, since SwipeRefreshLayout keeps
		// spinning until setRefreshing(false) is called.
		swipeContainer.setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		loadReleases();
	}

	/**
	 * Sets refreshing explicitly because the call from onCreate has no swipe gesture to start the
	 * indicator. The fetch gets a request code and an empty stock code.
	 */
	public void loadReleases() {
		swipeContainer.setRefreshing(true);
		DataFetchTask task=new DataFetchTask(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "25", "");
	}
	
	@Override
	public void onImageLoaded(Bitmap data) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_releases);
		Toolbar toolbar=(Toolbar)findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		AdView mAdView=(AdView)findViewById(R.id.adView);
		AdRequest adRequest=new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		analytics=FirebaseAnalytics.getInstance(this);

		swipeContainer=(SwipeRefreshLayout)findViewById(R.id.company_releases_swipe_container);
		swipeContainer.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
		swipeContainer.setOnRefreshListener(this);
		// The indicator travels from -200 pixels to rest at 16 pixels from the top of the
		// container.
		swipeContainer.setProgressViewOffset(false, -200, 16);

		releases=new ArrayList<CompanyEvent>();
		adapter=new CompanyEventAdapter(this, releases);
		ListView l=(ListView)this.findViewById(R.id.company_releases_list_view);
		l.setAdapter(adapter);
		l.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            	// Looks the item up in the adapter by position, so the URL matches the row the
            	// adapter currently shows.
            	CompanyEvent ce=(CompanyEvent)adapter.getItem(position);
            	Intent intent=new Intent(CompanyReleasesActivity.this, WebContentActivity.class);
			    intent.putExtra("url", ce.url);
			    startActivity(intent);
            }
        });
		loadReleases();

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "company_disclosure");
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_company_releases, menu);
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
