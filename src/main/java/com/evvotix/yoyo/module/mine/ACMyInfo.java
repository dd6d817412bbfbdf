/*
 * Shows and edits the signed-in user's profile: avatar, user id, nickname, gender, birthday,
 * height and weight. Values are read from AppSettings into the bound views. Tapping a row opens a
 * photo picker, the nickname screen, or a dialog whose confirm button passes a string to
 * saveField. saveField sends one field to the server through YoyoApi. Only a reply that succeeds
 * with data equal to 1 updates the local setting, redraws the views and sends a REFRESH_MINE local
 * broadcast. A new avatar is uploaded before it is saved, and a REFRESH_INFO broadcast carrying a
 * nickname is saved the same way.
 */
package com.evvotix.yoyo.module.mine;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.control.LoadingDialog;
import com.evvotix.yoyo.common.control.WheelView;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.ImageUtils.BitmapLoader;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.PhotoUploader;
import com.evvotix.yoyo.common.util.ToastNavigator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACMyInfo extends BaseACCompat {

	private static final String TAG = "ACMyInfo";
	@Bind(R.id.user_head_pic) Avatar user_head_pic;
	/**
	 * The indices used below follow this id order; the last two are the title bar's left and
	 * center labels.
	 */
	@Bind({R.id.tv_uid, R.id.tv_nick, R.id.tv_sex, R.id.tv_birthday, R.id.tv_height, R.id.tv_weight, R.id.title_bar_left_tv, R.id.title_bar_center_tv}) List<TextView> textViews;

	/**
	 * Path of the chosen photo. onPhotosPicked sets it, uploadAvatar reads it, and after a
	 * successful upload it is decoded into the avatar view.
	 */
	private String photoPath;
	MineInfoBR infoReceiver = new MineInfoBR();
	/**
	 * Shared between the picker dialogs and their confirm handlers. weightDecimal holds the ".N"
	 * suffix, for example ".5", and pickedValue holds the whole number chosen for height or
	 * weight.
	 */
	String weightDecimal = "";
	String pickedValue = "";
	/**
	 * Working choice for the gender dialog: 1 or 2 for the first or second item, and 0 when
	 * nothing is stored.
	 */
	int gender=0;

	PopupWindow popupWindow = null;
	
	/**
	 * Null or empty values are skipped, so a broadcast without a nickname sends no request.
	 */
	private void saveField(final String field, final String value) {		
		if (!TextUtils.isEmpty(value)) {
			sendProfileUpdate(field, value);
		}
	}
	
	/**
	 * Only the first returned path is used, and any exception is logged instead of propagating
	 * into onActivityResult.
	 */
	private void onPhotosPicked(String[] stringArrayExtra) {
		try {
			if (stringArrayExtra != null && stringArrayExtra.length > 0) {
				photoPath = stringArrayExtra[0];
				uploadAvatar();
			}
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
		}
	}

	private void sendProfileUpdate(final String field, final String value) {
		new YoyoApi(this, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// On failure the server's errmsg is shown and no local setting changes.
				if (!JsonUtil.isSuccess(response))
				{ToastNavigator.showMessage(ACMyInfo.this, response.optString("errmsg"));
					
					return;
				}
				// Height and gender are parsed as ints here, so their values must be numeric
				// strings, while weight and birthday are stored as given, for example "65.5".
				if (JsonUtil.getInt(response, "data") == 1) {
					switch(field)
					{
					// The caller has already stored the avatar URL before saving, so nothing is
					// set here.
					case "avatar":
						break;
					case "nick":
					AppSettings.setNickName(value);
					textViews.get(1).setText(AppSettings.getNickName());
						break;
					case "gender":
						AppSettings.setGender(Integer.parseInt(value));
						break;
					case "height":
						AppSettings.setHeight(Integer.parseInt(value));
						break;
					case "weight":
						AppSettings.setWeight(value);
						break;
					case "birthday":
						AppSettings.setBirthday(value);
						break;
					}
					// The redraw comes first, then REFRESH_MINE tells local listeners to reload
					// their profile data.
					refreshInfoViews();
					sendRefreshBroadcast();
				}
			}
		}).updateUserInfoField(field, value);
	}

	/**
	 * Rebuilds every view from AppSettings. Gender 1 shows "男" and any other value shows "女". An
	 * empty or "0000-00-00" birthday shows the placeholder "1990-10-01".
	 */
	private void refreshInfoViews() {
		user_head_pic.setAvatarUrl(AppSettings.getAvatar());
		textViews.get(1).setText(AppSettings.getNickName());
		textViews.get(0).setText(AppSettings.getUserId());
		textViews.get(2).setText(AppSettings.getGender()==1?"男":"女");
		if(TextUtils.isEmpty(AppSettings.getBirthday()) || "0000-00-00".equals(AppSettings.getBirthday())){
			textViews.get(3).setText("1990-10-01");
		}else{
			textViews.get(3).setText(AppSettings.getBirthday());
		}
		textViews.get(4).setText(AppSettings.getHeight()+"厘米");
		textViews.get(5).setText(AppSettings.getWeight()+"公斤");
	}

	private void sendRefreshBroadcast() {
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("com.evvotix.yoyo.action.REFRESH_MINE"));
	}

	/**
	 * Request code 99 must match the case in onActivityResult. The extras ask the picker for a
	 * single cropped photo.
	 */
	public void openPhotoPicker() {
		Intent intent = new Intent("com.evvotix.yoyo.ACTION_MULTIPLE_PICK");
		intent.putExtra("max_photos", 1);
		intent.putExtra("crop", true);
		startActivityForResult(intent, 99);
	}

	public void uploadAvatar() {
		if (TextUtils.isEmpty(photoPath)) {
			return;
		}

		// Every exit from here clears the loading state through LoadingDialog.dismissLoading: the
		// null response, the finally block, and the empty-file branch.
		beginLoading();

		ArrayList<String> photoPaths = new ArrayList<String>();
		photoPaths.add(photoPath);

		// An empty file is rejected locally with the same message that server errno 1 produces.
		if (PhotoUploader.isFileNonEmpty(photoPath)) {
			new PhotoUploader().uploadPhotos(ACMyInfo.this, photoPaths, true,
					new PhotoUploader.UploadCallback() {

						@Override
						public void onResult(JSONObject response) {
							if (response == null) {
								LoadingDialog.dismissLoading();
								ToastNavigator.showMessage(ACMyInfo.this, "您的网络原因导致上传失败,请重试");
								return;
							}
							try {
								// errno 0 means success and codes 1 to 5 map to messages. Any
								// other code shows nothing, but the dialog is still dismissed in
								// finally.
								switch (response.getInt("errno")) {
								case 0:
									JSONArray avatarUrls = response
											.getJSONArray("data");
									if (avatarUrls.length() == 0) {

										ToastNavigator.showMessage(
												ACMyInfo.this,
												"亲,您的网络原因导致上传失败,请重试");
									} else {
										// The first returned URL is stored, then the local file is
										// shown at once, decoded as RGB_565 (two bytes per pixel),
										// and the URL is saved to the profile.
										AppSettings
												.setAvatar(avatarUrls
														.getString(0));
										user_head_pic.setImageBitmap(BitmapLoader.decodeFile(
												new File(photoPath),Bitmap.Config.RGB_565));
										saveField("avatar", avatarUrls.getString(0));
									}
									break;
								case 1:
									ToastNavigator.showMessage(ACMyInfo.this,
											"不能上传空白照片");
									break;
								case 2:
									ToastNavigator.showMessage(ACMyInfo.this,
											"照片不能超过512KB");
									break;
								case 3:
									ToastNavigator.showMessage(ACMyInfo.this,
											"照片格式不对");
									break;
								case 4:
									ToastNavigator.showMessage(ACMyInfo.this,
											"亲,你的网速太慢了,换个好的环境试试吧");
									break;
								case 5:
									ToastNavigator.showMessage(ACMyInfo.this,
											"亲,服务器端错误,请重试");
									break;
								}
							} catch (JSONException e) {
								Logger.logException(e);
							} finally {
								LoadingDialog.dismissLoading();
							}
						}
					});
		} else {
			LoadingDialog.dismissLoading();
			ToastNavigator.showMessage(ACMyInfo.this, "不能上传空白照片");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Cancelled or failed picks are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 99:
				if (intent != null) {
					onPhotosPicked(intent.getStringArrayExtra("photos"));
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fr_mine_info);
		ButterKnife.bind(this);
		// Must follow ButterKnife.bind, because textViews is unset before it. This shows the left
		// title label and puts the my_info string in the center label.
		textViews.get(textViews.size()-2).setVisibility(View.VISIBLE);
		textViews.get(textViews.size()-1).setText(getResources().getString(R.string.my_info));
		refreshInfoViews();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		infoReceiver.register(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(infoReceiver!=null)
			infoReceiver.unregister(this);
		// Cancels any requests the application holds under this activity's TAG.
		GlobalApplication.getInstance().cancelRequests((Object) TAG);
	}
	
	@OnClick(R.id.btn_back)
	public void onbtnback(View v){
		finish();
	}

	@OnClick({R.id.rl_head_pic,R.id.rl_nick,R.id.rl_sex,
		R.id.rl_birthday,R.id.rl_height,R.id.rl_weigth}) public void run(RelativeLayout v){
		// One handler serves all six rows and dispatches on the tapped row's id.
		if (v.getId() == R.id.rl_head_pic) {
			openPhotoPicker();
		}
		else if (v.getId() == R.id.rl_nick) {
			startActivity(new Intent(this, ACMyNickEdit.class));
		}
		else if (v.getId() == R.id.rl_sex) {
			AlertDialog.Builder normalDialog;
			if (Build.VERSION.SDK_INT > 10) {
				normalDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			}else {
				normalDialog = new AlertDialog.Builder(this);
			}
			// Reloaded from settings each time the dialog opens. A stored 1 or 2 preselects item 0
			// or 1, and an unset 0 preselects item 0.
			gender = AppSettings.getGender();
			normalDialog.setTitle("性别")
					.setSingleChoiceItems(new String[]{"男", "女"}, gender == 0 ? 0 : gender - 1, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							// Maps item index to stored value: index 0 becomes 1, index 1 becomes
							// 2.
							gender = paramInt + 1;
						}
					}).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// gender stays 0 only when nothing was stored and the user confirms
							// without tapping, so it takes 1, the preselected first item.
							if (gender == 0) {
								gender = 1;
							}
							// Only a changed value is sent. If the current avatar is one of the
							// two stock default images, it is switched to the default for the new
							// gender (2 picks the first) and saved as well.
							if(AppSettings.getGender()!=gender)
							{
								saveField("gender", ""+gender);
								if(AppSettings.getAvatar().equals("http://img.fitness.example/default_girl_160.jpg")
										|| AppSettings.getAvatar().equals("http://img.fitness.example/default_boy_160.jpg"))
								{
									AppSettings.setAvatar(gender==2?"http://img.fitness.example/default_girl_160.jpg":"http://img.fitness.example/default_boy_160.jpg");
									saveField("avatar", gender==2?"http://img.fitness.example/default_girl_160.jpg":"http://img.fitness.example/default_boy_160.jpg");
								}
							}
						}
					}).setNegativeButton("取消",null);

			normalDialog.show();
		}
		else if (v.getId() == R.id.rl_birthday) {
			String birthday = AppSettings.getBirthday();
			View view = View.inflate(this, R.layout.item_date, null);

			final DatePicker datePicker = (DatePicker) view
					.findViewById(R.id.date_picker);

			// Fallbacks when no birthday is stored: Calendar months are zero based, so month 0
			// with day 1 opens the picker on January 1, 1990.
			int year = 1990, month = 0, day = 1;

			Calendar calendar = Calendar.getInstance();
			// 填上老日期
				if (!TextUtils.isEmpty(birthday) && !"0000-00-00".equals(birthday)) {


					SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
					Date currentDate = null;
					try {
						currentDate = sdf.parse(birthday);
					} catch (Exception e) {
						e.printStackTrace();
					}

					calendar.setTime(currentDate);
					year = calendar.get(Calendar.YEAR);
					month = calendar.get(Calendar.MONTH);
					day = calendar.get(Calendar.DAY_OF_MONTH);
				}


			datePicker.init(year, month, day, null);
			// Caps the picker at the current time so future birthdays cannot be chosen.
			datePicker.setMaxDate(new Date().getTime());

			Builder builder;
			if (Build.VERSION.SDK_INT > 10) {
				builder = new Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			} else {
				builder = new Builder(this);
			}

			builder.setView(view);
			builder.setTitle("选择生日");
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							int year = datePicker.getYear();
							// DatePicker months are zero based, so one is added, and month and day
							// are zero-padded. For example, year 2000, month index 2 and day 7
							// give "2000-03-07".
							int month = datePicker.getMonth() + 1;
							int day = datePicker.getDayOfMonth();
							String dStr = new StringBuilder()
									.append(String.valueOf(year)).append('-')
									.append(month < 10 ? ("0" + month) : month)
									.append('-')
									.append(day < 10 ? ("0" + day) : day)
									.toString();
							saveField("birthday", dStr);
						}
					});

			builder.setNeutralButton("取消", null);

			builder.show();
		}
		else if (v.getId() == R.id.rl_height) {
			final View view = View.inflate(this, R.layout.item_height_picker,
					null);
			final TextView keyText = (TextView) view
					.findViewById(R.id.text_weightandheight);
			((TextView) view.findViewById(R.id.tv_kgorcm)).setText("厘米");
			((WheelView) view.findViewById(R.id.wheelView)).setVisibility(View.GONE);
			final NumberPicker heightPicker = (NumberPicker) view
					.findViewById(R.id.numberPicker);
			// Height is limited to 80 to 250 centimetres.
			heightPicker.setMaxValue(250);
			heightPicker.setMinValue(80);
			// pickedValue is preset to the current height, so confirming without scrolling resaves
			// the same value.
			pickedValue = "" + AppSettings.getHeight();
			heightPicker.setValue(AppSettings.getHeight());
			// Blocks focus on the picker's inner text field, so the value can only be scrolled,
			// not typed.
			heightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			keyText.setText(String.valueOf(AppSettings.getHeight()));
			heightPicker
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

						@Override
						public void onValueChange(NumberPicker picker,
												  int oldVal, int newVal) {
							keyText.setText(newVal + "");
							pickedValue = "" + newVal;
						}
					});

			Builder heightDialog;
			if (Build.VERSION.SDK_INT > 10) {
				heightDialog = new Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			} else {
				heightDialog = new Builder(this);
			}

			heightDialog.setView(view);
			heightDialog.setTitle("选择身高");
			heightDialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener()

					{

						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveField("height", pickedValue);
						}
					});

			heightDialog.setNeutralButton("取消", null);
			heightDialog.show();
		}
		else if (v.getId() == R.id.rl_weigth) {
			final View view = View.inflate(this, R.layout.item_height_picker,
					null);
			final TextView keyText = (TextView) view
					.findViewById(R.id.text_weightandheight);
			((TextView) view.findViewById(R.id.tv_kgorcm)).setText("公斤");
			// 体重小数位 .0 ~ .9
			ArrayList<String> decimalItems = new ArrayList<>();
			// Builds ".0" through ".9": for i = 3, 3/10 gives "0.3", and substring(1,3) keeps
			// ".3".
			for (float i = 0; i < 10; i = i + 1f) {
				decimalItems.add(((i / 10) + "").substring(1, 3));
			}
			final NumberPicker weightPicker = (NumberPicker) view
					.findViewById(R.id.numberPicker);
			weightPicker.setMaxValue(200);
			weightPicker.setMinValue(20);
			weightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

			if (!TextUtils.isEmpty(AppSettings.getWeight())) {
				// The picker starts at the whole-number part of the stored weight, for example 65
				// for "65.5".
				weightPicker.setValue((int) Float.parseFloat(AppSettings.getWeight()));
			}
			String weight = TextUtils.isEmpty(AppSettings.getWeight()) ? String.valueOf(weightPicker.getValue()) : AppSettings.getWeight();
			int nWJ = (int) Float.parseFloat(weight);
			// The fraction is rounded to one decimal. For "65.5", nWJ is 65, nX is 0.5,
			// weightDecimal is ".5" and the wheel index is 5; "65" gives 0.0 and ".0".
			float nX = Math.round((Float.parseFloat(weight) - nWJ) * 10) / 10f;
			weightDecimal = (nX + "").substring(1, 3);
			pickedValue = nWJ + "";
			keyText.setText(AppSettings.getWeight());
			weightPicker
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

						@Override
						public void onValueChange(NumberPicker picker,
												  int oldVal, int newVal) {
							// The label joins the new whole number with the decimal currently
							// held, so the two pickers update one display.
							keyText.setText(newVal + weightDecimal);
							pickedValue = newVal + "";
						}
					});

			WheelView wheelView1 = (WheelView) view.findViewById(R.id.wheelView);
			wheelView1.setItems(decimalItems);
			wheelView1.setSelection(Math.round(nX * 10));
			wheelView1.setVisibility(View.VISIBLE);
			wheelView1.setOnWheelChangeListener(new WheelView.OnWheelChangeListener() {
				@Override
				public void onSelected(int selectedIndex, String item) {
					weightDecimal = item;
					// Uses pickedValue rather than the picker, so the label keeps the whole part
					// last set by either the preset or the number picker.
					keyText.setText(pickedValue + weightDecimal);
				}

				@Override
				public void onScrolled(int msg, String item) {

				}
			});


			Builder weightDialog;
			if (Build.VERSION.SDK_INT > 10) {
				weightDialog = new Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			} else {
				weightDialog = new Builder(this);
			}

			weightDialog.setView(view);
			weightDialog.setTitle("选择体重");
			weightDialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener()

					{

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Saves the whole part and the decimal joined, for example "65" plus
							// ".5" gives "65.5".
							saveField("weight", pickedValue + weightDecimal);
						}
					});

			weightDialog.setNeutralButton("取消", null);
			weightDialog.show();
		}
	}

	public class MineInfoBR extends BroadcastReceiver {
		public void register(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.evvotix.yoyo.action.REFRESH_INFO");
			LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);

		}

		/**
		 * Any IllegalArgumentException raised while unregistering is ignored.
		 */
		public void unregister(Context context) {
			try {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
			} catch (IllegalArgumentException ex) {
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null or empty action becomes "", so the equals check below cannot throw.
			String action = TextUtils.isEmpty(intent.getAction()) ? ""
					: intent.getAction();
			if (action.equals("com.evvotix.yoyo.action.REFRESH_INFO")) {
				String nickname = intent
						.getStringExtra("com.evvotix.yoyo.action.REFRESH_INFO");
				// The nickname comes from an extra keyed by the action name and goes through
				// saveField, which skips it when it is missing.
				saveField("nick", nickname);
			}
		}
	}

}
