/*
 * A TextView that, at construction, gets the class-wide textTypeface when it is non-null and white
 * text from R.color.White.
 */
package com.velradex.make.me.smart.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velradex.make.me.smart.R;

public class CustomText extends TextView {

    /**
     * Shared by every instance but read only in the constructors, so assigning it later does not
     * restyle views that already exist.
     */
    protected static Typeface textTypeface;

    public CustomText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    public CustomText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public CustomText(Context context) {
        super(context);
        applyStyle();
    }

    private void applyStyle() {
        if (textTypeface != null) {
            CustomText.this.setTypeface(textTypeface);
        }
        CustomText.this.setTextColor(getResources().getColor(R.color.White));
    }
}
