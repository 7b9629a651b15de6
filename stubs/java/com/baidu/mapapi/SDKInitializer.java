// Stand-in for the Baidu Map SDK's SDKInitializer (com.baidu.mapapi), which no registry serves:
// there is no engine to start; the stand-in's coordinates are taken as they are given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
