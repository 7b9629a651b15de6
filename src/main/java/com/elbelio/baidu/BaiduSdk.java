/*
 * Initializes the map SDK with a context and sets BD09LL as the coordinate type for its APIs.
 */
package com.elbelio.baidu;

import android.content.Context;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

public class BaiduSdk {

    public static void init(Context context) {
        SDKInitializer.initialize(context);
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }
}
