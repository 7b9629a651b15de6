// Stand-in for the Baidu Map SDK's MapStatusUpdate (com.baidu.mapapi.map), which no registry serves:
// a new centre, a new zoom, or a box to fit into the view.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** Zoom z shows 256 * 2^z pixels for 360 degrees; levels run from 4 to 21. */
    MapStatus apply(MapStatus status, int width, int height) {
        if (bounds == null) {
            return new MapStatus(target != null ? target : status.target, Float.isNaN(zoom) ? status.zoom : clamp(zoom));
        }
        float fit = status.zoom;
        if (width > 0 && height > 0) {
            double scale = Math.min(width / (bounds.northeast.longitude - bounds.southwest.longitude),
                    height / (bounds.northeast.latitude - bounds.southwest.latitude));
            fit = clamp((float) Math.floor(Math.log(scale * 360 / 256) / Math.log(2)));
        }
        return new MapStatus(bounds.getCenter(), fit);
    }

    private static float clamp(float zoom) {
        return Math.max(4, Math.min(21, zoom));
    }
}
