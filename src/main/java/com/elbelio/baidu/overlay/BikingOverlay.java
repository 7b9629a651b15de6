package com.elbelio.baidu.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.overlayutil.BikingRouteOverlay;

/**
 * The biking route overlay of the app's maps (MapHelper.showBikingRoute).
 */
public class BikingOverlay extends BikingRouteOverlay {

    public BikingOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }
}
