/*
 * Adapts PullRefreshAdapter to ListView and GridView through an anonymous BaseAdapter that
 * forwards every call back to this object, so subclasses override the methods here, not on
 * baseAdapter. Positions run as an optional header at 0, then the data items, then an optional
 * footer, then at most one status row that is either the loading-more row or the no-more row.
 * getView also triggers loadingNextPageData when the last rows are drawn, which is how scrolling
 * near the end fetches the next page.
 */
package com.dalvoro.view.pullrefresh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView、GridView 的数据模型接口
 */
public abstract class PullRefreshAdapterAbsListView<T> extends PullRefreshAdapter<T,BaseAdapter>{

    /**
     * Type values 0 to 4 must stay within the 5 reported by getViewTypeCount.
     */
    public final static int TYPE_HEADER = 0;

    public final static int TYPE_DATA = 1;

    public final static int TYPE_FOOTER = 2;

    public final static int TYPE_NOTMORE = 3;

    public final static int TYPE_LOADING_MORE = 4;

    /**
     * 拉取刷新功能类型
     */
    private int pullRefreshMode;

    public PullRefreshAdapterAbsListView(AbsPullRefreshListView<AbsPullListView> pullRefreshView,List<T> listData){
        super(pullRefreshView,listData);
        // Reads the same mode the superclass stored in its own private field.
        pullRefreshMode=pullRefreshView.pullListView.getMode();
        baseAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return PullRefreshAdapterAbsListView.this.getCount();
            }

            @Override
            public Object getItem(int position) {
                return PullRefreshAdapterAbsListView.this.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return PullRefreshAdapterAbsListView.this.getItemId(position);
            }

            @Override
            public int getItemViewType(int position) {
                return PullRefreshAdapterAbsListView.this.getItemViewType(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return PullRefreshAdapterAbsListView.this.getView(position, convertView, parent);
            }

            @Override
            public int getViewTypeCount() {
                return PullRefreshAdapterAbsListView.this.getViewTypeCount();
            }

        };
    }

    public int getCount() {
        int count=0;
        if (headerView!=null) {
            count++;
        }
        if (footerView!=null) {
            count++;
        }
        // One status row is counted when more data is expected in mode 1, or when the no-more row
        // is enabled. With a header, 10 items, no footer, mode 1 and hasMoreData, the count is 12.
        if ((hasMoreData&&pullRefreshMode==1) || showNoMoreView) {
            count++;
        }
        return listData.size()+count;
    }

    public T getItem(int position) {
        if (headerView!=null&&position==0) {
            return null;
        }
        if (headerView!=null) {
            // Shifts past the header so that adapter position 1 maps to data index 0.
            position=position-1;
        }
        if (position<listData.size()) {
            return listData.get(position);
        }
        // Footer and status positions have no model and give null.
        return null;
    }

    public long getItemId(int position) {
        // The position itself is the id, so ids change when items are inserted or removed.
        return position;
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    public int getItemViewType(int position) {
        if (headerView!=null&&position==0) {
            return TYPE_HEADER;
        }
        // The first position after the data: with a header and 10 items this is 11.
        int headerFooterPosition=listData.size();
        if (headerView!=null) {
            headerFooterPosition=headerFooterPosition+1;
        }
        if (position<headerFooterPosition) {
            return TYPE_DATA;
        }else {
            // The footer, if any, takes the first position after the data. Any position after that
            // is the status row: loading-more when more data is expected in mode 1, otherwise
            // no-more if it is enabled, otherwise -1.
            if (footerView != null && position == headerFooterPosition) {
                return TYPE_FOOTER;
            }else if ( hasMoreData&&pullRefreshMode==1) {
                return TYPE_LOADING_MORE;
            }else if (showNoMoreView) {
                return TYPE_NOTMORE;
            }else {
                return -1;
            }
        }
    }

    /**
     * 对于列表中的每项子项，此方法返回应该实例化项目的视图。
     * @param position 在适配器数据集中的项目的位置。
     * @param convertView 要重用的旧视图，如果可能的话。
     * 注意：您不应该假设此视图不是null。
     * @param parent 此视图最终将附加到的父视图
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (autoLoadNextPage) {
            // With 10 data items, positions 8 and higher fire, which include header, footer and
            // status rows. Repeat calls are absorbed by the isLoadingData and hasMoreData checks
            // in loadingNextPageData.
            if (position>getDataCount()-3) {
                //当加载项目为最后两个时，自动加载下页数据
                loadingNextPageData();
            }
        }
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                return headerView;
            case TYPE_DATA:
                // The raw adapter position is passed, which is one more than the data index when a
                // header is present; getItem applies that shift.
                return getItemView(position,convertView,parent);
            case TYPE_FOOTER:
                return footerView;
            case TYPE_NOTMORE:
                return notMoreView;
            case TYPE_LOADING_MORE:
                return loadingMoreView;
            default:
                return null;
        }
    }

    public int getViewTypeCount() {
        return 5;
    }

    /**
     * 通知适配器UI界面数据已更新
     */
    @Override
    public void notifyDataSetChanged() {
        baseAdapter.notifyDataSetChanged();
    }

}
