// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server exists, so no ad
// ever loads and isLoaded() stays false. Only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Nothing is fetched and nothing is reported: there is no ad server. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * The listener is discarded, while the SDK calls it when an ad loads, fails or closes.
     */
    public void setAdListener(AdListener adListener) {
    }

    /** Never loaded, so there is nothing to show. */
    public void show() {
    }
}
