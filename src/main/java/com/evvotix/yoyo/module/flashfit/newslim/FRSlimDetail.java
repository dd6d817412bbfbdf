/*
 * Shows one comment with its replies as a paged list of JSON rows, and lets the user reply, delete
 * their own comments or report other people's. The overridden hooks give the base list its API
 * type, the comment id as extra parameter and the paging keys. parseResponse then turns each reply
 * into rows for setData. A reply target (replyCommentId, replyUserId) is set by tapping a reply
 * row and cleared by clearReplyTarget, and sendComment passes it to the server. onAttach reads the
 * id stored by newInstance, and onViewCreated binds the input views before it loads and wires the
 * listeners that use them.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import com.evvotix.yoyo.common.base.list.BaseFRList;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.module.circuit.ACCircuit;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.flashfit.events.PlainEvent;
import com.evvotix.yoyo.module.flashfit.feed.ACFeedVideoPlay;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishImageDetail;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.run.view.ACRunIn;
import com.evvotix.yoyo.module.run.view.ACRunOut;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row is a comment object or a marker row holding only a "tip" or an "empty" key, and the
 * adapter and click handlers tell them apart by those keys.
 */
public class FRSlimDetail extends BaseFRList<JSONObject> {
    /**
     * Holds "" until onAttach copies the "comment_id" argument into it; it is both the extra
     * request parameter and the target of new replies.
     */
    private String commentId = "";
    private boolean isSending = false;
    private EditText commentInput;
    private Button sendButton;
    private LinearLayout replyTipView;
    private TextView replyNameView;
    /**
     * Both reply fields go to addComment together and are always set or cleared as a pair.
     */
    private String replyCommentId;
    private String replyUserId;

