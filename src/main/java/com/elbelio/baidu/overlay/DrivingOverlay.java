package com.elbelio.baidu.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;

/**
 * The driving route overlay of the app's maps (MapHelper.showDrivingRoute).
 */
public class DrivingOverlay extends DrivingRouteOverlay {

    public DrivingOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }
}
