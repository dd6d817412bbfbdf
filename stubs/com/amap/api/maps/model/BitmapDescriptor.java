// Stands in for the AMap SDK's marker icon; the plain map view draws markers as dots, so it holds nothing.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
}
