/*
 * Shows device images in a grid with a drawer of image folders, and returns the chosen paths to
 * the caller as a String array under PhotoItem.EXTRA_PHOTOS. onCreate reads the crop flag, the
 * action and the limit, then initViews builds the views and starts a worker thread that queries
 * folders and all images. That result comes back through the main-thread handler, which refills
 * displayedPhotos, the list the grid adapter reads. Picking a folder filters the cached image list
 * on another thread in the same way. The adapter starts the camera and crop screens, and their
 * results come back to onActivityResult, which works from the adapter's current photo path.
 */
package com.evvotix.yoyo.common.control.photopicker;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.ImageUtils.BitmapLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ACCustomGallery extends BaseACCompat implements View.OnClickListener {
	private static final String DCIM_PATH = "/DCIM/";
	/**
	 * Path and folder name of the placeholder entry put first in the image list; the grid draws it
	 * as the camera tile.
	 */
	protected static final String NOT_AVAILABLE = "-NA-";
	private ImageView noMediaView;
	private Button handleButton;
	private GridView photoGrid;
	private SlidingDrawer drawer;
	private ListView folderList;
	private TextView titleView;
	private PhotoGridAdapter photoAdapter;
	private FolderAdapter folderAdapter;
	private Handler handler;
	private String currentFolder;
	private Button sendButton;
	/**
	 * The grid adapter holds this list by reference, so it is refilled in place rather than
	 * replaced.
	 */
	private ArrayList<PhotoItem> displayedPhotos = new ArrayList<PhotoItem>();
	private String action;
	/**
	 * Selection limit: 1 in crop mode, otherwise the intent extra or 9.
	 */
	private int maxPhotos;
	/**
	 * Filled once by loadFolders on the worker thread; the folder adapter shows this same list.
	 */
	private ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
	/**
	 * Cache of every image path found, with the camera placeholder first; filled once and guarded
	 * by photosLoaded.
	 */
	private ArrayList<PhotoItem> allPhotos = new ArrayList<PhotoItem>();
	private boolean photosLoaded = false;

	/**
	 * Read from the "crop" extra; when set, a picked or captured photo goes to the crop screen
	 * before it is returned.
	 */
	private boolean cropMode = false;

	/**
	 * 旋转照片
	 */
	public static Bitmap rotateBitmap(int angle ,Bitmap bitmap){
		//旋转图片 动作
		Matrix matrix = new Matrix();;
		// Builds a rotated copy with filtering on; a 90 or 270 turn swaps the sides, so a 4000 by
		// 3000 bitmap comes back 3000 by 4000.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	private void initViews() {
		// Created on the main thread in onCreate, so messages run there. 1 means the first load
		// finished; 2 means a folder switch finished. Worker threads hand their list over in
		// msg.obj, and displayedPhotos, which the grid reads, is refilled only here.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				displayedPhotos.clear();
				displayedPhotos.addAll((ArrayList<PhotoItem>) msg.obj);
				switch (msg.what)
				{
					case 1:
						// The folder list is built only now, because folders is filled on the
						// worker thread just before this message is sent.
						setupFolderList();
						photoAdapter.notifyDataSetChanged();
						updateEmptyView();
						break;
					case 2:
						ToastNavigator.makeToast(getApplicationContext(), "正在加载");
						// currentFolder was set by the worker thread before it posted this
						// message.
						titleView.setText(currentFolder);
						drawer.close();
						photoAdapter.notifyDataSetChanged();
						updateEmptyView();
						break;
				}

			}
		};
		titleView = (TextView) findViewById(R.id.acCustomGallery_title);
		drawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		folderList = (ListView) findViewById(R.id.folderListView);
		handleButton = (Button) findViewById(R.id.btnHandle);
		drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened()
			{
			}
		});
		photoGrid = (GridView) findViewById(R.id.gridGallery);
		photoGrid.setFastScrollEnabled(false);
		photoGrid.setVerticalScrollBarEnabled(false);
		photoAdapter = new PhotoGridAdapter(this, displayedPhotos, cropMode);
		findViewById(R.id.btn_back).setOnClickListener(this);
		photoAdapter.setMultiSelect(maxPhotos > 1 ? true : false);
		photoAdapter.setItemClickListener(new PhotoGridAdapter.PhotoClickListener() {

			@Override
			public void onClick(View v, int position)
			{
				// haved is the count before this tap. At the limit, only a tap on an already
				// selected photo goes through, so it can be deselected; a tap on an unselected one
				// is ignored. The label then shows the count after the toggle, e.g. 3 selected
				// plus a new pick reads 4.
				int haved = photoAdapter.getSelectedPhotos().size();
				if(haved <= maxPhotos){
					if(maxPhotos != haved || photoAdapter.getPhoto(position).selected){
						boolean sel = photoAdapter.toggleSelection(v, position);
						// sendButton is assigned further down; this works because taps arrive only
						// after initViews has returned.
						sendButton
								.setText(String
										.format(getResources().getString(
												R.string.pick_btn_send),
												Integer.valueOf(sel ? haved + 1
														: haved - 1),
												maxPhotos));
					}
				}else{
					// Reached only when more photos are selected than maxPhotos allows.
					ToastNavigator.makeToast(ACCustomGallery.this, "一次最多选择"+maxPhotos+"张图片哦~");
				}
			}
		});
		photoGrid.setAdapter(photoAdapter);
		noMediaView = (ImageView) findViewById(R.id.imgNoMedia);
		sendButton = (Button) findViewById(R.id.pick_btn_send);
		sendButton
				.setText(String.format(
						getResources().getString(R.string.pick_btn_send),
						Integer.valueOf(0), maxPhotos));
		sendButton.setOnClickListener(this);
		// Only multi-select shows the send button; single-select returns on the first tap on a
		// photo.
		sendButton.setVisibility(maxPhotos > 1 ? View.VISIBLE : View.GONE);
		// Started last so the adapter, views and handler exist before message 1 can arrive.
		// Folders load first, then the image list is handed to the handler as msg.obj.
		new Thread()
		{
			@Override
			public void run()
			{
				loadFolders();
				handler.obtainMessage(1, loadAllPhotos()).sendToTarget();
			}

		}.start();
	}

	private void updateEmptyView() {
		if (photoAdapter.isEmpty()) {
			noMediaView.setVisibility(View.VISIBLE);
		} else {
			noMediaView.setVisibility(View.GONE);
		}
	}

	/**
	 * One row per bucket, newest bucket first by its latest datetaken; column 4 is the image count
	 * in that bucket. If the query fails or returns nothing, folders stays empty and no all-images
	 * entry is added.
	 */
	private void loadFolders() {
		Cursor cursor = null;
		String[] projection = { "bucket_id", "bucket_display_name",
				"datetaken", "_data", "count(_id)" };
		// groups the images by bucket through the selection clause
		String selection = "1) GROUP BY 1,(2";
		String sort = "MAX(datetaken) DESC";
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		try {
			ContentResolver contentResolver = getContentResolver();
			cursor = contentResolver.query(images, projection, selection,
					null, sort);
		} catch (Exception e) {
			Logger.logException(e);
		}
		if (cursor != null && cursor.moveToFirst()) {
			int folderColumn = cursor
					.getColumnIndex("bucket_display_name");
			int timeColumn = cursor.getColumnIndex("datetaken");
			int picturePathColumn = cursor.getColumnIndex("_data");
			do {
				FolderInfo folder = new FolderInfo();
				folder.name = cursor.getString(folderColumn);
				// The row's _data path serves as the cover, and its directory is the path up to
				// the last slash, e.g. /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera.
				folder.coverPath = cursor.getString(picturePathColumn);
				folder.dirPath = folder.coverPath;
				if (folder.coverPath.lastIndexOf("/") != -1) {
					folder.dirPath = folder.coverPath.substring(0,
							folder.coverPath.lastIndexOf("/"));
				}
				folder.count = cursor.getInt(4);
				folders.add(folder);
			} while (cursor.moveToNext());
			// The all-images entry goes first, named with pick_title, which loadPhotosInFolder
			// matches to return the whole list. It borrows the newest folder's cover, and count 0
			// makes the folder row hide its count.
			FolderInfo all = new FolderInfo();
			all.name = getString(R.string.pick_title);
			if (folders.size() > 0) {
				all.coverPath = folders.get(0).coverPath;
				all.dirPath = folders.get(0).dirPath;
				all.count = 0;
				folders.add(0, all);
			}
		}
	}

	/**
	 * 获取旋转角度
	 * @param path 照片路径
	 */
	public static int readExifRotation(String path)
	{
		try
		{
			// Maps EXIF orientation 3, 6 and 8 to the clockwise turn that makes the image upright;
			// any other value, mirrored ones included, or a read failure gives 0.
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation)
			{
				default:
					break;
				case 3:
					return 180;
				case 6:
					return 90;
				case 8:
					return 270;
			}
		} catch (IOException e)
		{
			Logger.logException(e);
		}
		return 0;
	}

	/**
	 * Runs once; later calls return the same cached list instance, so callers share it. Element 0
	 * is the camera placeholder. Rows come newest _ID first, and only those whose path is an
	 * existing file are kept.
	 */
	private ArrayList<PhotoItem> loadAllPhotos() {
		if (photosLoaded) {
			return allPhotos;
		}
		PhotoItem photo = new PhotoItem();
		photo.folderName = NOT_AVAILABLE;
		photo.path = NOT_AVAILABLE;
		this.allPhotos.add(photo);
		try {
			final String[] projection = new String[] {
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID
			};
			final Cursor cursor;
			Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// managedQuery ties the cursor to this activity's lifecycle.
			cursor = managedQuery(images, projection, null, null,
					MediaStore.Images.Media._ID + " DESC");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					photo = new PhotoItem();
					int pathCol = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					photo.folderName = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					photo.path = cursor.getString(pathCol);
					File dbFile = new File(photo.path);
					if (dbFile.isFile()) {
						this.allPhotos.add(photo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set even when the query failed, so a failed load is not retried and the list holds only
		// the placeholder.
		photosLoaded = true;
		return this.allPhotos;
	}

	/**
	 * The all-images name returns the full cached list, camera tile included; any other name gets
	 * a new list of cached photos whose bucket name matches exactly, which leaves out the
	 * placeholder.
	 */
	private ArrayList<PhotoItem> loadPhotosInFolder(String folderName) {
		ArrayList<PhotoItem> photos;
		if (TextUtils.equals(folderName, getString(R.string.pick_title))) {
			photos = loadAllPhotos();
		} else {
			photos = new ArrayList<PhotoItem>();
			try {
				for (int i = 0; i < allPhotos.size(); i++) {
					if (TextUtils.equals(allPhotos.get(i).folderName, folderName)) {
						photos.add(allPhotos.get(i));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return photos;
	}

	private void setupFolderList() {
		folderAdapter = new FolderAdapter(this, folders);
		folderList.setAdapter(folderAdapter);
		folderList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// Filtering runs off the main thread; the result returns as message 2,
						// which swaps the grid contents and closes the drawer.
						new Thread()
						{
							@Override
							public void run()
							{
								currentFolder = folders.get(position).name;
								handler.obtainMessage(2, loadPhotosInFolder(currentFolder)).sendToTarget();
							}
						}.start();
					}
				});
	}

	/**
	 * Rewrites the file at the adapter's current path upright: it reads the EXIF turn, decodes the
	 * image, rotates it and saves over the file. Any exception is only logged.
	 */
	private void rotateAndSave(){
		try
		{
			int angle = readExifRotation(photoAdapter.getCurrentPhotoPath());
			Bitmap bitmap = BitmapLoader.decodeSampled(photoAdapter.getCurrentPhotoPath(), 1, Bitmap.Config.ARGB_8888);
			Bitmap r = rotateBitmap(angle, bitmap);
			saveBitmap(r);
		} catch (Exception e)
		{
			Logger.error("takephoto",  e.toString());
		}
	}

	/**
	 * 保存图片
	 * @param b 图片
	 */
	public void saveBitmap(Bitmap b){
		// Overwrites the file in place as JPEG at quality 100; an IO error is only printed.
		File file = new File(photoAdapter.getCurrentPhotoPath());
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A first Back press closes an open drawer and is consumed; other keys, repeats and Back
		// with the drawer closed take the default path.
		boolean isHandled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				if (drawer.isOpened()) {
					drawer.animateClose();
				} else {
					isHandled = super.dispatchKeyEvent(event);
				}
			} else {
				isHandled = super.dispatchKeyEvent(event);
			}
		} else {
			isHandled = super.dispatchKeyEvent(event);
		}
		return isHandled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result, before the result code is checked.
		rotateAndSave();
		if (resultCode == RESULT_OK) {
			// 100 is the camera capture started by the adapter. In crop mode the new photo goes on
			// to the crop screen instead of being returned.
			if (requestCode == 100) {
				if(!cropMode){
					if (action != null && (action.equalsIgnoreCase(PickActions.ACTION_MULTIPLE_PICK) || action
							.equalsIgnoreCase(PickActions.ACTION_PICK))) {
						// Only the two pick actions get a result; other actions finish with the
						// default cancelled result.
						Intent intent = new Intent();
						intent.putExtra(PhotoItem.EXTRA_PHOTOS,
								new String[] {photoAdapter.getCurrentPhotoPath()});
						setResult(RESULT_OK, intent);
					} else if (action != null && action.equals(101)) {
					}
					finish();
				}else{
					photoAdapter.cropPhoto(photoAdapter.getCurrentPhotoPath());
				}
			} else {
				// Any other request code, such as 102 from the crop screen, returns the current
				// path, which cropPhoto pointed at the crop output file.
				Intent intent = new Intent();
				intent.putExtra(PhotoItem.EXTRA_PHOTOS,
						new String[] {photoAdapter.getCurrentPhotoPath()});
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.pick_btn_send:
			// In single-select mode the button is hidden, so this does nothing.
			if(maxPhotos > 1){
				ArrayList<PhotoItem> seletedPhotos = photoAdapter
						.getSelectedPhotos();
				// Paths go out in the order the photos were selected.
				String[] photos = new String[seletedPhotos.size()];
				for (int i = 0; i < photos.length; i++) {
					photos[i] = seletedPhotos.get(i).path;
				}
				// Only the multiple-pick action gets the paths; otherwise the activity finishes
				// with the default cancelled result.
				if (action != null
						&& action
						.equalsIgnoreCase(PickActions.ACTION_MULTIPLE_PICK)) {
					Intent intent = new Intent().putExtra(
							PhotoItem.EXTRA_PHOTOS, photos);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_gallery);
		Intent intent = getIntent();
		if(intent != null){
			cropMode = intent.getBooleanExtra("crop", false);
			action = intent.getAction();
			// Crop mode forces a limit of 1; otherwise the limit defaults to 9.
			maxPhotos = cropMode ? 1 : intent.getIntExtra(PhotoItem.EXTRA_MAX_PHOTOS, 9);
			initViews();
		}
	}
}
