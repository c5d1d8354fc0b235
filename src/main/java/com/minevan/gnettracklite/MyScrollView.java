/*
 * A horizontal scroll view that jumps to its right end after every layout pass. Any exception from
 * the scroll is ignored, and the layout result stands.
 */
package com.minevan.gnettracklite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyScrollView extends HorizontalScrollView {

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        try {fullScroll(HorizontalScrollView.FOCUS_RIGHT);} catch (Exception e) {}
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
