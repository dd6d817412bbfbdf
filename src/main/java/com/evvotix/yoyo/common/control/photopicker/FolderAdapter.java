/*
 * Backs the folder drawer's list: one row per entry of the gallery's folders list, which it shares
 * rather than copies, showing a cover image, the folder name and a photo count. Rows are recycled
 * through a view holder kept in the view's tag.
 */
package com.evvotix.yoyo.common.control.photopicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.R;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<FolderInfo> folderList = new ArrayList<FolderInfo>();
	private ACCustomGallery gallery;

	private static class FolderViewHolder {
		ImageView cover;
		TextView nameView;
		TextView countView;
		public FolderViewHolder(View baseView) {
			cover = (ImageView) baseView.findViewById(R.id.photo);
			nameView = (TextView) baseView.findViewById(R.id.name);
			countView = (TextView) baseView.findViewById(R.id.count);
		}
	}
	public FolderAdapter(ACCustomGallery context, ArrayList<FolderInfo> folders) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.gallery = context;
		this.folderList = folders;
	}


	public FolderInfo getFolder(int position) {
		return folderList.get(position);
	}

	@Override
	public int getCount() {
		return folderList.size();
	}

	@Override
	public Object getItem(int position) {
		return getFolder(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FolderViewHolder holder;
		FolderInfo folder = getFolder(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.pick_gallery_folder_item, null);
			holder = new FolderViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}
		// Glide loads the cover from a file URL, centre-cropped, with the default image shown
		// until it arrives.
		Glide.with(gallery)
				.load("file://" + folder.coverPath).
				centerCrop().placeholder(R.mipmap.default_image_bg)
				.into(holder.cover);
		holder.nameView.setText(folder.name);
		// The count gets a 张 suffix and is hidden at 0, which is how the all-images entry, built
		// with count 0, shows no number.
		holder.countView.setText(folder.count + "张");
		holder.countView.setVisibility(folder.count == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
