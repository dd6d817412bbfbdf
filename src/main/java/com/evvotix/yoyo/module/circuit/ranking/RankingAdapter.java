/*
 * Binds a JSONArray of ranking entries to ListView rows. setItems supplies the array and getCount
 * and getItem read it. getView inflates or recycles a row, then fills avatar, nick, rank text,
 * distance in kilometres and a medal image from each entry's fields. setItems must be called
 * before the list asks for a count.
 */
package com.evvotix.yoyo.module.circuit.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingAdapter extends BaseAdapter {
	private Context context = null;
	private int itemLayoutId;
	/**
	 * Entries are JSONObjects read by the avatar, nick, no and metre keys in getView; null until
	 * setItems is called.
	 */
	private JSONArray items;
	
	public RankingAdapter(Context c, int itemLayoutId){
		context = c;
		this.itemLayoutId = itemLayoutId;
	}
	
	public void setItems(JSONArray items){
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int position) {
		Object json = null;
		try {
			// An index outside the array throws JSONException, which is swallowed, so null is
			// returned.
			json = items.get(position);
		} catch (JSONException e) { }
		return json;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are cached in a ViewHolder tag; later reuses skip findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					itemLayoutId,
					null);
			holder = new ViewHolder();
			holder.rankLogo = (ImageView) convertView.findViewById(R.id.rank_logo);
			holder.avatar = (Avatar) convertView
					.findViewById(R.id.item_msg_avatar);
			holder.nick = (TextView) convertView.findViewById(R.id.item_msg_nick);
			holder.content = (TextView) convertView
					.findViewById(R.id.item_msg_content);
			holder.mileage = (TextView) convertView
					.findViewById(R.id.item_msg_milgge);
			holder.lines = (TextView) convertView.findViewById(R.id.rank_item_lines);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject item = (JSONObject) getItem(position);
		holder.avatar.setImageUrl(item.optString("avatar"));
		holder.nick.setText(item.optString("nick"));

		holder.content.setText("排名: " + item.optInt("no") + "名");
		// metre is divided by 1000 and passed to formatDecimal as a string, e.g. 12345 becomes
		// "12.345" before formatting.
		holder.mileage.setText(CommonUtils.formatDecimal((item.optDouble("metre") / 1000) + "") + "公里");
		// The divider shows under every row but the last: with 3 items, positions 0 and 1 show it
		// and position 2 hides it.
		if(position + 1 < getCount()){
			holder.lines.setVisibility(View.VISIBLE);
		} else {
			holder.lines.setVisibility(View.GONE);
		}
		// Ranks 1 to 3 get a medal background. Any other rank, including a missing "no" read as 0,
		// hides the logo with INVISIBLE so the row keeps its space. Every branch sets visibility,
		// so a recycled row never keeps a stale medal.
		switch(item.optInt("no")){
		case 1:
			holder.rankLogo.setBackgroundResource(R.mipmap.ranking_first);
			holder.rankLogo.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.rankLogo.setBackgroundResource(R.mipmap.ranking_second);
			holder.rankLogo.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.rankLogo.setBackgroundResource(R.mipmap.ranking_therd);
			holder.rankLogo.setVisibility(View.VISIBLE);
			break;
		default:
			holder.rankLogo.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
	
	public static class ViewHolder {
		ImageView rankLogo;
		Avatar avatar;
		TextView nick;
		TextView content;
		TextView mileage;
		TextView lines;
	}
}
