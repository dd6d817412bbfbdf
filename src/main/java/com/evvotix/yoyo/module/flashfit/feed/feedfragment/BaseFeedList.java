/*
 * Shared behaviour for feed list fragments built on BaseFRList of JSONObject rows: liking,
 * sharing, deleting or reporting a post, and routing a tapped row to the right screen. Server
 * calls go through YoyoApi, and the local list changes only in their success callbacks. A like is
 * a round trip: setFeedLike posts a TimeEvent on success, a registered subclass such as FRFeedList
 * hands its id to likeFeedById, and toggleLike flips the row and redraws. Row taps enter at
 * handleFeedClick, which handles images, web links and videos itself and passes any other action
 * through handleFeedAction to openFeedAction.
 */
package com.evvotix.yoyo.module.flashfit.feed.feedfragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.android.volley.Response;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.base.list.BaseFRList;
import com.evvotix.yoyo.common.control.share.SharePopup;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.module.flashfit.events.TimeEvent;
import com.evvotix.yoyo.module.flashfit.events.PublishFeedEvent;
import com.evvotix.yoyo.module.flashfit.feed.ACFeedVideoPlay;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishImageDetail;
import com.evvotix.yoyo.module.mine.ACRecordTrainOther;
import com.evvotix.yoyo.module.mine.moments.ACMomentsDetail;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态列表基类：点赞、分享、删除/举报，以及 feed_ext 的点击分发
 */
public abstract class BaseFeedList extends BaseFRList<JSONObject> {

    private static final String TAG4 = "BaseFeedList";

    /**
     * Created on first use by showShareDialog and reused for every later share, so its content is
     * set again before each show.
     */
    private SharePopup shareDialog;

    public BaseFeedList() {
        shareDialog = null;
    }


