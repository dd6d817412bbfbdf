/*
 * Lets the user write a post with at most one photo and publish it. A pick arrives through
 * onActivityResult in onPhotosPicked, which records photoPath and shows a downsampled preview;
 * tapping the preview opens a detail screen that can delete the photo. To publish a photo post,
 * uploadImage uploads it unless a URL is already cached, stores the returned URL in
 * uploadedImageUrl, and hands text and URL to publishFeed. Any failure opens
 * showPublishFailedDialog, whose retry reuses the cached URL. The publishing flag makes the
 * publish menu item do nothing while a request or a retry choice is pending.
 */
package com.evvotix.yoyo.module.flashfit.feed.publish;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.ImageUtils.BitmapLoader;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.PhotoUploader;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.module.flashfit.events.PublishFeedEvent;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACPublishFeed extends BaseACCompat {

	@Bind(R.id.chose_photo)
	ImageView chosePhoto;
	@Bind(R.id.ed_feed)
	EditText edFeed;

	/**
	 * Path of the picked photo. It is empty when none is picked and is set to null when the
	 * preview screen reports a deletion.
	 */
	public String photoPath = "";
	/**
	 * Server URL of the uploaded photo; once it is set, publishing reuses it instead of uploading
	 * again.
	 */
	public String uploadedImageUrl = "";
	public boolean publishing = false;

	/**
	 * Only the first path is used. inSampleSize 4 decodes at a quarter of each dimension, so a
	 * 4000 by 3000 photo previews at 1000 by 750, and a nonzero rotation degree read from the file
	 * is applied before display. On failure the error is logged and the preview is left as it was,
	 * though photoPath may already be set.
	 */
	private void onPhotosPicked(String[] photos) {
		try {
			if (photos != null && photos.length > 0 ) {
				photoPath = photos[0];
				int degree = BitmapLoader.getRotationDegree(photoPath);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeFile(photoPath, opts);
				Bitmap ratedBitmap = null;
				if (degree != 0) {
					ratedBitmap = BitmapLoader.rotate(bitmap, degree);
				} else {
					ratedBitmap = bitmap;
				}
				chosePhoto.setImageBitmap(ratedBitmap);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Maps upload errno values to user messages: 1 means a blank photo, 2 a photo over 512KB, 3 a
	 * wrong format, 4 a slow network. Code 5 and every other code give the generic server error.
	 */
	public String getErrorMessage(int errCode) {
		String message = "亲,服务器端错误,请重试";
		switch (errCode) {
			case 1:
				message = "不能上传空白照片";
				break;
			case 2:
				message = "照片不能超过512KB";
				break;
			case 3:
				message = "照片格式不对";
				break;
			case 4:
				message = "亲,你的网速太慢了,换个好的环境试试吧";
				break;
			case 5:
				message = "亲,服务器端错误,请重试";
				break;
			default:
				message = "亲,服务器端错误,请重试";
				break;
		}
		return message;
	}


	/**
	 * 选择照片
	 */
	public void launchPhotoPicker() {
		// Request code 99 is handled in onActivityResult, which reads the picked paths from the
		// photos extra.
		final Intent intent = new Intent("com.evvotix.yoyo.ACTION_PICK");
		intent.putExtra("max_photos", 1);
		intent.putExtra("crop",false);
		startActivityForResult(intent, 99);
	}


	/**
	 * Sets publishing before the request, and only success clears it and finishes the activity. A
	 * non-success body and a network error both leave it set and open the retry dialog with
	 * photoPath.
	 */
	public void publishFeed(final String imageUrl, String content) {
		beginLoading();
		publishing = true;
		YoyoApi yoyoApi = new YoyoApi(this, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				endLoading();
				if (JsonUtil.isSuccess(jsonObject)) {
					// Two events go out on the default EventBus so other screens can react to the
					// new post and refresh.
					de.greenrobot.event.EventBus.getDefault().post(new PublishFeedEvent());
					de.greenrobot.event.EventBus.getDefault().post(new RefreshEvent(true));
					showToast("发布成功");
					publishing = false;
					finish();
				} else {
					showPublishFailedDialog(photoPath);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				endLoading();
				showPublishFailedDialog(photoPath);
			}
		});
		yoyoApi.pushFeed(content, imageUrl);
	}

	@Override
	public void initStatusBar() {
		StatusBarUtil.setColor(this, getResources().getColor(R.color.color_new_slim_dark));
	}

	/**
	 * Result code the preview screen returns when the user deletes the photo.
	 */
	public static final int RESULT_PHOTO_DELETED = 404;

	/**
	 * Returns true only when there is neither a photo path nor text, and then finishes at once.
	 * Otherwise it asks for confirmation and returns false, and the dialog's confirm button does
	 * the finishing.
	 */
	public boolean confirmExit() {
		boolean shouldFinish = false;
		String bodyText = edFeed.getText().toString();
		if ( TextUtils.isEmpty(photoPath) && TextUtils.isEmpty(bodyText)) {
			finish();
			shouldFinish = true;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("确定不发布动态吗?");

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
					dialog.cancel();
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Cancel clears publishing so the publish item works again.
					publishing = false;
				}
			});
			AlertDialog edtEroAlert = builder.create();
			edtEroAlert.show();
		}
		return shouldFinish;
	}


	/**
	 * An empty path clears publishing and does nothing else. Otherwise the callback gets null on a
	 * network failure. A body with errno 0 and a non-empty data array gives the URL at index 0,
	 * which is cached and then published with the current text.
	 */
	public void uploadImage(final String imagePath) {
		publishing = true;
		if (!TextUtils.isEmpty(imagePath)) {
			beginLoading();
			final ArrayList<String> paths = new ArrayList<>();
			paths.add(imagePath);
			PhotoUploader photoUploader = new PhotoUploader();
			photoUploader.uploadPhotos(this, paths, false, new PhotoUploader.UploadCallback() {
				@Override
				public void onResult(JSONObject jsonObject) {
					endLoading();
					if (jsonObject == null) {
						showToast("您的网络原因导致上传失败,请重试");
						showPublishFailedDialog(imagePath);
					} else {
						try {
							int errno = jsonObject.getInt("errno");
							if (errno == 0) {
								JSONArray dataArray = jsonObject.getJSONArray("data");
								if (dataArray.length() == 0) {
									showToast(getErrorMessage(5));
									endLoading();
									showPublishFailedDialog(imagePath);
								} else {
									// Cached before publishing, so a later publish failure retries
									// with this URL instead of uploading again.
									uploadedImageUrl = dataArray.getString(0);
									publishFeed(dataArray.getString(0), edFeed.getText().toString());
								}

							} else {
								// For any non-zero errno, the message from getErrorMessage is
								// shown, followed by the retry dialog.
								showToast(getErrorMessage(errno));
								showPublishFailedDialog(imagePath);
							}
						} catch (JSONException e) {
							Logger.logException(e);
							showPublishFailedDialog(imagePath);
						}
					}

				}
			});
		} else {
			publishing = false;
		}
	}

	/**
	 * Not cancellable, so the user must choose. Retry publishes the cached URL when one exists,
	 * uploads again when a photo file exists, and publishes text only otherwise.
	 */
	public void showPublishFailedDialog(final String imagePath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("发布失败");
		builder.setMessage("您的动态发布失败,确定重试!");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (!TextUtils.isEmpty(uploadedImageUrl)) {
					publishFeed(uploadedImageUrl, edFeed.getText().toString());
				} else if (PhotoUploader.isFileNonEmpty(imagePath)) {
					uploadImage(imagePath);
				} else {
					publishFeed("", edFeed.getText().toString());
				}
				publishing = true;
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancel keeps the draft and clears publishing, so the user can edit it and tap
				// publish again.
				publishing = false;
			}
		});
		AlertDialog edtEroAlert = builder.create();
		edtEroAlert.show();
	}

	public static final int REQUEST_PREVIEW_IMAGE = 400;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The preview screen returns RESULT_PHOTO_DELETED when the photo is removed. Clearing both
		// fields makes the next publish send text only.
		if( requestCode == REQUEST_PREVIEW_IMAGE){
			if(resultCode == RESULT_PHOTO_DELETED){
				photoPath = null;
				uploadedImageUrl = null;
				chosePhoto.setImageResource(0);
			}
		}else{
			// 99 is the picker request code; 101 is handled the same way.
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode){
					case 99:
					case 101:
						if (data != null) {
							String[] photos = data.getStringArrayExtra("photos");
							onPhotosPicked(photos);
						}
						break;
				}
			}
		}
		// Rebuilds the menu so the enabled state of the publish item follows the new photo state.
		invalidateOptionsMenu();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acpublish_feed);
		ButterKnife.bind(this);
		showBackButton();
		setTitle("发动态");

		chosePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a non-empty photo file, a tap starts a pick; with one, it opens the
				// preview, whose result is handled under REQUEST_PREVIEW_IMAGE.
				if(!PhotoUploader.isFileNonEmpty(photoPath)) {
					launchPhotoPicker();
				} else {
					Intent intent = new Intent(getSelf(), ACPublishImageDetail.class);
					intent.putExtra("image_url", photoPath);
					startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
				}
			}
		});

		edFeed.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit rebuilds the menu so onCreateOptionsMenu can enable publish as soon as
				// there is text.
				invalidateOptionsMenu();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only warns beyond 1000 characters; the text is not cut.
				if( s.length() > 1000){
					showToast("输入不能超过1000个字哦");
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_dietdetail, menu);
		// The item of the inflated menu is given a new title and reused as the publish action.
		menu.findItem(R.id.action_gotoday).setTitle("发布");

		// Enabled when there is text or when the photo file exists and is non-empty.
		if(edFeed.getText().toString().length()<=0 && !PhotoUploader.isFileNonEmpty(photoPath)){
			menu.findItem(R.id.action_gotoday).setEnabled(false);
		}else{
			menu.findItem(R.id.action_gotoday).setEnabled(true);
		}

		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through confirmExit instead of the default handling, so a draft is not dropped
		// without confirmation.
		if ( keyCode == KeyEvent.KEYCODE_BACK) {
			return confirmExit();
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.action_gotoday) {
			logEvent("dongtai_fabu");
			// Taps are ignored while publishing is set. Otherwise a non-empty photo file is
			// published with the cached URL, or uploaded first when there is none; with no usable
			// photo, only the text is sent.
			if (!publishing) {
				if (TextUtils.isEmpty(photoPath) && TextUtils.isEmpty(edFeed.getText().toString())) {
					showToast("发布内容不许为空");
				} else {
					if( PhotoUploader.isFileNonEmpty(photoPath)) {
						if (!TextUtils.isEmpty(uploadedImageUrl)) {
							publishFeed(uploadedImageUrl, edFeed.getText().toString());
						} else {
							uploadImage(photoPath);
						}
					}else{//无图片则直接发布动态
						publishFeed("", edFeed.getText().toString());
					}
				}
			}
		} else if( item.getItemId() == android.R.id.home ) {
			// Home behaves like back.
			handled = confirmExit();
		}
		return handled;
	}
}
