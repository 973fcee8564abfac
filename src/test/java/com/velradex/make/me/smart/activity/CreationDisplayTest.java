/*
 * Checks the creations screen and the share screen against real files written into the app's
 * folder in Robolectric's external storage. Each test starts from an emptied folder and writes
 * image files with save. It then builds CreationDisplay with openCreations, which waits for the
 * grid's adapter unless the empty placeholder is already showing. tap returns the intent started
 * for request 54, and that intent builds ShareActivity; the share screen's result is handed back
 * to the creations screen to check that a deleted file leaves the grid.
 */
package com.velradex.make.me.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.velradex.make.me.smart.AppConstants;
import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.adapter.CreationAdapter;
import com.velradex.make.me.smart.ads.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** My creations (grid, placeholder, tap) and the share screen (show, share, delete). */
@RunWith(RobolectricTestRunner.class)
public class CreationDisplayTest {
    /**
     * Base64 text whose decoded bytes become the whole body of every .gif file that save writes;
     * the width argument plays no part for those files.
     */
    private static final String GIF =
            "R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==";
    private File folder;

    @Before
    public void setUp() {
        AdManager.reset();
        // mkdirs must run before listFiles, which returns null for a folder that does not exist.
        // Deleting every file gives each test an empty folder, which the count assertions rely on.
        folder = new File(Environment.getExternalStorageDirectory(), AppConstants.folderName);
        folder.mkdirs();
        for (File f : folder.listFiles()) {
            f.delete();
        }
    }

