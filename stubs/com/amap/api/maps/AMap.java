// Stands in for the AMap SDK's AMap: keeps markers, lines and camera as plain objects that its MapView draws flat.
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MARKER_RADIUS = 12;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMarkerClickListener markerClickListener;
    private LatLng target;
    private float zoom = 10;
    private LatLngBounds bounds;
    private int padding;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    /**
     * Ignored here, so no my-location layer appears; the SDK's AMap shows the user's position when
     * this is enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The map counts as loaded once its view is attached and the main looper runs the posted call. */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        view.post(new Runnable() {
            @Override
            public void run() {
                listener.onMapLoaded();
            }
        });
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            target = new LatLng((update.bounds.southwest.latitude + update.bounds.northeast.latitude) / 2,
                    (update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2);
        } else {
            if (update.target != null) {
                target = update.target;
            }
            zoom = update.zoom;
        }
        bounds = update.bounds;
        padding = update.padding;
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Moves at once, ignores durationMs and calls onFinish before returning, whereas the SDK's
     * AMap animates over the duration and calls onFinish when the animation ends.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Options other than the position (icon, anchor, draggable) are dropped and the marker is
     * drawn as a plain dot, unlike the SDK's AMap, which draws the icon.
     */
    public Marker addMarker(MarkerOptions options) {
        for (Iterator<Marker> it = markers.iterator(); it.hasNext(); ) {
            if (!it.next().isVisible()) {
                it.remove();
            }
        }
        Marker marker = new Marker(view, options.getPosition());
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
    }

    private static double mercator(double latitude) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
    }

    /** Pixels per degree: 256 px for the world at zoom 0, or the scale that fits the camera's box. */
    private double scale() {
        if (bounds == null) {
            return 256 * Math.pow(2, zoom) / 360;
        }
        double spanX = bounds.northeast.longitude - bounds.southwest.longitude;
        double spanY = mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude);
        return Math.min((view.getWidth() - 2 * padding) / Math.max(spanX, 1e-6),
                (view.getHeight() - 2 * padding) / Math.max(spanY, 1e-6));
    }

    private PointF toScreen(LatLng point, double scale) {
        return new PointF((float) (view.getWidth() / 2 + (point.longitude - target.longitude) * scale),
                (float) (view.getHeight() / 2 - (mercator(point.latitude) - mercator(target.latitude)) * scale));
    }

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(237, 234, 226));
        if (target == null) {
            return;
        }
        double scale = scale();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (PolylineOptions line : polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            Path path = new Path();
            List<LatLng> points = line.getPoints();
            for (int i = 0; i < points.size(); i++) {
                PointF p = toScreen(points.get(i), scale);
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(30, 90, 200));
        for (Marker marker : markers) {
            if (marker.isVisible() && marker.getPosition() != null) {
                PointF p = toScreen(marker.getPosition(), scale);
                canvas.drawCircle(p.x, p.y, MARKER_RADIUS, paint);
            }
        }
    }

    /** Hands a tap near a marker (the topmost one) to the marker click listener. */
    void click(float x, float y) {
        if (target == null || markerClickListener == null) {
            return;
        }
        double scale = scale();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && marker.getPosition() != null) {
                PointF p = toScreen(marker.getPosition(), scale);
                if (Math.hypot(p.x - x, p.y - y) <= 3 * MARKER_RADIUS) {
                    markerClickListener.onMarkerClick(marker);
                    return;
                }
            }
        }
    }
}
