/*
 * Builds sports sections into a LinearLayout supplied by the caller, from one JSON object.
 * addSportsCell inflates the section layout and binds its three fields to this presenter. It then
 * fills the system list from the "system" array and the user list from the "user" array, and each
 * entry is rendered by its own holder. Holders keep their entry's JSON and pass taps, with the tag
 * "sports", to their listener. The choose-sports icon instead reports to this presenter's listener
 * with no data. Each call appends a further section.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.CircleTransform;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bound fields are rebound on every addSportsCell call, so they always refer to the most
 * recently added section.
 */
public class SlimSportsPresenter extends ClickListenerHolder {


    @Bind(R.id.ll_slim_sys_sports_content)
    LinearLayoutCompat llSlimSysSportsContent;
    @Bind(R.id.ll_slim_user_sports_content)
    LinearLayoutCompat llSlimUserSportsContent;
    @Bind(R.id.iv_chose_sports)
    ImageView ivChoseSports;

    private Context context;
    /**
     * The host view. addSportsCell does nothing when it is null.
     */
    private LinearLayout container;
    /**
     * Created once from the constructor's context and reused for every inflation.
     */
    LayoutInflater inflater;


    public SlimSportsPresenter(Context context, LinearLayout container){

        this.container = container;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the children of parent with one card per entry of the "system" array. "hero_info"
     * and "system" are both read before removeAllViews, so a missing key throws before any view is
     * removed, and the old cards stay. An error on a later entry leaves the cards added up to that
     * point.
     */
    private void renderSystemSports(LinearLayoutCompat parent, JSONObject data) {
        try {
            JSONObject hero_info = data.getJSONObject("hero_info");
            JSONArray systemarray = data.getJSONArray("system");
            parent.removeAllViews();
            for(int i = 0; i < systemarray.length(); i++){
                // Inflated with a null root, so the layout's root params are not applied; the
                // holder's constructor sets the top frame's size itself.
                View child = inflater.inflate(R.layout.cell_new_slim_topview_layout, null);
                SlimSystemSportHolder holder = new SlimSystemSportHolder(child,context);
                JSONObject jo = systemarray.getJSONObject(i);
                // every system entry carries the hero info shown in its header
                jo.put("hero_info",hero_info);
                // The put above changes the caller's JSON in place, so each system entry keeps a
                // hero_info key after rendering. setData reads it back from the entry.
                holder.setData(jo);
                parent.addView(child);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern for the "user" array: a missing key leaves the old rows untouched, and an empty
     * array just clears parent.
     */
    private void renderUserSports(LinearLayoutCompat parent, JSONObject data) {
        try {
            JSONArray user = data.getJSONArray("user");
            parent.removeAllViews();
            for(int i = 0; i < user.length(); i++){
                View child = inflater.inflate(R.layout.cell_slim_sport_itemview, null);
                SlimUserSportHolder holder = new SlimUserSportHolder(child,context);
                holder.setData(user.getJSONObject(i));
                parent.addView(child);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns silently when data or container is null. ButterKnife.bind must precede the render
     * calls, because they read the bound fields. The section is attached to container only after
     * both lists are filled and the icon's click is set. JSON errors inside the renderers are
     * caught there.
     */
    public void addSportsCell(JSONObject data) throws JSONException {
        if(data == null || container == null){
            return;
        }
        View cellView =  inflater.inflate(R.layout.cell_new_slim_sports_layout, null);
        ButterKnife.bind(this, cellView);
        renderSystemSports(llSlimSysSportsContent,data);
        renderUserSports(llSlimUserSportsContent,data);
        // The choose-sports icon passes null as data, so the listener gets only the tapped view.
        ivChoseSports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onClick(v,null);
                }
            }
        });
        container.addView(cellView);
    }



    /**
     * One card for a system sport: a header with the hero's avatar and nick, a media image with a
     * play button, a description, a comment preview and a remaining-time tip.
     */
    public class SlimSystemSportHolder extends BaseItemHolder{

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
        @Bind(R.id.tv_slim_meal_tips)
        TextView tvSlimMealTips;
        @Bind(R.id.tv_slim_sports_tips)
        TextView tvSlimSportsTips;
        @Bind(R.id.ll_top_click)
        LinearLayout ll_top_click;
        @Bind(R.id.fm_slim_topview_parent)
        FrameLayout fmTopview;
        @Bind(R.id.iv_play_video)
        ImageView ivPlayVideo;
        @Bind(R.id.tv_sports_status)
        TextView tvSportsStatus;
        @Bind(R.id.sys_sports_clickview)
        View sys_sports_clickview;
        @Bind(R.id.ll_sports_view)
        LinearLayout llSportsView;
        @Bind(R.id.ll_slim_comments)
        LinearLayout ll_slim_comments;
        private Context context;

        /**
         * Views are bound first, because every later line uses them. The sports tip is shown and
         * the meal tip hidden. The top frame is sized to the screen width minus one margin on each
         * side. For example, if dp2px(8) returns 24 on a 1080 px screen, the width is 1080 - 48 =
         * 1032. The frame also gets a top margin but no bottom margin.
         */
        public SlimSystemSportHolder(View itemView,Context context) {
            ButterKnife.bind(this, itemView);
            this.context = context;
            llSportsView.setVisibility(View.VISIBLE);
            tvSlimSportsTips.setVisibility(View.VISIBLE);
            tvSlimMealTips.setVisibility(View.GONE);
            int height = CommonUtils.dp2px(128.0F);
            int margin = CommonUtils.dp2px(8.0F);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(GlobalApplication.getInstance().getScreenWidth() - 2 * margin, height);
            layoutParams.setMargins(margin,margin,margin,0);
            fmTopview.setLayoutParams(layoutParams);
        }

        @Override
        public void setData(JSONObject data) {
            super.setData(data);
            String img = JsonUtil.getString(data, "thumb");
            String desc = JsonUtil.getString(data, "desc");
            int player_cnt = JsonUtil.getInt(data, "player_cnt");
            String comment_cnt = JsonUtil.getString(data, "comment_cnt");
            String sports_title = data.optString("title");
            int surplus_time = data.optInt("surplus_time");

            try {
                JSONObject hero_info = data.getJSONObject("hero_info");
                String nick = JsonUtil.getString(hero_info,"nick");
                String avatar = JsonUtil.getString(hero_info,"avatar");
                Glide.with(GlobalApplication.getInstance()).load(avatar).transform(new CircleTransform(context)).into(ivNewslimIcon);
                // A player_cnt of 0 shows the no-followers text. Any other value, such as 5, is
                // shown as that number in front of the completed-follow text.
                if(player_cnt == 0 ){
                    tvNewSlimFlows.setText("还没有人跟随");
                }else{
                    tvNewSlimFlows.setText(player_cnt + "人完成了跟随");
                }
                tvNewSlimName.setText(nick);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Glide.with(GlobalApplication.getInstance()).load(img).into(ivNewslimMeal);
            tvNewslimComment.setText("查看所有" + comment_cnt + "条评论");

            // A null or empty desc hides the description. Otherwise the text is set and then
            // passed to setLinkText together with desc_url.
            if(TextUtils.isEmpty(desc)){
                tvNewSlimDesc.setVisibility(View.GONE);
            }else{
                tvNewSlimDesc.setVisibility(View.VISIBLE);
                tvNewSlimDesc.setText(desc);
                String desc_url = JsonUtil.getString(data, "desc_url");
                setLinkText(context,tvNewSlimDesc,desc,desc_url);
            }
            // A missing comment array is ignored. Only a non-empty one builds a
            // CommentListPresenter over ll_slim_comments.
            try{
                JSONArray commentArray = data.getJSONArray("comment");
                if(commentArray != null && commentArray.length() > 0){
                    CommentListPresenter commentListPresenter = new CommentListPresenter(context,ll_slim_comments);
                    commentListPresenter.addComments(commentArray);
                }
            }catch (JSONException e){

            }
            // The title and the remaining minutes are joined by two tabs. For example, title Run
            // with surplus_time 20 gives Run, the tabs, the label, 20 and the minutes suffix.
            tvSlimSportsTips.setText(sports_title + "\t\t" + "还需运动:"+ surplus_time + "分钟");

            // Status 2 disables and hides the play button and gives the tap area no click
            // listener. Status 0 and any other value show the play button and make the tap area
            // clickable.
            int status = JsonUtil.getInt(data, "status");
            if (status == 0) {
                tvSportsStatus.setText("开始运动");
                ivPlayVideo.setVisibility(View.VISIBLE);
                sys_sports_clickview.setOnClickListener(this);
            } else if (status == 2) {
                tvSportsStatus.setText("已完成");
                ivPlayVideo.setEnabled(false);
                ivPlayVideo.setVisibility(View.GONE);
            } else {
                ivPlayVideo.setVisibility(View.VISIBLE);
                tvSportsStatus.setText("开始运动");
                sys_sports_clickview.setOnClickListener(this);
            }

            // These four views forward taps whatever the status is.
            ivNewslimIcon.setOnClickListener(this);
            ll_top_click.setOnClickListener(this);
            ll_slim_comments.setOnClickListener(this);
            tvNewslimComment.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v, data,"sports");
            }
        }
    }

    /**
     * One row per user sport: a title, the remaining time and a status control.
     */
    public class SlimUserSportHolder extends BaseItemHolder{

        @Bind(R.id.tv_sport_title)
        TextView tvSprotsTitle;
        @Bind(R.id.tv_sport_time)
        TextView tvSprotsTime;
        @Bind(R.id.tv_status)
        TextView tvStatus;
        @Bind(R.id.ll_diet_view)
        LinearLayout llDietView;
        private Context context;

        public SlimUserSportHolder(View itemView,Context context) {
            ButterKnife.bind(this, itemView);
            this.context = context;
        }

        @Override
        public void setData(JSONObject data) {
            super.setData(data);
            String sports_title = JsonUtil.getString(data, "title");
            JsonUtil.getString(data, "action");
            String surplus_time = JsonUtil.getString(data,"surplus_time");
            tvSprotsTime.setText("还需锻炼:" + surplus_time + "分钟");
            tvSprotsTitle.setText(sports_title);
            int status = JsonUtil.getInt(data, "status");
            if (status == 0) {
                tvStatus.setText("开始");
                tvStatus.setOnClickListener(this);
            } else if (status == 2) {
                tvStatus.setText("完成");
                tvStatus.setEnabled(false);
            } else {
                tvStatus.setText("继续");
                tvStatus.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v, data,"sports");
            }
        }
    }
    
}
