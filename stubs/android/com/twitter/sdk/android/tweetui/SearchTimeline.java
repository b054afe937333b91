// Stand-in for Twitter Kit's SearchTimeline (tweet-ui): the tweets matching a search query,
// fetched from GET https://api.twitter.com/1.1/search/tweets.json?q=..&lang=..&count=30
// ({"statuses":[tweet, ...]}).
package com.twitter.sdk.android.tweetui;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTimeline extends BaseTimeline {

    private final String query;
    private final String languageCode;

    SearchTimeline(String query, String languageCode) {
        this.query = query;
        this.languageCode = languageCode;
    }

    @Override
    String pageUrl() {
        return API_BASE + "search/tweets.json?q=" + encode(query)
                + (languageCode == null ? "" : "&lang=" + encode(languageCode))
                + "&count=" + MAX_ITEMS_PER_REQUEST;
    }

    @Override
    JSONArray tweetsOf(String body) throws JSONException {
        return new JSONObject(body).getJSONArray("statuses");
    }

    /** Stand-in for SearchTimeline.Builder. */
    public static class Builder {
        private String query;
        private String languageCode;

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public Builder languageCode(String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public SearchTimeline build() {
            return new SearchTimeline(query, languageCode);
        }
    }
}
