// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): no ads package is
// served here.
package com.google.android.gms.ads;

/**
 * Told what came of an AdView's load; both callbacks do nothing by default.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
