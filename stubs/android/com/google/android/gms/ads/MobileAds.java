// Stand-in for Google Mobile Ads' MobileAds: initialize only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.d("Ads", "MobileAds.initialize (stand-in)");
    }
}
