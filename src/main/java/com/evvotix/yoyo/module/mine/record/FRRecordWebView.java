/*
 * Shows a pace or step-frequency chart for a run record in a WebView. Which chart is shown depends
 * on the static ACRecordTab.currentTab, and the data comes from the static recordData.
 */
package com.evvotix.yoyo.module.mine.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.control.WebChartLoader;

/**
 * 配速/步频 图表
 */

public class FRRecordWebView extends BaseFR implements View.OnClickListener{
	public static String TAG = FRRecordWebView.class.getSimpleName();

	WebView webView;


	/**
	 * Mode of the chart now loaded, where 0 means none, so the first refresh on tab 1 or 2 always
	 * loads.
	 */
	int currentMode=0;

	/**
	 * Static and shared by all instances, and read again on each chart load.
	 */
	public static String recordData = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fr_record_webview, null);

		webView = (WebView) v.findViewById(R.id.webView);
		// Resetting to 0 makes a newly created view load its chart again, even if the tab did not
		// change.
		currentMode = 0;
		refresh(1);
		return v;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * The mode is read from ACRecordTab.currentTab, not from the argument. The chart reloads only
	 * when the mode changes, and modes other than 1 or 2 update currentMode without loading
	 * anything.
	 */
	public void refresh(int tabIndex){
		int mode = ACRecordTab.currentTab;
		if(mode != currentMode){
			currentMode = mode;
			if(mode == 1){
				WebChartLoader.loadChart("pace", recordData, webView);
			}else if (mode == 2){
				WebChartLoader.loadChart("step", recordData, webView);
			}
		}


	}


}
