/*
 * Builds the dialog's content in code: a preview strip above three seek bars, each from 0 to 255,
 * that start at the parts of the given colour. Any bar change rebuilds the colour from all three
 * bars and repaints the preview. OK passes the latest colour to the listener.
 */
package com.velradex.make.me.smart.ambilwarnadialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A dialog that starts at a colour and lets the user set its red, green and blue parts with seek
 * bars. OK hands the opaque colour to the listener; cancel hands nothing.
 */
public class ColorPickerDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(ColorPickerDialog dialog, int color);
    }

    private final AlertDialog dialog;
    private final View preview;
    // red, green and blue, each 0 to 255
    private final SeekBar[] bars = new SeekBar[3];
    /**
     * The current choice. It is always opaque, because the constructor forces alpha to 255 and
     * Color.rgb in updateColor does the same.
     */
    private int color;

    /**
     * The dialog is shown in the activity's window, so context is only the caller's own.
     * supportsAlpha stays for the callers, which all pass false: the colour is always made opaque.
     */
    public ColorPickerDialog(Context context, Activity activity, int color, boolean supportsAlpha,
                             final OnColorSelectedListener listener) {
        // ORing with 0xff000000 sets the alpha byte to 255, so 0x00336699 becomes 0xff336699 and a
        // transparent starting colour still shows in the preview.
        this.color = color | 0xff000000;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(activity);
        preview.setBackgroundColor(this.color);
        // The preview is 120 raw pixels tall, whatever the screen density.
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        int[] parts = {Color.red(this.color), Color.green(this.color), Color.blue(this.color)};
        for (int i = 0; i < 3; i++) {
            bars[i] = new SeekBar(activity);
            bars[i].setMax(255);
            // The progress is set before the listener is added, so building the bars never calls
            // updateColor while a later bar is still null.
            bars[i].setProgress(parts[i]);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    updateColor();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bars[i]);
        }
        dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The qualifier reads the field at click time; a bare color here would
                        // capture the constructor's parameter, which is the starting value.
                        listener.onColorSelected(ColorPickerDialog.this, ColorPickerDialog.this.color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void updateColor() {
        // Runs for every change, by touch or by code, and reads all three bars, so the colour
        // always matches what the bars show.
        color = Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
        preview.setBackgroundColor(color);
    }

    public void show() {
        dialog.show();
    }
}
