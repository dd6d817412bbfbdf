/*
 * Adds fast-scroll section indexing to RecordListAdapter by keeping each section's header in an
 * array, which is sized and filled through the parent's allocateItems and storeItem hooks during
 * populateItems. getSections returns those headers, and both lookups clamp input that is too large
 * to the last section or row.
 */
package com.evvotix.yoyo.module.mine;

import android.content.Context;
import android.widget.SectionIndexer;

import com.evvotix.yoyo.common.model.RunRecord;

import java.util.LinkedHashMap;
import java.util.List;

class SectionRecordAdapter extends RecordListAdapter implements
		SectionIndexer {
	private RecordListItem[] items;

	public SectionRecordAdapter(Context context, int layoutResourceId,
			int textViewResourceId) {
		// Starts from an empty map, so the first populateItems allocates an array of length zero.
		super(context, layoutResourceId, textViewResourceId, new LinkedHashMap<String, List<RunRecord>>());
	}

	@Override
	protected void storeItem(RecordListItem item, int index) {
		items [index] = item;
	}

	public RecordListItem[] getItems() {
		return items;
	}

	@Override
	protected void allocateItems(int count) {
		items = new RecordListItem[count];
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex >= items.length)
			sectionIndex = items.length-1;
		// With no sections the clamped index is -1, so this lookup needs at least one section.
		return items[sectionIndex].listPosition;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position >= getCount())
			position = getCount()-1;
		return ((RecordListItem) getItem(position)).sectionPosition;
	}

	@Override
	public Object[] getSections() {
		return getItems();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
