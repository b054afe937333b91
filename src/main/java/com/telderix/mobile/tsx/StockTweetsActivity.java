/*
 * Shows recent tweets about one stock in a swipe-to-refresh list and lets the user compose a tweet
 * mentioning it. onCreate reads the symbol and name, wires the floating compose button and the
 * scroll and refresh listeners, then calls loadTweets, which builds a search timeline, installs a
 * fresh TweetAdapter and fetches the first page. The twitterNotInstalled field, set by
 * isTwitterInstalled, decides whether the listeners may show the compose button again. When the
 * composer returns with request code 288, the list is reloaded.
 */
package com.telderix.mobile.tsx;

import app.util.Utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.TimelineResult;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdRequest;

import app.adapter.TweetAdapter;

public class StockTweetsActivity extends androidx.appcompat.app.AppCompatActivity {
    String stockSymbol;
    String stockName;
    private SwipeRefreshLayout swipeContainer;
    TextView emptyText;
    private ListView listView;
    private TweetAdapter tweetAdapter;
    FloatingActionButton addFab;
    private FirebaseAnalytics analytics;
    /**
     * Allows a single automatic retry of loadTweets per activity instance; it is never reset, so a
     * later failure goes straight to the error text.
     */
    boolean retried = false;
    /**
     * Starts true and is updated by isTwitterInstalled; the scroll and refresh listeners read it
     * before showing the compose button.
     */
    boolean twitterNotInstalled = true;

    /**
     * Presence is decided by whether the package manager has application info for the named
     * package; NameNotFoundException means absent.
     */
    private boolean isTwitterInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.twitter.android", 0);
            twitterNotInstalled = false;
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            // Not installed
            twitterNotInstalled = true;
        }
        return false;
    }

    private void loadTweets() {
        // The spinner starts 50 px above the top and settles 16 px (2 * 8) below it.
        swipeContainer.setProgressViewOffset(false, -50, 2 * 8);
        swipeContainer.setRefreshing(true);
        emptyText.setText("");
        String code = Utils.stripExtension(stockSymbol);
        // With stockSymbol S and code C from stripExtension, the query is
        // "$S+OR+$C.CA+OR+$C.TSX+OR+$C", matching any of these cashtag forms.
        String query = "$" + stockSymbol + "+OR+$" + code + ".CA+OR+$" + code + ".TSX+OR+$" + code;
        SearchTimeline searchTimeline = new SearchTimeline.Builder()
                .query(query)
                .languageCode("en")
                .build();
        // A new adapter per load replaces the list's previous one, including on the automatic
        // retry.
        tweetAdapter = new TweetAdapter(this, searchTimeline);
        listView.setAdapter(tweetAdapter);
        searchTimeline.next(null, new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                // Set before items are known; it appears only if the list ends up empty, since it
                // is the list's empty view.
                emptyText.setText("No Tweet \n Be the first to tweet.");
                List<Tweet> tweets = new ArrayList<Tweet>();
                // If result is null no tweets are set, but the spinner is still stopped below.
                if (result != null) {
                    for (Tweet tweet : result.data.items) {
                        tweets.add(tweet);
                    }
                    tweetAdapter.setTweets(tweets);
                }
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void failure(TwitterException exception) {
                // The first failure retries once; a second failure stops the spinner and shows the
                // error text.
                if (!retried) {
                    retried = true;
                    loadTweets();
                } else {
                    swipeContainer.setRefreshing(false);
                    emptyText.setText("Error. Please try again.");
                }
            }
        });
    }

    private void showHelpDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("How to Tweet");
        builder.setMessage(R.string.help_stock_tweets);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // 288 is the request code the compose button uses, so the list reloads after composing
        // whatever the result code.
        if (requestCode == 288) {
            loadTweets();
        }
        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_tweets);

        // Banner Ads
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = getIntent().getExtras();
        stockSymbol = bundle.getString("stock");
        stockName = bundle.getString("name");
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(stockName);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        addFab = (FloatingActionButton) findViewById(R.id.stock_tweets_fab_add);
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("tweet_stock", null);
                final Intent intent = new TweetComposer.Builder(StockTweetsActivity.this)
                        .text("$" + stockSymbol + " ").createIntent();
                startActivityForResult(intent, 288);
            }
        });

        // Hidden here when absent; the listeners below check twitterNotInstalled so it stays
        // hidden.
        if (!isTwitterInstalled()) {
            addFab.hide();
        }

        emptyText = (TextView) findViewById(R.id.list_empty);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.tweets_swipe_container);
        listView = (ListView) findViewById(R.id.tweets_list_view);
        emptyText.setText("");
        listView.setEmptyView(emptyText);

        // Listen for Scroll Changes
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // First visible row index at the previous callback, starting at 0.
            private int lastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A rising first visible index means scrolling down and hides the button; a
                // falling one shows it, only when the app is installed. Example: 3 then 5 hides, 5
                // then 2 shows.
                if (lastFirstVisibleItem < firstVisibleItem) {
                    if (addFab.getVisibility() == View.VISIBLE) {
                        addFab.hide();
                    }
                }
                if (!twitterNotInstalled && lastFirstVisibleItem > firstVisibleItem) {
                    if (addFab.getVisibility() != View.VISIBLE) {
                        addFab.show();
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        // Setup refresh listener which triggers new data loading
        swipeContainer.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Shows the button again only when it reports INVISIBLE and the app is installed.
                if (!twitterNotInstalled && addFab.getVisibility() == View.INVISIBLE) {
                    addFab.show();
                }
                swipeContainer.setRefreshing(true);
                // Relies on tweetAdapter, which loadTweets has already assigned in onCreate before
                // any swipe can occur; unlike loadTweets, a failure here is not retried.
                tweetAdapter.refresh(new Callback<TimelineResult<Tweet>>() {
                    @Override
                    public void success(Result<TimelineResult<Tweet>> result) {
                        tweetAdapter.setTweets(result.data.items);
                        emptyText.setText("No Tweet");
                        swipeContainer.setRefreshing(false);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        emptyText.setText("Error");
                        swipeContainer.setRefreshing(false);
                    }
                });

            }
        });
        // Runs after all views and listeners are wired, since loadTweets uses swipeContainer,
        // emptyText and listView.
        loadTweets();
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "stock_tweet");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stock_tweets, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The help item falls through to the superclass result; only home returns true directly.
        if (id == R.id.action_help) {
            showHelpDialog();
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
