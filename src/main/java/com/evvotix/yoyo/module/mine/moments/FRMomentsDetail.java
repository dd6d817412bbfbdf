/*
 * Shows one feed entry with its comments and lets the user post comments or replies. parseResponse
 * builds the rows: a first page puts the feed object and a tip row at the top, then the comments,
 * or an "empty" row when there are none; a load-more page appends comments only. Tapping a comment
 * past the first two rows stores replyToId and replyToUid and shows the reply tip. sendComment
 * passes the reply target to commentFeed, and on success reloads, posts PublishFeedEvent and
 * clears the target. The submitting flag blocks a second send while one is in flight, and the
 * EventBus registration runs from onAttach to onDetach.
 */
package com.evvotix.yoyo.module.mine.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.module.flashfit.events.PublishFeedEvent;
import com.evvotix.yoyo.module.flashfit.events.TimeEvent;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.BaseFeedList;
import com.evvotix.yoyo.module.mine.moments.adapter.FRMomentDetailAdapter;
import com.evvotix.yoyo.module.mine.moments.adapter.MomentClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRMomentsDetail extends BaseFeedList {

    /**
     * Set in sendComment and cleared in both Volley callbacks and in parseResponse; the send
     * button checks it before sending.
     */
    private boolean submitting = false;//为true时不要发请求
    private String uid;
    private String feedId;

    private EditText commentInput;
    private Button sendButton;

    /**
     * Id and uid of the comment being answered; they are null until a comment is tapped and ""
     * after clearReplyTarget, and are passed unchanged to commentFeed either way.
     */
    private String replyToId;
    private String replyToUid;

    private LinearLayout replyTipView;
    private TextView replyNameView;


    /**
     * The "uid" and "feed_id" keys here must match the ones onAttach reads back.
     */
    public static FRMomentsDetail newInstance(String uid, String feedId) {
        FRMomentsDetail f = new FRMomentsDetail();

        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putString("feed_id", feedId);
        f.setArguments(args);
        return f;
    }


    /**
     * A reply carries the current replyToId and replyToUid. A response that is not a success only
     * re-enables sending; the typed text and the reply target are kept.
     */
    private void sendComment(String feedId, String content) {
        submitting = true;
        YoyoApi api = new YoyoApi(getActivity(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        submitting = false;
                        if (JsonUtil.isSuccess(response)) {
                            commentInput.setText("");
                            ToastNavigator.makeToast("评论成功");
                            // Reload from the first page so the new comment shows.
                            // PublishFeedEvent makes FRMomentsList reload too. clearReplyTarget then
                            // drops the reply target.
                            reloadComments();
                            EventBus.getDefault().post(
                                    new PublishFeedEvent());
                            clearReplyTarget();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Clears the flag so the user can retry; the input and the reply target stay as
                // they were.
                submitting = false;
                showError(error);
            }
        });

        api.commentFeed(feedId, content, replyToId, replyToUid);
    }


    /**
     * When isLoadMore is set, this is the "id" of the last loaded row, e.g. "88" if the last
     * comment has id 88. An empty list or a null last row gives "".
     */
    @Override
    protected String getLastCommentId() {
        // 分页时取最后一条的 id
        return (isLoadMore ? (dataList.size() < 1 ? "" : (dataList.get(dataList.size() - 1) != null
                ? JsonUtil.getString(dataList.get(dataList.size() - 1), "id") : "")) : "");
    }

    @Override
    protected String getDetailId() {
        // The detail request is keyed by the feed id taken from the arguments in onAttach.
        return feedId;
    }


    /**
     * Called after a successful send and from the close icon. It needs the views that
     * onViewCreated looks up.
     */
    public void clearReplyTarget() {
        CommonUtils.hideKeyboardView(commentInput);
        replyToId = "";
        replyToUid = "";
        replyTipView.setVisibility(View.GONE);
        commentInput.setHint("");
    }

    /**
     * requestData(false) asks for the first page rather than a load-more page.
     */
    public void reloadComments() {
        requestData(false);
    }


    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_FEED_DETAIL;
    }

    @Override
    public void parseResponse(JSONObject response, boolean fromCache)
            throws JSONException {
        // Every parsed response, cached ones included, re-enables sending.
        submitting = false;
        ArrayList<JSONObject> result = new ArrayList<JSONObject>();
        // A plain array in "data" is used as the rows directly, with no feed header, tip row or
        // empty row.
        if (response.get("data") instanceof JSONArray) {
            JSONArray array = response.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getJSONObject(i));
            }
        } else if (response.get("data") instanceof JSONObject) {
            // On a first page, index 0 is the feed and index 1 is a placeholder with an empty
            // "tip", so comments start at index 2. This is why the row click handler ignores
            // positions 0 and 1.
            JSONObject preliminary = new JSONObject();
            if (!isLoadMore) {
                result.add(0, response.getJSONObject("data").getJSONObject("feed"));
                preliminary.put("tip", "");
                result.add(preliminary);
            }

            JSONArray array = response.getJSONObject("data").getJSONArray("comment");
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getJSONObject(i));
            }

            // The "empty" row is added only to a first page without comments, so a load-more that
            // returns zero comments adds nothing.
            if ((array == null || array.length() < 1) && !isLoadMore) {
                JSONObject emptyView = new JSONObject();
                emptyView.put("empty", "还没有评论哦");
                result.add(emptyView);
            }
        }
        // isLoadMore is passed as the second argument, so a load-more page is handled differently
        // from a fresh first page.
        setData(result, isLoadMore, fromCache);
    }

    @Override
    public void onError(String msg) {
        // Empty messages get only the base class handling and no toast.
        super.onError(msg);
        if (!TextUtils.isEmpty(msg)) {
            showToastIfAttached(msg);
        }
    }

    public boolean isOwnComment(JSONObject item) {
        String uid = item.optString("uid");
        // This is false when logged out or when the row has no uid. It keeps users from setting a
        // reply target on their own comments.
        return isLoggedIn() && !TextUtils.isEmpty(uid) && uid.equals(AppSettings.getUserId());
    }


    @Override
    public int getLayoutId() {
        return R.layout.fr_layout_moment_detail_layout;
    }

    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        // The adapter shares dataList, so the rows built in parseResponse are what it renders.
        FRMomentDetailAdapter a = new FRMomentDetailAdapter(dataList, this);

        a.setItemClickListener(new MomentClickListener() {

            @Override
            public void onItemClick(View v, int position, JSONObject item) {
                Intent intent = new Intent();
                // Dispatches on the id of the tapped child view; the intent is used only by the
                // avatar case.
                switch (v.getId()) {
                    case R.id.iv_moments_photo:
                        CommonUtils.hideKeyboardView(v);
                        handleFeedClick(item);
                        break;
                    case R.id.ll_moments_like:

                        // The row's current "like" value and its "feed_id" go to setFeedLike.
                        if (checkLogin()) {
                            int type = item.optInt("like");
                            String cid = item.optString("feed_id");
                            setFeedLike(cid, type);
                        }
                        break;
                    case R.id.ll_moments_comment:
                        if (checkLogin()) {
                        }
                        break;
                    case R.id.ll_moments_share:
                        if (checkLogin()) {
                            shareFeed(item);
                            CommonUtils.hideKeyboardView(commentInput);
                        }
                        break;
                    case R.id.ll_moments_report:
                        if (checkLogin()) {
                            String id = item.optString("feed_id");
                            // This passes the fragment's uid from the arguments, not the row's
                            // uid.
                            showFeedMenu(uid, id, position);
                        }
                        break;
                    // Opens the moments list of the comment's author.
                    case R.id.iv_moments_comment_image:
                        intent.setClass(FRMomentsDetail.this.getContext(),
                                ACMomentsList.class);
                        intent.putExtra(
                                LeanChatKeys.MEMBER_USERID_KEY,
                                item.optString("uid"));
                        FRMomentsDetail.this
                                .startActivity(intent);
                        break;

                    case R.id.tv_moments_report:
                        if (checkLogin()) {
                            // For a comment row, the comment "id" and its author's "uid" go to
                            // showFeedMenuDialog with a true flag.
                            String id = item.optString("id");
                            String uid = item.optString("uid");
                            showFeedMenuDialog(uid, id, position, true);
                        }
                        break;
                    case R.id.iv_moments_image:
                        openMomentsList(item.optString("uid"));
                        CommonUtils.hideKeyboardView(commentInput);
                        break;
                    case R.id.ll_course:
                        // The raw "feed_ext" string goes to openFeedAction together with the row's
                        // nick, avatar and uid; any exception is logged and the tap does nothing
                        // more.
                        String act = item.optString("feed_ext");
                        try {
                            openFeedAction(act, item.optString("nick"), item.optString("avatar"), item.optString("uid"));
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                        break;
                }
            }
        });


        return a;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach, so events reach the fragment only while it
        // is attached. Missing argument keys fall back to "".
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            uid = getArguments().getString("uid", "");
            feedId = getArguments().getString("feed_id", "");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @UiThread
    public void onEventMainThread(
            TimeEvent event) {
        // The feed id carried by the event is handed to likeFeedById.
        likeFeedById(event.feedId);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commentInput = (EditText) view.findViewById(R.id.et_comment);
        sendButton = (Button) view.findViewById(R.id.btn_send_text);
        replyTipView = (LinearLayout) view.findViewById(R.id.ll_tip_reply_view);
        replyNameView = (TextView) view.findViewById(R.id.tv_reply_name);
        // Requests the first page as soon as the views exist.
        reloadComments();
        // This whole-row listener drives replies, while createAdapter's MomentClickListener
        // handles taps on child views.
        adapter.setItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecycleAdapter adapter, int position, Object item) {
                if (checkLogin()) {
                    // 前两项是动态本身和提示, 之后才是评论
                    if (position > 1) {
                        JSONObject obj = (JSONObject) item;
                        // A null row or the user's own comment is ignored, so no reply target is
                        // set.
                        if (obj == null || isOwnComment(obj)) {
                            return;
                        }
                        replyTipView.setVisibility(View.VISIBLE);
                        String name = obj.optString("nick");
                        commentInput.setText("");
                        replyNameView.setText("回复:" + name);
                        // For example, tapping a comment by nick "Sam" shows "回复:Sam" in the tip
                        // and "@Sam" as the input hint.
                        commentInput.setHint("@" + name);
                        // The reply target stays set until clearReplyTarget clears it, either after a
                        // successful send or via the close button.
                        replyToId = obj.optString("id");
                        replyToUid = obj.optString("uid");
                        // Opens the keyboard and moves the cursor into the input so the reply can
                        // be typed at once.
                        CommonUtils.toggleKeyboard(getActivity());
                        commentInput.requestFocus();
                    }
                }
            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    // Skips the tap while a send is in flight; empty text sends nothing.
                    if (!submitting) {
                        String content = commentInput.getText().toString();
                        if (!TextUtils.isEmpty(content)) {
                            sendComment(feedId, content);
                        }
                    }
                }
            }
        });

        // The close icon on the reply tip drops the reply target without sending.
        view.findViewById(R.id.iv_close_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearReplyTarget();
            }
        });
    }
}
