// Stand-in for Twitter Kit's UserTimeline (tweet-ui): the tweets of one account, fetched from
// GET https://api.twitter.com/1.1/statuses/user_timeline.json?screen_name=..&count=30 ([tweet, ...]).
package com.twitter.sdk.android.tweetui;

import org.json.JSONArray;
import org.json.JSONException;

public class UserTimeline extends BaseTimeline {

    private final String screenName;

    UserTimeline(String screenName) {
        this.screenName = screenName;
    }

    @Override
    String pageUrl() {
        return API_BASE + "statuses/user_timeline.json?screen_name=" + encode(screenName)
                + "&count=" + MAX_ITEMS_PER_REQUEST;
    }

    @Override
    JSONArray tweetsOf(String body) throws JSONException {
        return new JSONArray(body);
    }

    /** Stand-in for UserTimeline.Builder. */
    public static class Builder {
        private String screenName;

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(screenName);
        }
    }
}
