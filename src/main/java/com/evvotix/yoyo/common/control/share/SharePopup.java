/*
 * Shows a full-screen popup of share buttons at the bottom of an activity and sends the configured
 * title, text, link and image to the chosen platform through Umeng's ShareAction. Callers set the
 * content with setShareContent, optionally add a share listener or a click listener, then call
 * show2. A button tap reaches handleShareClick unless a custom click listener replaces it. share
 * builds the action and picks either a remote image URL or the bundled default logo.
 */
package com.evvotix.yoyo.common.control.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseAC;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.c.c;
import com.umeng.socialize.media.UMImage;

import org.jetbrains.annotations.NotNull;

public class SharePopup implements OnClickListener {
	
		
		private PopupWindow popupWindow; 
		private Activity activity;
		
		private String title;
		private String text;
		private String targetUrl;
		private String imageUrl;
		private UMShareListener shareListener=null;
		
		/**
		 * When set, this listener receives every share-button click in place of the built-in
		 * handling.
		 */
		private OnClickListener clickListener=null;
		
		/**
		 * Appended to matching remote image URLs in share.
		 */
		public static final String IMAGE_SUFFIX="@180h_180w_1c_2o";
		
		/**
		 * The popup view is built here, so show2 works right after construction.
		 */
		public SharePopup(@NotNull BaseAC activity){
			this.activity = activity;
			if(this.activity == null){
				throw new IllegalArgumentException("context not be null");
			}
			
			initView(activity);
		}
		
		/**
		 * Rebuilds the popup if it is missing and tries again, then anchors it to the bottom of
		 * the activity's decor view.
		 */
		public void show2(){
			if(activity!=null){
				if(popupWindow!=null){
					popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				}else{
					initView(activity);
					show2();
				}
			}
			
		}
		
