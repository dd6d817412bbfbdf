/*
 * Flattens a map of run records grouped under titles into one list of section headers and record
 * rows for a pinned-section list view. populateItems walks the map in insertion order and adds a
 * type-1 header for each key, followed by type-0 rows for that key's records, recording each
 * item's overall position and section index. allocateItems and storeItem are empty hooks that a
 * subclass uses to keep the headers. getView styles each recycled row as either a header or a
 * record summary, and tapping a record opens a detail screen chosen by the record's maptype.
 */
package com.evvotix.yoyo.module.mine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.pulltorefresh.pinnedsectionlistview.PinnedSectionListView;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;

class RecordListAdapter extends ArrayAdapter<RecordListItem> implements
PinnedSectionListView.PinnedViewTypeProvider {
	private LayoutInflater inflater;
	/**
	 * The map's order decides the section order, and each key becomes a header title.
	 */
	public LinkedHashMap<String, List<RunRecord>> recordGroups = null;
	Context context = null;

	public RecordListAdapter(Context context, int layoutResourceId,
			int textViewResourceId, LinkedHashMap<String, List<RunRecord>> list) {
		// super.getView later inflates or reuses layoutResourceId, so that layout must have a
		// RelativeLayout root that holds every id getView looks up.
		super(context, layoutResourceId, textViewResourceId);
		this.context = context;
		recordGroups = list;
		// Runs inside the constructor, so a subclass's allocateItems and storeItem overrides
		// execute before the subclass constructor body.
		populateItems();
	}

	protected void storeItem(RecordListItem item, int index) {}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only type 1, the section headers, stay pinned at the top while scrolling.
		return viewType == 1;
	}

	public void populateItems() {
		clear();
		allocateItems(recordGroups.size());
		int index = 0;
		int sectionIndex = 0;
		for (String str : recordGroups.keySet()) {
			RecordListItem item = new RecordListItem(1, str, null);
			item.sectionPosition = sectionIndex;
			// Headers and rows share one running count: keys A with 2 records and B with 1 give
			// positions 0 (A), 1, 2, 3 (B), 4 and section indexes 0, 0, 0, 1, 1.
			item.listPosition = index++;
			// Only headers go through the hook, indexed by section, which matches the array size
			// passed to allocateItems.
			storeItem(item, sectionIndex);
			add(item);
			List<RunRecord> runRecords = recordGroups.get(str);
			// A key with an empty list produces a header with no rows.
			for (int i = 0; i < runRecords.size(); i++) {

				item = new RecordListItem(0, "", runRecords.get(i));
				item.sectionPosition = sectionIndex;
				item.listPosition = index++;
				add(item);
			}
			sectionIndex++;
		}
	}

	protected void allocateItems(int count) {}

	@Override
	public int getViewTypeCount() {
		// Matches the two item types, 0 for records and 1 for headers.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return ((RecordListItem) getItem(position)).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout = (RelativeLayout) super.getView(position,
				convertView, parent);
		TextView tv_section_myrecord = (TextView) layout
				.findViewById(R.id.tv_section_myrecord);
		TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
		TextView tv_second = (TextView) layout.findViewById(R.id.tv_second);
		TextView tv_icon = (TextView) layout.findViewById(R.id.tv_icon);
		TextView tv_time = (TextView) layout.findViewById(R.id.tv_time);
		TextView tv_warn = (TextView)layout.findViewById(R.id.tv_warn);
		TextView tv_info = (TextView) layout.findViewById(R.id.tv_info);
		final RecordListItem item = getItem(position);
		// Recycled views can come from either type, so each branch sets the visibility of both the
		// header view and rl_section.
		if (item.type == 1) {
			tv_section_myrecord.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.rl_section)
					.setVisibility(View.GONE);

			String secname = item.title;
			// Every dash becomes 年 and 月 is appended, so a title "A-B" is shown as "A年B月".
			secname = secname.replace('-', '年') + "月";
			tv_section_myrecord.setText(secname);

		} else {
			// Always two decimals, e.g. 3.5 becomes "3.50".
			DecimalFormat df = new DecimalFormat("##0.00");
			String msgtxt = "";
			Resources resource = null;
			String msgcount = "";
			int res = R.drawable.ic_slim_feed_course;
			double kilometre = 0;
			if ("1".equals(item.record.maptype)) {
				/* 出门跑 */
				res = R.drawable.ic_slim_feed_runout;
				resource = context.getResources();
				msgtxt = resource.getString(R.string.run_out_room);
				// A metre value is preferred unless it is empty or "0"; otherwise steps are
				// converted through CommonUtils, and with neither the distance stays 0 and shows
				// "0.00".
				if (!TextUtils.isEmpty(item.record.metre)
						&& !"0".equals(item.record.metre)) {
					kilometre = Double.parseDouble(item.record.metre) / 1000;
				} else if (!TextUtils.isEmpty(item.record.step)) {
					kilometre = CommonUtils
							.stepsToMetres(Integer.parseInt(item.record.step)) / 1000.0F;
				}
				msgcount = df.format(kilometre)
						+ context.getResources().getString(
								R.string.kilometer);
			} else if ("2".equals(item.record.maptype)) {
				/* 室内跑 */
				res = R.drawable.ic_slim_feed_runin;
				resource = context.getResources();
				msgtxt = resource.getString(R.string.run_in_room);

				if (!TextUtils.isEmpty(item.record.metre)
						&& !"0".equals(item.record.metre)) {
					kilometre = Double.parseDouble(item.record.metre) / 1000;
				} else if (!TextUtils.isEmpty(item.record.step)) {
					kilometre = CommonUtils
							.stepsToMetres(Integer.parseInt(item.record.step)) / 1000.0F;
				}
				msgcount = df.format(kilometre)
						+ context.getResources().getString(
								R.string.kilometer);
			} else if ("3".equals(item.record.maptype)
					|| "4".equals(item.record.maptype)) {
				/* 世界跑 */
				res = R.drawable.ic_slim_feed_runword;
				resource = context.getResources();
				msgtxt = resource.getString(R.string.run_world);
				double m = 0.0;
				if (!TextUtils.isEmpty(item.record.metre)
						&& !"0".equals(item.record.metre)) {
					m = Double.parseDouble(item.record.metre);
				} else if (!TextUtils.isEmpty(item.record.step)) {
					// This branch uses a fixed 0.625 m per step instead of stepsToMetres and puts
					// a space before the unit, e.g. 8000 steps gives "5.00 km".
					m = Double.parseDouble(item.record.step) * 0.625;
				}
				msgcount = df.format((m / 1000))
						+ " "
						+ context.getResources().getString(R.string.kilometer);
			} else {
				/* 训练 */
				res = R.drawable.ic_slim_feed_course;
				// Any other maptype, including null, is shown as a training course with its title
				// and count.
				msgtxt = item.record.course_title;
				msgcount = item.record.course_cnt
						+ context.getResources().getString(R.string.course_cnt);
			}
			// The warning is shown only when rule is exactly "0".
			if (!TextUtils.isEmpty(item.record.rule)
					&& "0".equals(item.record.rule)) {
				tv_warn.setVisibility(View.VISIBLE);
			} else {
				tv_warn.setVisibility(View.INVISIBLE);
			}

			// Keeps only the first 10 characters of endtime.
			if (!TextUtils.isEmpty(item.record.endtime)
					&& item.record.endtime.length() > 10)
				tv_time.setText(item.record.endtime.substring(0, 10));
			else
				tv_time.setText(item.record.endtime);

			tv_second.setText(CommonUtils.formatTime(item.record.second));
			tv_title.setText(msgtxt);
			tv_icon.setBackgroundResource(res);
			tv_info.setText(msgcount);

			layout.findViewById(R.id.tv_section_myrecord)
					.setVisibility(View.GONE);
			layout.findViewById(R.id.rl_section).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.rl_section).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// maptype 3 and 1 open ACRecordTab with flag 3, while 2 and 4 open it
							// with flag 4, so type 4 uses the world-run row but the indoor detail
							// flag.
							if ("3".equals(item.record.maptype)
									|| "1".equals(item.record.maptype)) {
								/* 世界跑和出门跑详情 */
								context.startActivity(new Intent(context,
										ACRecordTab.class).putExtra("record",
										item.record).putExtra("flag", 3));
							} else if ("2".equals(item.record.maptype)
									|| "4".equals(item.record.maptype)) {
								context.startActivity(new Intent(context,
										ACRecordTab.class).putExtra("record",
										item.record).putExtra("flag", 4));
							} else {
								/* 训练详情 */
								context.startActivity(new Intent(context,
										ACRecordTrain.class).putExtra("record",
										item.record).putExtra("isshowback", true));
							}
						}
					});
		}
		return layout;
	}
}
