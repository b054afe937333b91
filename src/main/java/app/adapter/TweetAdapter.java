/*
 * Shows tweets as compact tweet views from a list the adapter holds itself. The overrides of
 * getCount, getItem and getView read only that list, which setTweets replaces before triggering a
 * redraw. New rows get the dark tweet style when night mode is on. Recycled rows are only given
 * the next tweet with setTweet.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telderix.mobile.tsx.R;
import com.twitter.sdk.android.tweetui.BaseTweetView;
import com.twitter.sdk.android.tweetui.CompactTweetView;
import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

import com.twitter.sdk.android.core.models.Tweet;
import app.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TweetAdapter extends TweetTimelineListAdapter {

    private List<Tweet> tweets = new ArrayList<>();

    /**
     * The timeline is passed to the superclass, while the overridden count, item and view methods
     * read only the tweets field set through setTweets.
     */
    public TweetAdapter(Context context, Timeline<Tweet> timeline) {
        super(context, timeline);
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public Tweet getItem(int position) {
        return tweets.get(position);
    }

    /**
     * Replaces the list reference and redraws; until this is called, the list is empty and no rows
     * show.
     */
    public void setTweets(List<Tweet> tweets) {
        this.tweets = tweets;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Tweet t = tweets.get(position);
        View view = convertView;

        // The style is fixed when the view is created. A recycled view keeps the day or night
        // style it was built with even if the mode has changed since, because only its tweet is
        // replaced.
        if (view == null) {
            if (Utils.isNightMode())
                view = new CompactTweetView(context, t, R.style.tw__TweetDarkStyle);
            else
                view = new CompactTweetView(context, t);
        } else {
            ((BaseTweetView)view).setTweet(t);
        }

        return view;
    }
}
