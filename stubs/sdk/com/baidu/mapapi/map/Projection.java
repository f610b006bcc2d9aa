// Stand-in for the map SDK's Projection: converts between map coordinates and view pixels. The
// stand-in uses a plain equirectangular projection of 256 * 2^zoom pixels for 360 degrees,
// centred on the map status target.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final LatLng centre;
    private final double pixelsPerDegree;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.centre = status.target;
        this.pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(width / 2.0 + (latLng.longitude - centre.longitude) * pixelsPerDegree),
                (int) Math.round(height / 2.0 - (latLng.latitude - centre.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(centre.latitude - (point.y - height / 2.0) / pixelsPerDegree,
                centre.longitude + (point.x - width / 2.0) / pixelsPerDegree);
    }
}
