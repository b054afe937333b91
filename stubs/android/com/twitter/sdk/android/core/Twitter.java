// Stand-in for Twitter Kit's Twitter (twitter-core): initialize only logs; the stand-in timelines
// need no keys or session.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.util.Log;

public class Twitter {

    private Twitter() {
    }

    public static void initialize(Context context) {
        Log.d("Twitter", "initialize (stand-in)");
    }
}
