// Stand-in for the Baidu map demo's overlay utilities (com.baidu.mapapi.overlayutil), demo source that no registry
// serves: the overlays built by getOverlayOptions(), added to and removed from one map together.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    protected final BaiduMap mBaiduMap;
    private final List<Overlay> overlays = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    public final void addToMap() {
        removeFromMap();
        List<OverlayOptions> options = getOverlayOptions();
        if (options != null) {
            for (OverlayOptions option : options) overlays.add(mBaiduMap.addOverlay(option));
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : overlays) overlay.remove();
        overlays.clear();
    }

    /** Centres the map on the overlays and zooms so that they all fit in the view. */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) builder.include(((Marker) overlay).getPosition());
            if (overlay instanceof Polyline) for (LatLng point : ((Polyline) overlay).getPoints()) builder.include(point);
        }
        if (!overlays.isEmpty()) mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return overlays.contains(marker);
    }

    /** A route: a marker at each end and the line between them. */
    static List<OverlayOptions> routeOptions(RouteLine line) {
        LatLng start = line.getStarting().getLocation(), end = line.getTerminal().getLocation();
        return Arrays.asList(new PolylineOptions().points(Arrays.asList(start, end)),
                new MarkerOptions().position(start), new MarkerOptions().position(end));
    }
}
