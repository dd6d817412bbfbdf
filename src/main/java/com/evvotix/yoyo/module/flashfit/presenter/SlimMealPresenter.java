/*
 * Builds meal cards inside a given LinearLayout from JSON objects and updates their follower count
 * afterwards. addItem inflates a card, tags it with the meal type, fills it through a new
 * SlimMealholder and appends it. The holder shows the meal image, the hero's nickname and avatar,
 * the follower and comment counts, up to a list of comments, a linked description, and the current
 * score as one of two radio buttons. Clicks and radio changes go to the presenter's listener with
 * the item's data and tag. updateFollowState then finds a card by that same tag to bump its
 * follower text and record the score.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.CircleTransform;
import com.evvotix.yoyo.common.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlimMealPresenter extends ClickListenerHolder {

    private Context context;
    private LinearLayout container;
    LayoutInflater inflater;

    /**
     * The inflater is created once from context. The container must not be null for
     * updateFollowState, which searches it by tag.
     */
    public SlimMealPresenter(Context context, LinearLayout container) {
        this.container = container;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    // Counts the first score given to an item as one more follower.
    public void updateFollowState(String tag, JSONObject result, boolean isPerfect) {

        // The card's root view is cast to LinearLayout. An unknown tag gives null, and the method
        // then does nothing.
        LinearLayout llTopview = (LinearLayout) container.findViewWithTag(tag);

        if (llTopview != null) {


            String score = JsonUtil.getString(result, "score");

            TextView tvNewSlimFlows = (TextView) llTopview.findViewById(R.id.tv_new_slim_flows);

            try {
                int player_cnt = JsonUtil.getInt(result, "player_cnt");

                // The count only changes while the score is still empty. Example: score empty and
                // player_cnt 3 shows 4 followers, stores 4, and stores "perfect" or "more". A
                // second call then sees a score and changes nothing, so the same item is counted
                // once.
                if (TextUtils.isEmpty(score)) {
                    tvNewSlimFlows.setText((player_cnt + 1) + "人完成了跟随");
                    result.put("player_cnt", player_cnt + 1);
                    if (isPerfect) {
                        result.put("score", "perfect");
                    } else {
                        result.put("score", "more");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null data or a null container skips the item. The tag is both the lookup key for
     * updateFollowState and the meal type that setData turns into a label.
     */
    public void addItem(JSONObject data, String tag) {
        if (data != null && container != null) {
            View v = inflater.inflate(R.layout.cell_new_slim_meal_layout, null);
            v.setTag(tag);
            SlimMealholder holder = new SlimMealholder(v, context);
            holder.setData(data, tag);
            container.addView(v);
        }
    }


    public class SlimMealholder extends BaseItemHolder implements CompoundButton.OnCheckedChangeListener {

        @Bind(R.id.iv_newslim_icon)
        ImageView ivNewslimIcon;


        @Bind(R.id.tv_new_slim_name)
        TextView tvNewSlimName;
        @Bind(R.id.tv_new_slim_desc)
        TextView tvNewSlimDesc;
        @Bind(R.id.iv_newslim_meal)
        ImageView ivNewslimMeal;
        @Bind(R.id.tv_new_slim_flows)
        TextView tvNewSlimFlows;
        @Bind(R.id.tv_newslim_comment)
        TextView tvNewslimComment;
        @Bind(R.id.rb_meal_perfect)
        RadioButton rbMealPerfect;
        @Bind(R.id.rb_meal_more)
        RadioButton rbMealMore;
        @Bind(R.id.meal_radio_group)
        RadioGroup mealRadioGroup;
        @Bind(R.id.tv_slim_meal_tips)
        TextView tvSlimMealTips;


        @Bind(R.id.ll_top_click)
        LinearLayout ll_top_click;
        @Bind(R.id.ll_sports_view)
        LinearLayout llSportsView;
        private Context context;
        @Bind(R.id.sys_sports_clickview)
        View sys_sports_clickview;
        @Bind(R.id.ll_slim_comments)
        LinearLayout ll_slim_comments;

        public SlimMealholder(View v, Context context) {
            super();
            ButterKnife.bind(this, v);
            this.context = context;
            // FIT_XY stretches the meal image to fill its view exactly, ignoring its aspect ratio.
            ivNewslimMeal.setScaleType(ImageView.ScaleType.FIT_XY);
            // The sports click area starts hidden for every meal card.
            sys_sports_clickview.setVisibility(View.GONE);
        }

        /**
         * Maps six type keys to their display labels by exact, case-sensitive match. Any other key
         * yields an empty label.
         */
        public String getMealName(String type) {
            if (type.equals("breakfast")) {
                return "早餐";
            } else if (type.equals("breakfast_snack")) {
                return "早餐加餐";
            } else if (type.equals("lunch")) {
                return "午餐";
            } else if (type.equals("lunch_snack")) {
                return "午餐加餐";
            } else if (type.equals("dinner")) {
                return "晚餐";
            } else if (type.equals("sports")) {
                return "运动";
            }
            return "";
        }

        @Override
        public void setData(JSONObject data, String tag) {
            super.setData(data, tag);
            // The sports section is hidden on every fill. The tips text shows the label for the
            // tag, which is empty for an unrecognised tag.
            llSportsView.setVisibility(View.GONE);
            tvSlimMealTips.setText(getMealName(tag));


            String thumb = JsonUtil.getString(data, "thumb");
            String score = JsonUtil.getString(data, "score");
            String desc = JsonUtil.getString(data, "desc");
            int player_cnt = JsonUtil.getInt(data, "player_cnt");
            String comment_cnt = JsonUtil.getString(data, "comment_cnt");

            // If hero_info is absent, nickName and avatarUrl keep their previous values, or null
            // on first use.
            try {
                JSONObject hero_info = data.getJSONObject("hero_info");
                avatarUrl = hero_info.optString("avatar");
                nickName = hero_info.optString("nick");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (context != null) {
                Glide.with(context).load(thumb).into(ivNewslimMeal);
                Glide.with(context).load(avatarUrl).transform(new BitmapTransformation[]{new CircleTransform(context)}).into(ivNewslimIcon);
            }
            tvNewslimComment.setText("查看所有" + comment_cnt + "条评论");
            // A count of 0 shows the "no followers yet" text. Any other value shows the number
            // followed by the completion text.
            if (player_cnt == 0) {
                tvNewSlimFlows.setText("还没有人跟随");
            } else {
                tvNewSlimFlows.setText(player_cnt + "人完成了跟随");
            }

            // A missing comment array throws and is ignored, which leaves the comments area as it
            // was. A present array with no entries adds nothing either.
            try {
                JSONArray comments = data.getJSONArray("comment");
                if (comments != null && comments.length() > 0) {
                    new CommentListPresenter(context, ll_slim_comments).addComments(comments);
                }
            } catch (JSONException e) {
            }

            // An empty or null description hides the view. Otherwise the text is set, and then
            // setLinkText applies desc_url to it.
            if (TextUtils.isEmpty(desc)) {
                tvNewSlimDesc.setVisibility(View.GONE);

            } else {
                tvNewSlimDesc.setVisibility(View.VISIBLE);
                tvNewSlimDesc.setText(desc);
                String desc_url = JsonUtil.getString(data, "desc_url");
                setLinkText(context, tvNewSlimDesc, desc, desc_url);
            }
            tvNewSlimName.setText(nickName);

            // Only "more" and "perfect" check a button, and an empty score clears both. Any other
            // score leaves both buttons as they were. These states are set before the change
            // listeners are attached below, so on a first fill they do not reach onAction.
            if (TextUtils.isEmpty(score)) {
                rbMealPerfect.setChecked(false);
                rbMealMore.setChecked(false);
            } else if (score.equals("more")) {
                rbMealPerfect.setChecked(false);
                rbMealMore.setChecked(true);
            } else if (score.equals("perfect")) {
                rbMealPerfect.setChecked(true);
                rbMealMore.setChecked(false);
            }

            ivNewslimIcon.setOnClickListener(this);

            ll_top_click.setOnClickListener(this);
            rbMealMore.setOnCheckedChangeListener(this);
            rbMealPerfect.setOnCheckedChangeListener(this);

            ll_slim_comments.setOnClickListener(this);
            tvNewslimComment.setOnClickListener(this);
        }

        private String nickName;
        private String avatarUrl;


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (SlimMealPresenter.this.listener != null) {
                SlimMealPresenter.this.listener.onAction(buttonView, isChecked, data, tag);
            }
        }

        @Override
        public void onClick(View v) {
            if (SlimMealPresenter.this.listener != null) {
                SlimMealPresenter.this.listener.onClick(v, data, tag);
            }
        }
    }
}
