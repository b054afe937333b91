/*
 * Lists news headlines returned by a DataFetchTask and opens a tapped headline's link with an
 * ACTION_VIEW intent. Intent extras supply stock, name, type and source, and type defaults to "9".
 * With type "9", the spinner is hidden and the given stock loads once. Any other type shows a
 * spinner whose section code replaces stock before each load. onDataLoaded pushes the fetched list
 * into the adapter and hides the progress item. The saved menu and the loaded flag let that item
 * show progress whether the menu or the data comes first.
 */
package com.telderix.mobile.tsx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.adapter.HeadlineAdapter;
import app.resources.DataCallback;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.model.NewsItem;
import app.model.Quote;
import app.model.StockData;
import com.google.android.gms.ads.AdRequest;
import app.task.DataFetchTask;

/**
 * News headline activity. The headlines are loaded by a DataFetchTask. To
 * render the headline list view, I first created Quote, and then assign the List<NewsItem> to the Quote.
 * A new intent will be started if the user clicks a headline.
 *
 */
public class HeadlineActivity extends AppCompatActivity implements DataCallback {
	private Quote response;
	private HeadlineAdapter adapter;
	private TextView emptyView;
	private String stock;
	private String type;
	private String source;
	private FirebaseAnalytics analytics;
	private String name;
	/**
	 * Saved so showProgress can reach the refresh item; null before onCreateOptionsMenu.
	 */
	private Menu menu;
	/**
	 * Read by onCreateOptionsMenu to decide whether to start in the progress state.
	 */
	private boolean loaded = false;

	private String[] sectionCodes;
	private String[] sectionOptions;
	private Spinner spinner;
	private MenuItem refreshItem;
	/**
	 * The most recently started task, kept so the next load can cancel it.
	 */
	private DataFetchTask newsTask;

	/**
	 * DataFetchTask receives type, stock and source in this order. The result comes back through
	 * onDataLoaded. A load still running is cancelled, so only the latest section's result arrives.
	 */
	private void loadHeadlines() {
		showProgress(true);
		if (newsTask != null)
			newsTask.cancel(false);
		newsTask = new DataFetchTask(HeadlineActivity.this);
		newsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type,
				stock, source);
	}

	@Override
	public void onDataLoaded(StockData stockData) {
		loaded = true;
		List<NewsItem> list = stockData.quote.headlines;
		// The empty message is set only once a result exists, so it never shows during loading.
		emptyView.setText("No headlines found.");
		adapter.setHeadlines(list);
		showProgress(false);
	}

	/**
	 * Does nothing before the menu exists; onCreateOptionsMenu calls it again if loaded is still
	 * false.
	 */
	public void showProgress(boolean visible) {
		if (menu != null) {
			final MenuItem refreshItem = menu.findItem(R.id.action_refresh);
			if (refreshItem != null) {
				if (visible) {
					refreshItem.setVisible(true);
					refreshItem
							.setActionView(R.layout.actionbar_indeterminate_progress);
				} else {
					refreshItem.setActionView(null);
					refreshItem.setVisible(false);
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_headline);

		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);

		// Obtain the FirebaseAnalytics instance.
		analytics = FirebaseAnalytics.getInstance(this);

		Bundle b = getIntent().getExtras();
		stock = b.getString("stock");
		name = b.getString("name");
		type = b.getString("type");

		// A missing type becomes "9", the value that selects the single-load, no-spinner mode.
		type = type == null ? "9" : b.getString("type");
		source = b.getString("source");

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		toolbar.setTitle(name);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		sectionCodes  = getResources().getStringArray(R.array.news_dropdown_code);
		sectionOptions = getResources().getStringArray(R.array.news_dropdown_options);
		spinner = (Spinner) findViewById(R.id.toolbar_spinner);

		// Any type other than "9" gets the section spinner, and stock is overwritten by the
		// selected section code.
		if (!"9".equals(type)) {

			ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(),
							R.array.news_dropdown_options, android.R.layout.simple_spinner_dropdown_item);
			spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

			spinner.setAdapter(spinnerAdapter);
			// make the second item the default selected item
			spinner.setSelection(1);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					Bundle b = new Bundle();
					b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "general_news");
					b.putString(FirebaseAnalytics.Param.ITEM_ID, sectionOptions[position]);
					analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
					// Section codes come from the same index as sectionOptions.
					HeadlineActivity.this.stock = sectionCodes[position];
					loadHeadlines();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			spinner.setVisibility(View.GONE);
			loadHeadlines();
		}

		// 1. Set up the AnimationListView and its adapter
		AnimationSet set = new AnimationSet(true);

		// Each row fades from transparent to opaque over 500 ms.
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		// At the same time, each row slides down from one row height above its place, taking 100
		// ms.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		// Each row starts half the set's duration after the previous one. The set lasts as long as
		// its longest child, 500 ms, so rows start 250 ms apart.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		emptyView = (TextView) findViewById(R.id.headline_empty);

		ListView newsListView = (ListView) findViewById(R.id.headline_list_view);
		newsListView.setEmptyView(emptyView);
		newsListView.setLayoutAnimation(controller);

		// The same list instance is given to both the Quote and the adapter.
		List<NewsItem> newsList = new ArrayList<NewsItem>();
		response = new Quote();
		response.headlines = newsList;

		adapter = new HeadlineAdapter(this, newsList);
		// When the source is "yahoo", in any letter case, rows are drawn without links.
		if ("yahoo".equalsIgnoreCase(source)) {
			adapter.setShowLinks(false);
		}

		newsListView.setAdapter(adapter);
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's link is handed to whatever app handles ACTION_VIEW for that
				// URI.
				NewsItem headline = adapter.getHeadline(position);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(headline.link));
				startActivity(i);
			}
		});

		// Keeps the menu, inflated after onCreate, in its progress state until onDataLoaded sets
		// this flag.
		loaded = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.company_info, menu);
		refreshItem = menu.findItem(R.id.action_refresh);
		if (!loaded) {
			showProgress(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Required by DataCallback; this screen loads no images.
	 */
	@Override
	public void onImageLoaded(Bitmap cachedImage) {
	}
}
