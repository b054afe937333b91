// Stand-in for Twitter Kit's Timeline (tweet-ui): a source of tweets fetched page by page.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;

public interface Timeline<T> {

    /**
     * Loads the newest items (minPosition null; the stand-in timelines take no other value) and
     * tells the callback on the main thread.
     */
    void next(Long minPosition, Callback<TimelineResult<T>> cb);
}
