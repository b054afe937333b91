// Stand-in for Twitter Kit's BaseTweetView (tweet-ui): a view of one tweet that shows its author's
// name and screen name and its text, in the colours of the given style (android:colorBackground,
// android:textColorPrimary, android:textColorSecondary; see tw__TweetDarkStyle).
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

public abstract class BaseTweetView extends LinearLayout {

    // Sorted by id, as obtainStyledAttributes requires.
    private static final int[] STYLE_ATTRS = {
            android.R.attr.colorBackground,
            android.R.attr.textColorPrimary,
            android.R.attr.textColorSecondary };

    private final TextView userView;
    private final TextView textView;

    BaseTweetView(Context context, Tweet tweet, int styleResId) {
        super(context);
        setOrientation(VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        userView = new TextView(context);
        textView = new TextView(context);
        userView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (styleResId != 0) {
            TypedArray a = context.obtainStyledAttributes(styleResId, STYLE_ATTRS);
            if (a.hasValue(0)) {
                setBackgroundColor(a.getColor(0, 0));
            }
            if (a.hasValue(1)) {
                textView.setTextColor(a.getColor(1, 0));
            }
            if (a.hasValue(2)) {
                userView.setTextColor(a.getColor(2, 0));
            }
            a.recycle();
        }
        addView(userView);
        addView(textView);
        setTweet(tweet);
    }

    public void setTweet(Tweet tweet) {
        userView.setText(tweet.user.name + "  @" + tweet.user.screenName);
        textView.setText(tweet.text);
    }
}
