/*
 * Activity that hosts a one-to-one EaseChatFragment. onCreate reads userId, chatName and
 * chatAvatar through parseIntent, passes them to the fragment as arguments, registers itself as
 * the fragment's listener and then fetches fresh profile data with loadUserInfo. The fields
 * toNick, toAvatar and extInfo are shared state: parseIntent seeds them, loadUserInfo overwrites
 * them when the response arrives, and onSetMessageAttributes attaches extInfo as ext_uinfo to
 * every outgoing message. User id 11111 is handled apart: its messages get visitor info, its
 * avatar opens nothing, and its message menu is not shown.
 */
package com.evvotix.yoyo.module.msg;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.ui.MsgExtInfoProvider;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.util.EasyUtils;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;

import org.json.JSONException;
import org.json.JSONObject;

public class ACEMChatRoom extends BaseACCompat implements
		EaseChatFragment.EaseChatFragmentListener, MsgExtInfoProvider {

	public EaseChatFragment chatFragment = null;
	/**
	 * The JSON string form of this is sent with each message; it stays null until parseIntent or
	 * buildExtInfo fills it.
	 */
	private JSONObject extInfo = null;
	
	//to user info
	private String toAvatar = "";
	private String toNick = "";
	private String userId = "";
	
	/**
	 * This returns true only for a non-null intent with a non-empty userId. With an empty id it
	 * finishes the activity itself and returns false, so onCreate then finishes again and shows a
	 * toast. A null intent returns false without finishing here.
	 */
	public boolean parseIntent(Intent inte) {
		boolean rs = false;
		if(inte!=null){
			userId = inte.getStringExtra("userId");
			if(TextUtils.isEmpty(userId)){
				// id is empty, finish this page
				finish();
			}else{
				toAvatar = inte.getStringExtra("chatAvatar");
				toNick = inte.getStringExtra("chatName");
				// Callers pass the other party as chatName/chatAvatar, not as an ext_uinfo extra.
				extInfo = WeichatMessageHelper.buildExtraInfo(toAvatar, toNick);
				rs = true;
			}
		}
		return rs;
	}
	public void refreshChat(){
		if(chatFragment!=null){
			chatFragment.refreshMsglist();
		}
	}

	/**
	 * The response's data object is keyed by the requested uid. If that key is missing,
	 * getJSONObject throws, the exception is only printed, and the intent values stay in use.
	 */
	public void loadUserInfo(final String uid) {

		new YoyoApi(getSelf(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (JsonUtil.isSuccess(response)) {
					try {
						JSONObject dataObj = response.getJSONObject("data");
						JSONObject userObj = dataObj.getJSONObject(uid);
						if (userObj != null) {
							// The fields are updated only while the fragment exists, so extInfo is
							// rebuilt together with the header that setUserinfo redraws.
							if(chatFragment!=null){
								//设置当前聊天对象的昵称
								toNick = userObj.optString("nick");
								//设置当前聊天对象的头像
								toAvatar = userObj.optString("avatar");
								//更新用户信息作为发送每条消息的附带数据
								extInfo = WeichatMessageHelper.buildExtraInfo(toAvatar,toNick);
								chatFragment.setUserinfo(toNick, toAvatar);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			
		}).getUserInfoByUids(uid);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acemchat_room);
		
		//使用intent参数重新构造extInfo
		if(!parseIntent(getIntent())){
			finish();
			showToast("聊天对象不存在!");
			return;
		}
		
		// The fragment reads userId, chatName and chatAvatar from its arguments, so these come
		// straight from the values parsed above.
		chatFragment = new EaseChatFragment();
		//set arguments
		Bundle args = new Bundle();
		args.putInt("chatType", 1);
		args.putString("userId", userId);
		args.putString("chatName", toNick);
		args.putString("chatAvatar", toAvatar);
		
		chatFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, chatFragment).commit();
		
		
		
		// The listener is set after commit, which only schedules the fragment transaction, so it
		// is in place before the fragment starts calling the hooks below.
		chatFragment.setChatFragmentListener(this);
		//load user info by uids
		loadUserInfo(getIntent().getStringExtra("userId"));
		showBackButton();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_chat_room, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			// The action_settings item clears the chat history instead of opening settings.
			chatFragment.emptyHistory();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onEnterToChatDetails() {

	}

	/**
	 * 返回本机头像地址
	 */
	@Override
	public String getFromAvatar() {
		return AppSettings.getAvatar();
	}
	@Override
	public String getFromNick() {
		return AppSettings.getNickName();
	}
	@Override
	public String getToAvatar() {
		return toAvatar;
	}
	@Override
	public String getToNick() {
		return toNick;
	}

	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		return false;
	}

	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		return null;
	}
	/**
	 * 构造用户界面需要的用户信息
	 */
	public String buildExtInfo(){
		// extInfo is built lazily here in case parseIntent was never run; later loadUserInfo
		// results replace it.
		if(extInfo==null){
			extInfo = WeichatMessageHelper.buildExtraInfo(toAvatar, toNick);
		}
		return extInfo.toString();
	}
	@Override
	public void onSetMessageAttributes(EMMessage message) {
		message.setAttribute("ext_uinfo", buildExtInfo());
		// userId is non-null here because onCreate returns early unless parseIntent found a
		// non-empty id.
		if(userId.equals("11111")){
			WeichatMessageHelper.attachVisitorInfo(message);
		}
	}
	
	
	@Override
	public void onAvatarClick(String userId) {
		// The parameter shadows the field, so this tests the clicked avatar's id, not the current
		// chat partner's id.
		if(!userId.equals("11111")){
			Intent intent = new Intent(getSelf(),ACMomentsList.class );
			intent.putExtra(LeanChatKeys.MEMBER_USERID_KEY, userId);
			startActivity(intent);
		}
	}

	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		return false;
	}

	@Override
	public void onMessageBubbleLongClick(EMMessage message) {
		showMessageMenu(message);
	}


	/**
	 * 显示message菜单
	 */
	public void showMessageMenu(final EMMessage message) {
		// 自动回复不能删除
		if (message == null || userId.equals("11111"))
			return;
		CharSequence[] item = null;
		// Only text messages get "复制", so which == 1 can only occur for TXT messages, and the cast
		// to EMTextMessageBody below holds.
		if (message.getType() == EMMessage.Type.TXT) {
			item = new CharSequence[] { "删除", "复制" };
		} else {
			item = new CharSequence[] { "删除" };
		}

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setItems(item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// The conversation is looked up by the message's user name; if none is found,
					// nothing is removed or refreshed.
					EMConversation conversation = EMClient.getInstance()
							.chatManager().getConversation(message.getUserName());
					if (conversation != null) {
						conversation.removeMessage(message.getMsgId());
						refreshChat();
					}
				} else {
					EMTextMessageBody textBody = (EMTextMessageBody) message
							.getBody();
					// 复制
					try {
						ClipboardManager cm = (ClipboardManager) ACEMChatRoom.this
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("simple text",
								textBody.getMessage());
						cm.setPrimaryClip(clip);

						// A failed copy is silently swallowed, so the success toast appears only
						// when the clip was actually set.
						showToast("复制成功");
					} catch (Exception e) {
					}

				}
			}
		});
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rs = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 判断是否按下BACK键
			// While the fragment's extend menu is showing, back reports the key as unhandled and
			// does not finish the activity.
			if (chatFragment.isShowMenu()) {
				rs = false;
			} else {
				finish();
				// If this chat is the only activity left in the task, ACMsg is started so that
				// leaving the chat lands on the conversation list.
				if (EasyUtils.isSingleActivity(this)) {
					Intent intent = new Intent(this, ACMsg.class);
					startActivity(intent);
				}
			}
			
		}else{
			rs = super.onKeyDown(keyCode, event);
		}
		return rs;
	}
}
