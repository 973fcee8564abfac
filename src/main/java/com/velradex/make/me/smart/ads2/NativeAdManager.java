/*
 * Loads two native ads through the Mobile Ads AdLoader, one for the start screen and one for
 * sharing, and keeps each in an AdHolder that callers read later. The constructor stores the
 * context and itself in static fields, so getInstance returns the most recently built instance.
 * Loading starts only if a connected network is found at construction time. Each load asks for
 * muted video, hands the delivered ad to its onXAdLoaded callback, and starts the same load again
 * on failure. Because loading is asynchronous, the getters return null until the matching ad has
 * arrived.
 */
package com.velradex.make.me.smart.ads2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.model.AdHolder;

public class NativeAdManager {

    /**
     * Static so that getInstance can build an instance from it; it stays null until a constructor
     * has run.
     */
    private static Context appContext;
    private static NativeAdManager instance;
    private AdHolder startNativeAd;
    private AdHolder shareNativeAd;

    public NativeAdManager(Context appContext) {
        NativeAdManager.appContext = appContext;
        // Registering here means even a directly constructed instance becomes the one getInstance
        // hands out afterwards.
        NativeAdManager.instance = this;
        if (isNetworkAvailable(NativeAdManager.appContext)) {
            loadStartNativeAd();
            loadShareNativeAd();
        }
    }

    /**
     * Builds an instance only when none exists, passing the stored context.
     */
    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager(appContext);
        }
        return instance;
    }

    /**
     * Any exception, including one from a null context, is caught and leaves activeNetwork null,
     * so the result is false rather than a crash.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = null;
        NetworkInfo activeNetwork = null;
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private void loadStartNativeAd() {
        try {

            // The ad unit id comes from the start_native string resource; the share loader uses
            // share_native instead.
            AdLoader.Builder builder = new AdLoader.Builder(appContext, appContext.getString(R.string.start_native));

            // The lambda runs when the ad is delivered and stores it in startNativeAd.
            builder.forUnifiedNativeAd(unifiedNativeAd -> onStartAdLoaded(unifiedNativeAd));
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            // On failure a fresh loader is built and started right away, with no delay or attempt
            // limit; errorCode is not examined.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    loadStartNativeAd();
                }
            }).build();

            // The request marks the device named in the test_device string resource as a test
            // device.
            adLoader.loadAd(new AdRequest.Builder()
                    .addTestDevice(appContext.getString(R.string.test_device))
                    .build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each delivered ad gets a new holder, replacing any earlier one, so callers holding the old
     * holder keep the old ad.
     */
    private void onStartAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        startNativeAd = new AdHolder();
        startNativeAd.setAd(unifiedNativeAd);
    }

    private void loadShareNativeAd() {
        try {

            AdLoader.Builder builder = new AdLoader.Builder(appContext, appContext.getString(R.string.share_native));

            builder.forUnifiedNativeAd(unifiedNativeAd -> onShareAdLoaded(unifiedNativeAd));
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    loadShareNativeAd();
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder()
                    .addTestDevice(appContext.getString(R.string.test_device))
                    .build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onShareAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        shareNativeAd = new AdHolder();
        shareNativeAd.setAd(unifiedNativeAd);
    }

    /**
     * Null until the first start ad has loaded, and always null if no network was found at
     * construction.
     */
    public AdHolder getStartNativeAd() {
        return startNativeAd;
    }

    public AdHolder getShareNativeAd() {
        return shareNativeAd;
    }
}
