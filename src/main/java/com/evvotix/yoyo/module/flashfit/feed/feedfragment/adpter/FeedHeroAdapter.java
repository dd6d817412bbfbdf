/*
 * Binds a list of feed JSON objects to RecyclerView rows of two kinds: an optional header at
 * position 0 and moment rows everywhere else. getItemViewType reads the first item's data_type to
 * choose, newViewHolder inflates the matching layout, and each holder's bind shows or hides parts
 * of its row from fields of its JSON. Both holder types forward clicks on their subviews to the
 * single listener set through setItemClickListener. The listener gets the clicked view, the
 * holder's position and data, and the row type, so it tells click targets apart by view id. All
 * moment rows share one square LayoutParams built in the constructor.
 */
package com.evvotix.yoyo.module.flashfit.feed.feedfragment.adpter;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.LinkSpanHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedHeroAdapter extends BaseRecycleAdapter<JSONObject> {

    /**
     * Appended to feed_thumb before the moment photo is loaded, so the request URL is the
     * thumbnail URL followed by this suffix.
     */
    public static final String IMAGE_SIZE_SUFFIX = "@720h_720w_1c_2o";
    /**
     * Null until setItemClickListener is called; both holders check it and drop clicks while it is
     * null.
     */
    private ItemClickListener itemClickListener2;
    public static final int VIEW_TYPE_TOP = 0;//顶部视图
    public static final int VIEW_TYPE_MOMENT = 1;

    public FeedHeroAdapter(ArrayList<JSONObject> data, BaseFRCompat baseFRCompat) {
        super(data, baseFRCompat);
        // The photo area is a square 24dp smaller than screenWidth on each side. For example, an
        // screenWidth of 720px at density 3 (24dp = 72px) gives 648 by 648px.
        int linearSpace = CommonUtils.dp2px(24.0F);
        itemLayoutParams = new LinearLayout.LayoutParams(screenWidth - linearSpace, screenWidth - linearSpace);
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {


        // Any viewType other than VIEW_TYPE_TOP gets a moment row, including an unexpected
        // data_type value on the first item.
        if (viewType == VIEW_TYPE_TOP) {
            return new TopviewHolder(LayoutInflater.from(context).inflate(R.layout.item_slim_hero_top_layout, parent, false));


        } else {
            return new MomentItem(LayoutInflater.from(context).inflate(R.layout.item_hero_moments_item, parent, false));
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener2 = itemClickListener;
    }

    /**
     * The null initializer runs before the constructor body, so the value assigned in the
     * constructor is kept. That single instance is shared by the photo container of every
     * MomentItem.
     */
    LinearLayout.LayoutParams itemLayoutParams = null;
    /**
     * type separates the header from moment rows, and the id of v identifies which part of the row
     * was clicked.
     */
    public static interface ItemClickListener {

        public void onItemClick(View v, int position, JSONObject data, int type);

    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be a header, and its data_type decides, defaulting to
        // VIEW_TYPE_MOMENT when absent. For example, data_type 0 gives the top row, a missing key
        // gives 1, and position 5 is always a moment row whatever its data holds.
        if (position == 0) {
            JSONObject jsonObject = getItem(position);
            int viewType = jsonObject.optInt("data_type", VIEW_TYPE_MOMENT);
            return viewType;
        }
        return VIEW_TYPE_MOMENT;
    }


    /**
     * Holds the views of one moment row, looked up once by id in the constructor. bind sets every
     * view it toggles on each call because the holder is reused for other items.
     */
    public class MomentItem extends BaseViewHolder<JSONObject> implements View.OnClickListener {

        View divider;
        ImageView hotIcon;
        TextView nameText, timeText;
        LinearLayout titleLayout;
        ImageView photoImage;
        ImageView playIcon;
        FrameLayout photoContainer;
        LinearLayout courseLayout;
        ImageView courseIcon;
        TextView courseNameText;
        TextView contentText;
        ImageView momentPhoto;
        TextView likeCountText, commentCountText;
        LinearLayout reportLayout;
        ImageView likeIcon;
        LinearLayout likeLayout, commentLayout, shareLayout;

        /**
         * Every clickable part of the row shares this handler, and the listener receives the view,
         * so it can tell the avatar from the like button and the rest.
         */
        @Override
        public void onClick(View view) {
            if (null != itemClickListener2) {
                itemClickListener2.onItemClick(view, position, data, VIEW_TYPE_MOMENT);
            }
        }

        public MomentItem(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.line);
            hotIcon = (ImageView) itemView.findViewById(R.id.iv_is_hot);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_title);
            photoImage = (ImageView) itemView.findViewById(R.id.iv_moments_image);
            timeText = (TextView) itemView.findViewById(R.id.tv_moments_time);
            nameText = (TextView) itemView.findViewById(R.id.tv_moments_name);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play_video);
            photoContainer = (FrameLayout) itemView.findViewById(R.id.fm_photoview);
            courseLayout = (LinearLayout) itemView.findViewById(R.id.ll_course);
            courseIcon = (ImageView) itemView.findViewById(R.id.iv_course_icon);
            courseNameText = (TextView) itemView.findViewById(R.id.tv_course_name);
            contentText = (TextView) itemView.findViewById(R.id.tv_moments_text);
            momentPhoto = (ImageView) itemView.findViewById(R.id.iv_moments_photo);
            likeCountText = (TextView) itemView.findViewById(R.id.tv_moments_like);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_moments_comment);
            reportLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_report);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_moments_like);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_like);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_comment);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_share);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);
            Glide.with(GlobalApplication.getInstance())
                    .load(data.optString("avatar"))
                    .transform(new BitmapTransformation[]{new CircleTransform(this.getContext())})
                    .into(photoImage);
            nameText.setText(data.optString("nick"));
            timeText.setText(data.optString("feed_time"));
            // feed_icon, feed_thumb and feed_content decide the body layout. A non-empty icon
            // makes the row a course row; otherwise the photo and text blocks are shown
            // independently.
            String icon = JsonUtil.getString(data, "feed_icon");
            String feedThumb = JsonUtil.getString(data, "feed_thumb");
            String feedContent = JsonUtil.getString(data, "feed_content");
            // Course row: a fixed success icon is used whatever the feed_icon value is,
            // feed_content becomes the course name, and the plain text block is hidden.
            if (!TextUtils.isEmpty(icon)) {
                divider.setVisibility(View.VISIBLE);
                photoContainer.setVisibility(View.GONE);
                courseLayout.setVisibility(View.VISIBLE);
                courseIcon.setImageResource(R.drawable.ic_course_success);
                courseNameText.setText(feedContent);
                contentText.setVisibility(View.GONE);
            } else {
                courseLayout.setVisibility(View.GONE);
                // The photo is hidden first and shown only when a thumbnail exists, so a recycled
                // holder does not keep the previous item's photo.
                photoContainer.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(feedThumb)) {
                    divider.setVisibility(View.GONE);
                    photoContainer.setVisibility(View.VISIBLE);
                    photoContainer.setLayoutParams(itemLayoutParams);
                    Glide.with(GlobalApplication.getInstance())
                            .load(feedThumb + IMAGE_SIZE_SUFFIX)
                            .into(momentPhoto);
                }
                // The divider shows only for text without a photo. With both thumb and content you
                // get the photo and the text but no divider; with content alone, the text and the
                // divider; with thumb alone or neither, both text and divider are hidden.
                if (!TextUtils.isEmpty(feedContent)) {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(feedContent);
                    if (TextUtils.isEmpty(feedThumb)) {
                        divider.setVisibility(View.VISIBLE);
                    } else {
                        divider.setVisibility(View.GONE);
                    }
                } else {
                    contentText.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }
            }
            // Counts are displayed as raw strings, but their visibility comes from the integer
            // value, so a count of 0 hides its label.
            likeCountText.setText(data.optString("like_cnt"));
            commentCountText.setText(data.optString("comment_cnt"));

            // like is the flag for the viewing user: 0 gives the plain icon, and any other value
            // gives the liked icon.
            if (data.optInt("like") == 0) {
                likeIcon.setImageResource(R.mipmap.ic_moment_like);
            } else {
                likeIcon.setImageResource(R.mipmap.ic_moment_liked);
            }
            if (data.optInt("like_cnt") == 0) {
                likeCountText.setVisibility(View.GONE);
            } else {
                likeCountText.setVisibility(View.VISIBLE);
            }
            if (data.optInt("comment_cnt") == 0) {
                commentCountText.setVisibility(View.GONE);
            } else {
                commentCountText.setVisibility(View.VISIBLE);
            }


            // Reset before feed_ext is read, so only items whose action is video show the play
            // icon.
            playIcon.setVisibility(View.GONE);
            if (data.has("feed_ext")) {
                // A feed_ext that is not a JSON object throws here and is ignored, leaving the row
                // as already bound, with no play icon and no link.
                try {
                    JSONObject feedExt = data.getJSONObject("feed_ext");
                    String action = feedExt.optString("action");
                    // For a webview action, the content becomes HTML with an anchor to the
                    // feed_ext url and title appended. spanStart is the content length, the offset
                    // where the appended link text begins: content "Hi" with title "Go" gives
                    // spanStart 2. LinkMovementMethod makes the link clickable inside the text
                    // view.
                    if (!TextUtils.isEmpty(action) && action.equals("webview")) {
                        contentText.setMovementMethod(LinkMovementMethod.getInstance());
                        String feedContentText = data.optString("feed_content");
                        String html = feedContentText + "<a href=" + feedExt.optString("url") + ">" + feedExt.optString("title") + "</a>";
                        int spanStart = 0;
                        if (!TextUtils.isEmpty(feedContentText)) {
                            spanStart = feedContentText.length();
                        }
                        contentText.setText(LinkSpanHelper.buildHighlightedText(html, getContext().getResources().getColor(R.color.color_new_slim_green), spanStart));
                        contentText.setVisibility(View.VISIBLE);
                        contentText.setOnClickListener(this);
                    } else if (!TextUtils.isEmpty(action) && action.equals("video")) {
                        playIcon.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                }

            }
            // Only feed_hot equal to 1 shows the hot badge; an absent key or any other value hides
            // it.
            if (data.optInt("feed_hot", 0) == 1) {
                hotIcon.setVisibility(View.VISIBLE);
            } else {
                hotIcon.setVisibility(View.GONE);
            }

            // Listeners are attached on every bind, and all of them route to onClick above.
            photoImage.setOnClickListener(this);
            titleLayout.setOnClickListener(this);
            courseLayout.setOnClickListener(this);
            momentPhoto.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            reportLayout.setOnClickListener(this);
        }
    }


    /**
     * Header row whose four view fields are filled by ButterKnife.bind in the constructor through
     * the matching ViewBinder.
     */
    public class TopviewHolder extends BaseViewHolder<JSONObject> implements View.OnClickListener {

        @Bind(R.id.iv_sys_feed_icon)
        ImageView ivSysFeedIcon;
        @Bind(R.id.tv_sys_feed_info)
        TextView tvSysFeedInfo;
        @Bind(R.id.tv_players_cnt)
        TextView tvPlayersCnt;
        @Bind(R.id.ll_top_feed_view)
        LinearLayout ll_top_feed_view;

        public TopviewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);
            // Read before the try, so the players count is still shown when the feed object is
            // missing; an absent player_cnt shows as 0.
            int activePlayer = data.optInt("player_cnt");
            try {
                // getJSONObject throws when feed is absent or is not an object. The catch then
                // skips the icon and the info text, which keep whatever an earlier bind set.
                JSONObject feedObject = data.getJSONObject("feed");

                int feedType = feedObject.optInt("feed_type");
                String feedContent = feedObject.optString("feed_content");
                tvSysFeedInfo.setText(feedContent);
                // feed_type values 1 to 4 each select an icon; any other value leaves the current
                // icon unchanged.
                switch (feedType) {
                    case 1:
                        ivSysFeedIcon.setImageResource(R.drawable.ic_slim_feed_course);
                        break;
                    case 2:
                        ivSysFeedIcon.setImageResource(R.drawable.ic_slim_feed_runin);
                        break;
                    case 3:
                        ivSysFeedIcon.setImageResource(R.drawable.ic_slim_feed_runout);
                        break;
                    case 4:
                        ivSysFeedIcon.setImageResource(R.drawable.ic_slim_feed_runword);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tvPlayersCnt.setText("今天有" + activePlayer + "人在运动>>");
            // Both the count and the whole header route to onClick, which reports VIEW_TYPE_TOP.
            tvPlayersCnt.setOnClickListener(this);
            ll_top_feed_view.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if (null != itemClickListener2) {
                itemClickListener2.onItemClick(view, position, data, VIEW_TYPE_TOP);
            }
        }
    }
}
