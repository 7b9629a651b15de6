// Stand-in for the Baidu search SDK's PoiInfo (com.baidu.mapapi.search.core), which no registry serves: a place,
// with its distance in metres from the point searched around.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;
    public int distance;

    @Override
    public String toString() {
        return name + " (" + address + ", " + city + ") " + location + " " + distance + "m";
    }
}
