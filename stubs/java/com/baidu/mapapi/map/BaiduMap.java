// Stand-in for the Baidu Map SDK's BaiduMap (com.baidu.mapapi.map), which no registry serves: the state of one
// map view (centre, zoom, my location, overlays) and its listeners; every status change reaches the status listener.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    private final View view;
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private final List<Overlay> overlays = new ArrayList<>();

    BaiduMap(View view) {
        this.view = view;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        notifyStatus(0, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
        status = update.apply(status, view.getWidth(), view.getHeight());
        notifyStatus(1, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
        notifyStatus(2, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
    }

    /** A drag on the view: phase 0 starts it, 1 moves the centre by (dx, dy) pixels, 2 ends it. */
    void drag(int phase, float dx, float dy) {
        if (phase == 1) {
            double degreesPerPixel = 360 / (256 * Math.pow(2, status.zoom));
            status = new MapStatus(new LatLng(status.target.latitude + dy * degreesPerPixel,
                    status.target.longitude - dx * degreesPerPixel), status.zoom);
        }
        notifyStatus(phase, OnMapStatusChangeListener.REASON_GESTURE);
    }

    private void notifyStatus(int phase, int reason) {
        OnMapStatusChangeListener listener = statusListener;
        if (listener == null) return;
        if (phase == 0) {
            listener.onMapStatusChangeStart(status);
            listener.onMapStatusChangeStart(status, reason);
        } else if (phase == 1) {
            listener.onMapStatusChange(status);
        } else {
            listener.onMapStatusChangeFinish(status);
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    /** The location shown, or null while showing it is not enabled. */
    public MyLocationData getLocationData() {
        return myLocationEnabled ? locationData : null;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** The stand-in's view of what the map shows (the SDK draws it instead). */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
