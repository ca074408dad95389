// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads): no ads package is served
// here and an ad service is not rebuilt, so this view loads no ad and stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty view in place of the banner; loadAd loads nothing.
 */
public class AdView extends View {
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads no ad; a listener set by then is told that loading failed.
     */
    public void loadAd(AdRequest request) {
        if (mAdListener != null) {
            mAdListener.onAdFailedToLoad(3); // 3: no fill, no ad to show
        }
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }
}
