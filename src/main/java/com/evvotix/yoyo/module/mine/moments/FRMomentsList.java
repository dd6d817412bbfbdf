/*
 * Shows one user's profile header followed by that user's feed entries, requested through API_FEED
 * with the uid as the path. A first page puts the userinfo object at index 0, with slim_course
 * nested into it when present, followed by feed items stamped with the user's nick, avatar and
 * imid. Load-more pages append items, paged by the last row's feed_id. setData sends the header's
 * nick to the host ACMomentsList as the title. EventBus delivery runs from onAttach to onDetach:
 * PublishFeedEvent reloads the first page and TimeEvent is passed to likeFeedById.
 */
package com.evvotix.yoyo.module.mine.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.melnykov.fab.FloatingActionButton;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.flashfit.events.PublishFeedEvent;
import com.evvotix.yoyo.module.flashfit.events.TimeEvent;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.BaseFeedList;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishFeed;
import com.evvotix.yoyo.module.mine.moments.adapter.FRMomentAdapter;
import com.evvotix.yoyo.module.mine.moments.adapter.MomentClickListener;
import com.evvotix.yoyo.module.msg.ACEMChatRoom;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRMomentsList extends BaseFeedList {

    /**
     * Filled from a first page's userinfo and copied into each feed item; load-more pages reuse
     * the values from the last first page.
     */
    String userNick = "";
    String userAvatar = "";
    String userImId = "";
    private String uid = "";
    CustomDialog progressDialog;

    FloatingActionButton fab;

    public static FRMomentsList newInstance(String uid) {
        FRMomentsList f = new FRMomentsList();

        Bundle args = new Bundle();
        args.putString("uid", uid);
        f.setArguments(args);
        return f;
    }

    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_FEED;
    }

    @Override
    protected String getApiPath() {
        return uid;
    }

    /**
     * When isLoadMore is set, the cursor is the last row's "feed_id". An empty list or a null last
     * row gives "".
     */
    @Override
    protected String getFilter() {
        // 分页时取最后一条动态的 feed_id
        return (isLoadMore ? (dataList.size() < 1 ? "" : (dataList.get(dataList.size() - 1) != null
                ? JsonUtil.getString(dataList.get(dataList.size() - 1), "feed_id") : "")) : "");
    }


    /**
     * Passed to the adapter when it is created, and used to decide whether the publish button
     * reappears after the menu.
     */
    public boolean isOwnMoments() {
        return !TextUtils.isEmpty(uid) && uid.equals(AppSettings.getUserId());
    }


    @Override
    public void setData(ArrayList<JSONObject> data, boolean cleanPrefix,
                        boolean fromCache) {
        // cleanPrefix receives isLoadMore from parseResponse, so the title updates only for a
        // first page.
        super.setData(data, cleanPrefix, fromCache);

        if (!cleanPrefix && data.size() > 0) {
            // Row 0 of a first page is the userinfo header, so its "nick" becomes the activity
            // title; the cast needs ACMomentsList as the host.
            String nick = data.get(0).optString("nick");
            if (getActivity() != null && nick != null) {
                ((ACMomentsList) getActivity()).updateTitle(nick);
            }
        }

    }

    @Override
    public void parseResponse(JSONObject response, boolean fromCache)
            throws JSONException {

        ArrayList<JSONObject> result = new ArrayList<JSONObject>();
        // A plain array in "data" is used as the rows directly, with no header and no stamping.
        if (response.get("data") instanceof JSONArray) {
            JSONArray array = response.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getJSONObject(i));
            }
        } else if (response.get("data") instanceof JSONObject) {
            JSONObject obj = response.getJSONObject("data");
            if (!isLoadMore) {
                // On a first page the user fields are refreshed and the profile object heads the
                // list, carrying "slim_course" nested inside it.
                JSONObject profileObj = obj.getJSONObject("userinfo");
                userNick = profileObj.optString("nick");
                userAvatar = profileObj.optString("avatar");
                userImId = profileObj.optString("imid");
                if (obj.has("slim_course")) {
                    try {
                        profileObj.put("slim_course",
                                obj.getJSONObject("slim_course"));
                    } catch (JSONException e) {
                        // A failed put is only printed, and the header is still added without the
                        // course.
                        e.printStackTrace();
                    }
                }
                result.add(profileObj);
            }

            JSONArray array = obj.getJSONArray("feed");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {

                    // Each item on the page gets the header values; for example, with nick "Sam"
                    // every item gets "name" set to "Sam".
                    JSONObject item = array.getJSONObject(i);
                    item.put("name", userNick);
                    item.put("avatar", userAvatar);
                    item.put("imid", userImId);
                    result.add(item);
                }
            }

            // Only a first page with no items gets the "empty" row, placed right after the header
            // at index 0.
            if ((array == null || array.length() < 1) && !isLoadMore) {
                JSONObject emptyView = new JSONObject();
                emptyView.put("empty", "TA什么也没留下");
                result.add(emptyView);
            }
        }
        setData(result, isLoadMore, fromCache);
    }


    @Override
    public int getLayoutId() {
        return R.layout.feed_listframent_layout;
    }

    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        FRMomentAdapter feedAdapter = new FRMomentAdapter(dataList,
                this, isOwnMoments());
        feedAdapter.setItemClickListener(new MomentClickListener() {

            @Override
            public void onItemClick(View v, int position, JSONObject item) {
                Intent intent = new Intent();
                String feedId = "";
                switch (v.getId()) {
                    case R.id.iv_moments_photo:
                        // When "feed_ext" holds a JSON object whose "action" is "webview", its
                        // string form goes to openFeedAction. Otherwise, including when "feed_ext"
                        // is not an object, the thumbnail opens.
                        if (item.has("feed_ext")) {
                            try {
                                JSONObject action = item.optJSONObject("feed_ext");
                                if (action != null && action.optString("action").equals("webview")) {
                                    openFeedAction(item.optString("feed_ext"), "", "", "");
                                } else {
                                    openImageDetail(item.optString("feed_thumb"));
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        } else {
                            openImageDetail(item.optString("feed_thumb"));
                        }
                        break;
                    case R.id.ll_moments_like:

                        if (checkLogin()) {
                            int type = item.optInt("like");
                            String cid = item.optString("feed_id");
                            setFeedLike(cid, type);
                        }
                        break;

                    case R.id.ll_moments_share:
                        if (checkLogin()) {
                            shareFeed(item);
                        }
                        break;
                    case R.id.ll_moments_report:
                        if (checkLogin()) {
                            String id = item.optString("feed_id");
                            showFeedMenu(uid, id, position);
                            // On the user's own list the publish button is shown again after the
                            // menu opens.
                            if (fab!=null && isOwnMoments()) {
                                fab.show();
                            }
                        }
                        break;
                    case R.id.ll_course:
                        String act = item.optString("feed_ext");
                        try {
                            // The uid comes from the header row at index 0, while the name and
                            // avatar come from the stamped fields of the tapped item.
                            JSONObject userInfo = dataList.get(0);
                            openFeedAction(act, item.optString("name"), item.optString("avatar"), userInfo.optString("uid"));
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        break;
                    case R.id.iv_chat:
                        if (checkLogin()) {
                            intent.setClass(FRMomentsList.this.getActivity(),
                                    ACEMChatRoom.class);
                            // The chat targets the list owner's uid, with the name and avatar
                            // taken from the tapped row.
                            intent.putExtra("userId", uid);
                            String chatName = item.optString("nick");
                            String chatAvatar = item.optString("avatar");
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("chatAvatar", chatAvatar);
                            FRMomentsList.this.startActivity(intent);
                        }
                        break;
                    // Any other view, such as the row body, opens the detail screen for the item's
                    // feed_id and this list's uid.
                    default:
                        feedId = item.optString("feed_id");
                        openMomentsDetail(feedId, uid);
                        break;
                }
            }
        });


        return feedAdapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
        // Unlike FRMomentsDetail, there is no default here and no null check on the arguments.
        uid = getArguments().getString("uid");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(
            TimeEvent event) {
        likeFeedById(event.feedId);
    }

    @UiThread
    public void onEventMainThread(PublishFeedEvent event) {
        requestData(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests the first page before the button is set up.
        requestData(false);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The owner check reads the uid from the host activity rather than from the fragment. On
        // the user's own list the button is tied to the list's scrolling and opens the publish
        // screen.
        String currId = ((ACMomentsList) getActivity()).uid;
        if (currId.equals(AppSettings.getUserId())) {
            fab.attachToRecyclerView(getRecyclerView());
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ACPublishFeed.class);
                    startActivity(intent);
                }
            });
        } else {
            // Other users' lists hide the publish button.
            fab.hide();
        }

    }
}
