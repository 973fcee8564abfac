/*
 * Reads the picture path and the PNG flag from the starting intent and shows the decoded file. The
 * share button wraps the path in a FileProvider content uri for an ACTION_SEND chooser. The delete
 * button removes the file, returns its path as the result and finishes the activity.
 */
package com.velradex.make.me.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.velradex.make.me.smart.R;

import java.io.File;

/**
 * Shows a saved picture, shares it with other apps and deletes it. Opened by the editor after
 * saving (share_path, a JPEG) or by my creations (isFrom, share_path, isPng; request 54), which
 * drops the item named by deleted_path when the result is RESULT_OK.
 */
public class ShareActivity extends Activity {
    /**
     * Set once in onCreate from the share_path extra; both buttons use it.
     */
    private String sharePath;
    private boolean isPng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        sharePath = getIntent().getStringExtra("share_path");
        // Defaults to false, so a caller that sends no isPng, such as the editor, has the picture
        // shared as a JPEG.
        isPng = getIntent().getBooleanExtra("isPng", false);

        ((ImageView) findViewById(R.id.share_image))
                .setImageBitmap(BitmapFactory.decodeFile(sharePath));

        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
        findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage();
            }
        });
    }

    private void shareImage() {
        try {
            // A content uri with a one-off read grant lets the receiving app open the file without
            // storage permission. getUriForFile throws when the path lies outside the provider's
            // roots; the catch below then prints the error and nothing is shared.
            Uri uri = FileProvider.getUriForFile(this, getString(R.string.provider), new File(sharePath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(isPng ? "image/png" : "image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteImage() {
        new File(sharePath).delete();
        Intent data = new Intent();
        // deleted_path lets my creations find the matching item and drop it from its list.
        data.putExtra("deleted_path", sharePath);
        setResult(RESULT_OK, data);
        finish();
    }
}
