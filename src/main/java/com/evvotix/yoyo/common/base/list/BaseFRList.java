/*
 * Drives a paged, pull-to-refresh RecyclerView list on top of the request flow inherited from
 * FRAPIMode. A reply's "data" array, or the "feed" array inside a "data" object, becomes a list of
 * JSONObjects. setData then either appends that list to dataList or replaces dataList with it, and
 * updates the footer and empty view. The subclass adapter is wrapped in HeaderFooterAdapter, which
 * places header views before its items and the load-more footer after them. A scroll listener
 * calls checkLoadMore when scrolling stops on the last position, and hasMore together with
 * footerViews decides whether the footer exists and whether another page is requested.
 */
package com.evvotix.yoyo.common.base.list;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.view.LoadingMoreFooter;
import com.evvotix.yoyo.common.base.list.view.LoadingMoreFooter.LoadingState;
import com.evvotix.yoyo.common.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * list页、列表
 */
public abstract class BaseFRList<T> extends FRAPIMode<JSONObject> implements LoadingMoreFooter.OnRetryListener {
    private static final String TAG2 = "BaseFRList";
    /**
     * Subclass adapter from createAdapter; it covers only the data rows, and setData notifies it
     * after every change to dataList.
     */
    protected BaseRecycleAdapter<T> adapter;
    /**
     * Shared by reference with HeaderFooterAdapter, so adding or clearing entries here changes the
     * wrapper's item count on the next notify.
     */
    private ArrayList<View> headerViews = new ArrayList<View>();
    /**
     * When present, the load-more footer sits at index 0, which is where checkLoadMore and
     * onCreateViewHolder look for it.
     */
    private ArrayList<View> footerViews = new ArrayList<View>();
    /**
     * Kept across onCreateView calls so the inflated layout is reused when the fragment's view is
     * recreated; bindViews still runs each time.
     */
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private HeaderFooterAdapter wrapperAdapter;

    private View progressLayout;
    private View emptyView;
    /**
     * Looked up lazily in showError and cached.
     */
    private TextView errorTitle;
    private ImageView errorImage;

    /**
     * Created in onViewCreated; null before that, which setFooterState guards against.
     */
    private LoadingMoreFooter loadMoreFooter = null;
    /**
     * Starts true, so onViewCreated adds the footer. It turns false on a short page or when one
     * item or fewer is loaded, and it gates both the scroll-triggered load and onError's footer
     * branch.
     */
    private boolean hasMore = true;
    /**
     * Kept so that a recreated view removes the previous listener before adding a new one.
     */
    private RecyclerView.OnScrollListener scrollListener;

    public BaseFRList() {
    }

    @Override
    public void parseResponse(JSONObject json, boolean fromCache) throws JSONException {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        if (json.get("data") instanceof JSONArray) {
            JSONArray dataList = json.getJSONArray("data");
            for (int i = 0; i < dataList.length(); i++) {
                list.add(dataList.getJSONObject(i));
            }
        } else if (json.get("data") instanceof JSONObject) {
            JSONObject data = json.getJSONObject("data");
            JSONArray dataList = data.getJSONArray("feed");
            for (int i = 0; i < dataList.length(); i++) {
                list.add(dataList.getJSONObject(i));
            }
        }
        setData(list, isLoadMore, fromCache);
    }

    @Override
    protected void requestData(boolean loadMore) {
        synchronized (this) {
            if (!isLoading) {
                super.requestData(loadMore);
            }
        }
    }


    @Override
    public void onError(String errorMessage) {
        // isLoadMore is true for load-more requests. If a load-more fails while nothing is loaded,
        // it is retried as a first-page request, and a second failure takes the other branch. With
        // items loaded, the footer shows its retry state instead.
        if (isLoadMore && hasMore) {
            if (dataList.isEmpty()) {
                requestData(false);
            } else {
                setFooterState(LoadingState.STATE_ERROR);
            }
        } else {
            // With no items loaded, shows the network or per-API empty message; on this branch the
            // refresh spinner and progress view are always cleared.
            if (dataList.size() <= 0) {
                showEmptyState(errorMessage);
            }
            refreshLayout.setRefreshing(false);
            hideProgress();
        }
    }

