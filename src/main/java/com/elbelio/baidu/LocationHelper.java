/*
 * Gets device locations through the location client and turns each complete fix into a PoiAddress.
 * The latest one is kept in a static field and mirrored to SharedPrefs. requestLocation runs a
 * one-shot lookup that shuts its client down after the first fix carrying province, city, district
 * and address text. startLocation keeps reporting every fix and hands the running client back to
 * the caller. Both paths write cachedAddress and then persist it, so getCachedAddress returns the
 * in-memory value when present and otherwise falls back to the stored copy.
 */
package com.elbelio.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.jallalor.arch.persistence.prefs.SharedPrefs;

import java.lang.ref.WeakReference;

public class LocationHelper {
    /**
     * Shared by both location paths and by getCachedAddress; the last complete fix wins.
     */
    private static PoiAddress cachedAddress;

    /**
     * Asks for high-accuracy mode with GPS, a fix every 5000 ms, BD09LL coordinates and full
     * address text. The address data is what the completeness checks below depend on.
     */
    public static LocationClientOption createDefaultOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setScanSpan(5000);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setAddrType("all");
        return option;
    }

    /**
     * A fix missing any of the checked address parts is ignored, and the client keeps running at
     * the option's scan interval. With the default option it tries again about every 5 s until a
     * complete fix arrives. The caller's listener is held only weakly, so if nothing else
     * references it, the result is still cached but not delivered.
     */
    public static void requestLocation(final Context context, LocationClientOption option, final BDLocationListener listener) {
        final LocationClient client = new LocationClient(context, option);
        final WeakReference<BDLocationListener> weakRef = new WeakReference<BDLocationListener>(listener);
        client.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null
                        && location.getAddrStr() != null
                        && location.getProvince() != null
                        && location.getCity() != null
                        && location.getDistrict() != null) {
                    PoiAddress address = new PoiAddress();
                    address.setProvince(location.getProvince());
                    address.setCity(location.getCity());
                    address.setDistrict(location.getDistrict());
                    address.setAddress(location.getAddrStr());
                    address.setName(location.getBuildingName());
                    address.setLatitude(location.getLatitude());
                    address.setLongitude(location.getLongitude());
                    cachedAddress = address;
                    // Persisting happens before the listener runs, so the listener can call
                    // getCachedAddress and see this fix.
                    saveCachedAddress();
                    BDLocationListener listener = weakRef.get();
                    if (listener != null) {
                        listener.onReceiveLocation(location);
                    }
                    // Unregistering, stopping and clearing make this a one-shot request. The
                    // client is not reachable from outside, so this is its only shutdown path.
                    client.unRegisterLocationListener(this);
                    client.stop();
                    weakRef.clear();
                }
            }
        });

        client.start();
    }

    public static void requestLocation(final Context context, final BDLocationListener listener) {
        requestLocation(context, createDefaultOption(), listener);
    }

    /**
     * Unlike requestLocation, the listener is strongly held and called for every fix, including
     * null or incomplete ones; those only skip the cache update. The caller owns the returned
     * client and must stop it.
     */
    public static LocationClient startLocation(final Context context, LocationClientOption option, final BDLocationListener listener) {
        final LocationClient client = new LocationClient(context, option);
        client.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null
                        && location.getAddrStr() != null
                        && location.getProvince() != null
                        && location.getCity() != null
                        && location.getDistrict() != null) {
                    PoiAddress address = new PoiAddress();
                    address.setProvince(location.getProvince());
                    address.setCity(location.getCity());
                    address.setDistrict(location.getDistrict());
                    address.setAddress(location.getAddrStr());
                    address.setName(location.getBuildingName());
                    address.setLatitude(location.getLatitude());
                    address.setLongitude(location.getLongitude());
                    cachedAddress = address;
                    saveCachedAddress();
                }
                if (listener != null) {
                    listener.onReceiveLocation(location);
                }
            }
        });

        client.start();
        return client;
    }

    public static PoiAddress getCachedAddress() {
        if (cachedAddress == null) {
            cachedAddress = loadCachedAddress();
        }
        return cachedAddress;

    }

    /**
     * Does nothing while no fix has been cached, so an earlier stored address is never overwritten
     * with null.
     */
    public static void saveCachedAddress() {
        if (cachedAddress != null) {
            SharedPrefs.Companion.putObject("location", "myAddress", cachedAddress);
        }
    }

    /**
     * Reads with the same two names that saveCachedAddress writes with. The anonymous TypeToken
     * carries the PoiAddress type for deserialization.
     */
    public static PoiAddress loadCachedAddress() {
        return SharedPrefs.Companion.getObject("location", "myAddress", new TypeToken<PoiAddress>() {
        }.getType());
    }
}
