/*
 * Holds a pageable list of models and drives the loading states of an AbsPullRefreshListView. Each
 * entry point (initialize, pull-down refresh, reload, load more) sets refreshType, currentPage and
 * isLoadingData, then calls loadingPageData, which a subclass overrides to fetch one page. The
 * fetch reports back through onLoadingComplete, onLoadingSuccess or onLoadingFail; these clear
 * isLoadingData, close the refresh indicator, replace or extend listData according to refreshType,
 * and switch the container between its data, empty and error views. Every list edit ends in
 * notifyDataSetChanged, which each concrete subclass forwards to its own platform adapter.
 */
package com.dalvoro.view.pullrefresh;

import android.accounts.NetworkErrorException;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.dalvoro.util.UtilNotNull;

import java.util.List;

/**
 * 实现此类，来指定自定义数据适配器
 */
public abstract class PullRefreshAdapter<T,Adapter> {

    /**
     * Static, so one lock is shared by every adapter instance, and edits to different adapters'
     * lists wait on each other.
     */
    private static final Object LOCK=new Object();

    /**
     * 当前页码
     */
    public int currentPage = 1;

    /**
     * 当获取数据时拉去的数据条数
     */
    public int pageSize = 10;

    /**
     * 数据列表的适配器
     */
    public Adapter baseAdapter;

    /**
     * 父容器对象
     */
    public AbsPullRefreshListView pullRefreshView;

    /**
     * 模型数据列表
     */
    public List<T> listData;

    /**
     * 自定义头部视图
     */
    public View headerView;

    /**
     * 自定义底部视图
     */
    public View footerView;

    /**
     * 默认加载更多状态视图
     */
    public LoadingMoreDataView loadingMoreView;

    /**
     * 显示加载更多状态视图
     * <p>仅当拉取刷新模式为1，并且不是 GridView 的情况下生效
     */
    public boolean showLoadingMoreView;

    /**
     * 默认提示数据已全部加载完毕的视图
     */
    public NotMoreDataView notMoreView;

    /**
     * 是否显示提示 ‘数据已全部加载完毕’ 视图
     * <p>仅当拉取刷新模式为1，并且不是 GridView 的情况下生效
     */
    public boolean showNoMoreView;

    /**
     * 是否自动加载下页数据
     * <p>当列表加载到最后两个item时，加载下一页数据。仅当拉取刷新模式为1时生效
     */
    public boolean autoLoadNextPage;

    /**
     * 当前况数据的刷新类型
     * 0为初始化或重新加载、1为下拉刷新（获取第一页数据）、2为上拉加载更多
     */
    public int refreshType;

    /**
     * 标记当前数据状态是否还能加载更多数据
     */
    public boolean hasMoreData;

    /**
     * 标记当前是否正在加载数据
     */
    public boolean isLoadingData;

    /**
     * 拉取刷新功能类型
     */
    private int pullRefreshMode;

    /**
     * Registers with the container before the mode-dependent setup. In mode 1 auto-loading is
     * switched on, and the loading and no-more rows are created only when the inner view is not a
     * GridView.
     */
    public PullRefreshAdapter(AbsPullRefreshListView pullRefreshView,List<T> listData){
        this.pullRefreshView=pullRefreshView;
        this.listData = listData;
        pullRefreshMode=pullRefreshView.pullListView.getMode();
        this.pullRefreshView.setPullAdapter(this);
        //列表加载更多底部视图
        if (pullRefreshMode==1) {
            autoLoadNextPage=true;
            if (!GridView.class.isInstance(pullRefreshView.pullListView.getAbsPullView())) {
                showNoMoreView=true;
                notMoreView =new NotMoreDataView(pullRefreshView.getContext());
                showLoadingMoreView=true;
                loadingMoreView =new LoadingMoreDataView(pullRefreshView.getContext());
            }
        }
    }

    /**
     * 将指定对象插入到列表指定位置
     */
    public void appendItem(int index,T item){
        if (item==null) {
            return;
        }
        // Out-of-range indexes are clamped: -5 becomes 0, and on a 3-item list an index of 8
        // becomes 3, which appends at the end.
        if (index<0) {
            index=0;
        }
        synchronized (LOCK) {
            // The size is read inside the lock, so the clamp matches the list as it is at the
            // moment of the insert.
            if (index>listData.size()) {
                index= listData.size();
            }
            listData.add(index,item);
            notifyDataSetChanged();
        }
    }

