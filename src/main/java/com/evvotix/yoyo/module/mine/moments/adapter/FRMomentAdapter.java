/*
 * Turns a list of JSON objects into a moments feed with three kinds of row: a profile header, an
 * empty-state message and ordinary moment posts. getItemViewType picks the kind from the keys each
 * object has, newViewHolder inflates the matching holder, and each holder's bind copies JSON
 * fields into its views. Clicks on parts of a post, and on the header's chat button, all go to one
 * MomentClickListener, which receives the clicked view, the position and the item. The blurred
 * avatar bitmap lives in an adapter field, so once one is stored, later header binds reuse it
 * instead of loading and blurring the avatar again.
 */
package com.evvotix.yoyo.module.mine.moments.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.adapter.BaseViewHolder;
import com.evvotix.yoyo.common.control.CircleTransform;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.ImageUtils;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.LinkSpanHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row's data is a JSONObject; the row kind comes only from which keys that object holds.
 */
public class FRMomentAdapter extends BaseRecycleAdapter<JSONObject> {

    /**
     * View type ids. getItemViewType produces only INFO, ITEM and EMPTY, and newViewHolder builds
     * holders only for those three.
     */
    public static final int TYPE_INFO = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_HEADER = 3;
    public static final int TYPE_EMPTY = 4;
    public static final int TYPE_FOOTER = 5;
    boolean isOwnMoments = false;
    /**
     * Null means no blurred background exists yet, so the next header bind loads and blurs the
     * avatar; a non-null value is reused as is.
     */
    public Bitmap blurredAvatar = null;
    /**
     * May be null; every click handler checks it before calling, so clicks before
     * setItemClickListener are ignored.
     */
    private MomentClickListener actionListener;

    /**
     * Applied to a post's photo view only when that post has a thumbnail.
     */
    FrameLayout.LayoutParams itemLayoutParams;

    public FRMomentAdapter(ArrayList<JSONObject> items, BaseFRCompat context, boolean isOwnMoments) {
        super(items, context);
        this.isOwnMoments = isOwnMoments;
        // 24dp in pixels, used only to make the photo box shorter than it is wide.
        int padding = CommonUtils.dp2px(24.0F);
        // The width is screenWidth and the height is that minus 24dp. For example, with screenWidth
        // at 1080 and 24dp at 72px, the photo box is 1080 by 1008. One LayoutParams instance is
        // shared by every photo view this adapter binds.
        itemLayoutParams = new FrameLayout.LayoutParams(screenWidth, screenWidth - padding);
    }

