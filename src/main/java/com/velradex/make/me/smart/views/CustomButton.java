/*
 * A Button that takes the class-wide buttonTypeface when it is construction and one has been
 * assigned, and always sets white text from R.color.White.
 */
package com.velradex.make.me.smart.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.velradex.make.me.smart.R;

public class CustomButton extends Button {

    protected static Typeface buttonTypeface;

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public CustomButton(Context context) {
        super(context);
        applyStyle();
    }

    private void applyStyle() {
        if (buttonTypeface != null) {
            // Applied only when buttonTypeface is non-null. It is read at construction only.
            CustomButton.this.setTypeface(buttonTypeface);
        }
        // This runs after the superclass constructor has applied the XML attributes, so it
        // overrides any textColor given in a layout.
        CustomButton.this.setTextColor(getResources().getColor(R.color.White));
    }
}
