/*
 * Draws the photo cells and decides what a tap does. A tap on the camera placeholder starts a
 * capture (request 100). A tap on a photo starts the crop screen in crop mode (request 102),
 * returns its path and finishes in single-select mode, and opens a preview in multi-select mode. A
 * tap on the select mark goes to the gallery's listener, which calls toggleSelection. Selection is
 * kept twice, in each item's flag and in selectedPhotos, and currentPhotoPath is set before each
 * capture, crop or return so the gallery can read it back in onActivityResult.
 */
package com.evvotix.yoyo.common.control.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.album.ACPhotoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Grid over a list owned by ACCustomGallery. cropMode, the gallery's crop flag, makes a
 * tap open the crop screen. multiSelectMode is set through setMultiSelect.
 */
public class PhotoGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Selected items in tap order; the gallery builds its result from this list.
	 */
	ArrayList<PhotoItem> selectedPhotos = new ArrayList<PhotoItem>();
	private ArrayList<PhotoItem> photos;
	private ACCustomGallery gallery;
	private boolean multiSelectMode;
	private PhotoClickListener itemClickListener;
	private boolean cropMode;
	/**
	 * Last file picked, captured or chosen as crop output; null until one of those happens.
	 */
	private String currentPhotoPath;
	/**
	 * Directory for captured and cropped files, fixed when the adapter is built.
	 */
	private String photoDir = AppSettings.getAppDataDir() + "photos/";

	private static class GridViewHolder {
		ImageView imageView;
		ImageView selectMark;// queue_multiselected

		public GridViewHolder(View baseView) {
			imageView = (ImageView) baseView.findViewById(R.id.imgQueue);
			selectMark = (ImageView) baseView.findViewById(R.id.imgQueueMultiSelected);
		}
	}
	public PhotoGridAdapter(ACCustomGallery context, ArrayList<PhotoItem> photos,
                            boolean cropMode) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.gallery = context;
		this.photos = photos;
		this.cropMode = cropMode;
	}


	private void finishWithPath(String path) {
		// Set first, because the extra below reads it back through getCurrentPhotoPath.
		currentPhotoPath = path;
		Intent intent = new Intent();
		intent.putExtra(PhotoItem.EXTRA_PHOTOS,
				new String[] { getCurrentPhotoPath() });
		gallery.setResult(Activity.RESULT_OK, intent);
		gallery.finish();
	}

	/**
	 * Creates the directory if it is missing and returns its path, which ends in a slash, ready
	 * for a file name.
	 */
	private String ensurePhotoDir() {
		File file = new File(photoDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return photoDir;
	}

    private String newPhotoFileName() {
		// Second-resolution local timestamp, giving 14 digits then .jpg.
		String format = "yyyyMMddHHmmss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
    }

	public PhotoItem getPhoto(int position) {
		return photos.get(position);
	}
	
	public void setItemClickListener(PhotoClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}
	
	public void cropPhoto(String photo){
		// get URI of the image
		Uri imageUri = Uri.fromFile(new File(photo));
		// call crop
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		// Asks for a square 1:1 crop scaled to the screen width on both sides, written to a new
		// file under photoDir rather than returned as data.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", AppSettings.getScreenWidth());
		intent.putExtra("outputY", AppSettings.getScreenWidth());
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// currentPhotoPath now names the crop output, which the gallery returns when request 102
		// comes back OK.
		currentPhotoPath = ensurePhotoDir() + newPhotoFileName();
		intent.putExtra("output", Uri.fromFile(new File(currentPhotoPath)));
		gallery.startActivityForResult(intent, 102);
	}
	
	/**
	 * Stored in multiSelectMode.
	 */
	public void setMultiSelect(boolean multiSelect) {
		this.multiSelectMode = multiSelect;
	}

	/**
	 * True for an empty list.
	 */
	public boolean isAllSelected() {
		boolean isAllSelected = true;

		for (int i = 0; i < photos.size(); i++) {
			if (photos.get(i).selected == false) {
				isAllSelected = false;
				break;
			}
		}

		return isAllSelected;
	}

	/**
	 * Deselecting clears the flag and drops the item from selectedPhotos. Selecting happens only
	 * while fewer than 9 are selected; at 9 nothing changes and false is returned. The view's
	 * selected state is set to the returned value.
	 */
	public boolean toggleSelection(View view, int position) {
		boolean sel = false;
		if (photos.get(position).selected) {
			selectedPhotos.remove(photos.get(position));
			photos.get(position).selected = sel;
		} else if(getSelectedPhotos().size() < 9) {
			// Guards against adding the same item twice.
			if(!selectedPhotos.contains(photos.get(position))){
				selectedPhotos.add(photos.get(position));
			}
			photos.get(position).selected = sel = true;
		}
		view.setSelected(sel);
		return sel;
	}

	/**
	 * Changes only each item's flag; selectedPhotos is not touched.
	 */
	public void selectAll(boolean selection) {
		for (int i = 0; i < photos.size(); i++) {
			photos.get(i).selected = selection;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * False for an empty list.
	 */
	public boolean hasSelection() {
		boolean flag = false;
		
		for (int i = 0; i < photos.size(); i++) {
			if(photos.get(i).selected){
				flag = true;
				break;
			}
		}
		
		return flag;
	}

	public ArrayList<PhotoItem> getSelectedPhotos() {
		return selectedPhotos;
	}

	/**
	 * photos is the gallery's displayed list, so this empties that list too.
	 */
	public void clearPhotos() {
		photos.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return getPhoto(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GridViewHolder holder;
		final PhotoItem photo = getPhoto(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.pick_gallery_item, null);
			holder = new GridViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		// Three cells per row after 2dp of spacing: on a 1080 px screen where 2dp is 6 px, (1080 -
		// 6) / 3 = 358 px.
		int width = (AppSettings.getScreenWidth() - CommonUtils.dp2px(2.0F)) / 3;
		final ImageView selectMark = holder.selectMark;
		// Cells are recycled, so every listener is set on each bind; clearing the row listener
		// keeps a reused cell from still opening the camera.
		if (photo.path.equals(ACCustomGallery.NOT_AVAILABLE)) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					capturePhoto();
				}
			});
		} else {
			convertView.setOnClickListener(null);
		}
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photo.path.equals(ACCustomGallery.NOT_AVAILABLE)) {
					capturePhoto();
				} else {
					if(cropMode){
						cropPhoto(photo.path);
					}else{
						if(!multiSelectMode){
							finishWithPath(photo.path);
						}else{
							Intent intent = new Intent(gallery, ACPhotoView.class);
							intent.putExtra("URL", photo.path);
							intent.putExtra("TYPE", 1);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							gallery.startActivity(intent);
						}
					}
				}
			}
		});
		holder.selectMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes to the gallery's listener, which checks the limit before calling
				// toggleSelection; the listener must be set before any mark is tapped.
				itemClickListener.onClick(v, position);
			}
		});
		holder.imageView.setClickable(false);
		// The mark starts hidden and is shown only once the image loads, and only in multi-select
		// mode, so a photo that fails to load cannot be ticked.
		holder.selectMark.setVisibility(View.GONE);
		holder.selectMark.setSelected(photo.selected);
		if (photo.path.equals(ACCustomGallery.NOT_AVAILABLE)) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView
					.getLayoutParams();
			if (lp == null) {
				lp = new RelativeLayout.LayoutParams(width, width);
			} else {
				lp.height = width;
				lp.width = width;
			}
			holder.imageView.setLayoutParams(lp);
			holder.imageView.setImageResource(R.mipmap.ic_camera);
			holder.selectMark.setVisibility(View.GONE);
			holder.imageView.setClickable(true);
		} else {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView
					.getLayoutParams();
			if (lp == null) {
				lp = new RelativeLayout.LayoutParams(width, width);
			} else {
				lp.height = width;
				lp.width = width;
			}
			holder.imageView.setLayoutParams(lp);
			holder.imageView.setClickable(true);
			// Loaded at cell size and centre-cropped; returning false from the listener lets Glide
			// still set the image or the error drawable.
			Glide.with(gallery).load("file://" + photo.path).override(width, width).centerCrop()
					.error(R.mipmap.default_image_bg)
					.placeholder(R.mipmap.default_image_bg)
					.listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
							selectMark.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
							return false;
						}

						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
							selectMark.setVisibility(View.GONE);
							return false;
						}
					}).into(holder.imageView);
			if(multiSelectMode){
				holder.selectMark.setSelected(photo.selected);
			}
		}
		return convertView;
	}

	interface PhotoClickListener{
		void onClick(View v, int pos);
	}
	public String getCurrentPhotoPath() {
		return currentPhotoPath;
	}

	protected void capturePhoto() {
		// The output extra makes the camera write the full image to this file, which the gallery
		// rotates upright when request 100 returns.
		currentPhotoPath = ensurePhotoDir() + newPhotoFileName();

		File dir = new File(photoDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Uri uri = Uri.fromFile(new File(currentPhotoPath));

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("output", uri);

		gallery.startActivityForResult(intent, 100);
	}
}
