// Stands in for the AMap SDK's MyLocationStyle (the plain map view has no my-location layer).
package com.amap.api.maps.model;

public class MyLocationStyle {

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }
}
