// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server exists, so no ad
// ever loads. Only the members this app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
