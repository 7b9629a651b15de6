// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry serves: the device's
// place comes from a setting, resource baidu/location.properties beside the stand-in, each key overridable by the
// system property "baidu.location.<key>". Fixes reach the listeners on the main thread, one at start and then one
// every scan span, until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
    private final LocationClientOption option;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate(option.isNeedAddress);
            for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(location);
            if (started && option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context, LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(fix);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    private static BDLocation locate(boolean withAddress) {
        Properties setting = new Properties();
        try {
            setting.load(new InputStreamReader(LocationClient.class.getResourceAsStream("/baidu/location.properties"), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String key : setting.stringPropertyNames()) {
            setting.setProperty(key, System.getProperty("baidu.location." + key, setting.getProperty(key)));
        }
        BDLocation location = new BDLocation();
        // Latitude and longitude are used exactly as the setting gives them, whatever coordinate
        // type the option names; the SDK returns fixes converted to the coordinate type that was
        // requested.
        location.latitude = Double.parseDouble(setting.getProperty("latitude"));
        location.longitude = Double.parseDouble(setting.getProperty("longitude"));
        if (withAddress) {
            location.addrStr = setting.getProperty("address");
            location.province = setting.getProperty("province");
            location.city = setting.getProperty("city");
            location.district = setting.getProperty("district");
            location.buildingName = setting.getProperty("buildingName");
        }
        return location;
    }
}