    /**
     * Shows the layout's empty view with the given image and text, and does nothing if the layout
     * has no empty view.
     */
    public void showError(@DrawableRes int drawableRes, String hintText) {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            if (errorImage == null) {
                errorImage = (ImageView) emptyView.findViewById(R.id.error_img);
            }
            if (errorTitle == null) {
                errorTitle = (TextView) emptyView.findViewById(R.id.error_title);
            }
            errorImage.setImageResource(drawableRes);
            errorTitle.setText(hintText);
        }
    }

    /**
     * Derives the footer state from the size of one page. Example with page size 20: a load-more
     * page of 12 items sets no more and hasMore false, while 20 items keep the footer loading. A
     * first page of 5 items (below 20/3 = 6 by integer division) removes the footer entirely. A
     * first page of 6 to 19 items says no more, and 20 or more keeps loading.
     */
    public void updateFooterState(int dataSize, boolean showMore) {
        if (showMore) {
            if (dataSize < getPageSize()) {
                setFooterState(LoadingState.STATE_NOMORE);
                hasMore = false;
            } else {
                setFooterState(LoadingState.STATE_LOADING);
                hasMore = true;
            }
        } else {
            if (dataSize < (getPageSize() / 3)) {
                setHasMore(false);
            } else if (dataSize >= (getPageSize() / 3) && dataSize < getPageSize()) {
                setFooterState(LoadingState.STATE_NOMORE);
                hasMore = false;
            } else {
                setFooterState(LoadingState.STATE_LOADING);
                hasMore = true;
                // A footer removed by a short page comes back; a course list is a single page.
                if (getApiType() != ApiType.API_COURSE && loadMoreFooter != null
                        && !footerViews.contains(loadMoreFooter)) {
                    setHasMore(true);
                }
            }
        }
    }


    public void setFooterState(LoadingState state) {
        if (loadMoreFooter != null) {
            loadMoreFooter.setState(state);
        }
    }

    @Override
    public void onRetry(View v) {
        requestData(true);
    }

    /**
     * list must not be null, since its size is read first. The footer is updated from that page's
     * size before dataList changes, so the decision uses the page rather than the running total.
     */
    public void setData(ArrayList<JSONObject> list, boolean showMore, boolean fromCache) {
        updateFooterState(list.size(), showMore);

        // Only a live load-more reply appends. A cached reply, even one for a load-more, goes
        // through the replace branch.
        if (showMore && !fromCache) {
            if (!dataList.contains(list))
                dataList.addAll(list);
        } else {
            stopRefreshing();
            hideProgress();
            if (list != null && list.size() > 0) {
                dataList.clear();
                dataList.addAll(list);

                hideEmptyView();
            } else {
                dataList.clear();
                //显示  暂无数据  emptyView 出来
                showEmptyState("");
            }
        }

        // adapter is null until onViewCreated, so a reply arriving earlier only fills dataList.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A lost connection takes priority over any message. Otherwise the feed types show msg, or a
     * default text when msg is empty; the course type ignores msg; and any other API type leaves
     * the empty view as it is.
     */
    public void showEmptyState(String msg) {
        hideProgress();
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            showError(R.drawable.nearby_no_network, "网络连接出错");
        } else {
            switch (getApiType()) {
                case API_FEED:
                    if (TextUtils.isEmpty(msg)) {
                        showEmpty("没有动态数据");
                    } else {
                        showEmpty(msg);
                    }
                    break;
                case API_FEED_HERO:
                    if (TextUtils.isEmpty(msg)) {
                        showEmpty("暂时没有人发布动态!");
                    } else {
                        showEmpty(msg);
                    }
                    break;
                case API_COURSE:
                    showEmpty("暂时还没有哦");
                    break;
            }
        }
    }


    /**
     * false removes every footer view, and true inserts the load-more footer at index 0. adapter
     * is used without a null check, so this is valid only after onViewCreated.
     */
    public void setHasMore(boolean more) {
        hasMore = more;
        if (!hasMore) {
            if (footerViews.size() > 0) {
                footerViews.clear();
                adapter.notifyDataSetChanged();
            }
        } else {
            footerViews.add(0, loadMoreFooter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Largest of the per-span last visible positions from a staggered grid; for example {7, 9, 8}
     * gives 9. arr must have at least one entry.
     */
    private int findMaxValue(int[] arr) {
        int max = arr[0];
        for (int i : arr) {
            if (i > max) {
                max = i;
            }
        }
        return max;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null, false);
        }
        bindViews(rootView);
        return rootView;
    }

    /**
     * Subclasses may return another layout. It must contain recycler_view and swipeRefreshLayout,
     * which are used without null checks; the progress and empty views are optional.
     */
    public int getLayoutId() {
        return R.layout.base_listframent_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound the views, so a subclass can build its adapter from
        // them; a null adapter stops setup with an exception.
        adapter = createAdapter();
        if (adapter == null) {
            throw new NullPointerException("child must be has adpter");
        }

        // A new footer is built on each view creation. While hasMore is true it goes first in
        // footerViews but stays hidden until checkLoadMore shows it.
        loadMoreFooter = new LoadingMoreFooter(getActivity());
        loadMoreFooter.setRetryListener(this);
        footerViews.clear();
        headerViews.clear();
        if (hasMore) {
            footerViews.add(0, loadMoreFooter);
            loadMoreFooter.setVisibility(View.GONE);
        }

        if (getHeaderView() != null) {
            headerViews.add(getHeaderView());
        }

        // The layout manager is set before setAdapter, so the wrapper's onAttachedToRecyclerView
        // sees a grid and can install its span lookup.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setHasFixedSize(true);

        // set item animator to DefaultAnimator
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        wrapperAdapter = new HeaderFooterAdapter(headerViews, footerViews, adapter);
        // Registered before setAdapter, so every change event from the subclass adapter is relayed
        // to the wrapper from the start.
        adapter.registerAdapterDataObserver(dataObserver);
        recyclerView.setAdapter(wrapperAdapter);
        //添加滑动监听, 实现自动加载更多数据
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        // Reacts only when scrolling settles, no request is running and hasMore is true. The last
        // visible position counts footers, so with 20 rows and one footer there are 21 items, and
        // position 20 triggers checkLoadMore.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading && hasMore) {

                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItemPosition;
                    if (layoutManager instanceof GridLayoutManager) {
                        lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                        ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into);
                        lastVisibleItemPosition = findMaxValue(into);
                    } else {
                        // A layout manager that is neither a grid nor a staggered grid must be a
                        // LinearLayoutManager, or this cast throws.
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    if (layoutManager.getChildCount() > 0
                            && lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
                        //判断是否可以加载更多数据
                        checkLoadMore();
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Steps run in order. With one item or fewer, paging is switched off. With hasMore false, a
     * visible footer is removed. Otherwise the first footer is shown, and the next page is
     * requested only when dataList holds a full page. Example with page size 20: 20 items request
     * more with the footer loading, while 15 items leave it showing no more.
     */
    private void checkLoadMore() {
        if (dataList.size() <= 1) {
            setHasMore(false);
            return;
        }
        if (!hasMore) {
            if (loadMoreFooter != null && loadMoreFooter.getVisibility() == View.VISIBLE) {
                setHasMore(false);
            }
            return;
        }

        if (footerViews == null || footerViews.size() < 1) {
            return;
        }
        final View view = footerViews.get(0);
        view.setVisibility(View.VISIBLE);
        if (dataList.size() >= getPageSize() && hasMore) {
            //加载更多数据
            requestData(true);

            if (view instanceof LoadingMoreFooter) {
                view.setVisibility(View.VISIBLE);
                ((LoadingMoreFooter) view).setState(LoadingState.STATE_LOADING);
            }
        } else {
            if (view instanceof LoadingMoreFooter) {
                view.setVisibility(View.VISIBLE);
                ((LoadingMoreFooter) view).setState(LoadingState.STATE_NOMORE);
            }
        }
    }


    /**
     * Runs on every onCreateView. A pull to refresh asks for the first page, whose reply replaces
     * the list.
     */
    public void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        progressLayout = view.findViewById(R.id.progress_bar_loading_layout);
        emptyView = view.findViewById(R.id.empty_view);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(false);
            }
        });
    }

    /**
     * Must not return null; it is called once per view creation in onViewCreated.
     */
    public abstract BaseRecycleAdapter<T> createAdapter();

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Same as a pull to refresh: requests the first page unless a request is already running.
     */
    public void refresh() {
        requestData(false);
    }

    /**
     * Override to supply one header; onViewCreated reads it and places it before the items.
     */
    public View getHeaderView() {
        return null;
    }

    /**
     * The scroll listener handles grid, staggered grid and linear managers, and a grid gets
     * full-width header and footer rows from the wrapper.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }


    public void removeHeaderView() {
        if (headerViews.size() > 0) {
            headerViews.clear();
            adapter.notifyItemRemoved(0);
        }
    }

    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }


    public void hideEmptyView() {
        if (emptyView != null) {
            hideViews(new View[]{emptyView});
        }
    }


    public void hideProgress() {
        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);
    }

    public void showProgress() {
        if (progressLayout != null)
            progressLayout.setVisibility(View.VISIBLE);
    }

    public void showEmpty(String msg) {
        showError(R.drawable.empty_list, msg);
    }


    /**
     * Valid only after bindViews, because refreshLayout is used without a null check.
     */
    public void setRefreshEnabled(boolean enable) {
        refreshLayout.setEnabled(enable);
    }


    /**
     * Attached to the subclass adapter in onViewCreated; it passes each change event it receives
     * on to the wrapper.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            wrapperAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapperAdapter.notifyItemMoved(fromPosition, toPosition);
        }
    };

    /**
     * Presents headers, then the wrapped adapter's items, then footers as one sequence. For
     * example, with 1 header, 20 items and 1 footer, the count is 22: position 0 is the header, 1
     * to 20 map to inner positions 0 to 19, and 21 is the footer. The header and footer types are
     * negative so they stay apart from the wrapped adapter's own types, provided it never uses -3
     * or -4.
     */
    private class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = -4;
        private static final int TYPE_FOOTER = -3;
        private static final int TYPE_NORMAL = 0;

        private RecyclerView.Adapter wrappedAdapter;
        private ArrayList<View> headers, footers;
        public RecyclerView.LayoutParams layoutParams;

        public HeaderFooterAdapter(ArrayList<View> headers, ArrayList<View> footers, RecyclerView.Adapter adapter) {
            this.wrappedAdapter = adapter;
            this.headers = headers;
            this.footers = footers;

            // Footer rows get a height of 48dp and the full screen width; ExtraViewHolder applies
            // this only to LoadingMoreFooter views.
            int height = BaseFRCompat.dpToPx(getActivity(), 48.0F);
            layoutParams = new RecyclerView.LayoutParams(
                    GlobalApplication.getInstance().getScreenWidth(), height);
        }

        public int getHeaderCount() {
            return headers.size();
        }

        public boolean isHeader(int position) {
            return position >= 0 && position < headers.size();
        }

        public int getFooterCount() {
            return footers.size();
        }

        /**
         * The last footers.size() positions of the combined count.
         */
        public boolean isFooter(int position) {
            return position < getItemCount() && position >= (getItemCount() - footers.size());
        }

        @Override
        public int getItemCount() {
            return wrappedAdapter != null ? getHeaderCount() + getFooterCount() + wrappedAdapter.getItemCount() : getHeaderCount() + getFooterCount();
        }

        @Override
        public long getItemId(int position) {
            if (wrappedAdapter == null)
                return RecyclerView.NO_ID;

            if (position < getHeaderCount())
                return RecyclerView.NO_ID;

            int adjPosition = position - getHeaderCount();
            if (adjPosition < wrappedAdapter.getItemCount()) {
                return wrappedAdapter.getItemId(adjPosition);
            }
            return RecyclerView.NO_ID;
        }

        @Override
        public int getItemViewType(int position) {
            int type;

            if (isHeader(position)) {
                type = TYPE_HEADER;
            } else if (isFooter(position)) {
                type = TYPE_FOOTER;
            } else {
                int adjPosition = position - getHeaderCount();
                if (wrappedAdapter != null && adjPosition < wrappedAdapter.getItemCount())
                    type = wrappedAdapter.getItemViewType(adjPosition);
                else
                    type = TYPE_NORMAL;
            }
            return type;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isHeader(position) || isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (!isHeader(position)) {
                int adjPosition = position - getHeaderCount();
                if (wrappedAdapter != null && adjPosition < wrappedAdapter.getItemCount()) {
                    wrappedAdapter.onBindViewHolder(holder, adjPosition);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new ExtraViewHolder(headers.get(0));
            } else if (viewType == TYPE_FOOTER) {
                return new ExtraViewHolder(footers.get(0));
            }

            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            if (wrappedAdapter != null)
                wrappedAdapter.registerAdapterDataObserver(observer);
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            if (wrappedAdapter != null)
                wrappedAdapter.unregisterAdapterDataObserver(observer);
        }


        private class ExtraViewHolder extends RecyclerView.ViewHolder {
            public ExtraViewHolder(View itemView) {
                super(itemView);
                if (itemView instanceof LoadingMoreFooter) {
                    itemView.setLayoutParams(layoutParams);
                }
            }
        }

    }
}
