// Stand-in for Google Mobile Ads' AdView: a banner view that inflates from XML (ads:adSize and
// ads:adUnitId are declared in stubs/android/res/values/ads_attrs.xml) and from code, and shows
// nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