	@SuppressWarnings("deprecation")
	public void initView(Activity activity){    
	    Display display = activity.getWindowManager().getDefaultDisplay();
	    //加载布局  
	    View view = LayoutInflater.from(activity).inflate(R.layout.share_dialog_layout, null);
	    
        view.findViewById(R.id.pop_share_bg).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharePopup.this.dismiss();
			}
		});
        
        // The popup covers the whole display, so the background view can catch taps outside the
        // share buttons and dismiss it.
        popupWindow = new PopupWindow(view,display.getWidth(),display.getHeight());
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        
        // All five share buttons route to onClick on this object.
        view.findViewById(R.id.ll_share_qq).setOnClickListener(this);
        view.findViewById(R.id.ll_share_qzone).setOnClickListener(this);
        view.findViewById(R.id.ll_share_wechat).setOnClickListener(this);
        view.findViewById(R.id.ll_share_wxcircle).setOnClickListener(this);
        view.findViewById(R.id.ll_share_sina).setOnClickListener(this);
	    
	}
	
	/**
	 * A bitmap that is null or has 10 or fewer bytes per row is replaced by the default logo
	 * before sharing.
	 */
	public void shareBitmap(Activity activity,ShareAction action,Bitmap bitmap){
		
		if(bitmap!=null&&bitmap.getRowBytes()>10){
			
			action.withMedia(new UMImage(activity, bitmap));
			action.share();
		}else{
			action.withMedia(new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_default_logo)));
			Log.e("分享图片", "分享默认图片");
			action.share();
		}
		
	}
	
	public void setClickListener(OnClickListener listener){
		this.clickListener=listener;
	}
	
	/**
	 * Maps the tapped button to a platform. If the matching app is not installed, according to the
	 * Session flags, it shows a toast and returns with the popup still open; otherwise it shares
	 * the stored content and closes the popup.
	 */
	public void handleShareClick(View v){
		int vid=v.getId();
		c platform=null;
        
		switch (vid) {
		
		case R.id.ll_share_qq:
			 platform = c.QQ;
			 if(!Session.isQqInstalled){
		    	   Toast.makeText(activity, "没有安装QQ", Toast.LENGTH_SHORT).show();
		    	   return;
		       }  
			break;
			
		case R.id.ll_share_qzone:
			 platform = c.QZONE;
			
			if(!Session.isQqInstalled){
	    	   Toast.makeText(activity, "没有安装QQ", Toast.LENGTH_SHORT).show();
	    	   return;
	          }
			break;
			
		case R.id.ll_share_sina:
			 platform = c.SINA;
			if(!Session.isSinaInstalled){
		    	   Toast.makeText(activity, "没有安装微博", Toast.LENGTH_SHORT).show();
		    	   return;
		          }
			break;
			
		case R.id.ll_share_wechat:
			platform = c.WEIXIN;
			if(!Session.isWeixinInstalled){
		    	   Toast.makeText(activity, "没有安装微信", Toast.LENGTH_SHORT).show();
		    	   return;
		          }
			break;
			
		case R.id.ll_share_wxcircle:
			platform = c.WEIXIN_CIRCLE;
			if(!Session.isWeixinInstalled){
		    	   Toast.makeText(activity, "没有安装微信", Toast.LENGTH_SHORT).show();
		    	   return;
		          }
			break;
		
		default:
			
			break;
		}
		
		share(platform, title, targetUrl, imageUrl, text);
		popupWindow.dismiss();
	}

	public void setShareListener(UMShareListener shareListener) {
		this.shareListener = shareListener;
	}

	public void share(c platform,String title,String targetUrl,String imageUrl,String text) {
		
		    ShareAction action = new ShareAction(activity);
	        action.setPlatform(platform);
	        
	        // The title is left out when the platform is SINA.
	        if(!TextUtils.isEmpty(title)&&platform!=c.SINA){
	        	action.withTitle(title);
	        }
	        
	        if(!TextUtils.isEmpty(targetUrl)){
	        	action.withTargetUrl(targetUrl);
	        }
	        
	        if(!TextUtils.isEmpty(text)){
	        	// Text over 140 characters is cut to its first 139, so 200 characters become 139.
	        	String shareText=text.length()>140?text.substring(0, 139):text;
	        	action.withText(shareText);
	        }
	       
	        
	       if(this.shareListener!=null){
	    	   action.setCallback(this.shareListener);
	       }
	       
	        //分享图片
	        if(!TextUtils.isEmpty(imageUrl)&&(imageUrl.startsWith("http://")||imageUrl.startsWith("https://"))){
	        	 // URLs containing this marker get IMAGE_SUFFIX appended and are shared at once,
	        	 // skipping the general remote-image step below.
	        	 if(imageUrl.contains("acmefit")){
	        		// 追加缩略图参数
	        		imageUrl+=IMAGE_SUFFIX;
		        	 UMImage imageMedia= new UMImage(activity, imageUrl);
		        	 action.withMedia(imageMedia);
		        	 action.share();
		        	 return;
	        	 }
	        
	        	UMImage image=  new UMImage(activity, imageUrl);
	        	action.withMedia(image);
	        	action.share();
	        	
	        }else{
	        	//分享logo图片
	        	Bitmap logoBitmap=BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_default_logo);
	        	shareBitmap(activity, action, logoBitmap);
	        }
       
	}
	
	/**
	 * These values are read when a share button is tapped, so set them before show2. Unset fields
	 * leave out the title, link and text and fall back to the default logo.
	 */
	public void setShareContent(String title,String text, String targetUrl, String imageUrl) {
		this.title = title;
		this.text = text;
		this.targetUrl = targetUrl;
		this.imageUrl = imageUrl;
	}
	
	/**
	 * Does nothing if the popup was never built or is not showing.
	 */
	public void dismiss(){
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		
		if(clickListener!=null){
			clickListener.onClick(v);
		}else{
			handleShareClick(v);
		}
		
	}  
	
	
	
}
