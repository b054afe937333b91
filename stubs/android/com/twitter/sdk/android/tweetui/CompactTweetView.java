// Stand-in for Twitter Kit's CompactTweetView (tweet-ui): the list-row tweet view, in the default
// look or in a given style such as R.style.tw__TweetDarkStyle.
package com.twitter.sdk.android.tweetui;

import android.content.Context;

import com.twitter.sdk.android.core.models.Tweet;

public class CompactTweetView extends BaseTweetView {

    public CompactTweetView(Context context, Tweet tweet) {
        super(context, tweet, 0);
    }

    public CompactTweetView(Context context, Tweet tweet, int styleResId) {
        super(context, tweet, styleResId);
    }
}
