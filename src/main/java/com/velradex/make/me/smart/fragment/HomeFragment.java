/*
 * Every button goes through runWithPermissions with a request code that also names its action. If
 * every permission is held, runAction runs at once. Otherwise the system request is started, and
 * its answer comes back to onRequestPermissionsResult with the same code. The gallery and camera
 * actions start activities for a result. onActivityResult turns a picked uri into a file path, or
 * uses the camera file, and opens SmartChangerActivity on it.
 */
package com.velradex.make.me.smart.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.activity.CreationDisplay;
import com.velradex.make.me.smart.activity.SmartChangerActivity;

import java.io.File;

/**
 * The home screen: pick a photo from the gallery or take one with the camera and open the editor
 * on it, or open the saved creations. A missing permission is asked for first; LauncherActivity
 * hands the answer on to onRequestPermissionsResult.
 */
public class HomeFragment extends Fragment {

    /**
     * These codes serve both as permission request codes and as activity request codes, so
     * runAction and onActivityResult switch on the same values.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_CREATIONS = 3;

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The camera flow also writes its photo to external storage, so it needs the storage
     * permission as well.
     */
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The file the camera writes the taken photo into. */
    private File cameraFile;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        view.findViewById(R.id.gallery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                runWithPermissions(STORAGE_PERMISSIONS, REQUEST_GALLERY);
            }
        });
        view.findViewById(R.id.camera_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                runWithPermissions(CAMERA_PERMISSIONS, REQUEST_CAMERA);
            }
        });
        view.findViewById(R.id.creations_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                runWithPermissions(STORAGE_PERMISSIONS, REQUEST_CREATIONS);
            }
        });
        return view;
    }

    /**
     * Runs the action at once when every permission is held, otherwise asks through the activity,
     * so the plain request code comes back by way of LauncherActivity.
     */
    private void runWithPermissions(final String[] permissions, final int requestCode) {
        // One missing permission is enough to request the whole set; the system only prompts for
        // the ones not yet granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
                return;
            }
        }
        runAction(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        // An empty result means the request was cancelled.
        if (grantResults.length == 0) {
            return;
        }
        // Every permission must be granted; one denial ends here without running the action or
        // telling the user.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        runAction(requestCode);
    }

    private void runAction(final int requestCode) {
        // Any other request code matches no case and does nothing.
        switch (requestCode) {
            case REQUEST_GALLERY:
                openGallery();
                break;
            case REQUEST_CAMERA:
                openCamera();
                break;
            case REQUEST_CREATIONS:
                startActivity(new Intent(getActivity(), CreationDisplay.class));
                break;
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    private void openCamera() {
        // Under external storage, where the FileProvider's paths reach, and outside the app's
        // folder, so a taken photo is not listed as a creation.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // A millisecond timestamp in the name makes every shot a new file, named
        // camera_<millis>.jpg.
        cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        // The camera app writes the photo through this content uri, which is why the intent below
        // grants both write and read access to it.
        Uri output = FileProvider.getUriForFile(getActivity(), getString(R.string.provider), cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or shot ends here, and the editor is not opened.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A gallery result carries the picked uri in data. The camera result carries nothing
        // needed, because the photo is already in cameraFile.
        if (requestCode == REQUEST_GALLERY && data != null) {
            String path = getPath(data.getData());
            if (path != null) {
                Intent intent = new Intent(getActivity(), SmartChangerActivity.class);
                // A gallery pick uses isfrom 1 and the key path; the camera branch below uses
                // isfrom 2 and the key imagePath.
                intent.putExtra("isfrom", 1);
                intent.putExtra("path", path);
                startActivity(intent);
            }
        } else if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            Intent intent = new Intent(getActivity(), SmartChangerActivity.class);
            intent.putExtra("isfrom", 2);
            intent.putExtra("imagePath", cameraFile.getAbsolutePath());
            startActivity(intent);
        }
    }

    /**
     * The file path of a picked photo: the content uri's DATA column. Null when it gives none.
     */
    private String getPath(final Uri uri) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the DATA column is requested; a provider without that column makes getColumnIndex
        // return -1, so the path stays null.
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // moveToFirst is false for an empty cursor, which also leaves the path null.
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path;
    }
}
