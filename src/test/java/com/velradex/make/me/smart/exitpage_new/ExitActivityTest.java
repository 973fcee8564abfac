/*
 * Robolectric tests of the exit screen's six app slots, covering the launcher's back-button flow,
 * a feed served by a local HTTP server, and a run with no server. The JDK HttpServer serves files
 * from stubs/exit-feed on the port named in exit_ads_url. After the launcher starts, the tests
 * wait for the live thread named ExitAdLoader to end. They then check the feed file it saved on
 * external storage, the copied icons and the views. setUp and tearDown also wait for that thread
 * and reset the launcher's static exitAdShown flag, so one test's loader cannot leak into the
 * next.
 */
package com.velradex.make.me.smart.exitpage_new;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.activity.LauncherActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/**
 * NATIVE graphics mode decodes bitmaps for real, which lets assertIcons read true icon widths.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitActivityTest {

    /**
     * Every request path is resolved under this directory, so feed and icon URLs must mirror the
     * files stored here.
     */
    private static final File FEED_DIR = new File("stubs/exit-feed");
    /**
     * IMAGES and TITLES run in parallel: index i is the i-th app slot, and any titles array
     * checked against them needs at least six entries.
     */
    private static final int[] IMAGES = {R.id.app_image_1, R.id.app_image_2, R.id.app_image_3,
            R.id.app_image_4, R.id.app_image_5, R.id.app_image_6};
    private static final int[] TITLES = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3,
            R.id.app_title_4, R.id.app_title_5, R.id.app_title_6};

    private HttpServer server;
    private File feedFile;

    @Before
    public void setUp() throws Exception {
        // This waits for a loader thread left over from an earlier test before the static flag is
        // reset.
        waitForLoader();
        Field shown = LauncherActivity.class.getDeclaredField("exitAdShown");
        shown.setAccessible(true);
        shown.setBoolean(null, false);
        // The served-feed test reads the saved JSON from this path and expects every icon to be
        // stored in the same directory.
        feedFile = new File(Environment.getExternalStorageDirectory(), ".Visu/scripts/vs_exitAds.txt");
    }

    @After
    public void tearDown() throws Exception {
        // The loader must finish before the server stops, so it never meets a server that shuts
        // down in the middle of a fetch.
        waitForLoader();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void backOpensExitScreenWithBuiltInApps() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.onBackPressed();
        // Pressing back must start ExitActivity for a result with request code 40, not with a
        // plain start.
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(40, started.requestCode);

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, started.intent).setup().get();
        assertTitles(exit, ExitAdLoader.titles);
        exit.findViewById(R.id.app_image_3).performClick();
        // Clicking the third image must open the third built-in store link, at index 2.
        assertOpened(exit, ExitAdLoader.storeLinks[2]);
        exit.findViewById(R.id.rateus).performClick();
        assertOpened(exit, exit.getString(R.string.app_url));
        exit.findViewById(R.id.exit).performClick();
        assertTrue(exit.isFinishing());

        // Handing a RESULT_CANCELED back to the launcher must make it finish too.
        shadowOf(launcher).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void servedFeedIsSavedAndShown() throws Exception {
        startServer();
        // This screen is created before any launcher starts a loader, so it shows the built-in
        // titles; later checks expect it to update in place.
        ExitActivity early = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertTitles(early, ExitAdLoader.titles);

        Robolectric.buildActivity(LauncherActivity.class).setup();
        waitForLoader();
        assertTrue(LauncherActivity.isExitShown());
        JSONArray ads = new JSONObject(new String(Files.readAllBytes(feedFile.toPath()), UTF_8))
                .getJSONArray("exit_ads");
        String[] titles = new String[ads.length()];
        for (int index = 0; index < ads.length(); index++) {
            JSONObject ad = ads.getJSONObject(index);
            titles[index] = ad.getString("app_name");
            // The path of the icon URL points to the served file, and its bytes must match the
            // saved copy exactly.
            File served = new File(FEED_DIR, new URL(ad.getString("app_icon_link")).getPath());
            File saved = new File(ad.getString("local_path_for_app_icon"));
            assertEquals(feedFile.getParentFile(), saved.getParentFile());
            assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(saved.toPath()));
        }

        // The open screen polls every 2 s and reloads 0.5 s after the launcher is told.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The early screen must now show the feed titles without being recreated.
        assertTitles(early, titles);
        assertIcons(early);
        // A screen created after the load must show the saved feed at once.
        ExitActivity late = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertTitles(late, titles);
        assertIcons(late);
        late.findViewById(R.id.app_image_1).performClick();
        assertOpened(late, ads.getJSONObject(0).getString("app_play_store_link"));
    }

    @Test
    public void serverDownKeepsBuiltInApps() throws Exception {
        // No server is started here, so the fetch fails. The flag stays false and no feed
        // directory is created.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        waitForLoader();
        assertFalse(LauncherActivity.isExitShown());
        assertFalse(feedFile.getParentFile().exists());
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // Idling past the poll interval proves that no later refresh replaces the built-in titles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTitles(exit, ExitAdLoader.titles);
    }

    private void startServer() throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.exit_ads_url));
        // The server binds to loopback on the URL's port only; the handler serves every path.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext("/", exchange -> {
            File file = new File(FEED_DIR, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            // A missing file gets a 404, and a length of -1 means the response has no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange completes the response; without it the client would keep
            // waiting.
            exchange.close();
        });
        server.start();
    }

    /** Waits for the loader's background thread, then runs what it posted to the main thread. */
    private static void waitForLoader() throws InterruptedException {
        // The 15 s cap turns a loader that hangs into the assertion failure below, instead of a
        // test that never ends.
        long end = System.currentTimeMillis() + 15000;
        while (loaderRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(loaderRunning());
        // Running the main looper carries out whatever the loader posted before it finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean loaderRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Any live thread with this exact name counts as the loader.
            if ("ExitAdLoader".equals(thread.getName()) && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    private static void assertTitles(Activity activity, String[] titles) {
        for (int index = 0; index < TITLES.length; index++) {
            assertEquals(titles[index], ((TextView) activity.findViewById(TITLES[index])).getText().toString());
        }
    }

    private static void assertIcons(Activity activity) {
        for (int id : IMAGES) {
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
            // A drawable that is not a BitmapDrawable fails here with a ClassCastException.
            assertEquals(48, icon.getBitmap().getWidth());
        }
    }

    private static void assertOpened(Activity activity, String link) {
        // getNextStartedActivity removes the intent it returns, so successive calls check started
        // activities in the order they were started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
    }
}
