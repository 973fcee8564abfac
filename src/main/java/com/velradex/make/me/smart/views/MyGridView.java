package com.velradex.make.me.smart.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * When the height of this GridView is wrap_content, it is measured with a very
 * large height hint so that it takes the full height of all its items.
 */

public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * compute the expected height of the grid view
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calculate entire height by providing a very large height hint.
        // MeasureSpec.AT_MOST value is used to get maximum possible height.
        if (this.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // MeasureSpec keeps the mode in the top two bits, so the size must fit in the
            // remaining 30. Integer.MAX_VALUE >> 2 is 536870911.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
