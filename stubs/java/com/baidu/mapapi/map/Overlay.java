// Stand-in for the Baidu Map SDK's Overlay (com.baidu.mapapi.map), which no registry serves: a thing on one map.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