    /**
     * 删除动态
     */
    private void deleteFeed(String id, final int position) {
        // Deletes a feed post on the server; nothing changes locally unless the response reports
        // success.
        new YoyoApi(getContext(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    ToastNavigator.makeToast("删除成功");
                    // On the detail screen there is no list row to remove, so it posts
                    // PublishFeedEvent for any registered list (FRFeedList reloads on it) and
                    // closes the page.
                    if (BaseFeedList.this.getActivity() instanceof ACMomentsDetail) {
                        EventBus.getDefault().post(new PublishFeedEvent());
                        BaseFeedList.this.getActivity().finish();
                    } else {
                        // The position comes from the row tapped when the menu opened; the bounds
                        // check keeps an index outside the list from throwing on remove.
                        if (position >= 0 && position < BaseFeedList.this.dataList.size()) {
                            BaseFeedList.this.dataList.remove(position);
                            BaseFeedList.this.adapter.notifyDataSetChanged();
                            // 只剩一条了，就要去刷新加载内容
                            if (BaseFeedList.this.dataList.size() <= 1) {
                                // Example: with two rows, deleting one leaves one, so the list is
                                // fetched again instead of being shown almost empty.
                                BaseFeedList.this.requestData(false);
                            }
                        }
                    }

                }
            }
        }).removeFeed(id);
    }

    /**
     * 举报动态
     */
    private void reportFeed(String id, String uid) {
        // Reports a feed post with type "1"; reportMoment sends the same request with "2". Only a
        // success toast follows, and the list is left untouched.
        new YoyoApi(getContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    ToastNavigator.makeToast("举报成功");
                }
            }
        }).reportData(id, uid, "1");
    }

    /**
     * 删除 个人动态列表
     */
    private void deleteMoment(String momentsId, final int position) {
        // Unlike deleteFeed, a moment deletion does not use the position and reloads the whole
        // list after success.
        new YoyoApi(getContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    ToastNavigator.makeToast("删除成功");
                    BaseFeedList.this.requestData(false);
                }
            }
        }).removeComment(momentsId, "1");
    }

    /*
            点赞操作时，更新当前的feed_list 的likeCount 数据
             */
    public void likeFeedById(long feedId) {
        // Stops at the first row whose feed_id matches, so only one row is toggled even if the id
        // repeats; null rows are skipped and a row without feed_id reads as 0.
        for (JSONObject item : dataList) {
            if (item == null) {
                continue;
            } else {
                if (item.optLong("feed_id") == feedId) {
                    toggleLike(item);
                    return;
                }
            }
        }
    }


    /*
                if （likeCode=0)
                    点赞操作 传递给API(id, "on");
                else
                     取消点赞操作
                    传递给API(id, "un");
     */
    public void setFeedLike(final String id, int likeCode) {
        // likeCode is the row's current like flag: 0 sends "on", and any other value sends "un".
        // The row is not changed here; the flip waits for the server's success and the TimeEvent
        // round trip.
        new YoyoApi(getContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    // The TimeEvent carries the feed id, which must parse as a long.
                    // For example, "123" gives 123L, which FRFeedList passes back to likeFeedById.
                    EventBus.getDefault().post(new TimeEvent(Long.parseLong(id)));
                }
            }
        }).likeFeed(id, likeCode == 0 ? "on" : "un");

    }

    /* 打开 动态详情页面  */
    public void openMomentsDetail(String feedId, String uid) {
        // The detail screen receives the feed id and the author's uid as strings under "feed_id"
        // and "uid".
        Intent intent = new Intent(getContext(), ACMomentsDetail.class);
        intent.putExtra("feed_id", feedId);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    public void showFeedMenu(String uid, String momentsId, int position) {
        // Feed rows go through the non-moments branch, so a confirmed choice ends in deleteFeed or
        // reportFeed.
        showFeedMenuDialog(uid, momentsId, position, false);
    }

    /* 弹出框 删除如果是自己的，举报如果是他人的  */
    public void showFeedMenuDialog(final String uid, final String momentsId, final int position, final boolean isMoments) {
        // Ownership decides the single menu item: the signed-in user's own post can only be
        // deleted, and anyone else's can only be reported.
        final boolean isOwner = uid.equals(AppSettings.getUserId());
        final String itemName;
        if (isOwner) {
            itemName = "删除";
        } else {
            itemName = "举报";
        }

        String[] items = new String[]{itemName};
        AlertDialog.Builder menuClick = new AlertDialog.Builder(getActivity());
        menuClick.setItems(items, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int item) {
                // A second dialog asks for confirmation; only its positive button triggers the
                // server call, and the negative button just dismisses it.
                AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                dlg.setTitle(itemName);
                if (isOwner) {
                    dlg.setMessage("确定删除吗?");
                } else {
                    dlg.setMessage("确定举报吗?");
                }
                dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Four outcomes: own moment goes to deleteMoment, own feed to deleteFeed,
                        // another user's moment to reportMoment, and another user's feed to
                        // reportFeed.
                        if (isOwner) {
                            if (isMoments) {
                                deleteMoment(momentsId, position);
                            } else {
                                deleteFeed(momentsId, position);
                            }
                        } else {
                            if (isMoments) {
                                reportMoment(momentsId, uid, position);
                            } else {
                                reportFeed(momentsId, uid);
                            }
                        }
                    }
                });
                dlg.setNegativeButton("取消", null);
                dlg.create().show();
            }
        });
        menuClick.create().show();


    }

    /*feed_list_item  点击分发*/
    public void openFeedAction(String feed_ext, String nick, String avatar, String uid) throws JSONException {

        // An empty feed_ext does nothing; otherwise it must be a JSON object string, and a parse
        // failure is thrown to the caller.
        if (!TextUtils.isEmpty(feed_ext)) {
            JSONObject obj = new JSONObject(feed_ext);
            // Every branch except "webview" keeps this pre-filled "record" extra carrying the ext
            // id; user is filled only by the run branches.
            RunRecord record = new RunRecord();
            User user = new User();
            record.id = obj.optString("id");
            Intent intent = new Intent();
            intent.putExtra("record", record);
            switch (obj.optString("action")) {
                case "course":
                    // A course needs a signed-in user; when checkLogin fails the method returns
                    // without opening anything.
                    if (ToastNavigator.checkLogin(getActivity())) {
                        intent.setClass(getActivity(), ACRecordTrainOther.class);
                        intent.putExtra("isshowback", true);
                        intent.putExtra("nick", nick);
                        intent.putExtra("avatar", avatar);
                    } else {
                        return;
                    }

                    break;
                case "webview":
                    // The intent is replaced, so the "record" extra is dropped and the url opens
                    // in whatever app handles ACTION_VIEW.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.optString("url")));
                    break;
                case "in_run": // 这里添加的是 跑步的 方式的跑步 -> 户内跑步
                    intent.setClass(getActivity(), ACRecordTab.class);

                    // Indoor runs open ACRecordTab with flag 4 and sharing off; the outdoor case
                    // below uses flag 3, and "world" uses flag 4 like indoor.
                    intent.putExtra("flag", 4).putExtra("share", false);
                    user.uid = uid;
                    user.avatar = avatar;
                    intent.putExtra("user", user);
                    break;
                case "out_run":  // 这里添加的是 跑步的 方式 -> 户外跑步
                    intent.setClass(getActivity(), ACRecordTab.class);

                    intent.putExtra("flag", 3).putExtra("share", false);
                    user.uid = uid;
                    user.avatar = avatar;
                    intent.putExtra("user", user);
                    break;

                case "world": // 这里是 加入的全球跑步的  方式。。。
                    intent.setClass(getActivity(), ACRecordTab.class);
                    intent.putExtra("flag", 4).putExtra("share", false);
                    user.uid = uid;
                    user.avatar = avatar;
                    intent.putExtra("user", user);
                    break;
                case "slim_hero":
                    intent.setClass(getContext(), ACTutorialInfo.class);
                    // The course id is sent as an int parsed from the ext's "id" string, so "12"
                    // becomes 12; the title is added only when the ext has one.
                    intent.putExtra("courseId", Integer.parseInt(obj.optString("id")));
                    if (obj.has("title")) {
                        intent.putExtra("title", obj.optString("title"));
                    }
                    intent.putExtra("no_footer", "1");
                    intent.putExtra("is_slim_sm", true);
                    break;

                // A missing action also lands here, because optString returns an empty string, and
                // the method returns before startActivity.
                default:
                    // 未知的 action 没有可打开的页面
                    return;

            }
            // Reached only by the cases that break, each of which has set a target class or, for
            // "webview", a view action.
            startActivity(intent);
        }

    }

    /**
     * Reports a moment with type "2", against type "1" for feeds; only a success toast follows. It
     * is protected, so subclasses can change how it is sent.
     */
    protected void reportMoment(String momentsId, String uid, int position) {
        new YoyoApi(getContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    ToastNavigator.makeToast("举报成功");
                }
            }
        }).reportData(momentsId, uid, "2");
    }

    public void showShareDialog(String title, String content, String url, String pic) {
        // The popup is built on the first share only; the host activity must be a BaseAC for the
        // cast to succeed.
        if (shareDialog == null) {
            shareDialog = new SharePopup((BaseAC) getActivity());
        }
        shareDialog.setShareContent(title, content, url, pic);
        shareDialog.show2();
    }


    /*处理feed_list  点击分发 video webViewAction  等事件*/
    public void handleFeedClick(JSONObject feed) {
        try {
            // getJSONObject throws when feed_ext is missing or is not a JSON object; the catch
            // then treats the row as a plain image post, the same as an empty action.
            JSONObject ext = feed.getJSONObject("feed_ext");
            String action = ext.optString("action");
            if (TextUtils.isEmpty(action)) {
                openImageDetail(feed.optString("feed_thumb"));
            } else if (action.equals("webview")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ext.optString("url"))));
            } else if (action.equals("video")) {
                // 跳转视频页面，传递视频地址和视频封面地址
                Intent intent = new Intent(getActivity(), ACFeedVideoPlay.class);

                intent.putExtra("video_url", ext.optString("url"));
                intent.putExtra("thumb_url", feed.optString("feed_thumb"));
                startActivity(intent);
            } else {// 其他 action 分发处理
                // Any other action is read again as a string and parsed by openFeedAction, which
                // handles the course, run and tutorial actions.
                handleFeedAction(feed);
            }
        } catch (JSONException e) {
            openImageDetail(feed.optString("feed_thumb"));
        }
    }

    public void handleFeedAction(JSONObject feed) {
        try {
            // Missing fields come through optString as empty strings; a JSONException from parsing
            // feed_ext is only logged.
            openFeedAction(feed.optString("feed_ext"), feed.optString("nick"), feed.optString("avatar"), feed.optString("uid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void shareFeed(JSONObject feed) {
        final String shareUrl = feed.optString("share_url");
        // The moments list's rows carry their author as "name" ("nick" marks its profile row).
        String nick = JsonUtil.getString(feed, feed.has("nick") ? "nick" : "name");
        String thumb = feed.optString("feed_thumb");
        String content = feed.optString("feed_content");
        // Fallbacks keep the share text complete: a row with no author name uses the signed-in
        // user's nickname, and a row with no content uses a fixed slogan.
        if (TextUtils.isEmpty(nick)) {
            nick = AppSettings.getNickName();
        }
        if (TextUtils.isEmpty(content)) {
            content = "专业的明星私教&营养师，帮你瘦成闪电";
        }
        showShareDialog("来自 " + nick + " 的「闪瘦」", content, shareUrl, thumb);

    }

    /*打开 用户的动态列表*/
    public void openMomentsList(String uid) {
        Intent intent = new Intent(getContext(), ACMomentsList.class);
        // The uid is passed under LeanChatKeys.MEMBER_USERID_KEY, the key the moments list is
        // opened with here.
        intent.putExtra(LeanChatKeys.MEMBER_USERID_KEY, uid);
        startActivity(intent);
    }


    /*
      点赞操作时，更新当前的feed_list 的likeCount 数据
      */
    public void toggleLike(JSONObject data) {
        // Rows without a "like" key are left alone. Example: like 0 with like_cnt 5 becomes like 1
        // with like_cnt 6, and like 1 with like_cnt 6 goes back to 0 and 5.
        if (data != null && data.has("like")) {

            int like = data.optInt("like");
            int likeCount = data.optInt("like_cnt");
            try {
                if (like == 0) {
                    data.put("like", 1);
                    likeCount++;
                    data.put("like_cnt", likeCount);
                } else {
                    data.put("like", 0);
                    likeCount--;
                    data.put("like_cnt", likeCount);
                }

                // The whole adapter is refreshed rather than one item, since only the row object
                // is known here, not its position.
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void openImageDetail(String url) {
        // Used for image posts and as the fallback when feed_ext cannot be read; the url is empty
        // when the row has no feed_thumb.
        Intent intent = new Intent(getContext(), ACPublishImageDetail.class);
        intent.putExtra("image_url", url);
        startActivity(intent);
    }


}
