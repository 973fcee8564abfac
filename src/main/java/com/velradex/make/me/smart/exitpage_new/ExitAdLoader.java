/*
 * Does its work on a new thread. It downloads the JSON feed, then the icon at each ad's
 * app_icon_link. Then it writes the icons as exit_icon_<n>.png beside the feed file, stores each
 * icon's local path in its ad and writes the feed last. The callback's dismiss is posted to the
 * main thread only after all of this succeeds; on any exception the error is printed and the
 * callback is not called.
 */
package com.velradex.make.me.smart.exitpage_new;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.exitpage_new.callback.ExitCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the exit-ad feed and its icons in the background and saves them where ExitActivity reads
 * them, then tells the callback. The six built-in apps are shown while no feed has been saved.
 */
public class ExitAdLoader {

    /**
     * Matches storeLinks by position: index i in both arrays is the same built-in app.
     */
    public static String[] titles = new String[]{"Pebble Puzzle Garden", "Lantern Sketch Pad", "Quill Notes Daily",
            "Marble Run Frenzy", "Cosy Weather Dial", "Tiny Tune Maker"};
    public static String[] storeLinks = new String[]{
            "https://play.google.com/store/apps/details?id=com.velradex.pebble.puzzle.garden",
            "https://play.google.com/store/apps/details?id=com.velradex.lantern.sketch.pad",
            "https://play.google.com/store/apps/details?id=com.velradex.quill.notes.daily",
            "https://play.google.com/store/apps/details?id=com.velradex.marble.run.frenzy",
            "https://play.google.com/store/apps/details?id=com.velradex.cosy.weather.dial",
            "https://play.google.com/store/apps/details?id=com.velradex.tiny.tune.maker"};

    private final String feedUrl;
    private final ExitCallback callback;
    // Same file as ExitActivity.exitAdsFilePath; the icons are saved beside it.
    private final File feedFile = new File(Environment.getExternalStorageDirectory() + "/" + ".Visu" + "/" + "scripts" + "/" + "vs_exitAds.txt");
    /**
     * Bound to the main looper, so callback.dismiss runs on the UI thread although the loading
     * runs on its own thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ExitAdLoader(Context context, ExitCallback callback) {
        this.feedUrl = context.getString(R.string.exit_ads_url);
        this.callback = callback;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Everything is fetched before anything is written, so a failure writes nothing.
                    JSONObject feed = new JSONObject(new String(download(feedUrl), "UTF-8"));
                    JSONArray ads = feed.getJSONArray("exit_ads");
                    // All icons are held in memory until every one has been fetched. A feed with
                    // an empty exit_ads array writes only the feed file.
                    byte[][] icons = new byte[ads.length()][];
                    for (int index = 0; index < ads.length(); index++) {
                        icons[index] = download(ads.getJSONObject(index).getString("app_icon_link"));
                    }
                    File dir = feedFile.getParentFile();
                    // Fails only when the folder is missing and cannot be made; an existing folder
                    // is used as it is.
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    for (int index = 0; index < ads.length(); index++) {
                        // Icons are named by their position in the feed, so a new feed overwrites
                        // the earlier icon at the same index.
                        File icon = new File(dir, "exit_icon_" + index + ".png");
                        write(icon, icons[index]);
                        ads.getJSONObject(index).put("local_path_for_app_icon", icon.getAbsolutePath());
                    }
                    // The feed is written after its icons, so a saved feed only names icon files
                    // that are already on disk.
                    write(feedFile, feed.toString().getBytes("UTF-8"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "ExitAdLoader").start();
    }

    private static byte[] download(String link) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        // Ten seconds each for connecting and for waiting on a read. A stall past that throws, and
        // the whole load is abandoned.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200, such as 204 or a redirect, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(link + ": HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // In finally, so the connection is released on success and on error.
            connection.disconnect();
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            // In finally, so the file is closed even when the write throws.
            out.close();
        }
    }
}
