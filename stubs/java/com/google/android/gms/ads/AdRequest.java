// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads): no ads package is
// served here; the request carries nothing.
package com.google.android.gms.ads;

/**
 * An empty ad request.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
