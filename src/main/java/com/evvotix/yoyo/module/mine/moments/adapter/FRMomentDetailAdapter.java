/*
 * Turns a list of JSON objects into the rows of a moment's detail screen: a post card, comment
 * rows, a tip divider and an empty-state row. getItemViewType picks a row type from the keys each
 * object carries, and newViewHolder inflates the matching layout and holder. Each holder's bind
 * then fills its views from that object. Clicks on the post's avatar, course, photo, like,
 * comment, share and report areas, and on a comment's avatar and report button, all go to the one
 * MomentClickListener, along with a position and the row's JSON.
 */
package com.evvotix.yoyo.module.mine.moments.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.adapter.BaseViewHolder;
import com.evvotix.yoyo.common.control.CircleTransform;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.LinkSpanHelper;
import com.evvotix.yoyo.common.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FRMomentDetailAdapter extends BaseRecycleAdapter<JSONObject> {

    /**
     * Row type codes returned by getItemViewType and switched on in newViewHolder, so the two must
     * use the same constants and the values must stay distinct.
     */
    private final static int itemType_item = 2;
    private final static int itemType_comment = 3;
    private final static int itemType_empty = 4;
    private final static int itemType_line = 5;

    /**
     * Built once in the constructor from screenWidth and handed to every photo view, so all post
     * photos share one size.
     */
    FrameLayout.LayoutParams thumbLayoutParams;

    /**
     * Read at click time by every holder, so it can be set before or after rows are bound; while
     * it is null, clicks do nothing.
     */
    private MomentClickListener listener;
    /**
     * Static, so every adapter instance shares it; it stays 0 until a constructor runs, and reply
     * names colored before then get color 0.
     */
    public static int greenColor = 0;

    public FRMomentDetailAdapter(ArrayList<JSONObject> objects, BaseFRCompat fragment) {
        super(objects, fragment);
        greenColor = Color.parseColor("#03c683");
        int margin = CommonUtils.dp2px(24.0F);
        // One params object is shared by every post photo: its width is screenWidth and its height
        // is 24 dp less. For example, screenWidth 1080 and a margin of 72 px give 1080 x 1008.
        thumbLayoutParams = new FrameLayout.LayoutParams(screenWidth, screenWidth - margin);
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent, int itemType) {
        // An itemType outside the four cases matches no branch and leaves viewHolder null, and
        // that null is what is returned.
        View itemView = null;
        BaseViewHolder viewHolder = null;
        switch (itemType) {
            case itemType_item:
                itemView = LayoutInflater.from(context).inflate(R.layout.item_moments_item,
                        parent, false);
                viewHolder = new MomentItem(itemView);
                break;
            case itemType_comment:
                itemView = LayoutInflater.from(context).inflate(R.layout.item_moments_comment,
                        parent, false);
                viewHolder = new MomentComment(itemView);
                break;
            case itemType_empty:
                itemView = LayoutInflater.from(context).inflate(R.layout.item_moments_empty,
                        parent, false);
                viewHolder = new MomentEmpty(itemView);
                break;
            case itemType_line:
                itemView = LayoutInflater.from(context).inflate(R.layout.item_moments_comment_tips,
                        parent, false);
                viewHolder = new MomentLine(itemView);
                break;
        }
        return viewHolder;
    }

    public void setItemClickListener(MomentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Post card holder that finds its views by id and keeps the bound object and position for its
     * click handler.
     */
    public class MomentItem extends BaseViewHolder<JSONObject>
            implements View.OnClickListener {

        LinearLayout titleLayout;
        ImageView avatarView;
        TextView nameView;
        TextView timeView;

        TextView contentView;

        ImageView photoView;
        ImageView playIcon;

        LinearLayout likeLayout;
        LinearLayout commentLayout;
        LinearLayout shareLayout;

        TextView likeCountView;
        TextView commentCountView;

        ImageView likeIcon;

        LinearLayout reportLayout;

        LinearLayout courseLayout;
        ImageView courseIcon;
        TextView courseNameView;

        /**
         * Overwritten on each bind together with feedPosition, so a click reports the row this
         * holder showed most recently.
         */
        JSONObject feedObject;

        int feedPosition;

        public MomentItem(View itemView) {
            super(itemView);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_title);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_moments_image);
            timeView = (TextView) itemView.findViewById(R.id.tv_moments_time);
            nameView = (TextView) itemView.findViewById(R.id.tv_moments_name);
            courseLayout = (LinearLayout) itemView.findViewById(R.id.ll_course);
            courseIcon = (ImageView) itemView.findViewById(R.id.iv_course_icon);
            courseNameView = (TextView) itemView.findViewById(R.id.tv_course_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_moments_text);
            photoView = (ImageView) itemView.findViewById(R.id.iv_moments_photo);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play_video);
            likeCountView = (TextView) itemView.findViewById(R.id.tv_moments_like);
            commentCountView = (TextView) itemView.findViewById(R.id.tv_moments_comment);
            reportLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_report);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_moments_like);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_like);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_comment);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_share);


        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);
            feedObject = data;
            feedPosition = position;
            // The avatar is loaded through the application context, center-cropped, and then made
            // round by CircleTransform.
            Glide.with(GlobalApplication.getInstance()).load(data.optString("avatar")).centerCrop().transform(new BitmapTransformation[]{new CircleTransform(getContext())}).into(avatarView);
            nameView.setText(data.optString("nick"));
            timeView.setText(data.optString("feed_time"));

            // Hides every optional part first, because a recycled holder may still show the course
            // strip, photo, text or play icon from an earlier row.
            contentView.setVisibility(View.GONE);
            photoView.setVisibility(View.GONE);
            courseLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
            // Just one branch runs. A non-empty feed_icon shows the course strip with feed_content
            // as its name. Otherwise a feed_thumb shows the photo plus any text. Otherwise the
            // text is shown alone.
            if (!TextUtils.isEmpty(JsonUtil.getString(data, "feed_icon"))) {
                // The icon is a fixed drawable; the feed_icon value only decides that this branch
                // runs.
                courseIcon.setImageResource(R.drawable.ic_course_success);
                courseNameView.setText(data.optString("feed_content"));
                courseLayout.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(data.optString("feed_thumb"))) {
                photoView.setLayoutParams(thumbLayoutParams);
                Glide.with(GlobalApplication.getInstance()).load(data.optString("feed_thumb")).centerCrop().into(photoView);
                photoView.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(data.optString("feed_content"))) {
                    contentView.setText(data.optString("feed_content"));
                    contentView.setVisibility(View.VISIBLE);
                }
            } else if (!TextUtils.isEmpty(data.optString("feed_content"))) {
                contentView.setText(data.optString("feed_content"));
                contentView.setVisibility(View.VISIBLE);
            }

            // Counts are set as raw strings; the optInt checks below hide a count that is 0, and
            // also one that is missing or not numeric, since optInt then returns 0.
            likeCountView.setText(data.optString("like_cnt"));
            commentCountView.setText(data.optString("comment_cnt"));

            // A like value of 0, absent or not numeric shows the plain icon, and any other number
            // shows the liked icon.
            if (data.optInt("like") == 0) {
                likeIcon.setImageResource(R.mipmap.ic_moment_like);
            } else {
                likeIcon.setImageResource(R.mipmap.ic_moment_liked);
            }

            if (data.optInt("like_cnt") == 0) {
                likeCountView.setVisibility(View.GONE);
            } else {
                likeCountView.setVisibility(View.VISIBLE);
            }
            if (data.optInt("comment_cnt") == 0) {
                commentCountView.setVisibility(View.GONE);
            } else {
                commentCountView.setVisibility(View.VISIBLE);
            }

            // feed_ext must exist and read as a non-empty string. getJSONObject then throws
            // JSONException if it is not an object. The exception is caught and logged, and the
            // views keep what the branches above set.
            if (data.has("feed_ext") && !TextUtils.isEmpty(data.optString("feed_ext"))) {
                JSONObject ext = null;
                try {
                    ext = data.getJSONObject("feed_ext");
                    // A webview action appends an anchor built from url and title after the post
                    // text. LinkMovementMethod is set so the link inside the text view reacts to
                    // taps.
                    if (!TextUtils.isEmpty(ext.optString("action")) && ext.optString("action").equals
                            ("webview")) {
                        contentView.setMovementMethod(LinkMovementMethod.getInstance());
                        String content = data.optString("feed_content") + "<a href=" +
                                ext.optString("url") + ">" + ext.optString("title") + "</a>";
                        // start is where the link begins, the length of feed_content: text "Hi"
                        // gives start 2, and empty text gives 0. It is passed with the green color
                        // to LinkSpanHelper.
                        int start = !TextUtils.isEmpty(data.optString("feed_content")) ? data.optString
                                ("feed_content").length() : 0;
                        contentView.setText(LinkSpanHelper.buildHighlightedText(content, getContext()
                                .getResources().getColor(R.color.color_new_slim_green), start));
                        contentView.setVisibility(View.VISIBLE);
                    } else if (ext.optString("action").equals("video")) {
                        playIcon.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Listeners are attached on every bind, and all seven areas share this holder's
            // onClick, so the listener tells them apart by the View it receives.
            avatarView.setOnClickListener(this);
            courseLayout.setOnClickListener(this);
            photoView.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            reportLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, feedPosition, feedObject);
            }
        }
    }

    public class MomentComment extends BaseViewHolder<JSONObject> implements View
            .OnClickListener {

        @Bind(R.id.iv_moments_comment_image)
        ImageView ivMomentsCommentImage;
        @Bind(R.id.tv_moments_name)
        TextView tvMomentsName;
        @Bind(R.id.tv_moments_time)
        TextView tvMomentsTime;
        @Bind(R.id.ll_moments_info)
        LinearLayout llMomentsInfo;
        @Bind(R.id.tv_comment_content)
        TextView tvCommentContent;
        @Bind(R.id.tv_reply_name)
        TextView tvReplyName;
        @Bind(R.id.tv_reply_content)
        TextView tvReplyContent;
        @Bind(R.id.ll_reply_view)
        LinearLayout llReplyView;
        @Bind(R.id.tv_moments_report)
        ImageButton mTextReport;

        public MomentComment(View itemView) {
            super(itemView);
            // Must run before bind, which uses these fields directly; ButterKnife.bind fills them
            // through the companion ViewBinder.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);

            tvMomentsName.setText(data.optString("nick"));
            tvCommentContent.setText(data.optString("comment_content"));
            tvMomentsTime.setText(data.optString("createtime"));

            // A reply_comment object shows a quoted reply below the comment. Without one, the
            // quote area is hidden, which also clears a quote left by a recycled row.
            JSONObject replyComment = data.optJSONObject("reply_comment");
            if (replyComment != null) {
                llReplyView.setVisibility(View.VISIBLE);
                String nick = replyComment.optString("nick");
                String content = replyComment.optString("comment_content");
                // The nick and its colon are drawn green: nick "Ann" with content "hi" gives
                // "Ann:hi", and the span covers characters 0 to 4, the name plus the colon.
                SpannableString span = new SpannableString(nick + ":" + content);
                span.setSpan(new ForegroundColorSpan(greenColor), 0, nick.length() + 1,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The separate name view stays hidden because the name is already part of the
                // spanned text.
                tvReplyName.setVisibility(View.GONE);
                tvReplyContent.setText(span);
            } else {
                llReplyView.setVisibility(View.GONE);
            }

            Glide.with(GlobalApplication.getInstance())
                    .load(data.optString("avatar"))
                    .centerCrop()
                    .transform(new BitmapTransformation[]{new CircleTransform(getContext())})
                    .into(ivMomentsCommentImage);

            // Avatar and report button share one onClick, which hands the tapped View to the
            // listener.
            ivMomentsCommentImage.setOnClickListener(this);
            mTextReport.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // position and data here are inherited holder fields, not values captured in
                // bind.
                listener.onItemClick(v, position, data);
            }
        }
    }

    /**
     * Placeholder row that shows the string stored under "empty" as its message.
     */
    public class MomentEmpty extends BaseViewHolder<JSONObject> {

        TextView emptyText;

        public MomentEmpty(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_empty);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);
            emptyText.setText(data.optString("empty"));
        }
    }

    /**
     * Divider row for tip objects; it binds nothing beyond what BaseViewHolder does.
     */
    public class MomentLine extends BaseViewHolder<JSONObject> {

        public MomentLine(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The order of the checks matters: an object with both empty and tip becomes an empty row,
        // and any object without feed_id that is neither becomes a comment.
        JSONObject data = (JSONObject) getItem(position);
        // The row type follows from which keys the JSON object carries.
        if (data.has("empty")) {
            return itemType_empty;
        } else if (data.has("tip")) {
            return itemType_line;
        } else if (!data.has("feed_id")) {
            return itemType_comment;
        }
        // Only an object that has feed_id and neither empty nor tip becomes the post card.
        return itemType_item;

    }


}
