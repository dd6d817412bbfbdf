/*
 * Adapts a list of JSON objects to a list view that has two row layouts: title rows and food item
 * rows. getItemViewType chooses the layout from each object's "type" field. getView inflates a row
 * once, caches its child views in a ViewHolder stored as the row's tag, and then binds text,
 * pictures and click handlers. Clicks hand the object at the row's position to DietItemListener.
 * setItems refills the list the constructor received, in place, and then redraws.
 */
package com.evvotix.yoyo.module.diet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.util.RoundedCornersTransformation;
import com.evvotix.yoyo.common.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DietAdapter extends BaseAdapter {
	
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_ITEM = 1;
	LayoutInflater inflater;
	
	/**
	 * The same list object the caller passed in; setItems changes its contents and never replaces
	 * the reference.
	 */
	ArrayList<JSONObject> items;
	Context context;
	DietItemListener listener;

	public DietAdapter(ArrayList<JSONObject> items, Context context,
			DietItemListener listener) {
		super();
		this.context = context;
		this.items = items;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}	
	
	/**
	 * Passing the adapter's own list leaves it empty, because clear runs before addAll.
	 */
	public void setItems(ArrayList<JSONObject> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int arg0) {
		// An index at or past the end yields null instead of throwing.
		return arg0 >= items.size() ? null : items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the two values of TYPE_TITLE and TYPE_ITEM. The list view then recycles a row
		// only into a position of the same type, so the cached holder always has the fields that
		// layout fills.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// An out-of-range position falls back to the title layout.
		if (position >= items.size() || position < 0)
			return TYPE_TITLE;
		try {
			// Any value other than "title" selects the item layout. A missing "type" key throws,
			// and the catch then falls back to the title layout.
			return items.get(position).getString("type").equals("title") ? TYPE_TITLE : TYPE_ITEM;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return TYPE_TITLE;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		int type = getItemViewType(position);
		// A recycled row already carries a holder for this type, so the layout is inflated and its
		// views looked up only once.
		if (convertView == null) {
			holder = new ViewHolder();		
			
			if(type == TYPE_TITLE)
			{				
				convertView = inflater.inflate(R.layout.item_diet_title, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.title);
				holder.addButton = (TextView)convertView.findViewById(R.id.tv_add_diet);
				
			} else {
				convertView = inflater.inflate(R.layout.item_diet_itmsview, null);		
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_diet_view);
				holder.nameText = (TextView)convertView.findViewById(R.id.tv_eat_name);
				holder.picView = (ImageView) convertView.findViewById(R.id.iv_diet_pic);
				holder.countText = (TextView) convertView.findViewById(R.id.tv_eat_cnt);
				holder.calText = (TextView) convertView.findViewById(R.id.tv_total_cal);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject item = (JSONObject) getItem(position);
		if (type == TYPE_TITLE) {
			String text = "";
			try {
				// If "info" is missing, a recycled title row keeps the text from its previous
				// binding.
				text = item.getString("info");
				holder.titleText.setText(text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The handler is replaced on every bind. It calls getItem when clicked, so it reports
			// whatever object sits at that position at click time.
			holder.addButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null)
						listener.onAddClick((JSONObject)getItem(position));
				}
			});
			
		} else {
			
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					if(listener != null)
						listener.onItemClick((JSONObject) getItem(position));
				}
			});
			
			try {
				// Item rows need an "info" object; without it the catch skips all binding for the
				// row.
				JSONObject info = item.getJSONObject("info");
				String name = JsonUtil.getString(info, "name");
				String pic = JsonUtil.getString(info, "pic");
				String cnt = JsonUtil.getString(info, "cnt");
				String measure = JsonUtil.getString(info, "food_measure");
				int cal = JsonUtil.getInt(info, "food_cal");
				// The calorie number is followed by a fixed unit suffix.
				holder.calText.setText(cal + "\u5927\u5361");
				holder.nameText.setText(name);
				// The count and the measure are joined with no separator, for example "2" and a
				// measure word.
				holder.countText.setText(cnt+measure);
				// Ids above 50000 always get the fixed empty icon. Other ids load "pic" through
				// Glide with a placeholder and error icon and a corner radius of 8.
				if (JsonUtil.getInt(info, "id") > 50000)
					holder.picView.setImageResource(R.drawable.food_default_icon_empty);
				else
					Glide.with(context).load(pic)
						.dontAnimate()
						.placeholder(R.drawable.food_default_icon)
						.error(R.drawable.food_default_icon)
						.bitmapTransform(new Transformation[]{new RoundedCornersTransformation(context, 8)})
						.into(holder.picView);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
	
	/**
	 * Title rows fill only titleText and addButton, and item rows fill the other four fields;
	 * unused fields stay null.
	 */
	public static class ViewHolder
	{
		TextView titleText;
		
		LinearLayout itemLayout;
		TextView nameText;
		ImageView picView;
		TextView countText;
		TextView addButton;
		TextView calText;
		
	}
	public interface DietItemListener{
		void onItemClick(JSONObject data);
		void onAddClick(JSONObject data);
	}

}
