/*
 * Appends one video card per addVideoView call to a LinearLayout and fills it from a JSON item.
 * The inner holder reads hero_info for the name and avatar, and desc, thumb, time and title for
 * the body. It then shows a comment count and up to the array's worth of comments through
 * CommentListPresenter. Clicks on four areas go to the outer presenter's listener together with
 * the item and its tag.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.content.Context;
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
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.CircleTransform;
import com.evvotix.yoyo.common.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlimVideoPresenter extends ClickListenerHolder {
	LayoutInflater inflater;
	private LinearLayout container;
	private Context context;

	public SlimVideoPresenter(Context context, LinearLayout container) {
		this.container = container;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Null data or a null container adds nothing. Each call appends and never clears, so callers
	 * manage duplicates.
	 */
	public void addVideoView(JSONObject data, String tag) {
		if (data == null || container == null) {
			return;
		}
		View mView = inflater.inflate(R.layout.cell_new_slim_video_layout, null);
		mView.setTag(tag);
		// The holder is not stored in a field. After setData it is reached only through the click
		// listeners it sets on its views.
		SlimVideoHolder holder = new SlimVideoHolder(mView, context);
		holder.setData(data, tag);
		container.addView(mView);
	}

	public class SlimVideoHolder extends BaseItemHolder {
		public SlimVideoHolder(View view, Context context) {
			ButterKnife.bind(this, view);
			// This is the holder's own context field, which shadows the presenter's. setLinkText
			// and Glide use this one.
			this.context = context;
		}

		@Bind(R.id.iv_newslim_icon) ImageView ivNewslimIcon;       // 头像
		@Bind(R.id.tv_new_slim_name) TextView tvNewSlimName;      // 姓名
		@Bind(R.id.tv_new_slim_desc) TextView tvNewSlimDesc;      // 描述
		@Bind(R.id.iv_newslim_meal) ImageView ivNewslimMeal;      //  封面图片
		@Bind(R.id.lv_play_start) ImageView lvPlayStart;       // 播放按钮;
		@Bind(R.id.fm_slim_video_view) FrameLayout fmSlimTopviewParent; // 封面的布局
		@Bind(R.id.ll_top_click) LinearLayout llTopClick;
		@Bind(R.id.ll_slim_comments) LinearLayout llSlimComments;   // 列表评论
		@Bind(R.id.tv_newslim_comment) TextView tvNewslimComment;   // view more,查看所有的评论
		@Bind(R.id.tv_time) TextView tvTime;
		@Bind(R.id.tv_slim_sports_tips) TextView tvTips;

		private Context context;

		private String avatarUrl;
		private String nickName;

		@Override
		public void setData(JSONObject data, String tag) {
			super.setData(data, tag);
			try {
				// A missing hero_info throws, so the name and avatar are skipped while the rest of
				// the card is still filled.
				JSONObject heroInfo = data.getJSONObject("hero_info");
				avatarUrl = heroInfo.optString("avatar");
				nickName = heroInfo.optString("nick");
				tvNewSlimName.setText(nickName);
				if (context != null) {
					Glide.with(context).load(avatarUrl).transform(new CircleTransform(context)).into(ivNewslimIcon);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String desc = data.optString("desc");
			String pic = data.optString("thumb");
			String time = data.optString("time");
			String title = data.optString("title");
			// A non-empty desc goes through setLinkText, so any ＊-marked part links to desc_url.
			// An empty desc hides the view.
			if (!TextUtils.isEmpty(desc)) {
				tvNewSlimDesc.setVisibility(View.VISIBLE);
				String url = JsonUtil.getString(data, "desc_url");
				setLinkText(context, tvNewSlimDesc, desc, url);
			} else {
				tvNewSlimDesc.setVisibility(View.GONE);
			}
			tvTime.setText(time);
			// tvTips is only made visible here and is never hidden. An empty title leaves the
			// layout's own visibility.
			if (!TextUtils.isEmpty(title)) {
				tvTips.setVisibility(View.VISIBLE);
				tvTips.setText(title);
			}
			if (context != null) {
				Glide.with(context).load(pic).into(ivNewslimMeal);
			}

			String commentCount = JsonUtil.getString(data, "comment_cnt");
			tvNewslimComment.setText("查看所有" + commentCount + "条评论");

			try {
				// getJSONArray throws when "comment" is missing or not an array. The exception is
				// ignored, so the comment area is left as inflated.
				JSONArray comment = data.getJSONArray("comment");
				if (comment != null && comment.length() > 0) {
					new CommentListPresenter(context, llSlimComments).addComments(comment);
				}
			} catch (JSONException e) {
			}

			// All four views share this holder as their listener, and the clicked view is passed
			// on so the receiver can tell them apart.
			llTopClick.setOnClickListener(this);
			fmSlimTopviewParent.setOnClickListener(this);
			ivNewslimIcon.setOnClickListener(this);
			tvNewslimComment.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			super.onClick(view);
			// listener is the outer presenter's field, read at click time, so setListener may be
			// called before or after addVideoView.
			if (listener != null) {
				listener.onClick(view, data, tag);
			}
		}


	}
}
