/*
 * Shows an exit screen with six app tiles, a rate button that opens the app's store page, and an
 * exit button that finishes the activity. Tile data comes from a JSON feed on external storage. If
 * the feed is absent, empty or parses to nothing, six built-in titles and store links from
 * ExitAdLoader are used instead. A handler then polls LauncherActivity.isExitShown every two
 * seconds. Once that returns true, the activity rereads the feed after half a second and
 * repopulates the tiles, and onDestroy clears the handler.
 */
package com.velradex.make.me.smart.exitpage_new;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.activity.LauncherActivity;
import com.velradex.make.me.smart.exitpage_new.model.ExitAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends Activity {


    /**
     * JSON keys read from each element of the feed's exit_ads array.
     */
    String appNameKey = "app_name";
    String appPlayStoreLinkKey = "app_play_store_link";
    String appIconLinkKey = "app_icon_link";
    String versionNumberKey = "version_number";
    String localPathKey = "local_path_for_app_icon";

    /**
     * Fixed feed location under a hidden folder of external storage; readExitAdsFile reads it on
     * every call.
     */
    String exitAdsFilePath = Environment.getExternalStorageDirectory() + "/" + ".Visu" + "/" + "scripts" + "/" + "vs_exitAds.txt";
    String exitAdsJson;
    private ArrayList<ExitAd> exitAds;
    Handler handler = new Handler();

    /**
     * The two arrays are parallel: index i pairs an icon with a title, and their length of six
     * sets how many tiles exist.
     */
    int[] imageViewIds = new int[]{R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4, R.id.app_image_5, R.id.app_image_6};
    int[] titleViewIds = new int[]{R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4, R.id.app_title_5, R.id.app_title_6};
    ArrayList<AdViewHolder> adViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exit_net);

        // One Animation object is started on all six icons, so they animate together.
        final Animation iconAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
        iconAnimation.setDuration(1700);

        Button rateUs = findViewById(R.id.rateus);
        Button exit = findViewById(R.id.exit);
        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.app_url));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        for (int index = 0; index < imageViewIds.length; index++) {
            AdViewHolder holder = new AdViewHolder();
            holder.imageView = findViewById(imageViewIds[index]);
            holder.titleView = findViewById(titleViewIds[index]);
            holder.imageView.startAnimation(iconAnimation);
            adViews.add(holder);
        }
        // Starting with an empty list keeps the size check below valid when reading or parsing
        // fails.
        exitAds = new ArrayList<>();

        try {
            exitAdsJson = readExitAdsFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (exitAdsJson != null && exitAdsJson.length() > 0) {
            exitAds = parseExitAds(exitAdsJson);
        }
        // A missing, empty or unreadable feed falls back to the built-in apps.
        if (exitAds.size() == 0) {
            // Fallback ads carry only a title and store link. With no local icon path,
            // populateViews cannot load their icons, so those tiles keep the layout's images.
            for (int index = 0; index < 6; index++) {
                ExitAd ad = new ExitAd();
                ad.setStoreLink(ExitAdLoader.storeLinks[index]);
                ad.setTitle(ExitAdLoader.titles[index]);
                exitAds.add(ad);
            }
        }

        populateViews(exitAds);

        // Checks every 2 seconds until the launcher reports ready, then reloads the ads from the file
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first check runs with zero delay. While isExitShown is false, this same
                    // Runnable re-posts itself at 2000 ms. Once it is true, the Runnable stops
                    // re-posting, so the reload below happens at most once.
                    if (LauncherActivity.isExitShown()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Waits a further 500 ms before rereading the feed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String json = null;
                                        try {
                                            json = readExitAdsFile();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (json != null && json.length() > 0) {
                                            ArrayList<ExitAd> ads = parseExitAds(json);
                                            // The list is replaced only when the new parse yields
                                            // entries; an empty result leaves the current tiles,
                                            // and addAll then adds nothing.
                                            if (ads.size() > 0) {
                                                exitAds.clear();
                                            }
                                            exitAds.addAll(ads);
                                            // Refilling the same list object means the click
                                            // listeners from the first pass now read the new
                                            // entries by position.
                                            populateViews(exitAds);
                                        }
                                    }
                                }, 500);
                            }
                        });
                    } else {
                        handler.postDelayed(this, 2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);

    }

    /**
     * Fills tiles in order up to the smaller of six and ads.size(); tiles beyond the list keep
     * their previous title, icon and listener. For example, three ads fill tiles 0 to 2 and leave
     * 3 to 5 untouched.
     */
    private void populateViews(final ArrayList<ExitAd> ads) {
        for (int index = 0; index < adViews.size(); index++) {
            final AdViewHolder holder = adViews.get(index);
            if (index < ads.size()) {
                holder.titleView.setText(ads.get(index).getTitle());
                try {
                    // A null local path makes the File constructor throw. The catch below skips
                    // only the icon; the title is already set, and the click handler is still
                    // attached.
                    File file = new File(ads.get(index).getLocalIconPath());
                    if (file.exists()) {
                        Uri myImageUri;
                        // From API 23 the image is exposed through the FileProvider authority in
                        // the provider string; older versions use a plain file URI.
                        if (Build.VERSION.SDK_INT > 22) {
                            myImageUri = FileProvider.getUriForFile(ExitActivity.this, getString(R.string.provider), file);
                        } else {
                            myImageUri = Uri.fromFile(file);
                        }
                        holder.imageView.setImageURI(myImageUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener reads ads at click time with this copied index, so it follows any
                // later change to the list.
                final int position = index;
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Uri uri = Uri.parse(ads.get(position).getStoreLink());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Joins the feed's lines without separators, dropping line breaks. A missing file gives an
     * empty string, and an IOException during reading discards what was read, which also gives an
     * empty string.
     */
    public String readExitAdsFile() {

        StringBuilder sb = new StringBuilder();
        String line = null;
        final File feedFile = new File(exitAdsFilePath);
        if (feedFile.exists()) {

            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(feedFile));
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing here makes a partial read look like no feed, so callers fall back or
                // keep the current tiles.
                if (sb.length() > 0) {
                    sb.delete(0, sb.length());
                }
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            return sb.toString();
        }
        return sb.toString();
    }

    /**
     * Expects an object holding an exit_ads array. Name, icon link, store link and version are
     * required: a missing one raises a JSONException that ends parsing, and the ads gathered so
     * far are returned. The local path is optional, since its own try block lets an element
     * without it still be added.
     */
    private ArrayList<ExitAd> parseExitAds(String json) {
        ArrayList<ExitAd> ads = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            if (object != JSONObject.NULL) {
                JSONArray adsArray = object.getJSONArray("exit_ads");
                if (adsArray != null && adsArray.length() > 0) {
                    for (int index = 0; index < adsArray.length(); index++) {
                        JSONObject adObject = adsArray.getJSONObject(index);
                        if (adObject != JSONObject.NULL) {
                            ExitAd ad = new ExitAd();
                            ad.setTitle(adObject.getString(appNameKey));
                            ad.setIconUrl(adObject.getString(appIconLinkKey));
                            try {
                                String localPath = adObject.getString(localPathKey);
                                if (localPath != null) {
                                    ad.setLocalIconPath(localPath);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ad.setStoreLink(adObject.getString(appPlayStoreLinkKey));
                            // getInt also accepts a numeric string, but a non-numeric value ends
                            // parsing here.
                            ad.setVersionNumber(adObject.getInt(versionNumberKey));
                            ads.add(ad);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ads;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending callback stops the two-second poll once the screen closes.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Pairs one tile's icon view and title view, built once in onCreate and reused by every
     * populateViews call.
     */
    private class AdViewHolder {
        ImageView imageView;
        TextView titleView;
    }
}