    /**
     * On a success response this shows a toast and reloads the list from the first page, so the
     * deleted row disappears through the fresh data.
     */
    private void deleteComment(String commentId, final int position) {
        YoyoApi yoyoApi = new YoyoApi(getContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    ToastNavigator.makeToast("删除成功");
                    requestData(false);
                }
            }
        });
        yoyoApi.removeComment(commentId,"2");
    }

    /**
     * The flag is set before the request and cleared on success and on error.
     * The send button checks it, so repeated taps while a request is pending are ignored.
     */
    private void sendComment(String commentId, String comment) {
        isSending = true;
        YoyoApi yoyoApi = new YoyoApi(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isSending = false;
                if (JsonUtil.isSuccess(response)) {
                    commentInput.setText("");
                    ToastNavigator.makeToast("评论成功");
                    reloadComments();
                    EventBus.getDefault().post(new PlainEvent());
                    clearReplyTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isSending = false;
            }
        });
        // The reply target is null until a reply row is tapped or clearReplyTarget runs. After that
        // it is "" when there is no target.
        yoyoApi.addComment(commentId, comment, replyCommentId, replyUserId);
    }

    /**
     * The id is stored under "comment_id", the same key onAttach reads, so the fragment should be
     * built through this factory.
     */
    public static FRSlimDetail newInstance(String commentId){
        FRSlimDetail frSlimDetail = new FRSlimDetail();
        Bundle bundle = new Bundle();
        bundle.putString("comment_id", commentId);
        frSlimDetail.setArguments(bundle);
        return frSlimDetail;
    }

    /**
     * The paging key is "0" for a first-page request, and the "id" of the last row when loading
     * more. For example, if the last row has id "57", the filter is "57". It is "" for an empty
     * list and "0" if the last row is null.
     */
    @Override
    protected String getFilter() {
        String filter;
        if (isLoadMore) {
            if (dataList.size() < 1) {
                filter = "";
            } else {
                JSONObject last = dataList.get(dataList.size() - 1);
                if (last != null) {
                    filter = JsonUtil.getString(last, "id");
                } else {
                    filter = "0";
                }
            }
        } else {
            filter = "0";
        }
        return filter;
    }

    /**
     * Same walk as getFilter, but every fallback, including the first-page case, returns ""
     * instead of "0".
     */
    @Override
    protected String getLastCommentId() {
        String lastId;
        if (isLoadMore) {
            if (dataList.size() < 1) {
                lastId = "";
            } else {
                JSONObject last = dataList.get(dataList.size() - 1);
                if (last != null) {
                    lastId = JsonUtil.getString(last, "id");
                } else {
                    lastId = "";
                }
            }
        } else {
            lastId = "";
        }
        return lastId;
    }

    @Override
    protected String getExtraParam() {
        return commentId;
    }

    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_SLIM_COMMENT_NEW;
    }

    public void clearReplyTarget() {
        CommonUtils.hideKeyboardView(commentInput);
        replyCommentId = "";
        replyUserId = "";
        replyTipView.setVisibility(View.GONE);
        commentInput.setHint("");
    }

    /**
     * Uses the same requestData(false) call that deleteComment makes after a successful delete.
     */
    public void reloadComments() {
        requestData(false);
    }

    /**
     * Only shows a toast on success; the list is not reloaded, so the reported row stays visible.
     */
    protected void reportComment(String commentId, String uid, final int position) {
        YoyoApi yoyoApi = new YoyoApi(getContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    ToastNavigator.makeToast("举报成功");
                }
            }
        });
        yoyoApi.reportData(commentId,uid,"3");
    }

    /**
     * Opens two dialogs: a one-item list whose entry depends on ownership, then a confirmation.
     * uid must be non-null because equals is called on it, and the adapter passes optString
     * values, which are never null.
     */
    public void showActionDialog(final String uid, final String commentId, final int position, final boolean isSlimDetail) {
        final boolean isOwn = uid.equals(AppSettings.getUserId());
        final String title = isOwn ? "删除" : "举报";
        final String items[] = {title};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder builderInner = new AlertDialog.Builder(
                        getActivity());
                builderInner.setTitle(title);
                String msg;
                if (isOwn) {
                    msg = "确定删除吗?";
                } else {
                    msg = "确定举报吗?";
                }
                builderInner.setMessage(msg);
                // Only the positive button acts; it deletes when the uid matches the current user
                // and reports otherwise, with the ownership fixed when the first dialog opened.
                builderInner.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isOwn) {
                            deleteComment(commentId, position);
                        } else {
                            reportComment(commentId, uid, position);
                        }
                    }
                });
                builderInner.setNegativeButton("取消", null);
                builderInner.create().show();
            }
        });
        builder.create().show();
    }

    /**
     * For example, a first page with a main comment and three replies gives five rows: main, tip,
     * three replies. A first page with no replies gives main, tip, empty. A load-more page with
     * two replies appends just those two rows.
     */
    @Override
    public void parseResponse(JSONObject jsonObject, boolean needNotify) throws JSONException {
        // The sending flag is left to the send callbacks, which clear it on success and on error.
        ArrayList<JSONObject> resultList = new ArrayList<>();
        // getJSONObject throws JSONException when "data" is missing, so such a response adds no
        // rows.
        JSONObject data = jsonObject.getJSONObject("data");
        JSONObject commentInfo = data.optJSONObject("comment_info");
        // The main comment heads only the first page; load-more pages would otherwise repeat it.
        if (commentInfo != null && !isLoadMore) {
            resultList.add(commentInfo);
        }
        JSONArray array = data.optJSONArray("list");
        // placeholder row shown between the main comment and the replies
        if(!isLoadMore) {
            JSONObject tip = new JSONObject();
            tip.put("tip", "");
            resultList.add(tip);
        }
        // The null check sits in the loop condition, so a missing "list" simply adds no replies.
        for (int i = 0; array != null && i < array.length(); ++i) {
            JSONObject item = array.getJSONObject(i);
            resultList.add(item);
        }
        // The empty marker is added only on a first page with no replies, so a load-more page that
        // comes back empty leaves the list unchanged.
        if((array == null || array.length() < 1) && !isLoadMore){
            JSONObject empty = new JSONObject();
            empty.put("empty", "还没有评论哦");
            resultList.add(empty);
        }
        // isLoadMore is passed through so setData can either append to or replace the current
        // rows.
        setData(resultList, isLoadMore, needNotify);
    }

    /**
     * The "action" field picks the target screen. Any value outside the five known cases returns
     * before starting an activity or logging. For example, action "course" with course_id "12"
     * opens ACTutorialInfo with courseId 12 and then logs "12:" plus the title.
     */
    public void handleCardClick(JSONObject jsonObject) {
        String courseId = JsonUtil.getString(jsonObject, "course_id");
        String action = JsonUtil.getString(jsonObject, "action");
        String title = JsonUtil.getStringOrDefault(jsonObject, "title", "闪瘦侠运动");
        Intent intent = new Intent();
        switch (action) {
            case "course":
                if(TextUtils.isEmpty(courseId)) {
                    showToastIfAttached("课程数据错误");
                    return;
                }
                intent.setClass(getActivity(), ACTutorialInfo.class);
                intent.setData(Uri.parse("file:///android_asset/course_detail.html"));
                // parseInt throws NumberFormatException if course_id is non-empty but not numeric.
                intent.putExtra("courseId", Integer.parseInt(courseId));
                intent.putExtra("join", 0);
                intent.putExtra("ishaveJoin", false);
                break;
            case "inroom":
                intent.setClass(getActivity(), ACRunIn.class);
                break;
            case "outroom":
                // An outdoor run needs GPS, so with GPS off this shows a toast and returns without
                // navigating or logging.
                if (!CommonUtils.isGpsEnabled(getActivity())) {
                    ToastNavigator.makeToast(getActivity(), getResources()
                            .getString(R.string.run_out_gps_close));
                    return;
                }
                intent.setClass(getActivity(), ACRunOut.class);
                break;
            case "meal":
                intent.setClass(getActivity(), ACDietWithPager.class);
                break;
            case "world":
                intent.setClass(getActivity(), ACCircuit.class);
                break;
            default:
                return;
        }
        startActivity(intent);
        // This is reached only after a successful navigation. The key joins courseId and title
        // with ":", and courseId is empty for actions other than "course".
        Map<String, String> map = new HashMap<>();
        map.put("cardTitle", courseId + ":" + title);
        CommonUtils.logUmengEvent(getActivity(), "xia_sports_click", map);
    }

    /**
     * A row counts as the user's own only when someone is logged in and the row's non-empty uid
     * equals the stored user id. An empty uid never matches, even if the stored id were empty.
     */
    public boolean isOwnComment(JSONObject item) {
        String uid = item.optString("uid");
        return isLoggedIn() && !TextUtils.isEmpty(uid) && uid.equals(AppSettings.getUserId());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fr_layout_moment_detail_layout;
    }

    /**
     * The adapter reports which child view was tapped, and the view id chooses between media,
     * profile, report and hero actions for that row.
     */
    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        FRSilmDetailAdapter silmDetailAdapter = new FRSilmDetailAdapter(dataList, this);
        silmDetailAdapter.setItemClickListener(new ItemActionListener() {
            @Override
            public void onItemAction(View view, int position, JSONObject item) {
                Intent intent = new Intent();
                switch (view.getId()) {
                    case R.id.iv_moments_photo:
                        String mealType = item.optString("meal_type");
                        // optString gives "" when meal_type is absent, so such rows fall through
                        // to the image viewer branch.
                        if (mealType.equals("video")) {
                            intent.setClass(getContext(), ACFeedVideoPlay.class);
                            String thumbUrl = item.optString("thumb");
                            intent.putExtra("video_url", item.optString("url"));
                            intent.putExtra("thumb_url", thumbUrl);
                            FRSlimDetail.this.startActivity(intent);
                        } else if (mealType.equals("sports")) {
                            if(!checkLogin()) {
                                return;
                            }
                            int status = item.optInt("status");
                            // Sports cards with status 2 are ignored after the login check, so
                            // they never reach handleCardClick.
                            if(status != 2) {
                                FRSlimDetail.this.handleCardClick(item);
                            }
                        } else {
                            intent.setClass(getContext(), ACPublishImageDetail.class);
                            intent.putExtra("image_url", item.optString("thumb"));
                            FRSlimDetail.this.startActivity(intent);
                        }
                        break;
                    case R.id.iv_moments_comment_image:
                        intent.setClass(getContext(), ACMomentsList.class);
                        intent.putExtra(LeanChatKeys.MEMBER_USERID_KEY, item.optString("uid"));
                        FRSlimDetail.this.startActivity(intent);
                        break;
                    case R.id.tv_moments_report:
                        if(!checkLogin()) {
                            return;
                        }
                        // The row's own id and uid decide in showActionDialog whether the user is
                        // offered delete or report.
                        String commentId = item.optString("id");
                        String uid = item.optString("uid");
                        showActionDialog(uid, commentId, position, true);
                        break;
                    case R.id.iv_moments_image:
                        // The profile opens only for rows carrying "hero_info", but the keyboard
                        // is hidden on every tap of this image.
                        if(item.has("hero_info")) {
                            JSONObject heroInfo = item.optJSONObject("hero_info");
                            intent.setClass(getContext(), ACMomentsList.class);
                            intent.putExtra(LeanChatKeys.MEMBER_USERID_KEY, heroInfo.optString("uid"));
                            startActivity(intent);
                        }
                        CommonUtils.hideKeyboard(getActivity());
                        break;
                }
            }
        });
        return silmDetailAdapter;
    }

    /**
     * getArguments() is null unless arguments were set, as newInstance does; without them this
     * line throws, and the later loads depend on commentId set here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        commentId = getArguments().getString("comment_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commentInput = (EditText) view.findViewById(R.id.et_comment);
        sendButton = (Button) view.findViewById(R.id.btn_send_text);
        replyTipView = (LinearLayout) view.findViewById(R.id.ll_tip_reply_view);
        replyNameView = (TextView) view.findViewById(R.id.tv_reply_name);
        reloadComments();
        // Position 0 is never a reply target, and the checks below also exclude marker rows and
        // the user's own comments.
        adapter.setItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecycleAdapter adapter, int position, Object data) {
                // row 0 is the main comment or the tip row; tip and empty rows are skipped below
                if (position > 0) {
                    JSONObject item = (JSONObject) data;
                    // Tapping another user's reply fills the reply bar and input hint with that
                    // user's nick and clears any text already typed.
                    if (item != null && !item.has("tip") && !item.has("empty") && !isOwnComment(item)) {
                        replyTipView.setVisibility(View.VISIBLE);
                        String nick = item.optString("nick");
                        commentInput.setText("");
                        replyNameView.setText("回复:" + nick);
                        commentInput.setHint("@" + nick);
                        // These values are sent with the next comment and stay until
                        // clearReplyTarget runs, so a later send without closing the bar still
                        // replies to this row.
                        replyCommentId = item.optString("id");
                        replyUserId = item.optString("uid");
                        CommonUtils.toggleKeyboard(getActivity());
                        commentInput.requestFocus();
                    }
                }
            }
        });
        // The checks run in order: login, then the pending-request flag, then empty text.
        // TextUtils.isEmpty only checks length, so text made only of spaces is still sent.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLogin()) {
                    return;
                }
                if (!isSending) {
                    String comment = commentInput.getText().toString();
                    if (!TextUtils.isEmpty(comment)) {
                        sendComment(commentId, comment);
                    }
                }
            }
        });
        // Closing the bar drops the reply target, so the next send posts a reply to the main
        // comment.
        view.findViewById(R.id.iv_close_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearReplyTarget();
            }
        });
    }
}
