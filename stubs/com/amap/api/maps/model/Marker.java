// Stands in for the AMap SDK's Marker: a position and a user object shown by the plain map view until removed.
package com.amap.api.maps.model;

import android.view.View;

public class Marker {

    private final View mapView;
    private LatLng position;
    private Object object;
    private boolean removed;

    public Marker(View mapView, LatLng position) {
        this.mapView = mapView;
        this.position = position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        mapView.invalidate();
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        removed = true;
        mapView.invalidate();
    }

    public boolean isVisible() {
        return !removed;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