    /**
     * Writes a file whose bytes follow the name's ending. A .gif gets the decoded GIF text;
     * anything else gets a solid red bitmap, width by 30 pixels, compressed as PNG for .png and as
     * JPEG otherwise. notes.txt therefore holds JPEG data, and only its name keeps it out of the
     * list.
     */
    private File save(String name, int width) throws Exception {
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        if (name.endsWith(".gif")) {
            out.write(Base64.decode(GIF, Base64.DEFAULT));
        } else {
            Bitmap bitmap = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 90, out);
        }
        out.close();
        return file;
    }

    /**
     * Polls up to 500 times, draining the main looper each time and then sleeping 10 ms, so about
     * five seconds of sleep pass before it gives up. The sleep gives work on other threads time to
     * post its results for the next drain.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private CreationDisplay openCreations() throws Exception {
        final CreationDisplay display = Robolectric.buildActivity(CreationDisplay.class).setup().get();
        final GridView grid = display.findViewById(R.id.videos);
        // When the placeholder is already visible there may never be an adapter, so waiting for
        // one would only time out.
        if (display.findViewById(R.id.no_images).getVisibility() != View.VISIBLE) {
            waitFor(() -> grid.getAdapter() != null);
        }
        return display;
    }

    /** Taps the grid's item at position and returns the intent started for request 54. */
    private Intent tap(CreationDisplay display, int position) throws Exception {
        GridView grid = display.findViewById(R.id.videos);
        // getChildAt counts only the rows the grid has laid out, so position must be on screen;
        // the click goes to the row's img view.
        grid.getChildAt(position).findViewById(R.id.img).performClick();
        final ShadowActivity shadow = shadowOf(display);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(54, started.requestCode);
        return started.intent;
    }

    /**
     * Reads the path from the adapter's data rather than from the row views.
     */
    private static String path(CreationDisplay display, int position) {
        GridView grid = display.findViewById(R.id.videos);
        return ((CreationAdapter) grid.getAdapter()).getCreation(position).getPath();
    }

    @Test
    public void listsSavedImagesNewestFirstInTwoColumns() throws Exception {
        // The files are saved as jpg, png, gif, with growing numbers in their names. The grid must
        // list them the other way round and leave out notes.txt, which makes three items.
        File jpg = save("creations_1700000000000.jpg", 40);
        File png = save("creations_1700000000001.png", 40);
        File gif = save("creations_1700000000002.gif", 0);
        save("notes.txt", 40);

        CreationDisplay display = openCreations();
        GridView grid = display.findViewById(R.id.videos);

        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(gif.getAbsolutePath(), path(display, 0));
        assertEquals(png.getAbsolutePath(), path(display, 1));
        assertEquals(jpg.getAbsolutePath(), path(display, 2));
        assertEquals(2, grid.getNumColumns());
        assertEquals(View.GONE, display.findViewById(R.id.no_images).getVisibility());
    }

    @Test
    public void showsPlaceholderWhenNoImages() throws Exception {
        save("notes.txt", 40);

        CreationDisplay display = openCreations();

        assertEquals(View.VISIBLE, display.findViewById(R.id.no_images).getVisibility());
        GridView grid = display.findViewById(R.id.videos);
        // Either no adapter or an empty adapter counts as showing nothing.
        assertTrue(grid.getAdapter() == null || grid.getAdapter().getCount() == 0);
    }

    @Test
    public void tapOpensShareScreenOnThatFile() throws Exception {
        File jpg = save("creations_1700000000000.jpg", 40);
        File png = save("creations_1700000000001.png", 40);
        CreationDisplay display = openCreations();

        // Position 1 is the older jpg because the grid lists the newest file first. Each default
        // passed to getBooleanExtra is the opposite of the expected value, so a missing extra
        // fails the check.
        Intent intent = tap(display, 1);
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isFrom", false));
        assertEquals(jpg.getAbsolutePath(), intent.getStringExtra("share_path"));
        assertFalse(intent.getBooleanExtra("isPng", true));

        intent = tap(display, 0);
        assertEquals(png.getAbsolutePath(), intent.getStringExtra("share_path"));
        assertTrue(intent.getBooleanExtra("isPng", false));
    }

    @Test
    public void shareScreenShowsAndSharesThePicture() throws Exception {
        File jpg = save("creations_1700000000000.jpg", 48);
        // opened by the editor after saving: only share_path
        Intent open = new Intent().putExtra("share_path", jpg.getAbsolutePath());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();

        ImageView image = share.findViewById(R.id.share_image);
        // A width of 48 pixels, unlike the 40 used elsewhere here, shows that the screen decoded
        // the saved file at its full size.
        assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        share.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT extra, and that inner
        // intent carries the type and the stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(share.getString(R.string.provider), uri.getAuthority());
        // the provider resolves the uri to the saved file
        Cursor cursor = share.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(jpg.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(jpg.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        cursor.close();
    }

    @Test
    public void deleteOnShareScreenDropsTheItemFromCreations() throws Exception {
        File older = save("creations_1700000000000.jpg", 40);
        File newer = save("creations_1700000000001.png", 40);
        CreationDisplay display = openCreations();
        GridView grid = display.findViewById(R.id.videos);

        // newer comes first because tap(display, 0) always opens the top item, and after each
        // deletion the top item is the next file in this array.
        for (File file : new File[] {newer, older}) {
            Intent open = tap(display, 0);
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
            share.findViewById(R.id.delete_button).performClick();

            assertTrue(share.isFinishing());
            assertFalse(file.exists());
            ShadowActivity shareShadow = shadowOf(share);
            // ShareActivity reports the deletion as RESULT_OK, with the deleted file's path in
            // deleted_path.
            assertEquals(Activity.RESULT_OK, shareShadow.getResultCode());
            assertEquals(file.getAbsolutePath(),
                    shareShadow.getResultIntent().getStringExtra("deleted_path"));
            // Hands that result to CreationDisplay as if the share screen had closed. The looper
            // is then drained so the grid's update runs before the checks.
            shadowOf(display).receiveResult(open, shareShadow.getResultCode(),
                    shareShadow.getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            if (file == newer) {
                assertEquals(1, grid.getAdapter().getCount());
                assertEquals(older.getAbsolutePath(), path(display, 0));
                assertEquals(View.GONE, display.findViewById(R.id.no_images).getVisibility());
            }
        }
        // After both deletions the grid still has an adapter, but it holds no items, and the
        // placeholder shows.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, display.findViewById(R.id.no_images).getVisibility());
    }
}
