/*
 * AbsoluteLayout marker that holds an owner User and an optional friend User. It finds a wrapper
 * containing a single-runner layout and a paired layout, and positions the wrapper so its bottom
 * centre sits on a given point. ownerLayout and commLayout are assigned only in showOwnerLayout,
 * so methods that use them need that call first. showOwnerLayout in turn reads ownerUser, which
 * setOwnerUser or prepareOwnerUser must have set. Most methods lock on this view.
 */
package com.evvotix.yoyo.common.control.runInHouse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.model.User;

public class RunInMapAvatarComm extends AbsoluteLayout {

	private RelativeLayout ownerLayout;
	private RelativeLayout commLayout;
	private RelativeLayout wrapLayout;
	private User ownerUser = null;
	private User friendUser = null;

	private static final float MARKER_WIDTH = 91;
	private static final float MARKER_HEIGHT = 160;

	public RunInMapAvatarComm(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public RelativeLayout getCommLayout() {
		return commLayout;
	}

	/**
	 * Does nothing until wrapLayout has been found, or when the layout has no count view.
	 */
	public void setMsgCountVisibility(int visible) {
		if (wrapLayout != null && wrapLayout.findViewById(R.id.map_avatar_comm_msg_count) != null) {
			wrapLayout.findViewById(R.id.map_avatar_comm_msg_count).setVisibility(visible);
		}
	}

	/**
	 * Shifts the point so the wrapper's bottom centre lands on it. A wrapper of 80×120 at (200,
	 * 300) is placed at (160, 180). -2 is WRAP_CONTENT.
	 */
	public void setWrapPosition(int x, int y) {

		synchronized (this) {
			int wrapPercentW = wrapLayout.getWidth() / 2;
			int wrapPercentH = wrapLayout.getHeight();

			x = x - wrapPercentW;
			y = y - wrapPercentH;

			wrapLayout.setLayoutParams(new LayoutParams(-2, -2, x, y));
		}
	}

	public void showOwnerAvatar(String avatar) {
		synchronized (this) {
			showOwnerLayout();
			setOwnerAvatarImage(avatar, R.id.avatar_map_marker_userface);
		}
	}

	public void setOwnerAvatarImage(String imageUrl, int resId) {
		synchronized (this) {
			Avatar avatarView = (Avatar) ownerLayout.findViewById(resId);
			avatarView.setAvatarByGender(imageUrl, true);
		}
	}

	/**
	 * Multi mode shows the paired layout with the owner's image and, if present, the friend's.
	 * Single mode switches only when the owner layout is not already visible.
	 */
	public void setCommMode(boolean multi) {
		synchronized (this) {
			if (multi) {
				this.ownerLayout.setVisibility(View.GONE);
				this.commLayout.setVisibility(View.VISIBLE);
				this.setCommAvatarImage(this.ownerUser.avatar, R.id.avatar_map_marker_userface_comm_friend);
				if (this.friendUser != null) {
					this.setCommAvatarImage(this.friendUser.avatar, R.id.avatar_map_marker_userface_comm);
				}
			} else {
				if (this.ownerLayout.getVisibility() != View.VISIBLE) {
					this.ownerLayout.setVisibility(View.VISIBLE);
					this.commLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Rejects an empty uid. It keeps the caller's instance rather than a copy, so later changes to
	 * the bean show up here.
	 */
	public boolean setOwnerUser(User bean) {
		synchronized (this) {
			if (bean.uid.isEmpty()) {
				return false;
			}
			this.ownerUser = new User();
			this.ownerUser = bean;
			this.ownerUser.gender = bean.gender ? true : false;
		}
		return true;
	}

	public void setCommMsgCountVisibility(int visible) {
		if (wrapLayout != null && wrapLayout.findViewById(R.id.tv_map_marker_msg_count) != null) {
			wrapLayout.findViewById(R.id.tv_map_marker_msg_count).setVisibility(visible);

		}
	}

	public void setCommAvatarImage(String imageUrl, int resId) {
		synchronized (this) {
			Avatar avatarView = (Avatar) commLayout.findViewById(resId);
			avatarView.setAvatarByGender(imageUrl, true);
		}
	}

	/**
	 * Returns false when no user is logged in. Otherwise it drops any friend and, if there is no
	 * owner yet, builds one from the app settings. A gender setting above 1 maps to true: 2 gives
	 * true and 1 gives false.
	 */
	public boolean prepareOwnerUser() {
		synchronized (this) {
			if (AppSettings.getUserId().isEmpty()) {
				return false;
			}
			this.friendUser = null;
			if (this.ownerUser == null) {
				this.ownerUser = new User();
				this.ownerUser.avatar = AppSettings.getAvatar();
				this.ownerUser.gender = AppSettings.getGender() > 1 ? true : false;
				this.ownerUser.uid = AppSettings.getUserId();
			}
		}

		return true;
	}

	/**
	 * prepareOwnerUser runs before the friend is assigned because it clears friendUser. Its false
	 * result is ignored, so the friend is stored even when no user is logged in.
	 */
	public boolean setFriendUser(User bean) {
		synchronized (this) {
			if (bean.uid.isEmpty()) {
				return false;
			}
			this.prepareOwnerUser();
			this.friendUser = bean;
			this.friendUser.gender = bean.gender ? true : false;
		}
		return true;
	}

	/**
	 * With a friend set, both users are required. Without a friend, only the owner is.
	 */
	public boolean isEmptySlot() {
		synchronized (this) {
			if (friendUser != null) {
				return this.isMissingUser();
			} else {
				return ownerUser == null;
			}
		}
	}

	public boolean isMissingUser() {
		synchronized (this) {
			return ownerUser == null || friendUser == null;
		}
	}

	/**
	 * Looks the views up again on each call and parks the wrapper at (-1000, -1000), off screen,
	 * until it is positioned. Because the wrapper may not be laid out yet, its size can still be
	 * 0. A false gender leaves any earlier background unchanged.
	 */
	public void showOwnerLayout() {
		synchronized (this) {
			this.wrapLayout = (RelativeLayout) this.findViewById(R.id.map_comm_runer_wrap);
			this.wrapLayout.setVisibility(View.VISIBLE);
			this.setWrapPosition(-1000, -1000);
			this.ownerLayout = (RelativeLayout) this.wrapLayout.findViewById(R.id.map_avatar_onwen_run);
			this.commLayout = (RelativeLayout) this.wrapLayout.findViewById(R.id.map_avatar_comm_run);
			this.ownerLayout.setVisibility(View.VISIBLE);
			this.setOwnerAvatarImage(ownerUser.avatar, R.id.avatar_map_marker_userface);
			if (ownerUser.gender) {
				this.ownerLayout.findViewById(R.id.tv_map_marker_userface_bg).setBackgroundResource(R.mipmap.ic_run_postion_friend);
				this.commLayout.setBackgroundResource(R.mipmap.run_both_woman);
			}
		}
	}

	/**
	 * Looks the wrapper up again itself, so it works even before showOwnerLayout has run.
	 */
	public void hideWrap() {
		synchronized (this) {
			wrapLayout = (RelativeLayout) this.findViewById(R.id.map_comm_runer_wrap);
			wrapLayout.setVisibility(View.GONE);
		}
	}

	public RelativeLayout getWrapLayout() {
		synchronized (this) {
			return this.wrapLayout;
		}
	}

	public void hideLayouts() {
		synchronized (this) {
			this.ownerLayout.setVisibility(View.GONE);
			this.commLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Drops only the view references. The owner and friend users are kept.
	 */
	public void clearViews() {
		this.ownerLayout = null;
		this.commLayout = null;
		this.wrapLayout = null;
	}
}
