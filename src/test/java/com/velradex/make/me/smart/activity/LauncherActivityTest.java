/*
 * Drives LauncherActivity through its toolbar, navigation drawer, help dialog and the home
 * screen's gallery, camera and creations buttons, and checks which activities each action starts.
 * setUp clears FileProvider's static cache, builds and drains the activity, and discards anything
 * it started, so every test begins with no recorded starts. Permission requests are recorded among
 * the started activities, so nextStarted skips them. Tests grant storage and camera permissions up
 * front when they want a button to act at once. PhotoProvider stands in for the gallery so that a
 * picked uri resolves to a real file.
 */
package com.velradex.make.me.smart.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.fragment.FragmentDrawer;
import com.velradex.make.me.smart.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

/** The launcher's toolbar and home, drawer rows and back, help dialog, home buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LauncherActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The action of the intents Robolectric records when the activity asks for permissions;
     * nextStarted filters them out.
     */
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    private LauncherActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // FileProvider caches its roots statically, and each test has its own external storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        shadow = shadowOf(activity);
        // Drops whatever the launcher started while it was set up, so nextStarted sees only what
        // the test causes.
        shadow.clearNextStartedActivities();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private void click(int id) {
        // Looks the view up inside the fragment currently in container_body, so the id must belong
        // to that fragment's layout.
        shownFragment().getView().findViewById(id).performClick();
    }

    /** The next started activity other than a permission request. */
    private Intent nextStarted() {
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        // Skips any number of permission requests in a row, and returns null when nothing else was
        // started.
        while (next != null && PERMISSION_REQUEST.equals(next.intent.getAction())) {
            next = shadow.getNextStartedActivityForResult();
        }
        return next == null ? null : next.intent;
    }

    /**
     * Runs 100 rounds of draining the looper and calling computeScroll, which moves the drawer's
     * settling forward one step at a time until a close has finished; the fixed count keeps the
     * loop bounded.
     */
    private void settle(DrawerLayout drawer) {
        for (int i = 0; i < 100; i++) {
            idle();
            drawer.computeScroll();
        }
        idle();
    }

    @Test
    public void opensWithAppNameAndHome() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Make Me Smart", toolbar.getTitle().toString());
        assertTrue(shownFragment() instanceof HomeFragment);
        assertTrue(shownFragment().isVisible());
    }

    @Test
    public void drawerRowsShowHomeOrOpenLinksAndBackClosesDrawer() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.drawerList);
        // Eight rows. For each row, links holds the string whose text the row opens as an
        // ACTION_VIEW uri, with 0 for rows that start nothing: row 0 swaps in a new HomeFragment,
        // and row 3 leaves everything as it was.
        assertEquals(8, rows.getChildCount());
        int[] links = {0, R.string.app_url, R.string.more_apps, 0,
                R.string.all_pip, R.string.name_photo, R.string.rose_photo, R.string.photo_college};
        for (int row = 0; row < 8; row++) {
            // Passing false opens the drawer at once, without animation. The static
            // FragmentDrawer.drawerOpen flag must follow the drawer's state both when it opens and
            // when it closes.
            drawer.openDrawer(GravityCompat.START, false);
            idle();
            assertTrue(FragmentDrawer.drawerOpen);
            Fragment before = shownFragment();
            rows.getChildAt(row).performClick();
            idle();
            settle(drawer);
            assertFalse("row " + row, drawer.isDrawerOpen(GravityCompat.START));
            assertFalse(FragmentDrawer.drawerOpen);
            Intent started = nextStarted();
            if (links[row] == 0) {
                assertNull("row " + row, started);
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                // The uri must equal the string's text exactly; for example, row 1 opens the text
                // of app_url.
                assertEquals(activity.getString(links[row]), started.getDataString());
            }
            if (row == 0) {
                // assertNotSame shows that row 0 built a new fragment rather than keeping the one
                // that was shown.
                assertNotSame(before, shownFragment());
                assertTrue(shownFragment() instanceof HomeFragment);
            } else {
                assertEquals(before, shownFragment());
            }
        }

        drawer.openDrawer(GravityCompat.START, false);
        idle();
        // Back while the drawer is open only closes it: nothing starts and the activity does not
        // finish.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(nextStarted());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void helpMenuShowsDialogAndItsButtonClosesIt() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The help dialog is tied to the menu item with id rate_app, and its helpok button
        // dismisses it.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.rate_app));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.helpok).performClick();
        idle();
        assertFalse(help.isShowing());
    }

    @Test
    public void pickedPhotoOpensEditorOnItsFile() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/face.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // PhotoProvider.path is static and read by every query, so it must be set before the pick
        // result arrives. Storage is granted so that the gallery button starts the pick rather
        // than a permission request.
        PhotoProvider.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(PhotoProvider.class, "photos.test");
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);

        click(R.id.gallery_button);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Any uri under photos.test resolves to the photo's path, so the editor must receive that
        // path with isfrom 1.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://photos.test/images/7")));

        Intent editor = nextStarted();
        assertEquals(SmartChangerActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("isfrom", 0));
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("path"));
    }

    @Test
    public void takenPhotoOpensEditorOnTheCameraFile() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, STORAGE);

        click(R.id.camera_button);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture writes into a uri under the app's own FileProvider authority.
        assertEquals(activity.getString(R.string.provider), output.getAuthority());
        // the camera app writes the photo through the FileProvider uri
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{4, 5, 6});
        }
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);

        Intent editor = nextStarted();
        assertEquals(SmartChangerActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, editor.getIntExtra("isfrom", 0));
        File taken = new File(editor.getStringExtra("imagePath"));
        // The bytes written through the uri come back from the file at imagePath, so the editor
        // was handed the very file behind the uri, together with isfrom 2.
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(taken.toPath()));
    }

    @Test
    public void myCreationsOpensCreationDisplay() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        click(R.id.creations_button);
        assertEquals(CreationDisplay.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionStartsNothingAndGrantedCarriesOn() {
        click(R.id.gallery_button);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // No permission is granted here, so the gallery button asks for storage alone and starts
        // nothing while the request is pending.
        assertArrayEquals(new String[]{STORAGE}, asked.requestedPermissions);
        assertNull(nextStarted());
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts nothing either.
        assertNull(nextStarted());

        click(R.id.camera_button);
        asked = shadow.getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // The camera's request carries two permissions, so two grant results are passed. They are
        // granted in the application as well as reported, after which the capture intent starts.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());
    }

    /** A gallery stand-in: answers any query with one row whose DATA column is the photo's path. */
    public static class PhotoProvider extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; every query
         * returns it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One column, DATA, and one row holding path, whatever the uri, projection or
            // selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
