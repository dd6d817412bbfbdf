/*
 * Shows the message notification list on top of BaseFRList, with the API_MSG_LIST request type,
 * caching enabled on attach, and NotiMsgAdapter for the rows. For load-more it supplies the last
 * row's commentId through getExtraParam, and each data delivery resets the cached "msgCount" to
 * "0". After the view is created it requests data and routes the adapter's row clicks to the
 * profile list, the reply editor or a detail screen.
 */
package com.evvotix.yoyo.module.msg.msgnoti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.list.BaseFRList;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.common.util.SharedPrefsCache;
import com.evvotix.yoyo.module.flashfit.newslim.ACSlimDetail;
import com.evvotix.yoyo.module.mine.moments.ACMomentsDetail;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.msg.msgnoti.adapter.NotiMsgAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class FRMsgNotification extends BaseFRList<JSONObject> {


    /**
     * Takes no arguments; ACMsgNotification adds the result to its container.
     */
    public static FRMsgNotification newInstance() {
        FRMsgNotification frMessage = new FRMsgNotification();
        return frMessage;
    }

    /**
     * Only a load-more with a non-empty list yields the last item's commentId. An empty list, a null
     * last item, or a refresh all return "".
     */
    @Override
    protected String getExtraParam() {
        String lastMessageId = "";
        if (isLoadMore) {
            // Checking size() < 1 first keeps get(size() - 1) from indexing -1 on an empty list.
            if (dataList.size() <1) {
                lastMessageId = "";
            } else {
                JSONObject lastMessageModel = dataList.get(dataList.size() - 1);
                if (lastMessageModel != null) {
                    lastMessageId = JsonUtil.getString(lastMessageModel, "commentId");
                }
            }
        } else {
            //刷新
        }
        return lastMessageId;
    }

    @Override
    public void setData(ArrayList<JSONObject> data, boolean isLoadMore, boolean hasMore) {
        super.setData(data, isLoadMore, hasMore);
        // Runs after every delivery, refresh and load-more alike, so the stored count reads "0"
        // each time data arrives.
        SharedPrefsCache.getInstance(getActivity()).putBaseValue("msgCount", "0");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Turned on at attach time, before onViewCreated issues the first request.
        enableCache();
    }

    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        NotiMsgAdapter adapter = new NotiMsgAdapter(this.dataList, this);
        return adapter;
    }

    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_MSG_LIST;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestData(false);

        // The listener receives the row's JSON. optString yields "" and optInt yields 0 for
        // missing keys, so a row without commentType opens the moments detail.
        adapter.setChildClickListener(new BaseRecycleAdapter.OnItemChildClickListener() {
            @Override
            public void onClick(BaseRecycleAdapter adapter, View view, int position, JSONObject data) {
                // Avatar taps open the commenter's moments list, keyed by the uInfo field.
                if (view.getId() == R.id.iv_comment_avatar) {
                    Intent intent = new Intent(getActivity(), ACMomentsList.class);
                    intent.putExtra(LeanChatKeys.MEMBER_USERID_KEY, data.optString("uInfo"));
                    startActivity(intent);
                } else if (view.getId() == R.id.iv_reply_icon) {
                    Intent intent = new Intent(getActivity(), ACSendMsgNoti.class);
                    // The comment type is forwarded so the editor picks the reply endpoint from it
                    // (4 versus the rest).
                    intent.putExtra("commentType", data.optInt("commentType"));
                    intent.putExtra("uid", data.optString("uInfo"));
                    intent.putExtra("feedId", data.optString("feedId"));
                    intent.putExtra("commentId", data.optString("commentId"));
                    intent.putExtra("nick", data.optString("nick"));
                    startActivity(intent);
                } else {
                    // Every other clicked view (the name and time block, the course block, the
                    // comment text) lands here. commentType 4 opens the slim detail with feedId
                    // passed under "comment_id"; any other type opens the moments detail.
                    if (data.optInt("commentType") == 4) {
                        Intent intent = new Intent(getActivity(), ACSlimDetail.class);
                        intent.putExtra("comment_id", data.optString("feedId"));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ACMomentsDetail.class);
                        intent.putExtra("feed_id", data.optString("feedId"));
                        intent.putExtra("uid", data.optString("uInfo"));
                        startActivity(intent);
                    }
                }
            }
        });
    }
}
