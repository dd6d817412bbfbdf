/*
 * Replaces whatever fragment sits in a container view with a new one, makes the container visible,
 * and optionally records the change on the back stack.
 */
package com.evvotix.yoyo.common.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public class FragmentUtil {

	public static void replaceFragment(FragmentActivity act, int resId, Fragment fragment,
									   boolean addToBack) {
		FragmentTransaction transaction = act.getSupportFragmentManager()
				.beginTransaction();

		transaction.replace(resId, fragment);
		act.findViewById(resId).setVisibility(View.VISIBLE);

		if (addToBack) {
			transaction.addToBackStack(null);
			transaction.show(fragment);
			// Calls onResume directly on an already attached fragment before the transaction
			// commits.
			if (fragment.isAdded() && fragment.getView() != null) {
				fragment.onResume();
			}
		}
		transaction.commit();
	}

}
