/*
 * Draws a runner's route over a map image and places one or two avatar views along it. A caller
 * loads map JSON through loadMapData, which parses the map size, step and point list. Progress
 * then arrives through setProgress or setProgressAndComm, and avatars through setAvatars. Each
 * onDraw turns the step into a point index, strokes the route up to it and posts avatar
 * coordinates to the handler, which moves the avatars. Most state is guarded by the view's own
 * monitor.
 */
package com.evvotix.yoyo.common.control.runInHouse;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunInMapImageView extends ImageView {

	private static final String TAG = RunInMapImageView.class.getSimpleName();

	/**
	 * Height of the map in the point data's units; divided by view height it gives the vertical
	 * scale, and parseConfig resets it to 680 when the JSON omits it.
	 */
	private int mapHeight = 680;
	private int mapWidth;
	/**
	 * Map units per view pixel on each axis; both zero means not yet computed, and scalePoint
	 * fills it on first use.
	 */
	private float[] mapScale = new float[] { 0, 0 };
	private Paint linePaint;
	private List<double[]> points;
	private JSONObject mapData;
	/**
	 * Total progress in points, which can exceed the point count; its remainder by the point count
	 * is the index on the current lap.
	 */
	private int step = 0;
	private RunInMapAvatarComm commAvatar;
	private RunInMapAvatarComm secondAvatar;
	private float mapStep;
	/**
	 * Companion's progress in points; -1 means no companion, which hides the second avatar at the
	 * next draw.
	 */
	private int commStep = -1;
	/**
	 * Index distance below which the companion counts as near: indices 10 and 42 are near, 10 and
	 * 43 are not.
	 */
	private final int proximityRange = 33;
	private int lapCount = 0;
	/**
	 * Set while onDraw runs, so a nested call skips drawing.
	 */
	private boolean drawing = false;

	public RunInMapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Gender values above 1 get the red line colour; every other paint setting is the same in
		// both branches.
		if (AppSettings.getGender() > 1) {
			linePaint = new Paint();
			linePaint.setColor(getResources().getColor(R.color.bg_red_nomal));
			linePaint.setAntiAlias(true);
			linePaint.setDither(true);
			linePaint.setTextSize(46);
			linePaint.setStyle(Style.STROKE);
			float[] array = { 1, 1, 1 };
			linePaint.setMaskFilter(new EmbossMaskFilter(array, 0.4f, 6f, 3.5f));
			linePaint.setPathEffect(new CornerPathEffect(10));
			linePaint.setStrokeWidth(12);
		} else {
			linePaint = new Paint();
			linePaint.setColor(getResources().getColor(R.color.map_line));
			linePaint.setAntiAlias(true);
			linePaint.setDither(true);
			linePaint.setTextSize(46);
			linePaint.setStyle(Style.STROKE);
			float[] array = { 1, 1, 1 };
			linePaint.setMaskFilter(new EmbossMaskFilter(array, 0.4f, 6f, 3.5f));
			linePaint.setPathEffect(new CornerPathEffect(10));
			linePaint.setStrokeWidth(12);
		}
		setFocusable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (points != null && !drawing) {
			if (points.size() > 0) {
				drawing = true;
				synchronized (RunInMapImageView.this) {
					int ptLen = points.size();
					updateLapCount(step, ptLen);
					// Example: step 250 with 100 points gives normStep 50, and updateLapCount above
					// records 2 laps.
					int normStep = mod(step, ptLen);
					int ms = getLapCount();
					int stepIndex = 0;
					// once a full lap is done the whole route is drawn
					if (ms >= 1) {
						stepIndex = ptLen;
					} else {
						stepIndex = normStep;
					}
					// Java's remainder keeps the sign, so on a route of two or more points a
					// commStep of -1 stays -1 and selects the no-companion branch below.
					int normCommStep = mod(commStep, ptLen);
					if (normStep >= 0 && canvas != null) {
						Path p = new Path();
						// Joins points 0 to stepIndex - 1, so step 5 on the first lap joins five
						// points; entries with fewer than two values are skipped.
						for (int i = 0; i < stepIndex; i++) {
							float[] f = scalePoint(points.get(i));
							if (f.length > 1) {
								if (i == 0) {
									p.moveTo(f[0], f[1]);
								} else {
									p.lineTo(f[0], f[1]);
								}
							}
						}
						// Messages go out only for index 0 and the current index, the current one
						// last, so the runner avatar ends at the runner's position.
						for (int i = 0; i <= normStep; i++) {
							float[] f = scalePoint(points.get(i));
							if (i == 0 || i == normStep) {
								// The key count tells the handler which case applies: two keys
								// move only the runner, three add commMove for a near companion,
								// four add the companion's coordinates.
								Message msg = handler.obtainMessage();
								Bundle bundle = new Bundle();
								if (f.length > 1) {
									bundle.putInt("usX", (int) f[0]);
									bundle.putInt("usY", (int) f[1]);
								}
								if (normCommStep > -1) {
									if (isCommNear(normStep, normCommStep)) {
										bundle.putInt("commMove", 1);
									} else {
										float[] commF = getCommPoint();
										if (commF.length > 1) {
											bundle.putInt("fsX", (int) commF[0]);
											bundle.putInt("fsY", (int) commF[1]);
										}
										commAvatar.setCommMode(false);
									}
								} else {
									if (secondAvatar != null) {
										commAvatar.setCommMode(false);
										hideSecondAvatar();
									}
								}
								msg.setData(bundle);
								msg.sendToTarget();
							}
						}
						canvas.drawPath(p, linePaint);
						p.close();
					}
				}
				drawing = false;
			}
		}
	}

	/**
	 * Whether the companion is close to this runner, compared by point index.
	 */
	private boolean isCommNear(int thisS, int thatS) {
		synchronized (RunInMapImageView.this) {
			boolean near = false;
			// A negative commStep never counts as near, whatever the indices.
			if (commStep > -1) {
				near = Math.abs(thisS - thatS) < proximityRange;
			}
			return near;
		}
	}

	/**
	 * Remainder of a divided by b.
	 */
	private int mod(int a, int b) {
		synchronized (RunInMapImageView.this) {
			try {
				// A zero divisor raises ArithmeticException, which is rethrown as
				// IllegalMonitorStateException.
				return a % b;
			} catch (Throwable e) {
				throw new IllegalMonitorStateException();
			}
		}
	}

	private List<float[]> scaledPointsUpTo(int len) throws JSONException {
		synchronized (RunInMapImageView.this) {
			List<float[]> filteredPoints = new ArrayList<float[]>();
			// Returns scaled points 0 to len inclusive, or an empty list when len is not below the
			// point count.
			if (len < points.size()) {
				for (int i = 0; i <= len; i++) {
					filteredPoints.add(scalePoint(points.get(i)));
				}
			}
			return new WeakReference<List<float[]>>(filteredPoints).get();
		}
	}

	private void updateLapCount(int tmpStep, int ptLen) {
		synchronized (RunInMapImageView.this) {
			// Floor of step over point count, kept only if larger, so lowering the step never
			// lowers lapCount; with 100 points step 99 gives 0 and step 100 gives 1.
			double tmpMax = Math.floor((double) tmpStep / ptLen);
			if (lapCount < tmpMax) {
				lapCount = (int) tmpMax;
			}
		}
	}

	private float[] getCommPoint() {
		synchronized (RunInMapImageView.this) {
			float[] f;
			// An empty array means no companion; callers check its length before reading
			// coordinates.
			if (commStep < 0) {
				f = new float[] {};
			} else {
				f = scalePoint(points.get(mod(commStep, points.size())));
			}
			return f;
		}
	}

	private List<double[]> parsePoints(JSONArray rawPoints)
			throws JSONException {
		List<double[]> mPoints = new ArrayList<double[]>();
		for (int i = 0; i < rawPoints.length(); i++) {
			// Each entry must be an array whose first two values are numbers, otherwise
			// JSONException reaches parseConfig's catch.
			JSONArray ptArray = rawPoints.getJSONArray(i);
			mPoints.add(new double[] { ptArray.getDouble(0),
					ptArray.getDouble(1) });
		}

		return mPoints;
	}

	private float[] scalePoint(double[] raw) {
		synchronized (RunInMapImageView.this) {
			// Divides each coordinate by its axis scale: a map 400 wide in an 800-pixel view gives
			// 0.5, so x 100 becomes pixel 200. The scale is computed once and then kept.
			if (mapScale[0] == 0 && mapScale[1] == 0) {
				mapScale = computeScale();
			}
			return new float[] { (float) raw[0] / mapScale[0],
					(float) raw[1] / mapScale[1] };
		}
	}

	private float[] computeScale() {
		synchronized (RunInMapImageView.this) {
			return new float[] {
					(float) mapWidth / (float) getWidth(),
					(float) mapHeight
							/ (float) getHeight()
			};
		}
	}

	private int optMapInt(String key) throws JSONException {
		return mapData.has(key) ? mapData.getInt(key) : -1;
	}

	/**
	 * Width and height fall back to 400 and 680; a missing or negative map_step, a missing or
	 * empty point list, a width of 1 or less or a step of 1000 or less returns false, as does any
	 * JSON error, leaving points unchanged.
	 */
	private boolean parseConfig() {
		synchronized (RunInMapImageView.this) {
			try {
			if (optMapInt("map_height") < 0) {
				mapHeight = 680;
			} else {
				mapHeight = optMapInt("map_height");
			}
			if (optMapInt("map_width") < 0) {
				mapWidth = 400;
			} else {
				mapWidth = optMapInt("map_width");
			}
			if (optMapInt("map_step") < 0) {
				return false;
			} else {
				mapStep = optMapInt("map_step");
				if (mapData.has("point")) {
					JSONArray rawCoord = mapData.getJSONArray("point");
					if (mapWidth > 1 && mapStep > 1000 && rawCoord.length() > 0) {
						points = parsePoints(rawCoord);
					} else {
						return false;
					}
				} else
					return false;
			}
			} catch(Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}
	}

	/**
	 * Built with the default constructor, so it runs on the looper of the thread that creates the
	 * view, and avatars move after the draw pass that posted them.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			if (bundle.size() > 2) {
				if (bundle.size() < 4) {
					// companion is near: hide the second avatar
					commAvatar.setCommMode(true);
					hideSecondAvatar();
				} else {
					secondAvatar.setVisibility(View.VISIBLE);
					secondAvatar.setWrapPosition(bundle.getInt("fsX"),
							bundle.getInt("fsY"));
				}
			}
			// The runner avatar moves in every case; a missing key reads as 0.
			commAvatar.setWrapPosition(bundle.getInt("usX"),
					bundle.getInt("usY"));
		}
	};

	public void hideSecondAvatar() {
		synchronized (RunInMapImageView.this) {
			secondAvatar.setVisibility(View.GONE);
		}
	}

	public void setProgress(int step) {
		synchronized (RunInMapImageView.this) {
			if (step >= 0) {
				this.step = step;
			}
		}
	}

	/**
	 * Unlike step, commStep is stored even when negative, which turns off companion display at the
	 * next draw.
	 */
	public void setProgressAndComm(int step, int commStep) {
		synchronized (RunInMapImageView.this) {
			setProgress(step);
			this.commStep = commStep;
		}
	}

	public void setBackgroundImage(Drawable drawable) {
		synchronized (RunInMapImageView.this) {
			this.setBackgroundDrawable(drawable);
		}
	}

	public void setCommAvatar(RunInMapAvatarComm avatar) {
		synchronized (RunInMapImageView.this) {
			commAvatar = avatar;
		}
	}

	public void setAvatars(RunInMapAvatarComm primary,
			RunInMapAvatarComm secondary) {
		synchronized (RunInMapImageView.this) {
			setCommAvatar(primary);
			secondAvatar = secondary;
		}
	}

	public void resetComm(boolean init) {
		synchronized (RunInMapImageView.this) {
			commStep = -1;
		}
	}

	/**
	 * Returns false for null, empty or key-less text; malformed JSON throws from the JSONObject
	 * constructor.
	 */
	public boolean loadMapData(String mapData) throws JSONException {
		synchronized (RunInMapImageView.this) {
			if (mapData != null && mapData.length() > 0) {
				this.mapData = new JSONObject(mapData);
				if (this.mapData.length() > 0)
					return parseConfig();
			}
			return false;
		}
	}

	public void setBackgroundResId(int resId) {
		synchronized (RunInMapImageView.this) {
			this.setBackgroundResource(resId);
		}
	}

	public int[] getProgress() {
		return new int[] { step, commStep };
	}

	public int getLapCount() {
		return lapCount;
	}

	public boolean isReady() {
		synchronized (RunInMapImageView.this) {
			return true;
		}
	}

	public JSONObject getMapData() {
		return mapData;
	}

	/**
	 * After release, onDraw draws nothing because points is null.
	 */
	public void release() {
		linePaint = null;
		if (points != null) {
			points.clear();
			points = null;
		}
		mapData = null;
		mapScale = null;
		if (handler != null) {
			handler = null;
		}
	}

}
