/*
 * Shows a stock's financial statistics as three swipeable tabs, one list per section code, all
 * filled from a shared static map. onCreate takes that map from the application's cached response.
 * If the map is empty, it starts a DataFetchTask, and onDataLoaded replaces the map with the
 * fetched one. Once either source is ready, refreshCurrentSection finds the visible page's
 * fragment and asks it to fill its adapter. The refresh menu item shows a progress view until
 * dataLoaded is true. Both onCreateOptionsMenu and onDataLoaded check that flag because the menu
 * and the data can arrive in either order.
 */
package com.telderix.mobile.tsx;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapter.FinStatAdapter;
import app.resources.DataCallback;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.model.FinStat;
import app.model.StockData;
import com.google.android.gms.ads.AdRequest;
import app.task.DataFetchTask;

public class FinStatisticActivity extends AppCompatActivity implements
		DataCallback {
	/**
	 * Shared with the nested fragments, which read it in onCreateView and showSectionData. It is
	 * keyed by the section codes in SectionsPagerAdapter.sectionCodes and is replaced as a whole,
	 * never merged.
	 */
	static Map<String, List<FinStat>> statisticsBySection = new HashMap<String, List<FinStat>>();

	/**
	 * Logs a select_content event once per onCreate.
	 */
	private FirebaseAnalytics analytics;

	/**
	 * True once data is available from the cache or the fetch, so a menu created afterwards hides
	 * the refresh item instead of showing progress.
	 */
	private boolean dataLoaded = false;

	/**
	 * Null until onCreateOptionsMenu runs, so onDataLoaded must check it before stopping the
	 * progress view.
	 */
	private MenuItem refreshItem;

	/**
	 * Package-private so the anonymous tab listener and refreshCurrentSection can read the current
	 * page.
	 */
	ViewPager viewPager;

	/**
	 * Rebuilds the tag FragmentPagerAdapter gives its pages, "android:switcher:" + pager id + ":"
	 * + position. For example, page 1 becomes "android:switcher:<id>:1", which finds the existing
	 * fragment without keeping references to it.
	 */
	private void refreshCurrentSection() {
		Fragment fragment = getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.fin_stat_viewpager
						+ ":" + viewPager.getCurrentItem());
		// Null when the page has not been created yet; that page then reads the map itself in
		// onCreateView.
		if (fragment != null)
			((FinStatisticFragment) fragment).showSectionData();
	}

	@Override
	public void onDataLoaded(StockData stockData) {
		dataLoaded = true;
		// Replaces the whole map. Pages already created keep their old lists until showSectionData
		// runs for them.
		statisticsBySection = stockData
				.quote.finStatistics;
		// Only the visible page is updated here. Other created pages are updated when their tab is
		// selected.
		if (statisticsBySection != null)
			refreshCurrentSection();

		if (refreshItem != null) {
			refreshItem.setActionView(null);
			refreshItem.setVisible(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fin_statistic);

		// Extras carry "stock", which is passed to the fetch task, and "name", which becomes the
		// toolbar title.
		Bundle b = getIntent().getExtras();
		String stock = b.getString("stock");
		String name = b.getString("name");

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		toolbar.setTitle(name);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		analytics = FirebaseAnalytics.getInstance(this);

		SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.fin_stat_viewpager);
		viewPager.setAdapter(sectionsPagerAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.fin_stat_sliding_tabs);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setTabTextColors(Color.LTGRAY,	Color.WHITE);
		// Tab labels come from SectionsPagerAdapter.getPageTitle.
		tabLayout.setupWithViewPager(viewPager);

		tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.primaryColor_500));

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Refreshing after the switch fills a page whose adapter was built while the map
				// was still empty.
				viewPager.setCurrentItem(tab.getPosition());
				refreshCurrentSection();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
		});

		statisticsBySection = MyApplication.getCachedResponse().quote.finStatistics;

		// An empty cached map means there is nothing to show yet, so a fetch starts and the menu
		// keeps its progress view.
		if ((statisticsBySection.size() == 0)) {
			dataLoaded = false;
			DataFetchTask dataFetchTask = new DataFetchTask(this);
			// Sends the request code "14" and the stock. The result returns on the main thread
			// through onDataLoaded.
			dataFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"14", stock);
		} else {
			dataLoaded = true;
			refreshCurrentSection();
		}

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "financial_ratio");
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,
				bundle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fin_statistic, menu);
		// The progress view is shown only while loading; once data exists, the item is hidden
		// completely.
		refreshItem = menu.findItem(R.id.action_refresh);
		if (!dataLoaded)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		else if (refreshItem != null) {
			refreshItem.setActionView(null);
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

	/**
	 * Required by DataCallback; this screen loads no images.
	 */
	@Override
	public void onImageLoaded(Bitmap cachedImage) {
	}

	/**
	 * One page of the pager, showing the statistics list for the section code stored in its
	 * arguments.
	 */
	public static class FinStatisticFragment extends Fragment
	{
		private String sectionCode;
		private static final String SECTION_NUMBER = "section_number";
		private FinStatAdapter adapter;
		private TextView emptyText;

		private static final String TAG = FinStatisticFragment.class.getName();
		/**
		 * The code goes into the arguments so it survives when the framework recreates the
		 * fragment.
		 */
		public static FinStatisticFragment newInstance(String sectionCode) {
			FinStatisticFragment f = new FinStatisticFragment();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putString(SECTION_NUMBER, sectionCode);
			f.setArguments(args);

			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_fin_statistic,
					container, false);

			Bundle args = this.getArguments();
			sectionCode = args.getString(SECTION_NUMBER);
			// A section missing from the map yields an empty list, so the ListView shows emptyText
			// instead.
			List<FinStat> stats = statisticsBySection.get(sectionCode);
			if (stats == null) {
				stats = new ArrayList<FinStat>();
			}
			adapter = new FinStatAdapter(this.getActivity(), stats);

			emptyText = (TextView) rootView.findViewById(R.id.fin_stat_text_empty);

			ListView mListView = (ListView) rootView.findViewById(R.id.fin_stat_list_view);
			mListView.setAdapter(adapter);
			mListView.setEmptyView(emptyText);

			return rootView;
		}

		/**
		 * Refills the adapter only while it is empty, so a page that already has rows is left as
		 * is. The empty message is set here, after a load, so it does not appear while data is
		 * still coming.
		 */
		public void showSectionData() {
			emptyText.setText("Information not available.");
			if (adapter != null && adapter.getCount()==0) {
				adapter.setStats(statisticsBySection.get(sectionCode));
			}
		}
	}

	/**
	 * Non-static inner class so getPageTitle can call the activity's getString.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Position-to-code table; position 0 gives "V", which is the key read from
		 * statisticsBySection.
		 */
		private String[] sectionCodes = new String[] { "V", "F", "T" };

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Fixed at three, matching sectionCodes and the three cases in getPageTitle.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			return FinStatisticFragment.newInstance(sectionCodes[position]);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:
					return getString(R.string.title_fin_section1).toUpperCase(l);
				case 1:
					return getString(R.string.title_fin_section2).toUpperCase(l);
				case 2:
					return getString(R.string.title_fin_section3).toUpperCase(l);
			}
			// Reached only for positions outside 0 to 2.
			return null;
		}
	}
}