    /**
     * 将指定对象插入到列表尾部
     */
    public void appendItem(T item){
        if (item==null) {
            return;
        }
        synchronized (LOCK) {
            listData.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * 将指定对象列表插入到列表的尾部
     */
    public void appendItem(List<T> items){
        // Input that fails UtilNotNull.check is ignored, and no refresh is sent.
        if (!UtilNotNull.check(items)) {
            return;
        }
        synchronized (LOCK) {
            listData.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * 获取数据总条数
     */
    public int getDataCount(){
        return listData.size();
    }

    /**
     * 获得指定项目的数据
     */
    public T getItemData(int position){
        // Positions outside the list give null rather than throwing.
        if (position<0) {
            return null;
        }else if (position<listData.size()) {
            return listData.get(position);
        }else {
            return null;
        }
    }

    public List<T> getListData(){
        return listData;
    }

    /**
     * 告知当前数据状态是否还能加载更多数据
     */
    public void hasMoreData(boolean hasMoreData){
        // A refresh is sent because this flag decides whether the list shows a loading-more row.
        this.hasMoreData=hasMoreData;
        notifyDataSetChanged();
    }

    /**
     * 初始化数据，获取第一页数据
     * <p>仅当初始化成功后调用此函数
     */
    public void initializingData() {
        // While a load is running, the call is ignored, so only one fetch starts.
        if (isLoadingData) {
            return;
        }
        refreshType=0;
        currentPage=1;
        isLoadingData=true;
        // The loading screen is shown before the fetch starts, so the result handlers can later
        // switch it to the data, empty or error view.
        pullRefreshView.showLoadingContent();
        //启动初始化后需要加载数据并显示等待加载状态图片
        pullRefreshView.initializingData();
        loadingPageData(currentPage,pageSize);
    }

    /**
     * 判断当前是否正在加载数据
     */
    public boolean isLoadingData(){
        return isLoadingData;
    }

    /**
     * 加载当前数据的第一页数据
     * <p>通常用于下拉刷新时调用的业务逻辑
     */
    public void loadingFirstPageData(){
        if (isLoadingData) {
            return;
        }
        // Type 1 makes onLoadingSuccess replace the whole list with page 1.
        refreshType=1;
        isLoadingData=true;
        currentPage=1;
        loadingPageData(1,pageSize);
    }

    /**
     * 加载下页数据
     * <p>通常用于上拉加载更多调用的业务逻辑
     * <p>开启自动加载下页数据时，此方法在列表加载到最后的项目时自动调用。
     */
    public void loadingNextPageData(){
        if (isLoadingData) {
            return;
        }
        // With no more data nothing is fetched. If the refresh indicator is showing, for example
        // after a pull-up gesture, it is closed and a toast is shown; auto-load calls return
        // without any message.
        if (!hasMoreData) {
            if (pullRefreshView.pullListView.isRefreshing()) {
                pullRefreshView.pullListView.onRefreshComplete();
                Toast.makeText(pullRefreshView.getContext(),"数据已加载完毕",Toast.LENGTH_SHORT).show();
            }
            return;
        }
        refreshType=2;
        isLoadingData=true;
        // currentPage is not advanced here. With currentPage 2 and pageSize 10, page 3 is
        // requested; onLoadingSuccess moves currentPage to 3 only if 10 items come back. If only 4
        // come back it stays at 2 and hasMoreData becomes false.
        loadingPageData(currentPage+1,pageSize);
    }

    /**
     * 分页加载数据
     * <p>此方法用于编辑加载数据的业务逻辑，调用onLoadingComplete、onLoadingSuccess或onLoadingFail将会自动改变view的状态。
     *
     * @param page 需要加载的页数，从1开始
     * @param pageSize 每页的条数
     */
    public void loadingPageData(int page,int pageSize){

    }

    /**
     * 通知适配器UI界面数据已更新
     */
    public abstract void notifyDataSetChanged();

    /**
     * 根据加载完成或加载失败数据状态，分别调用 onLoadingSuccess 和 onLoadingFail 函数
     */
    public void onLoadingComplete(List<T> result,Exception e){
        // A null exception counts as success, even when the result itself is null or empty.
        if (e==null) {
            onLoadingSuccess(result);
        }else {
            onLoadingFail(e);
        }
    }
    /**
     * 用户手动调用此函数表示数据加载失败，当listview为刷新状态时，会自动关闭刷新状态，同时改变界面加载状态。
     * <p>
     * 列表已有数据时会显示无网络或加载数据失败的提示，列表没有数据时会显示加载错误的视图。
     *
     * @param e 加载数据时抛出的异常
     */
    public void onLoadingFail(Exception e){
        // The flag is cleared first so a retry can start.
        isLoadingData=false;
        if (pullRefreshView.pullListView.isRefreshing()) {
            pullRefreshView.pullListView.onRefreshComplete();
        }
        //加载失败时，根据当前状态动态显示状态界面
        if (UtilNotNull.check(listData)) {
            //如果页面有数据，说明加载的是下拉刷新和上拉加载数更多的数据，弹出提示框，说明加载失败
            if (e instanceof NetworkErrorException) {
                pullRefreshView.toastNoNetwork();
            }else {
                Toast.makeText(pullRefreshView.getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }else {
            //如果页面没有数据，说明加载的是第一页数据，显示加载出错的界面
            pullRefreshView.showErrorView(e.getMessage());
        }
    }

    /**
     * 当数据加载完成时，会调用此函数
     * <p>分页条数可通过setPageSize设置
     * 返回的页面数据如果小于pageSize,则认为已经没有更多数据
     * <p>当前数据刷新模式下拉刷新和加载更多时会自动关闭刷新状态
     * <p>列表有数据时显示数据界面，否则显示暂无数据的界面
     *
     * @param result 加载到的数据列表
     */
    public void onLoadingSuccess(List<T> result){
        isLoadingData=false;
        if (pullRefreshView.pullListView.isRefreshing()) {
            pullRefreshView.pullListView.onRefreshComplete();
        }
        // A full page means more may follow: with pageSize 10, a result of 10 items gives true, 9
        // gives false, and a null result gives false.
        hasMoreData=UtilNotNull.check(result)&&result.size()>=pageSize;
        //加载成功时，根据当前状态动态显示状态界面
        switch (refreshType){
            // Types 0 and 1 both load page 1, so the result replaces the whole list.
            case 0: replace(result);break;
            case 1: replace(result);break;
            case 2:
                if (hasMoreData) {
                    currentPage++;
                }
                // Items are appended even from a short last page; only the page counter depends on
                // hasMoreData.
                appendItem(result);
                break;
        }
        //更新状态视图
        if (UtilNotNull.check(listData)) {
            //数据不为空时，显示数据列表界面
            pullRefreshView.showDataView();
        }else {
            //数据为空时，显示数据为空界面
            pullRefreshView.showEmptyView();
        }
    }

    /**
     * 重新加载数据，从第一页开始
     */
    public void reLoadingPageData(){
        if (isLoadingData) {
            return;
        }
        // refreshType 0 makes the result replace the whole list, so the reload starts again
        // from the first page.
        refreshType=0;
        isLoadingData=true;
        currentPage=1;
        loadingPageData(currentPage,pageSize);
    }

    /**
     * 从列表中删除指定位置的对象
     */
    public void remove(int position){
        // Positions outside the list are ignored and no refresh is sent.
        if (position<0) {
            return;
        }
        if (position>=listData.size()) {
            return;
        }
        synchronized (LOCK) {
            listData.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 从列表中删除指定的对象
     */
    public void remove(T item){
        if (item==null) {
            return;
        }
        synchronized (LOCK) {
            // List.remove(Object) removes only the first element equal to the item.
            listData.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * 从列表中删除指定的数组
     */
    public void remove(List<T> items){
        if (!UtilNotNull.check(items)) {
            return;
        }
        synchronized (LOCK) {
            // removeAll removes every element equal to any of the given items.
            listData.removeAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * 使用新的模型列表替代原来的模型列表
     */
    public void replace(List<T> listData){
        // Null or empty input leaves the list empty, and a refresh is still sent.
        if (!this.listData.isEmpty()) {
            this.listData.clear();
        }
        synchronized (LOCK) {
            if (UtilNotNull.check(listData)) {
                this.listData.addAll(listData);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 设置列表底部视图（Footer）
     */
    public void setFooterView(View v){
        // No refresh is sent here, so the new header appears after the next notifyDataSetChanged.
        this.footerView=v;
    }

    /**
     * 设置列表头部视图（Header）
     */
    public void setHeaderView(View v){
        this.headerView=v;
    }

    /**
     * 设置分页条数
     * <p>默认每页10条数据，当返回的列表数据小于此配置时，组件会认为已经没有更多数据
     */
    public void setPageSize(int pageSize){
        // This sets both the size of each request and the result size below which hasMoreData
        // turns false.
        this.pageSize = pageSize;
    }

}
