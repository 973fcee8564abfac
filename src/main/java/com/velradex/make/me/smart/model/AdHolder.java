/*
 * Wraps one UnifiedNativeAd in a mutable holder; NativeAdManager creates a fresh holder for each
 * loaded ad.
 */
package com.velradex.make.me.smart.model;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdHolder {

    private UnifiedNativeAd ad;

    public UnifiedNativeAd getAd() {
        return ad;
    }

    public void setAd(UnifiedNativeAd ad) {
        this.ad = ad;
    }
}
