// Stand-in for Google Mobile Ads' BaseAdView: an empty FrameLayout that takes an ad size, an ad
// unit id and load requests, and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {

    private static final String TAG = "Ads";

    private AdSize adSize;
    private String adUnitId;

    BaseAdView(Context context) {
        super(context);
    }

    BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    BaseAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads nothing: no ad is shown. */
    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd " + adUnitId + ": no ad (stand-in)");
    }
}
