/*
 * A pull-to-refresh container whose refreshable view is a GridView held in the inner
 * GridViewPullRefresh class. createRefreshableView supplies that wrapper. initializingView then
 * reads grid-specific android: attributes from the same AttributeSet and applies each one that is
 * present and in range to the inner grid, leaving GridView defaults for the rest. In the layout
 * editor it only adds a plain GridView, so previews show a grid without the refresh machinery.
 */
package com.dalvoro.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dalvoro.util.UtilLayoutAttribute;

/**
 * 实现GridView功能的业务封装
 */
public class PullRefreshGridView extends AbsPullRefreshListView {

    public PullRefreshGridView(Context context) {
        super(context);
    }

    public PullRefreshGridView(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefreshGridView(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected AbsPullListView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridViewPullRefresh(context, attrs);
    }

    @Override
    protected void initializingView(Context context, AttributeSet attrs) {
        // The edit-mode branch skips the superclass initialization, so pullListView is not used
        // there.
        if (isInEditMode()) {
            GridView gridView=new GridView(context);
            gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            addView(gridView);
        }else {
            super.initializingView(context, attrs);
            UtilLayoutAttribute attribute=new UtilLayoutAttribute(context,attrs);
            // The cast relies on pullListView having been built by createRefreshableView above.
            GridViewPullRefresh pullRefreshView= (GridViewPullRefresh) pullListView;
            // -1 marks an absent attribute; each value below is applied only when it passes its
            // check.
            int listSelector=attribute.getAttributeResourceValue(attribute.getNSAndroid(),"listSelector", -1);
            if (listSelector>-1) {
                pullRefreshView.gridView.setSelector(listSelector);
            }
            int numColumns=attribute.getIntegerAttribute(attribute.getNSAndroid(),"numColumns", -1);
            if (numColumns>0) {
                pullRefreshView.gridView.setNumColumns(numColumns);
            }
            // Dimensions come back as float pixels and are truncated to int when applied.
            float columnWidth=attribute.getDimension(attribute.getNSAndroid(),"columnWidth", -1);
            if (columnWidth>0) {
                pullRefreshView.gridView.setColumnWidth((int) columnWidth);
            }
            int stretchMode=attribute.getIntegerAttribute(attribute.getNSAndroid(),"stretchMode", -1);
            // Any non-negative value is applied, including a stretchMode of 0 (NO_STRETCH). Only a
            // positive gravity is applied.
            if (stretchMode>-1) {
                pullRefreshView.gridView.setStretchMode(stretchMode);
            }
            float verticalSpacing=attribute.getDimension(attribute.getNSAndroid(),"verticalSpacing", -1);
            if (verticalSpacing>0) {
                pullRefreshView.gridView.setVerticalSpacing((int) verticalSpacing);
            }
            float horizontalSpacing=attribute.getDimension(attribute.getNSAndroid(),"horizontalSpacing", -1);
            if (horizontalSpacing>0) {
                pullRefreshView.gridView.setHorizontalSpacing((int) horizontalSpacing);
            }
            int gravity=attribute.getIntegerAttribute(attribute.getNSAndroid(),"gravity", -1);
            if (gravity>0) {
                pullRefreshView.gridView.setGravity(gravity);
            }
        }
    }

    public class GridViewPullRefresh extends AbsPullListView<GridView> {

        public GridView gridView;

        public GridViewPullRefresh(Context context,  AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected GridView createRefreshableView(Context context, AttributeSet attrs) {
            // Kept in a field so the outer class can configure the grid; the same instance is
            // returned as the refreshable view.
            gridView = new GridView(context);
            // A generated id gives the grid an id that does not depend on any resource.
            gridView.setId(View.generateViewId());
            return gridView;
        }

    }
}
