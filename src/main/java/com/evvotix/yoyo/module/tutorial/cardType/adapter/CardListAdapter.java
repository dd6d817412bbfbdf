/*
 * Binds JSON course cards to list rows inflated from item_frrun_image, one CardHolder per row. The
 * constructor computes the static itemLayoutParams, and each holder applies them to its image
 * root, so an adapter must be built before any holder is created. The type string passed to the
 * adapter reaches every holder and sets two flags. The flags decide whether the level/site
 * subtitle and the slim badge show. On each bind the holder reads the card's fields, loads the
 * thumbnail with Glide, and sets the new and joined badges from the deadline and the login state.
 */
package com.evvotix.yoyo.module.tutorial.cardType.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.adapter.BaseViewHolder;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 教程列表的adapter
 */
public class CardListAdapter extends BaseRecycleAdapter<JSONObject> {

    private static final String TAG5 = "CardListAdapter";
    /**
     * Card category from the fragment, handed unchanged to each holder in newViewHolder.
     */
    private String type;

    public CardListAdapter(ArrayList<JSONObject> dataList, BaseFRCompat fragment, String type) {
        super(dataList, fragment);
        // Height keeps a 265:750 ratio to screenWidth, which is also the width below. For example,
        // 1080 gives 381 after integer division. Multiplying before dividing keeps small widths
        // from truncating to 0.
        int itemHeight = 265 * screenWidth / 750;
        itemLayoutParams = new LinearLayout.LayoutParams(screenWidth, itemHeight);
        this.type = type;
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_frrun_image, parent, false);
        return new CardHolder(view, type);
    }

    /**
     * Static, so all adapters share it and the last constructor to run wins; it stays null until
     * an adapter is constructed.
     */
    public static LinearLayout.LayoutParams itemLayoutParams = null;

    public static class CardHolder extends BaseViewHolder<JSONObject> {
        public boolean isCourse;
        public boolean isSlim;
        RelativeLayout imageRoot;//card item的根部
        LinearLayout subTitleLayout;
        ImageView inRoomIcon;
        TextView titleView;
        TextView playersView;
        ImageView leaveIcon;
        TextView leaveText;
        TextView siteText;
        ImageView newIcon;
        ImageView joinIcon;
        ImageView slimIcon;

        public CardHolder(View itemView, String cardType) {
            super(itemView);
            // Throws NullPointerException if cardType is null; only the exact value "course" turns
            // on the subtitle.
            if (cardType.equals("course")) {
                isCourse = true;
            } else {
                isCourse = false;
            }
            // Either slim type shows the slim badge.
            if (cardType.equals("slim_sm") || cardType.equals("slim_hero")) {
                isSlim = true;
            } else {
                isSlim = false;
            }
            slimIcon = (ImageView) itemView.findViewById(R.id.iv_slim);
            imageRoot = (RelativeLayout) itemView.findViewById(R.id.ll_imageroot);
            subTitleLayout = (LinearLayout) itemView.findViewById(R.id.ll_sub_title);
            inRoomIcon = (ImageView) itemView.findViewById(R.id.fr_inroom_tv);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            playersView = (TextView) itemView.findViewById(R.id.tv_players_cnt);

            leaveIcon = (ImageView) itemView.findViewById(R.id.iv_leave);
            leaveText = (TextView) itemView.findViewById(R.id.tv_leave);
            siteText = (TextView) itemView.findViewById(R.id.tv_site);

            newIcon = (ImageView) itemView.findViewById(R.id.iv_new);
            subTitleLayout.setVisibility(View.VISIBLE);

            joinIcon = (ImageView) itemView.findViewById(R.id.iv_is_join);
            // Every row's image root gets the same shared size computed in the adapter
            // constructor.
            imageRoot.setLayoutParams(itemLayoutParams);
        }

        @Override
        public void bind(JSONObject jsonObject, int position) {
            super.bind(jsonObject, position);
            String thumb = JsonUtil.getString(jsonObject, "list_thumb");
            String title = JsonUtil.getString(jsonObject, "title");
            // Compared below against the current time in seconds, so this is treated as epoch
            // seconds; a missing value makes the new badge hide.
            long deadline = JsonUtil.getLong(jsonObject, "newlimit_time");
            // A card without "join" counts as not joined.
            int join = JsonUtil.getIntOrDefault(jsonObject, "join", 0);
            titleView.setText(title);
            int playerCnt = JsonUtil.getInt(jsonObject, "players_cnt");
            playersView.setText(playerCnt + "人参加");

            // Uses the application context, and the placeholder shows until the image loads;
            // SOURCE caches the downloaded original on disk.
            Glide.with(GlobalApplication.getInstance())
                    .load(thumb)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.ic_default_img).into(inRoomIcon);

            // Each visibility is set in both branches because recycled holders keep the previous
            // item's state.
            if (isCourse) {
                subTitleLayout.setVisibility(View.VISIBLE);
                // A missing level is treated as 1, shown as 零基础 with the first icon.
                int level = JsonUtil.getIntOrDefault(jsonObject, "level", 1);
                String site = JsonUtil.getString(jsonObject, "site");

                leaveText.setText(getLevelName(level));
                siteText.setText(site);
                leaveIcon.setImageResource(getLevelIcon(level));
            } else {
                subTitleLayout.setVisibility(View.GONE);
            }

            if (isSlim) {
                slimIcon.setVisibility(View.VISIBLE);
            } else {
                slimIcon.setVisibility(View.GONE);
            }

            // Example: deadline 1000 and now 900 give left 100, so the badge shows; when deadline
            // equals now, left is 0 and it hides.
            long currentTime = System.currentTimeMillis() / 1000;
            long left = deadline - currentTime;
            if (left > 0) {//没过期
                newIcon.setVisibility(View.VISIBLE);
            } else {
                newIcon.setVisibility(View.GONE);
            }

            // The join flag only counts for logged-in users; for everyone else the join icon is
            // always hidden.
            join = CommonUtils.isLoggedIn() ? join : 0;
            if (join == 1) {//加入了
                joinIcon.setVisibility(View.VISIBLE);
            } else {
                joinIcon.setVisibility(View.GONE);
            }

        }

        /**
         * Levels 1 to 5 map to their own drawable; any other value, such as 0 or 6, falls back to
         * the level-1 icon.
         */
        public int getLevelIcon(int level) {
            int res = R.drawable.fit_leave_1;
            switch (level) {
                case 1:
                    res = R.drawable.fit_leave_1;
                    break;
                case 2:
                    res = R.drawable.fit_leave_2;
                    break;
                case 3:
                    res = R.drawable.fit_leave_3;
                    break;
                case 4:
                    res = R.drawable.fit_leave_4;
                    break;
                case 5:
                    res = R.drawable.fit_leave_5;
                    break;
                default:
                    res = R.drawable.fit_leave_1;
            }
            return res;
        }

        /**
         * Levels 1 to 5 map to their own name; any other value gets the level-2 name 初学, while
         * getLevelIcon gives the level-1 icon for the same input.
         */
        public String getLevelName(int level) {
            String res = "";
            switch (level) {
                case 1:
                    res = "零基础";
                    break;
                case 2:
                    res = "初学";
                    break;
                case 3:
                    res = "进阶";
                    break;
                case 4:
                    res = "强化";
                    break;
                case 5:
                    res = "挑战";
                    break;
                default:
                    res = "初学";
            }
            return res;
        }

    }

}
