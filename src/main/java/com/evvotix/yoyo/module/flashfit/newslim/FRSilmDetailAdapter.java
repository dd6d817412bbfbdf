/*
 * Renders a list of JSON objects as rows of four kinds: post, comment, empty notice and tip line.
 * getItemViewType picks the kind from the keys an object has, and newViewHolder inflates the
 * matching layout and holder. Each holder's bind copies fields from its object into its views.
 * Taps on a post's avatar or photo, or on a comment's avatar or report button, go to the single
 * ItemActionListener given to setItemClickListener. The static highlightColor is set by the
 * constructor and read when a comment's reply is drawn.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.adapter.BaseViewHolder;
import com.evvotix.yoyo.common.control.CircleTransform;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.module.flashfit.gift.ACLuckGift;

import java.util.ArrayList;

import org.json.JSONObject;

public class FRSilmDetailAdapter extends BaseRecycleAdapter<JSONObject> {
    /**
     * Stays null until setItemClickListener is called. Both clickable holders read it at tap time,
     * so a listener set after rows are bound still receives taps, and with none set, taps do
     * nothing.
     */
    private ItemActionListener itemClickListener3;
    /**
     * Static, so it is shared by every adapter instance. It holds 0 until the first constructor
     * runs, and each later construction writes the same green again.
     */
    public static int highlightColor = 0;

    public FRSilmDetailAdapter(ArrayList<JSONObject> datas, BaseFRCompat fragment) {
        super(datas, fragment);
        highlightColor = Color.parseColor("#03c683");
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 2, 3, 4 or 5, and each of those values has a case below.
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            case 2: {
                viewHolder = new MomentItem(LayoutInflater.from(context).inflate(R.layout.item_slim_item, parent, false));
            }
            break;
            case 3:
                viewHolder = new MomentComment(LayoutInflater.from(context).inflate(R.layout.item_moments_comment, parent, false));
                break;
            case 4:
                viewHolder = new MomentEmpty(LayoutInflater.from(context).inflate(R.layout.item_moments_empty, parent, false));
                break;
            case 5:
                viewHolder = new MomentLine(LayoutInflater.from(context).inflate(R.layout.item_moments_comment_tips, parent, false));
                break;
        }
        return (viewHolder);
    }

    /**
     * Maps a meal key to its Chinese label. "sports" and any key not listed return an empty
     * string. typeName must not be null, because equals is called on it.
     */
    public String getMealTypeName(String typeName){
        if (typeName.equals("breakfast")){
            return "早餐";

        }else if (typeName.equals("breakfast_snack")){
            return "早餐加餐";

        }else if (typeName.equals("lunch")){
            return "午餐";

        }else if (typeName.equals("lunch_snack")){
            return "午餐加餐";

        }else if (typeName.equals("dinner")){
            return "晚餐";

        }else if (typeName.equals("sports")){
            return "";
        }
        return "";
    }

    public void setItemClickListener(ItemActionListener lister) {
        this.itemClickListener3 = lister;
    }

    /**
     * Key checks run in priority order: "empty" before "tip" before "comment_content", with post
     * (2) as the default. For example, an object with both "tip" and "comment_content" gets 5 and
     * is drawn as a tip line.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 2;
        JSONObject moment = (JSONObject) getItem(position);
        if (moment.has("empty")) {
            type = 4;
        } else if (moment.has("tip")) {
            type = 5;
        } else if (moment.has("comment_content")) {
            type = 3;
        }
        return (type);
    }

    /**
     * Draws one post: author header, photo, description, and either a video, a sports or a meal
     * block, plus a comment label. Taps on the avatar or the photo are forwarded to the adapter's
     * listener.
     */
    public class MomentItem extends BaseViewHolder<JSONObject> implements View.OnClickListener {
        @Bind(R.id.iv_moments_image)
        ImageView ivMomentsImage;
        @Bind(R.id.tv_moments_name)
        TextView tvMomentsName;
        @Bind(R.id.tv_moments_time)
        TextView tvMomentsTime;
        @Bind(R.id.tv_moments_text)
        TextView tvMomentsText;
        @Bind(R.id.iv_moments_photo)
        ImageView ivMomentsPhoto;
        @Bind(R.id.tv_slim_meal_tips)
        TextView tvSlimMealTips;
        @Bind(R.id.tv_slim_sports_tips)
        TextView tvSlimSportsTips;
        @Bind(R.id.iv_play_video)
        ImageView ivPlayVideo;
        @Bind(R.id.tv_new_slim_flows)
        TextView tvNewSlimFlows;
        @Bind(R.id.tv_moments_comment)
        TextView tvMomentsComment;
        @Bind(R.id.ll_moments_comment)
        LinearLayout llMomentsComment;
        @Bind(R.id.ll_moments_share)
        LinearLayout llMomentsShare;
        @Bind(R.id.ll_moments_title)
        LinearLayout llMomentsTitle;
        @Bind(R.id.tv_sports_status)
        TextView tvSportsStatus;
        @Bind(R.id.ll_sports_view)
        LinearLayout ll_sports_view;
        @Bind(R.id.tv_time)
        TextView tvTime;

        /**
         * position2 and data2 are refreshed on every bind, so onClick reports the row this holder
         * shows now, not the one it was created for.
         */
        int position2;
        JSONObject data2;

        // The text from the first '＊' mark through the second one becomes a link to the detail page.
        public void setClickableText(final Context context, TextView tv, String content, final String url) {
            // The split is on the full-width asterisk. Example: "ab＊cd＊ef" splits into
            // ["ab","cd","ef"], giving startIndex 2 and endIndex min(6, 8) = 6, so "＊cd＊" becomes
            // the link. With no mark, the length is 1 and the text stays plain.
            String[] contents = content.split("＊");

            if (contents.length < 2) {
                tv.setText(content);
                return;
            }


            final int clickableColor = context.getResources().getColor(R.color.color_new_slim_green);
            SpannableString span = new SpannableString(content);
            int startIndex = contents[0].length();
            // The +2 counts the two one-character marks. Because split drops trailing empty
            // pieces, "ab＊cd" also yields two pieces, and min clamps endIndex from 6 to the
            // length, 5, so the link runs to the end of the text.
            int endIndex = Math.min(contents[0].length() + 2 + contents[1].length(), content.length());
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The tap opens ACLuckGift with the item's desc_url as "url" and a fixed "详情"
                    // title.
                    Intent intent = new Intent(context, ACLuckGift.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "详情");
                    context.startActivity(intent);
                }
            }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            span.setSpan(new ForegroundColorSpan(clickableColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv.setText(span);
            // Without LinkMovementMethod the ClickableSpan is only coloured and never receives
            // taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        public MomentItem(View itemView) {
            super(itemView);
            // ButterKnife.bind fills the @Bind fields through
            // FRSilmDetailAdapter$MomentItem$$ViewBinder, so each field above must have its id in
            // item_slim_item.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);
            this.data2 = data;
            this.position2 = position;
            JSONObject info = null;
            // The avatar, name and time are set only when "hero_info" exists; otherwise these
            // three views keep whatever they last showed.
            if (data.has("hero_info")) {
                info = data.optJSONObject("hero_info");
                Glide.with(GlobalApplication.getInstance()).load(info.optString("avatar")).centerCrop()
                        .transform(new CircleTransform(getContext()))
                        .into(ivMomentsImage);
                tvMomentsName.setText(info.optString("nick"));
                tvMomentsTime.setText(info.optString("feed_time"));
            }

            ivMomentsPhoto.setVisibility(View.GONE);
            Glide.with(GlobalApplication.getInstance()).load(data.optString("thumb")).into(ivMomentsPhoto);
            ivMomentsPhoto.setVisibility(View.VISIBLE);

            String desc = data.optString("desc");
            if (!TextUtils.isEmpty(desc)) {
                tvMomentsText.setVisibility(View.VISIBLE);
                tvMomentsText.setText(data.optString("desc"));
                String url = JsonUtil.getString(data, "desc_url");
                setClickableText(FRSilmDetailAdapter.this.context, tvMomentsText, desc, url);
            } else {
                tvMomentsText.setVisibility(View.GONE);
            }
            // optString gives "" for a missing key, so equals is safe here. "video" takes the
            // first branch, "sports" the inner branch, and any other value, including "", is drawn
            // as a meal.
            String meal_type = data.optString("meal_type");
            if (meal_type.equals("video")) {
                ivPlayVideo.setVisibility(View.VISIBLE);
                tvNewSlimFlows.setVisibility(View.INVISIBLE);
                tvSlimSportsTips.setVisibility(View.VISIBLE);
                tvSlimMealTips.setVisibility(View.GONE);

                // In the video layout the sports block is shown with its time, but without the
                // start/finished status label.
                tvTime.setVisibility(View.VISIBLE);
                ll_sports_view.setVisibility(View.VISIBLE);
                tvSportsStatus.setVisibility(View.GONE);

                String time = data.optString("time");
                tvTime.setText(time);
                String slim_sports_tipz = data.optString("title");
                tvSlimSportsTips.setText(slim_sports_tipz);

            } else {
                // Both non-video branches hide the time and show the follower count set below.
                tvTime.setVisibility(View.GONE);
                tvNewSlimFlows.setVisibility(View.VISIBLE);
                if (meal_type.equals("sports")) {
                    ll_sports_view.setVisibility(View.VISIBLE);
                    tvSportsStatus.setVisibility(View.VISIBLE);
                    ivPlayVideo.setVisibility(View.VISIBLE);
                    tvSlimMealTips.setVisibility(View.GONE);
                    String slim_sports_tip = data.optString("title");
                    tvSlimSportsTips.setText(slim_sports_tip);
                    tvSlimSportsTips.setVisibility(View.VISIBLE);

                    // Only status 2 reads as finished and hides the play icon. 0 and every other
                    // value show the start label.
                    int isstatus = JsonUtil.getInt(data, "status");
                    if (isstatus == 0) {
                        tvSportsStatus.setText("开始运动");
                    } else if (isstatus == 2) {
                        tvSportsStatus.setText("已完成");
                        ivPlayVideo.setVisibility(View.GONE);
                    } else {
                        tvSportsStatus.setText("开始运动");
                    }
                } else {
                    ll_sports_view.setVisibility(View.GONE);
                    ivPlayVideo.setVisibility(View.GONE);
                    tvSlimSportsTips.setVisibility(View.GONE);
                    tvSlimMealTips.setVisibility(View.VISIBLE);
                    String slim_meal_tip = data.optString("meal_str");
                    tvSlimMealTips.setText(slim_meal_tip);
                }
                // "0" shows the no-followers text. Any other value is prefixed to the completed
                // text, for example "12" gives "12人完成了跟随". A missing key gives "" and so shows the
                // completed text with no number in front.
                String renshu = data.optString("player_cnt");
                if (!TextUtils.isEmpty(renshu) && "0".equals(renshu)) {
                    tvNewSlimFlows.setText("还没有人跟随");
                } else {
                    tvNewSlimFlows.setText(data.optString("player_cnt") + "人完成了跟随");
                }
            }
            // The comment label carries a count only when the item has one.
            if (data.has("comment_cnt")) {
                tvMomentsComment.setVisibility(View.VISIBLE);
                tvMomentsComment.setText("评论" + data.optString("comment_cnt"));
            } else {
                tvMomentsComment.setText("评论");
            }

            // Only these two views forward taps, and onClick passes the tapped view, so the
            // listener can tell avatar from photo by its id.
            ivMomentsImage.setOnClickListener(this);
            ivMomentsPhoto.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener3 != null)
                itemClickListener3.onItemAction(v, position2, data2);
        }
    }

    /**
     * Draws one comment with its author, text and time, plus an optional quoted reply. Taps on the
     * avatar and the report button go to the adapter's listener.
     */
    public class MomentComment extends BaseViewHolder<JSONObject> implements View.OnClickListener {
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
            // Fills the @Bind fields through FRSilmDetailAdapter$MomentComment$$ViewBinder, which
            // needs every listed id in item_moments_comment.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);

            tvMomentsName.setText(data.optString("nick"));
            tvCommentContent.setText(data.optString("comment_content"));
            tvMomentsTime.setText(data.optString("createtime"));
            // optJSONObject returns null when "reply_comment" is absent or is not an object, and
            // in that case the reply block is hidden.
            JSONObject replyComment = data.optJSONObject("reply_comment");
            if (replyComment != null) {
                llReplyView.setVisibility(View.VISIBLE);
                String name = replyComment.optString("nick");
                String reply_content = replyComment.optString("comment_content");

                SpannableString span = new SpannableString(name + ":" + reply_content);
                // The colour covers the name plus the colon. For the name "abc", the range is 0 to
                // 4, which colours "abc:" and leaves the reply text in the default colour.
                span.setSpan(new ForegroundColorSpan(highlightColor), 0, name.length() + 1, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                // The name is already inside the span in tvReplyContent, so the separate name view
                // stays hidden.
                tvReplyName.setVisibility(View.GONE);
                tvReplyContent.setText(span);
            } else {
                llReplyView.setVisibility(View.GONE);
            }
            Glide.with(GlobalApplication.getInstance()).load(data.optString("avatar")).transform(new CircleTransform(getContext())).into(ivMomentsCommentImage);

            ivMomentsCommentImage.setOnClickListener(this);
            mTextReport.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Unlike MomentItem, this reads the position and data fields inherited from
            // BaseViewHolder rather than copies of its own.
            if (itemClickListener3 != null)
                itemClickListener3.onItemAction(v, position, data);
        }
    }

    /**
     * Shows the text stored under the object's "empty" key, the same key that made getItemViewType
     * choose this row type.
     */
    public class MomentEmpty extends BaseViewHolder<JSONObject> {
        TextView emptyText;

        public MomentEmpty(View itemView) {
            super(itemView);
            // The view is looked up directly by id rather than through ButterKnife, so no
            // ViewBinder is involved for this holder.
            emptyText = (TextView) itemView.findViewById(R.id.tv_empty);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);
            emptyText.setText(data.optString("empty"));
        }
    }

    /**
     * Has no views of its own to fill; the tip layout is shown as inflated, and only the inherited
     * bind runs.
     */
    public class MomentLine extends BaseViewHolder<JSONObject> {
        public MomentLine(View itemView) {
            super(itemView);
        }
    }
}
