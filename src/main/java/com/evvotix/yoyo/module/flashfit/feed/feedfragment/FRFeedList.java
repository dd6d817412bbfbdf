/*
 * Lists one hero's feed, 20 rows per page with the last row's feed_id as the cursor, and wires
 * each row's sub-views to the actions in BaseFeedList. onAttach reads the arguments set by
 * newInstance and registers on EventBus until onDetach. Each response is flattened into one list
 * for FeedHeroAdapter: an optional system feed tagged as the top row, then the posts tagged as
 * moment rows. Like successes and publish or delete events arrive as bus events and update or
 * reload the list.
 */
package com.evvotix.yoyo.module.flashfit.feed.feedfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;

import com.melnykov.fab.FloatingActionButton;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.module.flashfit.events.TimeEvent;
import com.evvotix.yoyo.module.flashfit.events.PublishFeedEvent;
import com.evvotix.yoyo.module.flashfit.feed.ACSysFeedList;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.adpter.FeedHeroAdapter;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishFeed;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRFeedList extends BaseFeedList {

    /**
     * Sent as the API path; onAttach replaces this default with the "hero_id" argument.
     */
    private String heroId = "40";

    /**
     * Returned as the start page, and defaults to 1 when the argument is absent.
     */
    private int author = 1;

    /**
     * A value of 1 hides the publish button; the value is also passed on to ACSysFeedList when the
     * top row is tapped.
     */
    private int reset = 0;

    /**
     * @param reset 为1时隐藏发布按钮
     */
    public static FRFeedList newInstance(String heroId, int author, int reset) {
        FRFeedList fr = new FRFeedList();
        Bundle args = new Bundle();
        args.putString("hero_id", heroId);
        args.putInt("author", author);
        args.putInt("reset", reset);
        fr.setArguments(args);
        return fr;
    }

    @Override
    protected String getApiPath() {
        return heroId;
    }

    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_FEED_HERO;
    }

    @Override
    protected String getFilter() {
        String filter = "";
        // A refresh sends an empty filter. Loading more sends the feed_id of the last loaded row,
        // so rows ending in feed_id 987 send "987"; an empty list or a null last row sends "".
        if (isLoadMore) {
            if (dataList.size() < 1) {
                filter = "";
            } else {
                JSONObject obj = dataList.get(dataList.size() - 1);
                filter = obj != null ? JsonUtil.getString(obj, "feed_id") : "";
            }

        }
        return filter;
    }

    @Override
    public int getStartPage() {
        return author;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    /**
     * Called from onViewCreated, so a recreated view gets its row listeners again; the cast inside
     * holds because createAdapter returns a FeedHeroAdapter.
     */
    public void initItemClickListener() {
        ((FeedHeroAdapter) adapter).setItemClickListener(new FeedHeroAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, JSONObject item, int type) {
                // The system-feed top row opens the full system feed list for the same hero; every
                // other row dispatches on which sub-view was tapped.
                if (type == FeedHeroAdapter.VIEW_TYPE_TOP) {
                    Intent intent = new Intent(getActivity(), ACSysFeedList.class);
                    intent.putExtra("hero_id", heroId);
                    intent.putExtra("reset", reset);
                    startActivity(intent);
                } else {
                    String uid = JsonUtil.getString(item, "uid");
                    String feedId = JsonUtil.getString(item, "feed_id");
                    switch (view.getId()) {

                        case R.id.ll_course: // 课程

                            String feedExt = item.optString("feed_ext");
                            try {
                                openFeedAction(feedExt, item.optString("nick"), item.optString("avatar"), JsonUtil.getString(item, "uid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.iv_moments_photo:// 查看详情页面

                            handleFeedClick(item);
                            break;
                        case R.id.ll_moments_like:// 点赞方法
                            if (checkLogin()) {
                                // The current flag is passed, so an unliked row (0) sends "on";
                                // the counter changes only when the TimeEvent comes back.
                                int like = item.optInt("like");
                                setFeedLike(item.optString("feed_id"), like);
                                trackEvent("quan_dongtai_zan");
                            }
                            break;
                        case R.id.ll_moments_share://进行分享
                            if (checkLogin()) {
                                shareFeed(item);
                                trackEvent("quan_dongtai_fenxiang");
                            }

                            break;
                        case R.id.ll_moments_report://举报
                            if (checkLogin()) {
                                String uidMoments = JsonUtil.getString(item, "uid");
                                // Passes the feed id and the row position so that a confirmed
                                // delete can remove that row.
                                showFeedMenu(uidMoments, feedId, position);
                            }

                            break;

                        case R.id.iv_moments_image:

                            openMomentsList(uid);
                            break;

                        default:
                            // Any other view, the comment link and the text included, opens the
                            // detail page; only the tracked event name differs.
                            openMomentsDetail(feedId, uid);
                            if (view.getId() == R.id.tv_moments_comment) {
                                trackEvent("quan_dongtai_pinglun");
                            } else {
                                trackEvent("quan_dongtai_wenzi");
                            }
                            break;
                    }

                }
            }
        });
    }


    @Override
    public void setData(ArrayList<JSONObject> data, boolean refresh, boolean firstTime) {
        super.setData(data, refresh, firstTime);
    }

    @Override
    public void parseResponse(JSONObject response, boolean firstTime) throws JSONException {
        // Rows are rebuilt into a new list so that each one carries a data_type, which the adapter
        // uses to pick the row layout.
        ArrayList<JSONObject> cList = new ArrayList<JSONObject>();
        JSONObject resp = response.getJSONObject("data");
        // The system feed is optional; when present it becomes the first row, and a JSONException
        // while reading it is swallowed so the posts still load.
        if (resp.has("sys_feed")) {
            try {
                JSONObject sysFeed = resp.getJSONObject("sys_feed");
                if (sysFeed != null) {
                    sysFeed.put("data_type", FeedHeroAdapter.VIEW_TYPE_TOP);
                    cList.add(0, sysFeed);
                }
            } catch (JSONException e) {
            }
        }
        // Unlike sys_feed, a missing "data" object or "list" array throws to the caller.
        JSONArray data = resp.getJSONArray("list");
        int size = data.length();
        for (int i = 0; i < size; i++) {
            cList.add(data.getJSONObject(i).put("data_type", FeedHeroAdapter.VIEW_TYPE_MOMENT));
        }

        setData(cList, isLoadMore, firstTime);
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_listframent_layout;
    }

    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        return new FeedHeroAdapter(dataList, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments must have been set by newInstance; hero_id has no default here, while
        // author and reset fall back to 1 and 0.
        heroId = getArguments().getString("hero_id");
        author = getArguments().getInt("author", 1);
        reset = getArguments().getInt("reset", 0);
        // Paired with the unregister call in onDetach; while registered, both onEventMainThread
        // handlers receive bus events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings that ButterKnife made for this fragment.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /*
    点赞操作时，更新当前的feed_list 的likeCount 数据
    */
    public void onEventMainThread(TimeEvent event) {
        // The event carries the id of the feed that setFeedLike liked.
        likeFeedById(event.feedId);
    }

    /* 在 ACSysFeedList 中直接关闭页面，否则刷新动态列表 */
    @UiThread
    public void onEventMainThread(PublishFeedEvent event) {
        // A publish, or a delete from the detail page, posts this event: inside ACSysFeedList the
        // page just closes, and anywhere else the list is fetched again.
        if (getActivity() instanceof ACSysFeedList) {
            getActivity().finish();
        } else {
            requestData(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is fetched as soon as the view exists.
        requestData(false);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // With reset set to 1 the publish button is hidden; otherwise it is tied to the list's
        // scrolling and opens ACPublishFeed.
        if (reset == 1) {
            fab.setVisibility(View.GONE);
        } else {
            fab.attachToRecyclerView(getRecyclerView());
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(getActivity(), ACPublishFeed.class);
                    startActivity(intent);
                    trackEvent("quan_dongtai_fabu");

                }
            });
        }

        initItemClickListener();

    }


}
