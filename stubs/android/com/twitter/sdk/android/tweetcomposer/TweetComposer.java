// Stand-in for Twitter Kit's TweetComposer (tweet-composer): its Builder makes the intent that
// shares a tweet's text with the Twitter app, or opens Twitter's web composer when the app is absent.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

    private TweetComposer() {
    }

    /** Stand-in for TweetComposer.Builder. */
    public static class Builder {
        private final Context context;
        private String text = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            Intent app = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, text)
                    .setPackage("com.twitter.android");
            if (app.resolveActivity(context.getPackageManager()) != null) {
                return app;
            }
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text)));
        }
    }
}
