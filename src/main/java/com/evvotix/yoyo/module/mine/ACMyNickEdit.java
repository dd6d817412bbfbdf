/*
 * Lets the user edit a nickname. onCreate fills the field with the stored nickname and opens the
 * keyboard. The right title-bar button checks the text and announces a change through a local
 * broadcast instead of saving it here. The left title view and the back button just hide the
 * keyboard and close the screen. ButterKnife.bind must run before anything touches textViews or
 * et_nick.
 */
package com.evvotix.yoyo.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.ToastNavigator;

import java.util.List;

public class ACMyNickEdit extends BaseACCompat{
	private static final String TAG = "ACMyNickEdit";
	@Bind(R.id.et_nick)
	EditText et_nick;
	@Bind({ R.id.title_bar_left_tv, R.id.title_bar_center_tv, R.id.title_bar_right_tv })
	List<TextView> textViews;

	@OnClick(R.id.btn_back)
	public void onbtnback(View v){
		CommonUtils.hideKeyboardView(v);
		finish();
	}

	@OnClick({ R.id.title_bar_left_tv, R.id.title_bar_right_tv })
	public void back(TextView v){
		switch (v.getId()) {
		case R.id.title_bar_left_tv:
			
			break;
		case R.id.title_bar_right_tv:
			String nick = et_nick.getText().toString();
			// Text wider than 20 units by getDisplayWidth shows a toast and returns early, so the
			// screen stays open for another edit.
			if (CommonUtils.getDisplayWidth(nick)>20) {
				ToastNavigator.showMessage(ACMyNickEdit.this, "昵称不能太长，最多20个英文、10个中文字符");
				return;
			}
            // An empty or unchanged name closes the screen without a broadcast. Only a new
            // non-empty name sends REFRESH_INFO, carrying the name as an extra under the same key.
            if (!TextUtils.isEmpty(nick) && !AppSettings.getNickName().equals(nick)) {
            	LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.evvotix.yoyo.action.REFRESH_INFO").putExtra("com.evvotix.yoyo.action.REFRESH_INFO", nick));
			}
            break;

		default:
			break;
		}
		CommonUtils.hideKeyboardView(et_nick);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_mine_edit_nick);
		ButterKnife.bind(this);
		textViews.get(0).setVisibility(View.VISIBLE);
		textViews.get(1).setText(getResources().getString(R.string.edit_nick));
		textViews.get(2).setText(getResources().getString(R.string.save));
		loadNick();
	};
	
	private void loadNick()
    {
        et_nick.setText(AppSettings.getNickName());
        et_nick.requestFocus();
        CommonUtils.toggleKeyboard(this);
    }

}
