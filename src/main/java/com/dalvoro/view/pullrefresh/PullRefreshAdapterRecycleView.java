/*
 * Adapts PullRefreshAdapter to RecyclerView through an anonymous RecyclerView.Adapter that
 * forwards item count, view types, holder creation and binding back to this object. Rows run as an
 * optional header, the data, an optional footer and at most one loading-more or no-more status
 * row. Header, footer and status rows are wrapped in empty ViewHolders around the shared view
 * instances. Data rows get holders from getItemViewHolder and are filled by the two-argument
 * onBindViewHolder, which receives the model already shifted past the header. Binding near the end
 * of the data triggers loadingNextPageData.
 */
package com.dalvoro.view.pullrefresh;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecycleView 的数据模型接口
 */
public abstract class PullRefreshAdapterRecycleView<T,VH extends RecyclerView.ViewHolder> extends PullRefreshAdapter<T,RecyclerView.Adapter<RecyclerView.ViewHolder>>{

    public final static int TYPE_HEADER = 0;

    public final static int TYPE_DATA = 1;

    public final static int TYPE_FOOTER = 2;

    public final static int TYPE_NOTMORE = 3;

    public final static int TYPE_LOADING_MORE = 4;

    /**
     * 拉取刷新功能类型
     */
    private int pullRefreshMode;

    public PullRefreshAdapterRecycleView(AbsPullRefreshListView<AbsPullRecycleView> pullRefreshView,List<T> listData){
        super(pullRefreshView,listData);
        // Reads the same mode the superclass stored in its own private field.
        pullRefreshMode=pullRefreshView.pullListView.getMode();
        baseAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return PullRefreshAdapterRecycleView.this.getItemCount();
            }

            @Override
            public int getItemViewType(int position) {
                return PullRefreshAdapterRecycleView.this.getItemViewType(position);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                PullRefreshAdapterRecycleView.this.onBindViewHolder(holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return PullRefreshAdapterRecycleView.this.onCreateViewHolder(parent, viewType);
            }
        };
    }

    public int getItemCount() {
        int count=0;
        if (headerView!=null) {
            count++;
        }
        if (footerView!=null) {
            count++;
        }
        // One status row is counted when more data is expected in mode 1, or when the no-more row
        // is enabled. With a header, 10 items, no footer and the no-more row enabled, the count is
        // 12.
        if ((hasMoreData&&pullRefreshMode==1) || showNoMoreView) {
            count++;
        }
        return listData.size()+count;
    }

    public abstract VH getItemViewHolder(ViewGroup parent, int viewType);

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
     * 通知适配器UI界面数据已更新
     */
    @Override
    public void notifyDataSetChanged() {
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * 绑定数据到界面上
     * 当开启自动加载下页数据功能后，当position为最后两条时加载下页数据
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (autoLoadNextPage) {
            // With 10 data items, binding position 8 or higher fires. Duplicate requests are
            // stopped by the isLoadingData and hasMoreData checks in loadingNextPageData.
            if (position>getDataCount()-3) {
                //当加载项目为最后两个时，自动加载下页数据
                loadingNextPageData();
            }
        }
        int type=getItemViewType(position);
        if (type==TYPE_DATA) {
            // With a header, adapter position 1 maps to data index 0.
            int index=position;
            if (headerView!=null) {
                index=position-1;
            }
            // The cast holds because data-type holders come only from getItemViewHolder, which
            // returns VH.
            onBindViewHolder((VH) holder,getItemData(index));
        }
    }

    /**
     * The default binds nothing; override it to fill a data row from its model.
     */
    public void onBindViewHolder(VH holder,T data) {

    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                // Each call wraps the same single headerView instance; footer and status rows are
                // handled the same way below.
                return new RecyclerView.ViewHolder(headerView) {
                };
            case TYPE_DATA:
                // Data holders come from the subclass, which chooses the row layout.
                return getItemViewHolder(parent, viewType);
            case TYPE_FOOTER:
                return new RecyclerView.ViewHolder(footerView) {
                };
            case TYPE_NOTMORE:
                return new RecyclerView.ViewHolder(notMoreView) {
                };
            case TYPE_LOADING_MORE:
                return new RecyclerView.ViewHolder(loadingMoreView) {
                };
            default:
                return null;
        }
    }

}
