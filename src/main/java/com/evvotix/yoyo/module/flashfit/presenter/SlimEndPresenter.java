/*
 * Builds end-of-slim cards inside a given LinearLayout from JSON objects. addItem inflates a card,
 * tags it, fills it through a new SlimEndHolder and appends it to the container. The holder binds
 * its views, then shows the hero's nickname and round avatar, a finish description and meal image,
 * and picks the restart button's label from slim_summary. Clicks on the two buttons and the avatar
 * go to the presenter's listener, together with the item's data and tag.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.CircleTransform;

import org.json.JSONException;
import org.json.JSONObject;

public class SlimEndPresenter extends ClickListenerHolder {

    private Context context;
    private LinearLayout container;
    LayoutInflater inflater;

    /**
     * The inflater is taken from context once here and reused by every addItem call.
     */
    public SlimEndPresenter(Context context, LinearLayout container) {
        this.container = container;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void addItem(JSONObject data, String tag) {
        // Null data or a null container makes this call do nothing. The card is inflated without a
        // parent, so addView gives it the container's default layout params. The tag on the root
        // view lets other code find the card later with findViewWithTag.
        if (data != null && container != null) {
            View v = inflater.inflate(R.layout.cell_new_slim_end_layout, null);
            v.setTag(tag);
            SlimEndHolder holder = new SlimEndHolder(v, context);
            holder.setData(data, tag);
            container.addView(v);
        }
    }

    public class SlimEndHolder extends BaseItemHolder {

        @Bind(R.id.iv_newslim_icon)
        ImageView ivNewslimIcon;
        @Bind(R.id.tv_new_slim_name)
        TextView tvNewSlimName;
        @Bind(R.id.tv_new_slim_desc)
        TextView tvNewSlimDesc;
        @Bind(R.id.iv_newslim_meal)
        ImageView ivNewslimMeal;
        @Bind(R.id.fm_slim_topview_parent)
        FrameLayout fmSlimTopviewParent;

        @Bind(R.id.ll_top_click)
        LinearLayout llTopClick;
        private Context context;
        @Bind(R.id.bt_rest)
        Button btRest;
        @Bind(R.id.bt_other_slim)
        Button btOtherSlim;

        public SlimEndHolder(View v, Context context) {
            super();
            // Binding runs before anything else, so the view fields are set by the time setData
            // uses them.
            ButterKnife.bind(this, v);
            this.context = context;
        }

        @Override
        public void setData(JSONObject result, String tag) {
            super.setData(result, tag);



            try {
                // getJSONObject throws when hero_info is absent, which skips the name and avatar
                // but not the rest of setData. A missing avatar or nick inside it becomes an empty
                // string through optString.
                JSONObject hero_info = result.getJSONObject("hero_info");
                avatarUrl = hero_info.optString("avatar");
                nickName = hero_info.optString("nick");

                tvNewSlimName.setText(nickName);
                // The Glide loads are skipped when no context was given; the text fields are still
                // filled.
                if (context != null) {
                    Glide.with(context).load(avatarUrl).transform(new BitmapTransformation[]{new CircleTransform(context)}).into(ivNewslimIcon);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // optInt returns 0 when slim_summary is missing or not a number. So only the value 1
            // selects the report label, and anything else selects the restart label.
            if (result.optInt("slim_summary") ==1) {
                btRest.setText("查看闪瘦报告");
            } else {
                btRest.setText("重新开始");
            }


            try {
                // This is a separate try, so a missing finish_info leaves the description and meal
                // image unset without undoing the name or button label set above.
                JSONObject finish_info = result.getJSONObject("finish_info");
                String desc = finish_info.optString("desc");
                String thumb = finish_info.optString("thumb");

                tvNewSlimDesc.setText(desc);
                if (context != null) {
                    Glide.with(context).load(thumb).into(ivNewslimMeal);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listeners are attached after the content is filled. Calling setData again just
            // replaces them with the same holder.
            btOtherSlim.setOnClickListener(this);
            btRest.setOnClickListener(this);
            ivNewslimIcon.setOnClickListener(this);
        }

        /**
         * These are set from hero_info in setData and stay null if hero_info was never read.
         */
        private String nickName;
        private String avatarUrl;

        @Override
        public void onClick(View v) {
            // The base handling runs first. The click is then forwarded with the holder's
            // inherited data and tag, and only if a listener has been set.
            super.onClick(v);

            if (SlimEndPresenter.this.listener != null) {
                SlimEndPresenter.this.listener.onClick(v, data, tag);
            }
        }
    }
}
