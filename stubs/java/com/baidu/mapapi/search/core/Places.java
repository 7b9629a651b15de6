// Part of the Baidu SDK stand-in, not of the SDK: the plain data set of places the stand-in's searches answer from
// (resource baidu/places.json beside the stand-in), and the delivery of answers on the main thread, as the SDK does.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {
    private static List<Place> all;

    public static class Place {
        public String name, address, province, city, district;
        public double lat, lng;

        public LatLng location() {
            return new LatLng(lat, lng);
        }

        public PoiInfo poi(int distance) {
            PoiInfo poi = new PoiInfo();
            poi.name = name;
            poi.address = address;
            poi.city = city;
            poi.location = location();
            poi.distance = distance;
            return poi;
        }
    }

    public static synchronized List<Place> all() {
        if (all == null) {
            all = new Gson().fromJson(new InputStreamReader(Places.class.getResourceAsStream("/baidu/places.json"),
                    StandardCharsets.UTF_8), new TypeToken<List<Place>>() {
            }.getType());
        }
        return all;
    }

    /** The places within radius metres of center, nearest first. */
    public static List<PoiInfo> around(LatLng center, int radius) {
        List<PoiInfo> list = new ArrayList<>();
        for (Place place : all()) {
            double distance = DistanceUtil.getDistance(center, place.location());
            if (distance <= radius) list.add(place.poi((int) Math.round(distance)));
        }
        Collections.sort(list, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return a.distance - b.distance;
            }
        });
        return list;
    }

    public static Place nearest(LatLng center) {
        Place nearest = null;
        double best = Double.MAX_VALUE;
        for (Place place : all()) {
            double distance = DistanceUtil.getDistance(center, place.location());
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        return nearest;
    }

    /** A region matches a place in it (its city or province); "中国" matches every place. */
    public static boolean inRegion(Place place, String region) {
        return "中国".equals(region) || place.city.equals(region) || place.province.equals(region);
    }

    /** Page pageNum (from 0) of pageSize items; empty past the end. */
    public static <T> List<T> page(List<T> list, int pageNum, int pageSize) {
        int from = Math.min(list.size(), pageNum * pageSize);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + pageSize)));
    }

    public static void deliver(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
