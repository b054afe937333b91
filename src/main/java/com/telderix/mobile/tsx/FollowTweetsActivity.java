/*
 * Shows the tweets of one account, chosen from a toolbar spinner. Screen names and labels come
 * from two parallel string-array resources. Each selection runs loadTimeline, which builds a fresh
 * UserTimeline and TweetAdapter and requests the first page. Each callback compares its captured
 * timeline with the current field, so results from an earlier selection are ignored.
 * Pull-to-refresh asks the current adapter to refresh and applies the same check against the
 * adapter. The first failed load in the activity's lifetime is retried once; later failures show
 * an error text in the empty view.
 */
package com.telderix.mobile.tsx;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.TweetAdapter;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.twitter.sdk.android.tweetui.UserTimeline;
import com.twitter.sdk.android.tweetui.TimelineResult;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdRequest;

public class FollowTweetsActivity extends AppCompatActivity {
	private TextView emptyView;
	private ListView listView;

	private SwipeRefreshLayout swipeRefresh;
	Spinner spinner = null;
	/**
	 * Screen names indexed by spinner position; each entry must line up with the same index in
	 * tweetOptions.
	 */
	private String[] tweetCodes;
	private String[] tweetOptions;
	private FirebaseAnalytics analytics;

	private TweetAdapter tweetAdapter;
	private UserTimeline timeline;
	/**
	 * Cleared on the first failure and never set again, so the activity retries at most once in
	 * total.
	 */
	private boolean firstLoad = true;

	private void loadTimeline(final int index) {
		swipeRefresh.setRefreshing(true);
		// A new timeline for each call, so the spinner's current account decides which timeline
		// the callbacks accept.
		timeline = new UserTimeline.Builder()
				.screenName(tweetCodes[index]).build();
		tweetAdapter = new TweetAdapter(this, timeline);
		// Swapping in a new adapter clears the previous account's tweets right away.
		listView.setAdapter(tweetAdapter);
		final UserTimeline current = timeline;

		// A null position asks for the newest page of the timeline.
		timeline.next(null,
				new Callback<TimelineResult<Tweet>>() {
					@Override
					public void failure(TwitterException te) {
						// A later selection has replaced this timeline: its result is dropped.
						if (current != timeline)
							return;
						// retry once before reporting the error
						if (firstLoad) {
							firstLoad = false;
							// The retry reuses the same index and replaces timeline and
							// tweetAdapter again.
							loadTimeline(index);
						} else {
							swipeRefresh.setRefreshing(false);
							emptyView.setText("Unexpected error. Please try again.");
						}
					}

					@Override
					public void success(Result<TimelineResult<Tweet>> tr) {
						if (current != timeline)
							return;
						// Set only after a successful load, so the empty view stays blank while
						// loading.
						emptyView.setText("No Tweet");
						List<Tweet> list = new ArrayList<Tweet>();
						if (tr != null) {
							// The items are copied into a new list before they are handed to the
							// adapter.
							for (Tweet t : tr.data.items) {
								list.add(t);
							}
							tweetAdapter.setTweets(list);
						}
						swipeRefresh.setRefreshing(false);
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_tweets);
		
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.tweets_swipe_container);
		emptyView = (TextView) findViewById(R.id.list_empty);
		listView = (ListView) findViewById(R.id.tweets_list_view);

		// Blank until a load finishes, so no message appears behind the refresh spinner.
		emptyView.setText("");
		listView.setEmptyView(emptyView);

		// Configure the refreshing colors
		swipeRefresh
				.setColorSchemeResources(android.R.color.holo_green_dark,
						android.R.color.holo_orange_dark,
						android.R.color.holo_blue_dark,
						android.R.color.holo_red_dark);
		
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		  .build();
		adView.loadAd(adRequest);
		
		analytics = FirebaseAnalytics.getInstance(this);

		// Parallel arrays: codes are the screen names loaded, options are the labels logged to
		// analytics.
		tweetCodes = getResources().getStringArray(R.array.twitter_code);
		tweetOptions = getResources().getStringArray(R.array.twitter_option);

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter
				.createFromResource(
						getSupportActionBar().getThemedContext(), R.array.twitter_option,
						android.R.layout.simple_spinner_dropdown_item);
		spinnerAdapter
				.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

		Callback<TimelineResult<Tweet>> cb = new Callback<TimelineResult<Tweet>>() {
			@Override
			public void failure(TwitterException te) {
				swipeRefresh.setRefreshing(false);
				Toast.makeText(FollowTweetsActivity.this, "Error", Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(Result<TimelineResult<Tweet>> tr) {
				swipeRefresh.setRefreshing(false);
			}
		};

		spinner = (Spinner) findViewById(R.id.toolbar_spinner);
		spinner.setAdapter(spinnerAdapter);

		// No load call appears elsewhere in onCreate. The first timeline loads when the spinner
		// reports its initial selection, position 0, through this listener.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				Bundle b = new Bundle();
				b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "general_news");
				b.putString(FirebaseAnalytics.Param.ITEM_ID, tweetOptions[position]);
				analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);

				// Clears the previous account's message before the new load.
				emptyView.setText("");
				loadTimeline(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		swipeRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						swipeRefresh.setRefreshing(true);
						// Captured so a refresh that finishes after the user picks another account
						// does not overwrite the new list.
						final TweetAdapter refreshed = tweetAdapter;
						tweetAdapter.refresh(new Callback<TimelineResult<Tweet>>() {
							@Override
							public void failure(TwitterException te) {
								swipeRefresh.setRefreshing(false);
							}

							@Override
							public void success(Result<TimelineResult<Tweet>> tr) {
								// Dropped when a later selection has replaced this adapter.
								if (refreshed != tweetAdapter)
									return;
								// Unlike loadTimeline, this passes the result's item list to the
								// adapter directly.
								tweetAdapter.setTweets(tr.data.items);
								swipeRefresh.setRefreshing(false);
							}
						});

					}
				});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
