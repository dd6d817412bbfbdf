/*
 * Plots a map route as dots on a SurfaceView from a worker thread and moves an avatar to the
 * newest dot. loadMapData parses width, step and points. surfaceCreated then derives one scale
 * ratio from map width over view width, computes the route's bounding box and schedules a draw, so
 * the map must be loaded before the surface appears. setStep stores a step and hands it to a
 * single reused DrawTask run on an executor. drawStep clears the bounded region, repaints the
 * stored background, plots the dots and posts the last one's coordinates to the handler.
 */
package com.evvotix.yoyo.common.control.runInHouse;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evvotix.yoyo.common.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Surface that draws the route points of a map, scaled by map width / view
 * width.
 */
public class RunInMapSurface extends SurfaceView implements
		SurfaceHolder.Callback {

	private static final String TAG = RunInMapSurface.class.getSimpleName();
	/**
	 * Number of dots to show; starts at 1 so the first draw after surface creation plots point 0,
	 * and resets to 0 once the route is complete.
	 */
	private int step = 1;
	private List<double[]> points;
	private SurfaceHolder holder;
	private int mapWidth;
	private float mapStep;
	private RunInMapAvatarComm avatar;
	private Paint paint;
	private JSONObject mapData;
	/**
	 * Map units per view pixel, applied to both axes; zero or less means not yet computed.
	 */
	private float ratio;
	private Bitmap background;
	/**
	 * Created on the thread that builds the view, so avatar moves requested by the draw thread run
	 * on that thread's looper; only coordinates above 0 on both axes are applied.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.info(TAG, msg.toString());
			if (msg.arg1 > 0 && msg.arg2 > 0) {
				avatar.setWrapPosition(msg.arg1, msg.arg2);
			}
		}
	};
	/**
	 * One task serves every request; its step is overwritten before each submit.
	 */
	private DrawTask drawer;
	/**
	 * Scaled bounding box of all points; drawStep locks and clears only this region.
	 */
	private Rect bounds;
	private ExecutorService executor;

	public RunInMapSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		if (drawer == null) {
			drawer = new DrawTask();
		}
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Style.STROKE);

		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(5);

		executor = Executors.newFixedThreadPool(2);

		setFocusable(true);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch without acting on it.
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		synchronized (RunInMapSurface.this) {
			if (executor == null || executor.isShutdown()) {
				executor = Executors.newFixedThreadPool(2);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		synchronized (RunInMapSurface.this) {
			// After shutdown, scheduleDraw drops requests until onAttachedToWindow creates a new
			// pool.
			executor.shutdown();
		}
		super.onDetachedFromWindow();
	}

	private class DrawTask implements Runnable {
		private boolean running = false;
		/**
		 * A step of -1 makes run do nothing; drawStep sets it after the last point, so the task
		 * stays idle until scheduleDraw sets a new step.
		 */
		private int step = -1;
		private SurfaceHolder holder;

		public DrawTask() {
		}

		public DrawTask(SurfaceHolder holder) {
			this.holder = holder;
		}

		public void setStep(int step) {
			this.step = step;
		}

		public boolean isRunning() {
			return this.running;
		}

		public void clearHolder() {
			this.holder = null;
		}

		@Override
		public void run() {
			try {
				if (step >= 0) {
					running = true;
					// The view builds its task with the no-argument constructor, so holder is null
					// here and drawStep runs without the extra lock.
					if (holder != null) {
						synchronized (holder) {
							drawStep(step);
						}
					} else {
						drawStep(step);
					}
					running = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.info(TAG, "surfaceChanged is execute,not refesh now");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Ratio and bounds need the laid-out width and the loaded points; computeBounds throws a
		// NullPointerException if loadMapData has not succeeded.
		ratio = getRatioWithWidth();
		computeBounds();
		holder.setFormat(PixelFormat.TRANSPARENT);
		try {
			Logger.info(TAG, "surfaceCreated is execute,not refesh now");
			requestDraw(step);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.info(TAG, "surfaceDestroyed is execute,not refesh now");
	}

	/**
	 * Keeps the current extreme unless it is unset (0) or the candidate goes
	 * beyond it: extType > 0 picks the maximum, otherwise the minimum.
	 */
	private double pickExtreme(double extreme, double candidate, int extType) {
		// Starting from 0, candidates 5 then 3 give 3 for a minimum and 5 for a maximum.
		if (extreme == 0 || (extType > 0 ? extreme < candidate
				: extreme > candidate)) {
			extreme = candidate;
		}
		return extreme;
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

	private void flushCanvas(Canvas canvas) {
		synchronized (RunInMapSurface.this) {
			holder.lockCanvas(new Rect(0, 0, 0, 0));
			holder.unlockCanvasAndPost(canvas);
			holder.lockCanvas(new Rect(0, 0, 0, 0));
			holder.unlockCanvasAndPost(canvas);
		}
	}

	private float[] scalePoint(double[] raw) {
		synchronized (RunInMapSurface.this) {
			if (ratio <= 0) {
				ratio = getRatioWithWidth();
			}
			// Both axes use the width ratio, so the map keeps its aspect: map width 1000 in a
			// 500-pixel view gives ratio 2, and point (300, 200) becomes (150, 100).
			return new float[] { (float) raw[0] / ratio,
					(float) raw[1] / ratio };
		}
	}

	private float getRatioWithWidth() {
		synchronized (RunInMapSurface.this) {
			Logger.info(TAG, "getRatioWithWidth is mapwidth:" + mapWidth
					+ ";-------getWidth:" + getWidth());
			return (float) mapWidth / (float) getWidth();
		}
	}

	private boolean parseConfig() {
		synchronized (RunInMapSurface.this) {
			try {
				// Unlike the image view's parser, map_width, map_step and point are all required;
				// a missing key, a width of 1 or less, a step of 1000 or less or an empty point
				// list returns false.
				mapWidth = mapData.getInt("map_width");
				mapStep = (float) mapData.getDouble("map_step");
				JSONArray rawCoord = mapData.getJSONArray("point");
				if (mapWidth > 1 && mapStep > 1000 && rawCoord.length() > 0) {
					points = parsePoints(rawCoord);
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}
	}

	private List<double[]> pointsUpTo(int len) throws JSONException {
		synchronized (RunInMapSurface.this) {
			List<double[]> filteredPoints = new ArrayList<double[]>();
			// Returns raw points 0 to len inclusive, or an empty list when len reaches the point
			// count, so drawPath then draws nothing.
			if (len < points.size()) {
				for (int i = 0; i <= len; i++) {
					filteredPoints.add(points.get(i));
				}
			}
			return filteredPoints;
		}
	}

	private void computeBounds() {
		double[] l_t = { 0, 0 };
		double[] r_b = { 0, 0 };
		// Collects min and max x and y over all points in map units, then scales both corners; x
		// from 100 to 300 with ratio 2 gives left 50 and right 150.
		for (int i = 0; i < points.size(); i++) {
			double[] pointt = points.get(i);
			l_t[0] = pickExtreme(l_t[0], pointt[0], 0);
			l_t[1] = pickExtreme(l_t[1], pointt[1], 0);
			r_b[0] = pickExtreme(r_b[0], pointt[0], 1);
			r_b[1] = pickExtreme(r_b[1], pointt[1], 1);
		}
		float[] lt = scalePoint(l_t);
		float[] rb = scalePoint(r_b);
		Logger.info(TAG, "RECT l====" + lt[0] + ";" + ":::::::::t=====" + lt[1]
				+ ";" + ":::::::::r=====" + rb[0] + ";" + ":::::::::b====="
				+ rb[1]);
		bounds = new Rect((int) lt[0], (int) lt[1], (int) rb[0], (int) rb[1]);

	}

	private void drawStep(int step) throws JSONException {
		synchronized (RunInMapSurface.this) {
			Canvas canvas = holder.lockCanvas(bounds);
			int ptLen = points.size();
			// A step equal to the point count is allowed and marks the route as complete.
			if (step >= 0 && step <= ptLen && canvas != null) {
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				// The region is cleared first because each frame redraws every dot up to step
				// rather than adding one.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				if (background != null) {
					drawBackgroundOn(canvas, background);
				}
				Logger.info("RunInMapSurface", "mapPoints length is" + ptLen
						+ ":::::::::step is " + step);
				// The first index at or past step breaks the loop, so dots 0 to step - 1 are
				// drawn; index 0 is drawn even for step 0, and index ptLen is never read because
				// step never exceeds it.
				for (int i = 0; i <= ptLen; i++) {
					if (i > 0 && i >= step) {
						// route finished: reset progress and stop the draw task
						if (step == ptLen) {
							this.step = 0;
							drawer.setStep(-1);
						}
						Logger.info("RunInMapSurface", "mapPoints jump of"
								+ ptLen + ":::::::::step is " + step);
						break;
					} else {
						Logger.info("RunInMapSurface", "forItem index of" + i
								+ ":::::::::step is " + step);
						double[] pointt = points.get(i);
						if (pointt.length > 1) {
							float[] cor = scalePoint(pointt);
							// Only the newest dot, index step - 1, is posted for the avatar; step
							// 3 posts point 2.
							if (i == step - 1) {
								Message msg = handler.obtainMessage();
								msg.arg1 = (int) cor[0];
								msg.arg2 = (int) cor[1];
								msg.sendToTarget();
							}
							canvas.drawPoint((int) cor[0], (int) cor[1], paint);
						}
					}
				}

				// Outlines the bounding box with the same red stroke.
				canvas.drawRect(bounds, paint);
				holder.unlockCanvasAndPost(canvas);
			}
		}

	}

	private void drawPath(int step) throws JSONException {
		synchronized (RunInMapSurface.this) {
			// Builds a line path through points 0 to step and places the avatar on the last point
			// from the calling thread; each segment starts with its own moveTo from the previous
			// point.
			List<double[]> pts = pointsUpTo(step);
			Logger.info(TAG, "list is " + pts.toString());
			Canvas canvas = holder.lockCanvas();
			if (pts.size() > 0 && canvas != null) {
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				Path path = new Path();
				int ptLen = pts.size();
				float[] lastPoint = { 0, 0 };
				for (int i = 0; i < ptLen; i++) {

					double[] ptAti = pts.get(i);
					if (ptAti.length > 1) {
						float[] f = scalePoint(ptAti);
						if (i == 0) {
							path.moveTo(f[0], f[1]);
						} else {
							path.moveTo(lastPoint[0], lastPoint[1]);
							path.lineTo(f[0], f[1]);
						}
						lastPoint[0] = f[0];
						lastPoint[1] = f[1];
						if (i == ptLen - 1) {
							avatar.setWrapPosition((int) f[0], (int) f[1]);
						}
					}

				}

				pts.clear();
				path.close();
				canvas.drawPath(path, paint);
				holder.unlockCanvasAndPost(canvas);

				flushCanvas(canvas);

			}
		}
	}

	private void scheduleDraw(int step) {
		synchronized (RunInMapSurface.this) {
			// Submits the shared task only when it is idle and the executor is running; otherwise
			// the request is dropped.
			if (!drawer.isRunning() && !executor.isShutdown()) {
				drawer.setStep(step);
				executor.submit(drawer);
			}
		}
	}

	private void requestDraw(int step) throws JSONException {
		synchronized (RunInMapSurface.this) {
			scheduleDraw(step);
		}
	}

	public JSONObject getMapData() {
		return mapData;
	}

	public void setBackgroundResId(int resId) {
		synchronized (RunInMapSurface.this) {
			this.setBackgroundResource(resId);
		}
	}

	public void setBackgroundFromResource(Resources res, int resId) {
		// Equal source and target density leaves the bitmap unscaled; it is drawn at once and then
		// kept for later frames.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDensity = getResources().getDisplayMetrics().densityDpi;
		opt.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
		Bitmap bg = BitmapFactory.decodeResource(res, resId, opt);
		drawBackground(bg);
		background = bg;
	}

	public void drawBackground(Bitmap bg) {
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			drawBackgroundOn(canvas, bg);
			holder.unlockCanvasAndPost(canvas);
			flushCanvas(canvas);
		}
	}

	public void drawBackgroundOn(Canvas canvas, Bitmap bg) {
		if (canvas != null) {
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			// Stretches the bitmap over the whole view.
			canvas.drawBitmap(bg, null,
					(new Rect(0, 0, getWidth(), getHeight())), paint);
		} else {
			Logger.info(TAG, "drawBgImage is not , bac not canvas");
		}
	}

	public void setBackgroundImage(Drawable drawable) {
		synchronized (RunInMapSurface.this) {
			this.setBackgroundDrawable(drawable);
		}
	}

	public void setAvatar(RunInMapAvatarComm avatar) {
		synchronized (RunInMapSurface.this) {
			this.avatar = avatar;
		}
	}

	public boolean loadMapData(String mapData) throws JSONException {
		synchronized (RunInMapSurface.this) {
			if (mapData != null && mapData.length() > 0) {
				this.mapData = new JSONObject(mapData);
				if (this.mapData.length() > 0) {
					return parseConfig();
				}
			}
			return false;
		}
	}

	public void setStep(int step) throws JSONException {
		synchronized (RunInMapSurface.this) {
			// Steps above the point count are ignored; a negative step is stored, but the draw
			// task skips it.
			if (step <= points.size()) {
				this.step = step;
				scheduleDraw(step);
			}
		}
	}

}
