/*
 * Builds the rows of the notification list from JSON items. newViewHolder inflates the row layout
 * into a NotiMsgHolder. Its bind fills the avatar, nick and time, then shows either the quoted
 * reply, when reply_comment exists, or the feed block with its title and icon, and last picks the
 * action text from commentType. Five row views get the holder as click listener, and onClick
 * forwards the clicked view, position and item to the child click listener, where
 * FRMsgNotification decides where to navigate.
 */
package com.evvotix.yoyo.module.msg.msgnoti.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.adapter.BaseViewHolder;
import com.evvotix.yoyo.common.control.CircleTransform;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The type Message adapter.
 */
public class NotiMsgAdapter extends BaseRecycleAdapter<JSONObject> {

    /**
     * Appended to feedThumb before the thumbnail URL is loaded into the course icon.
     */
    public static final String THUMB_SUFFIX = "@72w_72h_1e_1c";

    /**
     * Assigned again in the constructor from the parsed "#03c683"; that value is the one
     * bindReplyContent colors with.
     */
    int highlightColor = 0x03c683;

    public NotiMsgAdapter(ArrayList<JSONObject> dataList, BaseFRCompat frBase) {
        super(dataList, frBase);
        highlightColor = Color.parseColor("#03c683");
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Every viewType gets the same layout and holder type.
        return new NotiMsgHolder(LayoutInflater.from(context).inflate(R.layout.item_noti_msg_layout, parent, false));
    }

    /**
     * Holders are recycled, so each branch of bind sets the visibility of every optional
     * section. Skipping one would leave a stale section from an earlier row.
     */
    public class NotiMsgHolder extends BaseViewHolder<JSONObject> implements View.OnClickListener {
        @Bind(R.id.iv_comment_avatar)
        ImageView ivCommentAvatar;
        @Bind(R.id.tv_moments_name)
        TextView tvMomentsName;
        @Bind(R.id.tv_moments_time)
        TextView tvMomentsTime;
        @Bind(R.id.iv_reply_icon)
        ImageView ivReplyIcon;
        @Bind(R.id.ll_moments_info)
        LinearLayout llMomentsInfo;
        @Bind(R.id.tv_comment_content)
        TextView tvCommentContent;
        @Bind(R.id.tv_reply_content)
        TextView tvReplyContent;
        @Bind(R.id.ll_reply_view)
        LinearLayout llReplyView;
        @Bind(R.id.iv_course_icon)
        ImageView ivCourseIcon;
        @Bind(R.id.tv_course_name)
        TextView tvCourseName;
        @Bind(R.id.ll_course)
        LinearLayout llCourse;

        public NotiMsgHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Writes "nick:comment_content" and colors the nick together with its colon. Example: nick
         * "Amy" and content "hi" give "Amy:hi", with the span over indices 0 to 4, which covers
         * "Amy:". A missing nick becomes "" through optString, so only the colon is colored.
         */
        public void bindReplyContent(TextView textView, JSONObject reply_comment) {
            String nick = reply_comment.optString("nick");
            String comment_content = reply_comment.optString("comment_content");
            String content = nick + ":" + comment_content;
            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(new ForegroundColorSpan(highlightColor), 0, nick.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(spannableString);
        }


        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);
            String nick = data.optString("nick");
            String avatar = data.optString("avatar");
            JSONObject reply_comment = data.optJSONObject("reply_comment");
            // Glide loads the avatar URL through CircleTransform into a round image; a missing
            // avatar key yields "" as the URL.
            Glide.with(context).load(avatar)
                    .bitmapTransform(new Transformation[]{new CircleTransform(context)}).into(ivCommentAvatar);
            tvMomentsName.setText(nick);
            String createtime = data.optString("createtime");
            tvMomentsTime.setText(createtime);
            if (reply_comment != null) {
                llReplyView.setVisibility(View.VISIBLE);
                llCourse.setVisibility(View.GONE);
                bindReplyContent(tvReplyContent, reply_comment);
            } else {
                llReplyView.setVisibility(View.GONE);
                String courseTitle = data.optString("feedContent");
                tvCourseName.setText(courseTitle);
                llCourse.setVisibility(View.VISIBLE);
                String feedExt = data.optString("feedExt");
                // A feedExt longer than 4 characters shows the fixed success drawable, scaled
                // inside the view. Otherwise the icon comes from feedThumb, and an empty thumb
                // hides it. Example: feedExt "" with feedThumb "x.jpg" loads "x.jpg" plus
                // THUMB_SUFFIX, scaled with FIT_XY.
                if (feedExt.length() > 4) {
                    ivCourseIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    ivCourseIcon.setVisibility(View.VISIBLE);
                    ivCourseIcon.setImageResource(R.drawable.ic_course_success);
                } else {
                    String thumbUrl = data.optString("feedThumb");
                    if (!TextUtils.isEmpty(thumbUrl)) {
                        ivCourseIcon.setVisibility(View.VISIBLE);
                        ivCourseIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(context).load(thumbUrl + THUMB_SUFFIX).into(ivCourseIcon);
                        ivCourseIcon.setVisibility(View.VISIBLE);
                    } else {
                        ivCourseIcon.setVisibility(View.GONE);
                    }
                }
            }

            // A missing commentType reads as 0 and falls through to the default "评论了你:" prefix.
            int commentType = data.optInt("commentType");
            // Type 2 hides the reply icon with INVISIBLE rather than GONE, so the row keeps its
            // layout; the text is a fixed phrase without commContent.
            if (commentType == 2) {
                ivReplyIcon.setVisibility(View.INVISIBLE);
                tvCommentContent.setText("给你点赞了");
            } else {
                ivReplyIcon.setVisibility(View.VISIBLE);
                String commContent = data.optString("commContent");
                String reply = "评论了你:" + commContent;
                // Types 3 and 4 use "回复了你:"; for example, type 3 with commContent "ok" shows
                // "回复了你:ok".
                if (commentType == 3) {
                    reply = "回复了你:" + commContent;
                } else if (commentType == 4) {
                    reply = "回复了你:" + commContent;
                }
                tvCommentContent.setText(reply);
            }
            // The listeners are set on every bind. One holder instance serves all five views, and
            // onClick tells them apart only by the View it passes on.
            ivCommentAvatar.setOnClickListener(this);
            llMomentsInfo.setOnClickListener(this);
            llCourse.setOnClickListener(this);
            ivReplyIcon.setOnClickListener(this);
            tvCommentContent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a child click listener the tap is dropped. The cast relies on the items
            // being JSONObject, as the adapter's type argument requires.
            if (getChildClickListener() != null) {
                getChildClickListener().onClick(NotiMsgAdapter.this, v, position, (JSONObject) data);
            }
        }
    }

}
