/*
 * Shows a two-column grid of saved .gif, .jpg and .png images from a folder under external
 * storage, or a placeholder view when the folder has none. onCreate lists the matching files and
 * then starts a background task that decodes a scaled-down bitmap for each file into the shared
 * creations list. After that task finishes, the list is handed to the grid through a
 * CreationAdapter. Tapping a tile opens a share screen with request code 54, and onActivityResult
 * uses the returned deleted path to drop that entry from the same list.
 */
package com.velradex.make.me.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.velradex.make.me.smart.AppConstants;
import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.adapter.CreationAdapter;
import com.velradex.make.me.smart.model.Creation;
import com.velradex.make.me.smart.views.MyGridView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

public class CreationDisplay extends Activity {
    /**
     * One list shared with the adapter, so removing entries here changes what the grid shows after
     * notifyDataSetChanged; it stays null when the folder has no matching files.
     */
    ArrayList<Creation> creations;
    View noImagesView;
    private MyGridView gridView;
    private CreationAdapter adapter;
    private File[] files;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.creation_display);

        noImagesView = (ImageView) findViewById(R.id.no_images);
        gridView = (MyGridView) findViewById(R.id.videos);

        // The folder is created on first use, so listing it right after does not fail on a missing
        // directory.
        File folder = new File(Environment.getExternalStorageDirectory().toString()
                + "/" + AppConstants.folderName);

        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Matching is by suffix and is case-sensitive, so a name ending in ".JPG" is skipped;
        // listFiles returns null when the path cannot be listed.
        files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".gif") || name.endsWith(".jpg") || name.endsWith(".png");
            }
        });

        // A null or empty listing shows the placeholder and starts no background work.
        if (files != null && files.length > 0) {
            noImagesView.setVisibility(View.GONE);
            creations = new ArrayList<Creation>();
            adapter = new CreationAdapter(CreationDisplay.this, creations);

            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    // The empty String array passed to execute arrives here, but loadCreations
                    // never reads it.
                    return loadCreations((String[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    ArrayList<Creation> creations = (ArrayList<Creation>) result;
                    // Runs after every file has been tried, so the grid gets its adapter only once
                    // the list is fully built.
                    this.updateGrid(creations);
                }

                protected ArrayList<Creation> loadCreations(
                        String... params) {
                    // Clearing first means a rerun of the task cannot append duplicates to the
                    // shared list.
                    creations.clear();
                    ArrayList<File> myPhotoFiles = new ArrayList<File>();
                    Collections.addAll(myPhotoFiles, files);
                    // File ordering compares path names, so reversing gives descending name order.
                    Collections.sort(myPhotoFiles);
                    Collections.reverse(myPhotoFiles);
                    // The copy in myPhotoFiles is now the only list in use, so the field is
                    // cleared to drop its reference to the array.
                    files = null;

                    System.gc();
                    for (File file : myPhotoFiles) {
                        if (file.exists()) {
                            try {
                                // Any exception for one file is printed and that file is left out,
                                // while the remaining files still load.
                                Creation creation = new Creation(file.getAbsolutePath());
                                creation.setName(file.getName());
                                // Only .jpg files are JPEG; the adapter passes isPng for the rest.
                                creation.setJpeg(file.getName().endsWith(".jpg"));
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                // With inJustDecodeBounds set, only outWidth and outHeight are
                                // filled in and no pixels are allocated.
                                BitmapFactory.decodeFile(
                                        file.getAbsolutePath(), options);
                                int inWidth = options.outWidth;
                                int inHeight = options.outHeight;
                                // determine a scaling factor so the image isn't
                                // very very large
                                final int sampleFactor = calculateSampleSize(
                                        inWidth, inHeight);
                                // scale this image
                                options.inJustDecodeBounds = false;
                                // The second decode uses the computed factor to load a smaller
                                // bitmap, which is what the tile displays.
                                options.inSampleSize = sampleFactor;
                                Bitmap scaledBitmap = BitmapFactory
                                        .decodeFile(file.getAbsolutePath(),
                                                options);
                                creation.setBitmap(scaledBitmap);
                                creations.add(creation);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Holds only the files that decoded without an exception, in descending name
                    // order.
                    return creations;
                }

                protected void updateGrid(final ArrayList<Creation> creations) {
                    // The adapter already wraps the filled creations list, so attaching it is
                    // enough to show every tile.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            gridView.setAdapter(adapter);
                            gridView.setNumColumns(2);
                            gridView.setHorizontalSpacing(2);

                        }
                    });

                }

            }.execute(new String[0]);
        } else {
            noImagesView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds 1 to the factor and halves both sides while width stays above 200 and height above 250;
     * for example, 1000x800 gives 500x400 (factor 2), then 250x200, where the loop stops and
     * returns 3.
     */
    private int calculateSampleSize(int width, int height) {

        int factor = 1;

        while (width > 200 && height > 250) {
            factor++;
            height /= 2;
            width /= 2;
        }
        return factor;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns RESULT_OK to the caller and finishes this screen, and the key is still
        // passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 54 is the request code CreationAdapter uses when it opens the share screen.
        if (requestCode == 54 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();

            if (extras != null) {
                try {
                    String deletedPath = extras.getString("deleted_path");

                    // A path of length 0 or 1 is treated as no deletion, and only an exact path
                    // match is removed.
                    if (deletedPath != null && deletedPath.length() > 1) {
                        for (Creation creation : creations) {

                            if (creation.getPath().equals(deletedPath)) {
                                // The loop breaks right after removing, so the for-each does not
                                // go on over the changed list; only the first match is removed.
                                creations.remove(creation);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    // The placeholder comes back once the last entry has been removed.
                    if (creations.size() == 0) {
                        noImagesView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

}
