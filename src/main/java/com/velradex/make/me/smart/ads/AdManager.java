/*
 * Manages two AdMob interstitials, one for each index passed to showAd, and limits how often they
 * show with one shared 60-second CountDownTimer. init must run first: it builds the timer, both
 * requests and both ads, and starts loading them. showAd checks the gate and shows the loaded ad
 * for the index. When that ad closes, the listener raises adsShownCount, restarts the timer,
 * reloads the ad and calls the callback. When the gate is shut or no ad is loaded, the callback
 * runs on a new thread instead. reset cancels the timer and drops both ads, and all this state is
 * static and shared by every caller.
 */
package com.velradex.make.me.smart.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velradex.make.me.smart.R;

/**
 * AdManager centralizes AdMob interstitial management with a cooldown policy.
 * - First ad allowed immediately. Subsequent ads allowed only after 60 seconds.
 * - Provides a simple callback API to allow executing actions after ad dismissal.
 */
public class AdManager {

    public interface AdCallback {
        void onDismissed();
    }

    private static InterstitialAd startWallAd;
    private static AdRequest startWallRequest;

    private static InterstitialAd creationsWallAd;
    private static AdRequest creationsWallRequest;

    private static int adsShownCount = 0;
    /**
     * Each timer tick sets this to false and onFinish sets it to true; together with adsShownCount
     * it opens or shuts the gate in showAd.
     */
    private static boolean cooldownFinished = false;
    private static CountDownTimer cooldownTimer;

    public static void init(Context context) {
        // The timer runs for 60000 ms and ticks every 50 ms. A tick only sets false again, so the
        // flag turns true once, when the full minute has run out.
        cooldownTimer = new CountDownTimer(60000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                cooldownFinished = false;
            }

            @Override
            public void onFinish() {
                cooldownFinished = true;
            }
        };

        // Both requests mark the device id from R.string.test_device as a test device. They are
        // kept so that every later reload reuses them.
        startWallRequest = new AdRequest.Builder().addTestDevice(context.getString(R.string.test_device)).build();
        creationsWallRequest = new AdRequest.Builder().addTestDevice(context.getString(R.string.test_device)).build();

        startWallAd = new InterstitialAd(context);
        startWallAd.setAdUnitId(context.getResources().getString(R.string.start_wall_id));
        startWallAd.loadAd(startWallRequest);

        creationsWallAd = new InterstitialAd(context);
        creationsWallAd.setAdUnitId(context.getResources().getString(R.string.creations_wall_id));
        creationsWallAd.loadAd(creationsWallRequest);
    }

    // Shows appropriate interstitial if allowed by cooldown policy. Invokes callback on dismiss (or immediately if none shown).
    public static void showAd(final Context context, final AdCallback callback, int index) {

        try {
            // The gate, traced: at startup the flag is false and the count is 0, so the first call
            // passes. After that ad closes the count is 1 and the timer runs, so calls fail until
            // onFinish sets the flag, then pass again.
            if ((!cooldownFinished && adsShownCount == 0) || (cooldownFinished && adsShownCount > 0)) {
                // Only indexes 0 and 1 are handled. Any other index that passes the gate shows
                // nothing and invokes no callback.
                if (index == 0) {
                    if (startWallAd != null && startWallAd.isLoaded()) {
                        // The listener is set again on every show, so that onAdClosed uses this
                        // call's context and callback.
                        startWallAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                adsShownCount++;
                                // The timer restarts here, on close rather than on show, so the 60
                                // s cooldown counts from dismissal.
                                cooldownTimer.start();
                                // Starts loading the next ad so one may be ready for a later call.
                                // The reload is skipped when no network is reported.
                                if (isNetworkAvailable(context) && startWallAd != null && startWallRequest != null) {
                                    startWallAd.loadAd(startWallRequest);
                                }
                                if (callback != null) callback.onDismissed();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // A failed load is retried at once whenever a network is reported,
                                // so each failure starts another load attempt.
                                if (isNetworkAvailable(context) && startWallAd != null && startWallRequest != null) {
                                    startWallAd.loadAd(startWallRequest);
                                }
                            }
                        });
                        startWallAd.show();
                    } else {
                        // no ad shown; execute callback on a new thread
                        if (callback != null) new Thread(() -> invokeStartCallback(callback)).start();
                    }
                } else if (index == 1) {
                    if (creationsWallAd != null && creationsWallAd.isLoaded()) {
                        creationsWallAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                adsShownCount++;
                                cooldownTimer.start();
                                if (isNetworkAvailable(context) && creationsWallAd != null && creationsWallRequest != null) {
                                    creationsWallAd.loadAd(creationsWallRequest);
                                }
                                if (callback != null) callback.onDismissed();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                if (isNetworkAvailable(context) && creationsWallAd != null && creationsWallRequest != null) {
                                    creationsWallAd.loadAd(creationsWallRequest);
                                }
                            }
                        });
                        creationsWallAd.show();
                    } else {
                        if (callback != null) new Thread(() -> invokeCreationsCallback(callback)).start();
                    }
                }
            } else {
                // When the gate is shut the callback still runs, but on a new thread rather than
                // the caller's. Any UI work in it must be posted back to the main thread.
                if (callback != null) new Thread(() -> invokeCallback(callback)).start();
            }
        } catch (Exception e) {
            // Exceptions are only printed, so the callback may not be invoked for this call.
            e.printStackTrace();
        }
    }

    private static void invokeStartCallback(final AdCallback callback) {
        callback.onDismissed();
    }

    private static void invokeCreationsCallback(final AdCallback callback) {
        callback.onDismissed();
    }

    private static void invokeCallback(final AdCallback callback) {
        callback.onDismissed();
    }

    /**
     * Leaves both AdRequest objects in place. With the ads set to null, showAd takes the no-ad
     * path until init builds them again.
     */
    public static void reset() {
        if (cooldownTimer != null) {
            cooldownTimer.cancel();
        }
        startWallAd = null;
        creationsWallAd = null;
        cooldownFinished = false;
        adsShownCount = 0;
    }

    private static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false when the service lookup throws or there is no active network, so a reload
        // is simply skipped.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
