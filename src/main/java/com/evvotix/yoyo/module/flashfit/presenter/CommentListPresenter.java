/*
 * Inflates one row per comment object into the given LinearLayout and shows each as "nick:content"
 * with the nick part in green. addComments may be called again to replace the rows, but only with
 * a non-empty array.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotix.yoyo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表中的评论列表
 */
public class CommentListPresenter extends ClickListenerHolder {

	LayoutInflater inflater;
	private Context context;
	private LinearLayout container;

	public CommentListPresenter(Context context, LinearLayout container) {
		this.container = container;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void bindComment(TextView tv, JSONObject data) {
		String nick = data.optString("nick");
		String des = data.optString("comment_content");
		SpannableString str = new SpannableString(nick + ":" + des);
		// The span ends at nick.length() + 1 so the colon is colored too. For nick "Amy", indices
		// 0 to 4 cover "Amy:".
		str.setSpan(new ForegroundColorSpan(Color.parseColor("#03c683")), 0, nick.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(str);
	}

	public void addComments(JSONArray jsonArray) {
		if (jsonArray == null) {
			return;
		}
		int size = jsonArray.length();
		if (size <= 0) {
			return;
		}
		// Clearing happens only after the null and empty checks, so a null or empty array leaves
		// earlier rows in place.
		container.removeAllViews();
		for (int i = 0; i < size; i++) {
			JSONObject commentObj = null;
			try {
				// An entry that is not an object throws here and is skipped, and the loop goes on
				// with the rest.
				commentObj = jsonArray.getJSONObject(i);
				View mView = inflater.inflate(R.layout.layout_slimhero_comment_view, null);
				bindComment((TextView) mView.findViewById(R.id.tv_comment), commentObj);
				container.addView(mView);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
