/*
 * Keeps one JSON item and its tag for a list cell, and offers subclasses a helper that turns part
 * of a description into a green link. setData(data) passes a null tag to setData(data, tag).
 * onClick does nothing here; subclasses override it.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.flashfit.gift.ACLuckGift;

import org.json.JSONObject;

public class BaseItemHolder implements View.OnClickListener {
	public String tag;
	public JSONObject data;

	public void clear() {
		data = null;
	}

	public void setData(JSONObject data) {
		setData(data, null);
	}

	/**
	 * The link runs from the first full-width asterisk through the second, and the asterisks stay
	 * in the shown text. For "ab＊cd＊ef", the split gives ["ab","cd","ef"], so start is 2 and end
	 * is min(6, 8) = 6, which covers "＊cd＊". For "ab＊cd", end is capped at length 5.
	 */
	public void setLinkText(final Context context, TextView tvDesc, String desc, final String url) {
		String[] split = desc.split("＊");
		// With no asterisk, or only a trailing one ("ab＊" splits to ["ab"]), the plain text is
		// shown.
		if (split.length < 2) {
			tvDesc.setText(desc);
			return;
		}
		final int color = context.getResources().getColor(R.color.color_new_slim_green);

		SpannableString spanableInfo = new SpannableString(desc);
		int start = split[0].length();
		int end = Math.min(split[0].length() + split[1].length() + 2, desc.length());
		spanableInfo.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, ACLuckGift.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "详情");
				context.startActivity(intent);
			}
		}, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tvDesc.setText(spanableInfo);
		// Without LinkMovementMethod, taps would not reach the ClickableSpan.
		tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View view) {

	}


	public void setData(JSONObject data, String tag) {
		this.data = data;
		this.tag = tag;
	}
}
