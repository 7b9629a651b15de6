/*
 * Static helpers over a Baidu map: turning a reverse-geocode result into PoiAddress rows sorted by
 * distance, moving and zooming the camera, and drawing driving or biking routes with overlays that
 * also take marker clicks. PinMapView runs its search results through parsePoiList.
 */
package com.elbelio.baidu;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.BikingRouteOverlay;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.elbelio.baidu.overlay.BikingOverlay;
import com.elbelio.baidu.overlay.DrivingOverlay;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapHelper {

    /**
     * Returns an empty list on a null or failed result, or when the POI list or address detail is
     * missing. Province, city and district come from the single address detail and are copied to
     * every row. Name, address and coordinates come from each POI. With updateTarget, the nearest
     * row's coordinates are replaced by the result's queried location.
     */
    public static List<PoiAddress> parsePoiList(ReverseGeoCodeResult result, boolean updateTarget) {
        List<PoiAddress> list = new ArrayList<>();
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> poiInfos = result.getPoiList();
            ReverseGeoCodeResult.AddressComponent address = result.getAddressDetail();
            if (poiInfos != null && address != null) {
                // Sorts the SDK's list in place, nearest first: distances 120, 40, 300 come out as
                // 40, 120, 300.
                Collections.sort(poiInfos, new Comparator() {

                    @Override
                    public int compare(Object o, Object t1) {
                        return compareDistance((PoiInfo) o, (PoiInfo) t1);
                    }

                    public int compareDistance(PoiInfo lhs, PoiInfo rhs) {
                        return lhs.distance - rhs.distance;
                    }
                });

                for (PoiInfo poiInfo : poiInfos) {
                    PoiAddress pa = new PoiAddress();
                    pa.setProvince(address.province);
                    pa.setCity(address.city);
                    pa.setDistrict(address.district);
                    pa.setName(poiInfo.name);
                    pa.setAddress(poiInfo.address);
                    pa.setLatitude(poiInfo.location.latitude);
                    pa.setLongitude(poiInfo.location.longitude);
                    list.add(pa);
                    Logger.d("PoiInfo->" + poiInfo);
                }
            }
        }
        // A null result never reaches the dereference below, because the list is then empty and
        // the size check fails first.
        if (updateTarget && list.size() > 0) {
            PoiAddress addr = list.get(0);
            addr.setLatitude(result.getLocation().latitude);
            addr.setLongitude(result.getLocation().longitude);
        }
        return list;
    }

    /**
     * Recenters the camera without changing the zoom level.
     */
    public static void moveTo(BaiduMap baiduMap, double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }

    public static void setZoom(BaiduMap baiduMap, int level) {
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(level));
    }

    /**
     * Registers the overlay as the map's marker click listener, replacing any previous one. The
     * data must be set before addToMap, and zoomToSpan then fits the camera to the drawn route.
     */
    public static DrivingRouteOverlay showDrivingRoute(BaiduMap baiduMap, DrivingRouteLine data) {

        DrivingRouteOverlay overlay = new DrivingOverlay(baiduMap);
        baiduMap.setOnMarkerClickListener(overlay);
        overlay.setData(data);
        overlay.addToMap();
        overlay.zoomToSpan();
        return overlay;

    }

    /**
     * Same sequence as showDrivingRoute, applied to a biking route.
     */
    public static BikingRouteOverlay showBikingRoute(BaiduMap baiduMap, BikingRouteLine data) {
        BikingRouteOverlay overlay = new BikingOverlay(baiduMap);
        baiduMap.setOnMarkerClickListener(overlay);
        overlay.setData(data);
        overlay.addToMap();
        overlay.zoomToSpan();
        return overlay;

    }

    /**
     * Removes the map view's child at index 1, so it relies on the SDK's child order.
     */
    public static void removeLogo(TextureMapView mapView) {
        mapView.removeViewAt(1);
    }
}
