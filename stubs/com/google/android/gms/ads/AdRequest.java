// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server exists, so no ad
// ever loads. Only the members this app calls.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * The id is dropped here, while the SDK records test devices on the request.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
