/*
 * A button built on RippleView. It reads an icon resource from its own styleable, creates a
 * centred label TextView from android:text, and places that icon above the text. Background, text
 * colour and text size come from the standard android attributes, and rippleSpeed comes from the
 * app namespace. While rippleX is not -1, onDraw draws createRippleBitmap into an inset rectangle
 * and invalidates to draw again.
 */
package com.velradex.make.me.smart.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velradex.make.me.smart.AppConstants;
import com.velradex.make.me.smart.DimenUtils;
import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.Styleables;

public class RippleButton extends RippleView {
    public enum IconPosition {LEFT, TOP, RIGHT, BOTTOM}

    TextView label;
    /**
     * Both readers fall back to R.mipmap.smartchanger, so after either has run this holds a real
     * resource id rather than -1.
     */
    public int iconResId = -1;

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDefaultProperties();
        // Index 0 of the styleable is read with R.style.RippleButton as the default style, and
        // setAttributes repeats the same lookup.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.RippleButtonStyleable.RippleButton, 0, R.style.RippleButton);
        try {
            iconResId = a.getResourceId(0,R.mipmap.smartchanger);
            AppConstants.log("icon " + a.getResourceId(0, -1) + " 2131623996");
        } catch (Exception e) {
            e.printStackTrace();
            iconResId = R.mipmap.smartchanger;
        }
        a.recycle();
    }

    @Override
    protected void setDefaultProperties() {
        minWidth = 80;
        minHeight = 36;
        buttonBackground = R.drawable.background_button_rectangle;
        // The fields are assigned before the base method is called, so it runs with these values
        // already in place.
        super.setDefaultProperties();
    }


    @Override
    protected void setAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.RippleButtonStyleable.RippleButton, 0, R.style.RippleButton);
        try {
            iconResId = a.getResourceId(0, R.mipmap.smartchanger);
        } catch (Exception e) {
            e.printStackTrace();
            iconResId = R.mipmap.smartchanger;
        }
        a.recycle();

        // A resource id here, colour or drawable, is set as the background. Otherwise a literal
        // colour int is tried. -1 means not given.
        int background = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);

        if (background != -1) {
            setBackgroundResource(background);
        } else {

            buttonBackground = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                    "background", -1);

            // Because -1 is the sentinel for "not given", a literal opaque white (#FFFFFFFF, int
            // value -1) counts as absent and leaves the background unset.
            if (buttonBackground != -1) {
                setBackgroundColor(buttonBackground);
            }

        }

        // Text follows the same order as background: a resource id first, then a literal string. A
        // null result means the attribute is absent.
        int textId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);

        String text = null;
        if (textId != -1) {
            text = getResources().getString(textId);
        } else {
            text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        }
        // The label, and with it the icon, exists only when a text attribute was given; otherwise
        // label stays null.
        if (text != null) {
            label = new TextView(getContext());
            label.setText(text);
            // The gravity bottom-aligns the text inside the label, while the layout rule centres
            // the label itself in the button.
            label.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // White bold is the default, and it is replaced below only if android:textColor is
            // present.
            label.setTextColor(Color.WHITE);
            label.setTypeface(null, Typeface.BOLD);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            label.setLayoutParams(layoutParams);
            this.addView(label);

            int textColorId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textColor", -1);

            if (textColorId != -1) {
                label.setTextColor(getResources().getColor(textColorId));
            } else {
                int textColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                        "textColor", -1);
                if (textColor != -1) {
                    label.setTextColor(textColor);
                }
            }

            int[] attribute = new int[]{android.R.attr.textSize};
            TypedArray array = getContext().obtainStyledAttributes(attrs, attribute);
            // The default of -1 marks a missing textSize.
            float textSize = array.getDimension(0, -1);
            array.recycle();

            if (textSize != -1) {
                // getDimension gives pixels, so they are set as pixels, not again as sp.
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            try {
                // The icon goes above the text. The try keeps a bad resource id from stopping the
                // rest of the attribute parsing.
                setIconPosition(iconResId, IconPosition.TOP);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // This is parsed on every path, whether or not text was given.
        rippleSpeed = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto","rippleSpeed", DimenUtils.dpToPx(6.0f,getResources()));

    }

    /**
     * Callers must ensure label exists, which means android:text was given, or this fails on null.
     * Each call replaces the compound drawables on all four sides, leaving only the one chosen.
     */
    public void setIconPosition(int iconId, IconPosition iconPosition) {
        Drawable dr = ContextCompat.getDrawable(getContext(),iconId );
        switch (iconPosition) {
            case LEFT:
                label.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                break;
            case TOP:
                label.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
                break;
            case RIGHT:
                label.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
                break;
            case BOTTOM:
                label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, dr);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippleX != -1) {
            // The source keeps the bitmap's top-left part, dropping 6 dp on the right and 7 dp at
            // the bottom. The target is also inset 6 dp at left and top, so the image is scaled
            // down. For example, if dpToPx gave 18 and 21 on a 300×150 view, a 282×129 source maps
            // to a 264×111 target at (18, 18).
            Rect rect = new Rect(0, 0, getWidth() - DimenUtils.dpToPx(6.0f,getResources()), getHeight() - DimenUtils.dpToPx(7.0f,getResources()));
            Rect targetRect = new Rect(DimenUtils.dpToPx(6.0f,getResources()), DimenUtils.dpToPx(6.0f,getResources()), getWidth() - DimenUtils.dpToPx(6.0f,getResources()), getHeight() - DimenUtils.dpToPx(7.0f,getResources()));
            canvas.drawBitmap(createRippleBitmap(),rect,targetRect,null);
            // Invalidating from onDraw schedules the next frame, so drawing repeats for as long as
            // rippleX stays other than -1.
            invalidate();
        }
    }
}