    @Override
    protected BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Stays null unless viewType is one of the three handled cases. Passing the parent with
        // attach set to false lets the inflated layout take its layout params from the parent
        // without being added to it here.
        BaseViewHolder vh = null;
        switch (viewType) {
            case TYPE_INFO:
                vh = new MomentInfo(LayoutInflater.from(context)
                        .inflate(R.layout.item_moments_info, parent, false));
                break;
            case TYPE_ITEM:
                vh = new MomentItem(LayoutInflater.from(context)
                        .inflate(R.layout.item_moments_item, parent, false));
                break;
            case TYPE_EMPTY:
                vh = new MomentEmpty(LayoutInflater.from(context)
                        .inflate(R.layout.item_moments_empty, parent, false));
                break;
            default:
                break;
        }
        return vh;
    }

    /**
     * The sign of weightDiff picks the phrase and Math.abs supplies the number: 1.5 gives
     * "已胖1.5公斤" (gained), -2.5 gives "瘦了2.5公斤" (lost), and 0 falls to the last branch and gives
     * "瘦了0公斤". The day label wraps the count, so 12 gives "第12天".
     */
    public void setWeightText(TextView dayText, int currentDays, float weightDiff, TextView weightDiffText) {
        String weightDiffDetail;
        if (weightDiff > 0) {
            if (weightDiff == 0) {
                weightDiffDetail = "已胖0公斤";
            } else
                weightDiffDetail = "已胖" + Math.abs(weightDiff) + "公斤";
        } else if (weightDiff < 0) {
            if (weightDiff == 0) {
                weightDiffDetail = "瘦了0公斤";
            } else
                weightDiffDetail = "瘦了" + Math.abs(weightDiff) + "公斤";
        } else {
            if (weightDiff == 0) {
                weightDiffDetail = "瘦了0公斤";
            } else
                weightDiffDetail = "瘦了" + Math.abs(weightDiff) + "公斤";
        }
        weightDiffText.setText(weightDiffDetail);
        dayText.setText("第" + currentDays + "天");
    }

    /**
     * Holders read this field at click time, so a later call also changes the target for rows that
     * are already bound.
     */
    public void setItemClickListener(MomentClickListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Row for one moment post; it keeps the item and position from its last bind so onClick can
     * report them.
     */
    public class MomentItem extends BaseViewHolder<JSONObject> implements View.OnClickListener {

        /**
         * Overwritten on every bind, so a recycled holder always reports its current row.
         */
        int currentPosition;
        JSONObject currentItem;
        LinearLayout titleLayout;
        ImageView avatarView;
        TextView timeText;
        TextView nameText;
        LinearLayout courseLayout;
        ImageView courseIcon;
        TextView courseNameText;
        TextView contentText;
        ImageView photoView;
        TextView likeCountText;
        TextView commentCountText;
        LinearLayout reportLayout;
        ImageView likeIcon;
        LinearLayout likeLayout;
        LinearLayout commentLayout;
        LinearLayout shareLayout;
        ImageButton moreButton;

        /**
         * Child views are looked up once per holder and reused on every bind.
         */
        public MomentItem(View itemView) {
            super(itemView);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_title);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_moments_image);
            timeText = (TextView) itemView.findViewById(R.id.tv_moments_time);
            nameText = (TextView) itemView.findViewById(R.id.tv_moments_name);
            courseLayout = (LinearLayout) itemView.findViewById(R.id.ll_course);
            courseIcon = (ImageView) itemView.findViewById(R.id.iv_course_icon);
            courseNameText = (TextView) itemView.findViewById(R.id.tv_course_name);
            contentText = (TextView) itemView.findViewById(R.id.tv_moments_text);
            photoView = (ImageView) itemView.findViewById(R.id.iv_moments_photo);
            likeCountText = (TextView) itemView.findViewById(R.id.tv_moments_like);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_moments_comment);
            reportLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_report);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_moments_like);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_like);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_comment);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_share);
        }

        @Override
        public void bind(JSONObject item, int position) {
            super.bind(item, position);
            currentItem = item;
            currentPosition = position;
            // 设置头像
            Glide.with(GlobalApplication.getInstance())
                    .load(item.optString("avatar"))
                    .centerCrop()
                    .transform(new BitmapTransformation[]{new CircleTransform(getContext())})
                    .placeholder(R.color.trans)
                    .into(avatarView);
            nameText.setText(item.optString("name"));
            timeText.setText(item.optString("feed_time"));
            // Holders are recycled, so the optional parts are hidden first; otherwise a photo or
            // course badge left over from an earlier row would stay visible.
            contentText.setVisibility(View.GONE);
            photoView.setVisibility(View.GONE);
            courseLayout.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);

            // Only one layout is used. A non-empty feed_icon shows the course badge, with
            // feed_content as the course name and always the same success icon. Otherwise a
            // feed_thumb shows the photo plus any text, and with neither only the text is shown,
            // if there is any.
            if (!TextUtils.isEmpty(JsonUtil.getString(item, "feed_icon"))) {
                courseIcon.setImageResource(R.drawable.ic_course_success);
                courseNameText.setText(item.optString("feed_content"));
                courseLayout.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(item.optString("feed_thumb"))) {
                    // Gives the photo the fixed width and height worked out in the constructor.
                    photoView.setLayoutParams(itemLayoutParams);
                    Glide.with(GlobalApplication.getInstance())
                            .load(item.optString("feed_thumb"))
                            .centerCrop()
                            .placeholder(R.color.trans)
                            .into(photoView);
                    photoView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(item.optString("feed_content"))) {
                        contentText.setText(item.optString("feed_content"));
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!TextUtils.isEmpty(item.optString("feed_content"))) {
                        contentText.setText(item.optString("feed_content"));
                        contentText.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The counts are shown as raw strings, but visibility uses optInt, so a count of 0, or
            // a missing or non-numeric field, hides the label.
            likeCountText.setText(item.optString("like_cnt"));
            commentCountText.setText(item.optString("comment_cnt"));

            // A missing like field also reads as 0, so it shows the not-liked icon.
            if (item.optInt("like") == 0) {
                likeIcon.setImageResource(R.mipmap.ic_moment_like);
            } else {
                likeIcon.setImageResource(R.mipmap.ic_moment_liked);
            }

            if (item.optInt("like_cnt") == 0) {
                likeCountText.setVisibility(View.GONE);
            } else {
                likeCountText.setVisibility(View.VISIBLE);
            }

            if (item.optInt("comment_cnt") == 0) {
                commentCountText.setVisibility(View.GONE);
            } else {
                commentCountText.setVisibility(View.VISIBLE);
            }

            // getJSONObject throws when feed_ext is not a JSON object (for example a plain
            // string). That exception is caught and logged, and the text set above stays as it is.
            if (item.has("feed_ext") && !TextUtils.isEmpty(item.optString("feed_ext"))) {
                try {
                    JSONObject feedExt = item.getJSONObject("feed_ext");
                    if (!TextUtils.isEmpty(feedExt.optString("action"))) {
                        // A link is appended to the content as an HTML anchor. For content "Hi"
                        // with url u and title T, result is "Hi<a href=u>T</a>" and spanStart is
                        // 2, the offset where the link begins, which is passed to the highlighter
                        // with the green colour.
                        if (feedExt.optString("action").equals("webview")) {
                            // 在内容末尾追加高亮链接
                            contentText.setMovementMethod(LinkMovementMethod.getInstance());
                            int spanStart;
                            if (!TextUtils.isEmpty(item.optString("feed_content"))) {
                                spanStart = item.optString("feed_content").length();
                            } else {
                                spanStart = 0;
                            }
                            String result = item.optString("feed_content");
                            result += "<a href=" + feedExt.optString("url") + ">" + feedExt.optString("title") + "</a>";
                            contentText.setText(LinkSpanHelper.buildHighlightedText(result,
                                    getContext().getResources().getColor(R.color.color_new_slim_green), spanStart));
                            contentText.setVisibility(View.VISIBLE);
                            contentText.setOnClickListener(this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Every part is wired to this holder on each bind, so all post clicks go through
            // onClick.
            titleLayout.setOnClickListener(this);
            courseLayout.setOnClickListener(this);
            photoView.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            reportLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (actionListener != null) {
                actionListener.onItemClick(v, currentPosition, currentItem);
            }
        }
    }

    /**
     * Profile header row: gender, age, avatar with a blurred background, optional course progress
     * and a chat button.
     */
    public class MomentInfo extends BaseViewHolder<JSONObject> {

        LinearLayout dayContainer;
        TextView courseName;
        ImageView genderIcon;
        TextView ageText;
        ImageView avatarBackground;
        ImageView avatar;
        ImageView chatButton;
        TextView courseInfo;
        TextView courseWeight;

        public MomentInfo(View itemView) {
            super(itemView);
            dayContainer = (LinearLayout) itemView.findViewById(R.id.ll_current_day);
            courseName = (TextView) itemView.findViewById(R.id.tv_course_name);
            genderIcon = (ImageView) itemView.findViewById(R.id.txt_gender);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            avatarBackground = (ImageView) itemView.findViewById(R.id.avatar_bg);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            chatButton = (ImageView) itemView.findViewById(R.id.iv_chat);
            courseInfo = (TextView) itemView.findViewById(R.id.tv_course_info);
            courseWeight = (TextView) itemView.findViewById(R.id.tv_course_weight);
        }

        @Override
        public void bind(JSONObject item, int position) {
            super.bind(item, position);
            // 设置性别、年龄
            int id = "男".equals(item.optString("gender")) ?
                    R.mipmap.ic_man : R.mipmap.ic_women;
            genderIcon.setImageResource(id);
            // A missing age gives an empty string, so only the resource suffix is shown.
            ageText.setText(item.optString("age") +
                    getContext().getResources().getString(R.string.age));
            // 设置头像
            final String avatarImageString = item.optString("avatar");
            Glide.with(GlobalApplication.getInstance())
                    .load(avatarImageString)
                    .centerCrop()
                    .transform(new BitmapTransformation[]{new CircleTransform(getContext())})
                    .placeholder(R.color.trans)
                    .into(avatar);
            // Glide loads the avatar asynchronously, encodes it to JPEG bytes at quality 80, and
            // the callback decodes them back, blurs the result with the arguments 25 and false,
            // and stores it in the shared field before showing it. If decoding returns null, the
            // blur is skipped, and blur exceptions are caught and logged.
            if (blurredAvatar != null) {
                avatarBackground.setImageBitmap(blurredAvatar);
            } else {
                Glide.with(GlobalApplication.getInstance())
                        .load(avatarImageString)
                        .asBitmap().toBytes(Bitmap.CompressFormat.JPEG, 80)
                        .into(new SimpleTarget<byte[]>() {
                            @Override
                            public void onResourceReady(byte[] bitmap,
                                          GlideAnimation<? super byte[]> glideAnimation) {
                                blurredAvatar = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
                                try {
                                    if (blurredAvatar != null) {
                                        blurredAvatar = ImageUtils.BlurUtils.blur(getContext(),
                                                blurredAvatar, 25, false);
                                        // 设置模糊化头像背景
                                        if (blurredAvatar != null) {
                                            avatarBackground.setImageBitmap(blurredAvatar);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
            }
            // 设置减肥信息
            try {
                // With slim_course, the course title, days and incr_weight (default 0) go to
                // setWeightText. courseInfo receives the day label and courseWeight the weight
                // phrase. A slim_course that is not an object throws, is caught, and leaves
                // dayContainer's visibility unchanged.
                if (item.has("slim_course")) {
                    JSONObject course = item.getJSONObject("slim_course");
                    if (course != null) {
                        dayContainer.setVisibility(View.VISIBLE);
                        String currentCoursename = JsonUtil.getString(course, "title");
                        courseName.setText(currentCoursename);
                        int days = JsonUtil.getInt(course, "days");
                        float incr_weight = JsonUtil.getFloat(course, "incr_weight", 0);
                        setWeightText(courseInfo, days, incr_weight, courseWeight);
                    }
                } else {
                    dayContainer.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 聊天View
            String currentUserId = item.optString("uid");
            String selfUserId = AppSettings.getUserId();
            // On the user's own profile the chat button is hidden. For anyone else a click reports
            // chatButton with this bind's position and item.
            if (currentUserId.equals(selfUserId)) {
                // 自身
                chatButton.setVisibility(View.GONE);
            } else {
                chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击启动聊天
                        if (actionListener != null) {
                            actionListener.onItemClick(chatButton,
                                    position, item);
                        }
                    }
                });
            }
        }
    }

    /**
     * Row shown when the object has an "empty" key; its text is that key's value.
     */
    public class MomentEmpty extends BaseViewHolder<JSONObject> {

        TextView emptyText;

        public MomentEmpty(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_empty);
        }

        @Override
        public void bind(JSONObject item, int position) {
            super.bind(item, position);
            emptyText.setText(item.optString("empty"));
        }
    }

    /**
     * "nick" is checked before "empty", so an object with both becomes an info row. One with
     * neither, such as {"feed_content": "x"}, becomes a post row. MomentInfo.bind uses "nick" only
     * as a marker and does not read its value.
     */
    @Override
    public int getItemViewType(int position) {

        JSONObject item = (JSONObject) getItem(position);
        int type = TYPE_ITEM;
        if (item.has("nick")) {
            type = TYPE_INFO;
        } else {
            if (item.has("empty")) {
                type = TYPE_EMPTY;
            } else {
                type = TYPE_ITEM;
            }
        }
        return type;
    }

}
