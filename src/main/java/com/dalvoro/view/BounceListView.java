/*
 * A ListView that lets the content overscroll vertically up to 300 density-independent pixels and
 * damps each vertical step. Every constructor converts that limit to pixels before any scrolling
 * happens.
 */
package com.dalvoro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BounceListView extends ListView {

    private Context mContext;
    private int mMaxYOverscrollDistance;
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 300;

    public BounceListView(Context context) {
        super(context);
        mContext = context;
        initBounceListView();
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBounceListView();
    }

    public BounceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initBounceListView();
    }

    public BounceListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initBounceListView();
    }

    private void initBounceListView() {
        /** Some DPI magic **/
        final float density = mContext.getResources().getDisplayMetrics().density;
        // For example, density 2.0 gives a limit of 600 pixels.
        mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        // When the call does not come from a touch, a step that would go further above the top, or
        // further down once scrollY exceeds the view height, is dropped.
        if (!isTouchEvent) {
            if ((scrollY < 0 && deltaY < 0) || (scrollY > getHeight() && deltaY > 0)) {
                deltaY = 0;
            }
        }

        // damp the vertical movement by halving it
        deltaY++;
        // Incrementing before integer division gives, for example, 5 to 3, 0 to 0 and -1 to 0. The
        // horizontal limit passes through unchanged, while the vertical limit is replaced by the
        // density-scaled value.
        return super.overScrollBy(deltaX, deltaY / 2, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance,
                isTouchEvent);
    }

}
