/*
 * Fixes the range at 0 to 100 and installs its own change listener, which passes each new progress
 * value to the current transformer. The value that transform returns is not used here.
 */
package com.velradex.make.me.smart.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar from 0 to 100 that passes every progress change, by touch or by setProgress, to its
 * NumericTransformer.
 */
public class DiscreteSeekBar extends SeekBar {

    /**
     * Told each new progress value. The value it returns is the one the bar stands for.
     */
    public static abstract class NumericTransformer {
        public abstract int transform(int value);
    }

    private NumericTransformer transformer;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setMax runs before any listener is set, so if it clamps the progress, no one is
        // notified.
        setMax(100);
        // Calling setOnSeekBarChangeListener on this bar later replaces this listener, and after
        // that the transformer is never told of changes.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A bar without a transformer only moves.
                if (transformer != null) {
                    transformer.transform(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Replaces the transformer. Only the newest one is told of changes.
     */
    public void setNumericTransformer(NumericTransformer transformer) {
        this.transformer = transformer;
    }
}
