/*
 * Shows a record-detail chart in a WebView, with a share action. Callers fill the static
 * recordData and recordJson before starting this screen. The flag extra picks the chart, and the
 * share fields read from recordJson feed the right title-bar image click.
 */
package com.evvotix.yoyo.module.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.WebChartLoader;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

public class ACRecordPace extends BaseACCompat {
	private static String TAG = "ACRecordPace";
	int recordType = 0;
	boolean isShowShareBtn = true;
	@Bind(R.id.webView) WebView webView;
	public static String recordData = "";
	public static JSONObject recordJson = new JSONObject();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_record_pace);
		ButterKnife.bind(this);
		initTitleBar();
		recordType = getIntent().getIntExtra("flag", 0);
		setRightImageRes(R.mipmap.ic_share);
		setTitleBarColor("#a0000000");
		setTitle("记录详情");
		// Flag 0 loads the "pace" chart and flag 1 loads the "step" chart. Any other value loads
		// no chart.
		if (recordType == 0) {
			WebChartLoader.loadChart("pace", recordData, webView);
		}
		else if(recordType == 1)
		{
			WebChartLoader.loadChart("step", recordData, webView);
		}
		JSONObject jsonObject = recordJson;
		// getString throws when a key is missing, so the fields after it stay unset. Without
		// "icon", shareTitle is read, but icon, content and url remain null.
		try {
			shareTitle = jsonObject.getString("title");
			shareIcon = jsonObject.getString("icon");
			shareContent = jsonObject.getString("content");
			shareUrl = jsonObject.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		isShowShareBtn = getIntent().getBooleanExtra("isshowsharebtn", true);
		if (!isShowShareBtn) {
			hideRightText();
		}
	}

	private String shareTitle, shareContent,shareIcon,shareUrl;
	
	@Override
	public void onRightImageMneuClick(View v) {
		super.onRightImageMneuClick(v);
		CommonUtils.shareLink(this, shareContent, shareTitle,
				shareUrl, new UMImage(this,
						shareIcon));
	}
}
