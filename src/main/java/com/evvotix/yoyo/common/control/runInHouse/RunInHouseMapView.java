/*
 * Layout that shows a running map: an image view, a mask overlay and avatar markers, fed by a
 * MapManager. Each public load method may first pick a map on the manager, then calls
 * validateAndLoad. That checks the current map and runs applyMapData, which sets backgrounds, the
 * JSON info and the point data, then places the avatars. The scroll methods turn scroll offsets
 * into map progress by dividing by 3. Most changes lock on this view. release() nulls every field,
 * so no method should be called afterwards.
 */
package com.evvotix.yoyo.common.control.runInHouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.runInHouse.maps.MapManager;
import com.evvotix.yoyo.common.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class RunInHouseMapView extends RelativeLayout {
	private Context context = null;
	private JSONObject mapJson;
	private MapManager mapTask = null;
	private View mapView;
	private RunInMapAvatarComm selfAvatar = null;
	private RunInMapAvatarComm friendAvatar = null;
	private RunInMapImageView mapImage;
	private TextView maskView;

	/**
	 * Only the self marker is looked up here. The friend marker is looked up lazily the first time
	 * showFriend succeeds.
	 */
	public RunInHouseMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mapView = LayoutInflater.from(context).inflate(R.layout.fr_runin_canvas_map, null);
		mapImage = (RunInMapImageView) mapView.findViewById(R.id.map_bg_id_v);
		selfAvatar = (RunInMapAvatarComm) mapView.findViewById(R.id.avatar_comm_map_us);
		maskView = (TextView) mapView.findViewById(R.id.map_bg_id_mask);
		this.addView(mapView);

		mapTask = new MapManager(this.context);
	}

	private void showAvatar(RunInMapAvatarComm avatar) {
		avatar.showOwnerLayout();
		mapImage.setCommAvatar(avatar);
	}

	private void showAvatars(RunInMapAvatarComm owner, RunInMapAvatarComm comm) {
		owner.showOwnerLayout();
		comm.showOwnerLayout();
		mapImage.setAvatars(owner, comm);
	}

	private String getJsonString(String key) throws JSONException {
		synchronized (this) {
			String val = null;
			if (mapJson.has(key)) {
				val = mapJson.getString(key);
			}
			return val;
		}
	}

	private boolean loadMapImage(String mapName) throws JSONException {
		synchronized (this) {
			return mapImage.loadMapData(mapName);
		}
	}

	/**
	 * Both the info string and the point data of the current map must be non-empty, otherwise an
	 * exception is thrown before any view changes.
	 */
	private boolean validateAndLoad() throws Exception {
		if (mapTask == null || mapTask.getCurrentMap().getInfo().isEmpty() || mapTask.getCurrentMap().getPoints().isEmpty()) {
			throw new Exception("地图信息为空!");
		}
		return applyMapData();
	}

	/**
	 * The order matters: the image and JSON are in place before the avatars are refreshed onto the
	 * image. The result of loadMapImage is not checked, so this returns true whenever nothing
	 * throws.
	 */
	private boolean applyMapData() throws Exception {
		synchronized (this) {
			setMapBackgrounds(mapTask.getCurrentMap().getBackground(), mapTask.getCurrentMap().getMask());
			setMapJson(mapTask.getCurrentMap().getInfo());
			loadMapImage(mapTask.getCurrentMap().getPoints());
			refreshAvatars();
		}
		return true;
	}

	/**
	 * Two-marker mode is chosen whenever the friend marker has ever been looked up, whatever its
	 * current user.
	 */
	private void refreshAvatars() {
		synchronized (this) {
			if (friendAvatar != null) {
				showAvatars(selfAvatar, friendAvatar);
			} else {
				showAvatar(selfAvatar);
			}
		}
	}

	public int getLapCount() {
		synchronized (this) {
			return mapImage.getLapCount();
		}
	}

	/**
	 * Runs only when the self marker has both an owner and a friend user. Offsets are floored
	 * after dividing by 3: left 10 and top 7 give 3 and 2, and -1 gives -1.
	 */
	public void scrollMap(int left, int top) {
		if (!selfAvatar.isMissingUser()) {
			int x = (int) Math.floor(left / 3.0);
			int y = (int) Math.floor(top / 3.0);
			mapImage.setProgressAndComm(x, y);
			mapImage.invalidate();
		}
	}

	public void setMapBackgrounds(Bitmap bg, Bitmap mask) {
		synchronized (this) {
			mapImage.setBackgroundDrawable(new BitmapDrawable(bg));
			maskView.setBackgroundDrawable(new BitmapDrawable(mask));
		}
	}

	/**
	 * A null or empty string keeps the previous JSON. Malformed text throws JSONException, and the
	 * old value stays.
	 */
	public void setMapJson(String json) throws JSONException {
		synchronized (this) {
			if (json == null || json.length() <= 0) {
				return;
			}
			JSONObject jobj = new JSONObject(json);
			mapJson = jobj;
		}
	}

	/**
	 * A map index of 0 or less skips selection and revalidates the map the manager already holds.
	 */
	public boolean loadMap(int mapIndex) throws Exception {
		if (mapIndex > 0) {
			if (mapTask == null) {
				mapTask = new MapManager(context);
			}
			mapTask.findMapById(mapIndex);
		}
		return validateAndLoad();
	}

	/**
	 * Rejected when the friend's uid is empty. On success the friend marker's own owner is set to
	 * the friend, and its result is returned.
	 */
	public boolean showFriend(User userBean) {
		synchronized (this) {
			if (selfAvatar.setFriendUser(userBean)) {
				if (friendAvatar == null) {
					friendAvatar = (RunInMapAvatarComm) mapView.findViewById(R.id.avatar_comm_map_friend);
				}
				return friendAvatar.setOwnerUser(userBean);
			}
		}
		return false;
	}

	public boolean showFriendAtPosition(User userBean, int position) {
		synchronized (this) {
			if (this.showFriend(userBean)) {
				mapImage.setProgressAndComm(-1, position);
				return true;
			}
		}
		return false;
	}

	/**
	 * With refresh false, nothing happens and false is returned.
	 */
	public boolean showFriendAndRefresh(User userBean, int location, boolean refresh) {
		synchronized (this) {
			if (refresh) {
				if (this.showFriend(userBean)) {
					if (refresh) {
						refreshAvatars();
					}
					mapImage.setProgressAndComm(-1, location);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * With random false, the manager's current map is used unchanged.
	 */
	public boolean loadMapWithFlag(boolean random) throws Exception {
		if (random) {
			if (mapTask == null) {
				mapTask = new MapManager(context);
			}
			mapTask.getMap(true);
		}
		return validateAndLoad();
	}

	public RunInMapAvatarComm getSelfAvatar() {
		return selfAvatar;
	}

	public void setMapBackgroundRes(int bgId, int maskId) {
		synchronized (this) {
			mapImage.setBackgroundResource(bgId);
			maskView.setBackgroundResource(maskId);
		}
	}

	/**
	 * When no manager exists yet, a new one is created and position is not passed to it.
	 * Validation then uses whatever map the new manager holds.
	 */
	public boolean selectMapPosition(int position) throws Exception {
		if (position > 0) {
			if (mapTask == null) {
				mapTask = new MapManager(context);
			} else {
				mapTask.loadMapById(position);
			}
		}
		return validateAndLoad();
	}

	public RunInMapAvatarComm getFriendAvatar() {
		return this.friendAvatar;
	}

	/**
	 * Uses isEmptySlot: with no friend set, only an owner user is needed. The progress value is
	 * floored after dividing by 3.
	 */
	public void scrollMapY(int y) {
		if (!selfAvatar.isEmptySlot()) {
			mapImage.setProgress((int) Math.floor(y / 3.0));
			mapImage.invalidate();
		}
	}

	/**
	 * prepareOwnerUser also clears the self marker's friend user, so this check has that side
	 * effect.
	 */
	public boolean isSelfShown() {
		synchronized (this) {
			if (selfAvatar == null) {
				return false;
			}
			return selfAvatar.prepareOwnerUser();
		}
	}

	/**
	 * The friend marker is hidden only when a logged-in user id exists, and that check also drops
	 * the self marker's friend user.
	 */
	public void refreshFriendAvatar() {
		synchronized (this) {
			mapImage.setProgressAndComm(0, -1);
			if (friendAvatar != null) {
				if (isSelfShown()) {
					friendAvatar.hideWrap();
				}
			}
		}
	}

	public void resetMapScroll() {
		synchronized (this) {
			mapImage.setProgressAndComm(0, -1);
		}
	}

	public boolean loadDefaultMap() throws Exception {
		if (mapTask == null) {
			mapTask = new MapManager(context);
		}
		return validateAndLoad();
	}

	public int[] getMapPosition() {
		return mapImage.getProgress();
	}

	public JSONObject getMapJson() {
		return mapJson;
	}

	public int getMapIndex() {
		return mapTask.getCurrentMap().getId();
	}

	/**
	 * Releases the manager, image and markers first, then drops every reference.
	 */
	public void release() {
		if (mapTask != null) {
			mapTask.release();
		}

		if (mapImage != null) {
			mapImage.release();
		}

		if (selfAvatar != null) {
			selfAvatar.clearViews();
		}

		if (friendAvatar != null) {
			friendAvatar.clearViews();
		}

		this.context = null;
		this.mapJson = null;
		this.mapView = null;
		this.mapTask = null;
		this.maskView = null;
		this.mapImage = null;
		this.selfAvatar = null;
		this.friendAvatar = null;
	}
}
