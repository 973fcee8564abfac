/*
 * Robolectric tests that the interstitial calls still run their callbacks when no ad has loaded,
 * and that starting the launcher activity creates the native ad singleton.
 */
package com.velradex.make.me.smart.ads;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velradex.make.me.smart.activity.LauncherActivity;
import com.velradex.make.me.smart.ads2.NativeAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void callbackRunsForEachInterstitialWhenNoAdIsLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdManager.init(app);
        // The count of 3 matches the three showAd calls, so the await below succeeds only if every
        // call runs its callback once, including the call made after reset.
        CountDownLatch dismissed = new CountDownLatch(3);
        AdManager.showAd(app, dismissed::countDown, 0);
        AdManager.showAd(app, dismissed::countDown, 1);
        AdManager.reset();
        AdManager.showAd(app, dismissed::countDown, 0);
        assertTrue(dismissed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void launcherPreloadsNativeAdsAtStart() throws Exception {
        // The static field is cleared through reflection so the check below passes only if
        // launcher setup creates it again, not because an earlier test left one behind.
        Field instance = NativeAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertNotNull(instance.get(null));
    }
}
