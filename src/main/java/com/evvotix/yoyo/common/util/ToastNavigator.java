/*
 * Shows short toasts from a string or string resource, and starts activities through ACBridge or
 * ACLogin. Every toast path ends in a makeToast overload that drops the toast if Toast throws a
 * RuntimeException; calls without a Context use GlobalApplication's instance.
 */
package com.evvotix.yoyo.common.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evvotix.yoyo.ACBridge;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.module.account.ACLogin;

/*多种Toast方法的封装*/
public class ToastNavigator {

	public static void showMessage(int resId) {
		showMessage(GlobalApplication.getInstance().getApplicationContext(), resId);
	}

	public static void showMessage(Context ctx, int resId) {
		String msg = ctx.getString(resId);
		makeToast(ctx, msg);
	}

	public static void forwardToBridge(Context ctx, Intent intent) {
		// The target name comes from the intent's explicit component, so the intent must name one;
		// the same intent is then redirected to ACBridge with that name under "to".
		intent.putExtra("to", intent.getComponent().getClassName());
		intent.setClass(ctx, ACBridge.class);
		ctx.startActivity(intent);
	}

	public static void showMessage(Context ctx, String msg) {
		makeToast(ctx, msg);
	}

	public static void showMessage(String msg) {
		makeToast(msg);
	}

	public static boolean checkLogin(Context ctx) {
		// Passing null means that when not logged in Session.pendingIntent becomes null, replacing
		// any request stored earlier.
		boolean suc = requireLogin(ctx, null);
		return suc;
	}

	public static void makeToast(Context context, String message) {
		try {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} catch (RuntimeException e) {
			return;
		}
	}

	public static void makeToast(String message) {
		try {
			Toast.makeText(GlobalApplication.getInstance(), message, Toast.LENGTH_SHORT).show();

		} catch (RuntimeException e) {
			return;
		}
	}

	public static boolean requireLogin(Context ctx, Intent requestIntent) {
		boolean suc = true;

		 // This returns true only when isLoggedIn() holds. Otherwise it stores requestIntent
		 // and opens ACLogin.
		 if (!CommonUtils.isLoggedIn()) {
			Session.pendingIntent = requestIntent;
			ctx.startActivity(new Intent(ctx,ACLogin.class));
			suc = false;
			
		}
		return suc;
	}

	public static void startBridge(Context context, String whereTo) {
		Intent i = new Intent(context, ACBridge.class);
		i.putExtra("to", whereTo);
		context.startActivity(i);
	}

}
