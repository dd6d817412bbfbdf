/*
 * Conversation-list activity. onCreate places an EaseConversationListFragment in the container,
 * sends item taps to ACEMChatRoom and long presses to a mark-read/delete menu, and registers
 * messageListener, which onDestroy removes. Each batch of received messages refreshes the list. On
 * every resume the notification count is requested from the server and stored under msgCount, and
 * the header badge is redrawn at once from the count already in storage. onStart wires the
 * header's notification entry to ACMsgNotification.
 */
package com.evvotix.yoyo.module.msg;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.SharedPrefsCache;
import com.evvotix.yoyo.module.msg.msgnoti.ACMsgNotification;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天列表
 * 
 */
public class ACMsg extends BaseACCompat {
	/**
	 * This is null before onCreate, so the callbacks that may run earlier or later check it.
	 */
	EaseConversationListFragment conversationFragment = null;
	
	/**
	 * Only onMessageReceived acts; the other callbacks are empty.
	 */
	private EMMessageListener messageListener = new EMMessageListener() {

		@Override
		public void onMessageReceived(List<EMMessage> messages) {

			for (EMMessage msg : messages) {
				// The second arguments are defaults returned when a message lacks that attribute,
				// so logging never fails on messages without ext data.
				Log.e("em_chat", msg.toString()+"\n"+msg.getStringAttribute("ext", "ext:")
						+"\n"+msg.getStringAttribute("ext_uinfo", "ext_ket"));
			}
			if(conversationFragment!=null){
				conversationFragment.refresh();
			}
		}
		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
		}
		@Override
		public void onMessageReadAckReceived(List<EMMessage> messages) {
		}
		@Override
		public void onMessageDeliveryAckReceived(List<EMMessage> message) {
		}
		@Override
		public void onMessageChanged(EMMessage message, Object change) {

		}
	};
	
	
	@OnClick(R.id.btn_back)
	public void back(View view){
		finish();
	}
	
	@OnClick(R.id.tv_add)
	public void add(View view){
		startActivity(new Intent(this,ACSearch.class));
		trackEvent("xiaoxi_tianjia");
	}
	
	
	public void loadMsgCount(){
		new YoyoApi(this, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if(JsonUtil.isSuccess(response)){
					try {
						JSONObject tmpobj = response.getJSONObject("data");
						// optInt yields 0 when msgCount is absent, and the value is stored as a
						// string because the badge later parses it back.
						int count = tmpobj.optInt("msgCount");
						//设置未读数量
						Session.getPrefsManager().putString("msgCount", count+"");
						// The badge is redrawn for every count, so a count that drops to 0 hides it.
						updateUnreadBadge();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).getMessageCount();
	}
	
	public void updateUnreadBadge(){
		if(conversationFragment!=null){
			//获取未读数量
			TextView tvNotificationCount = (TextView)conversationFragment.getHeadView().findViewById(R.id.msg_notify_count);
			if(tvNotificationCount!=null){
				// A missing key parses as 0, which hides the badge. For example, a stored "3"
				// shows the text 3, while "0" sets the view to GONE.
				int mCount = Integer.parseInt(SharedPrefsCache.getInstance(this).getBaseString("msgCount", "0"));
				if(mCount>0){
					tvNotificationCount.setVisibility(View.VISIBLE);
					tvNotificationCount.setText(mCount+"");
				}else{
					tvNotificationCount.setVisibility(View.GONE);
				}
			}
		}
	}
	public void deleteConversation2(EMConversation conversation){
		if(conversation != null && conversationFragment!=null){
			EMClient.getInstance().chatManager().deleteConversation(conversation.getUserName(), true);
			conversationFragment.refresh();
		}
	}
	public void markConversationRead(EMConversation conversation){
		if(conversation!=null && conversationFragment!=null){
			conversation.markAllMessagesAsRead();
			conversationFragment.refresh();
		}
	}
	
	public void fillChatExtras(Intent inte,EMMessage lastMessage){
		// Nothing is added when either argument is null, so ACEMChatRoom then sees null chatName
		// and chatAvatar.
		if(lastMessage!=null && inte!=null){
			String uinfo = lastMessage.getStringAttribute("ext_uinfo", "");
			String nick = "";
			String avatar = "";
			try {
				JSONObject uInfoObj = new JSONObject(uinfo);
				// A received last message supplies the from_ fields and a sent one the to_ fields.
				// Missing or malformed ext_uinfo makes the JSONObject constructor throw, so both
				// extras are set to empty strings.
				if(lastMessage.direct() == EMMessage.Direct.RECEIVE){
					avatar = uInfoObj.optString("from_avatar","");
					nick = uInfoObj.optString("from_nick","");
				}else{
					avatar = uInfoObj.optString("to_avatar","");
					nick = uInfoObj.optString("to_nick","");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			inte.putExtra("chatName", nick);
			inte.putExtra("chatAvatar", avatar);
		}
	}
	
	public boolean showConversationMenu(final EMConversation conversation) {

		CharSequence[] item = null;
		// Conversation 11111 gets only the mark-read item, so which is always 0 for it and delete
		// can never be chosen.
		if(conversation.getUserName().equals("11111")){
			//客服会话无需删除
			item = new CharSequence[] { "标记为已读" };
		}else{
			item = new CharSequence[] { "标记为已读", "删除"};
		}
		
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ACMsg.this);
		alertBuilder.setItems(item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					markConversationRead(conversation);
				}else{
					deleteConversation2(conversation);
				}
			}
		});
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
		// Returning true consumes the long press, so no normal item click follows it.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fr_msg);
		ButterKnife.bind(this);
		// 将聊天列表放入当前的容器中
		conversationFragment = new EaseConversationListFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, conversationFragment).commit();

		//点击会话
		conversationFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
			@Override
			public void onListItemClicked(EMConversation conversation) {
				Intent intent = new Intent(getSelf(),ACEMChatRoom.class);
				intent.putExtra("userId", conversation.getUserName());
				fillChatExtras(intent, conversation.getLastMessage());
				startActivity(intent);
			}
			@Override
			public boolean onListItemLongClick(EMConversation conversation) {
				return showConversationMenu(conversation);
			}
		});
		// The same listener instance is removed in onDestroy; without that, the chat manager would
		// keep this activity alive after it closes.
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
		//重置消息通知
		EaseUI.getInstance().getNotifier().reset();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadMsgCount();
		// The badge first shows the stored count; loadMsgCount redraws it again when the server
		// replies.
		updateUnreadBadge();
		if(conversationFragment!=null){
			conversationFragment.refresh();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start and replaces the previous click listener. It depends on
		// conversationFragment, which onCreate always assigns first.
		conversationFragment.getHeadView().findViewById(R.id.msg_nofity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ACMsg.this,ACMsgNotification.class));
			}
		});
	}
}
