/*
 * Map view with a center pin for choosing a place. When the user drags the map, the pin lifts;
 * when the drag ends, the pin drops and the map center is reverse-geocoded into a paged list of
 * nearby addresses. The start of a drag or search, results, failures and the chosen address are
 * reported through PinMapCallback. The moving flag ties a gesture's start to its finish, so camera
 * moves made in code (moveTo, showAddress) do not start a search. The host must forward onCreate,
 * onPause and onResume; destroy runs on detach.
 */
package com.elbelio.baidu;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.orhanobut.logger.Logger;

import java.util.List;

public class PinMapView extends RelativeLayout {
    private TextureMapView mapView;
    private PinView pinView;
    private BaiduMap baiduMap;
    private PinMapCallback callback;
    private GeoCoder geoCoder = null;
    /**
     * Last page that came back successfully; it is advanced only in the result handler.
     */
    private int pageNum = 0;
    private int pageSize = 10;
    /**
     * True from a gesture-driven status change start until the next change finish.
     */
    private boolean moving = false;

    public PinMapView(Context context) {
        super(context);
        init(context);
    }

    public PinMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PinMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Loads the layout, removes the map view's child at index 1, starts at zoom 14, turns on the
     * my-location layer and wires up the status listener. The geocoder created here is released in
     * destroy.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_pinmap, this);
        mapView = findViewById(R.id.mapview);
        pinView = findViewById(R.id.pinview);
        baiduMap = mapView.getMap();
        mapView.removeViewAt(1);
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(14);
        baiduMap.setMapStatus(update);
        baiduMap.setMyLocationEnabled(true);
        geoCoder = GeoCoder.newInstance();
        baiduMap.setOnMapStatusChangeListener(mapStatusListener);
    }

    public void moveTo(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }

    /**
     * Accuracy is fixed at 0 and direction at 100 for every update.
     */
    public void updateMyLocation(double latitude, double longitude) {
        MyLocationData locationData = new MyLocationData.Builder()
                .accuracy(0)
                .direction(100).latitude(latitude)
                .longitude(longitude).build();
        baiduMap.setMyLocationData(locationData);
    }

    /**
     * Shows the pin, recenters the map, then reports the address as selected directly. The move is
     * not a gesture, so no search follows.
     */
    public void showAddress(final PoiAddress address) {
        pinView.setVisibility(View.VISIBLE);
        moveTo(address.getLatitude(), address.getLongitude());
        if (callback != null) {
            callback.onAddressSelected(address);
        }
    }

    /**
     * Searches at the current map center and resets the page count, so the result handler treats
     * it as the first page.
     */
    public void searchFirstPage() {
        LatLng target = baiduMap.getMapStatus().target;
        pageNum = 0;
        searchAt(target, pageNum, pageSize);
    }

    public void searchNextPage() {
        LatLng target = baiduMap.getMapStatus().target;
        // The page number is advanced when the next page has arrived. With pageSize 10, the second
        // call asks for page 1.
        searchAt(target, pageNum + 1, pageSize);
    }

    /**
     * Each call installs a new listener on the shared geocoder, replacing the previous one, then
     * starts the request. On success the requested page number becomes the current one. The first
     * page passes updateTarget, so its nearest entry carries the searched center's coordinates.
     * onSearchStart fires before the request, and each handled reply triggers exactly one of
     * onSearchResult or onSearchFailed.
     */
    private void searchAt(final LatLng latLng, final int pageNum, final int pageSize) {
        Logger.d("search:" + latLng.latitude + "," + latLng.longitude);
        if (callback != null) {
            callback.onSearchStart();
        }
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    PinMapView.this.pageNum = pageNum;
                    boolean firstPage = pageNum == 0;
                    List<PoiAddress> addressList = MapHelper.parsePoiList(reverseGeoCodeResult, firstPage);
                    if (callback != null) {
                        callback.onSearchResult(PinMapView.this.pageNum, pageSize, addressList);
                    }
                    // Only the first page auto-selects, and only when it has entries; later pages
                    // are just reported.
                    if (addressList.size() > 0) {
                        if (firstPage && callback != null) {
                            callback.onAddressSelected(addressList.get(0));
                        }
                    }

                } else {
                    if (callback != null) {
                        callback.onSearchFailed();
                    }
                }
            }
        });
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                .location(latLng)
                .pageNum(pageNum)
                .pageSize(pageSize));
    }

    /**
     * Only gesture-caused moves set moving. The flag keeps a multi-step gesture from raising the
     * pin or notifying the callback more than once.
     */
    BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
            Logger.d("onMapStatusChangeStart " + mapStatus + "->" + reason);
            if (reason == BaiduMap.OnMapStatusChangeListener.REASON_GESTURE) {
                if (!moving) {
                    pinView.setVisibility(View.VISIBLE);
                    pinView.raise();
                    if (callback != null) {
                        callback.onMapMoveStart();
                    }
                }
                moving = true;
            }
        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {


        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // Without the moving check, every programmatic camera change would trigger a search.
            if (moving) {
                moving = false;
                pinView.drop();

                searchFirstPage();
            }
        }
    };


    public PinMapCallback getCallback() {
        return callback;
    }

    public void setCallback(PinMapCallback callback) {
        this.callback = callback;
    }

    /**
     * The inner map view needs these lifecycle calls forwarded from the host.
     */
    public void onCreate(Context context, Bundle savedInstanceState) {
        mapView.onCreate(context, savedInstanceState);
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onResume() {
        mapView.onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }

    /**
     * Releases the geocoder, detaches the status listener and destroys the map view; the view is
     * not usable afterwards.
     */
    public void destroy() {
        geoCoder.destroy();
        baiduMap.setOnMapStatusChangeListener(null);
        mapView.onDestroy();
    }

    /**
     * onSearchResult reports the page number and page size alongside the parsed list.
     * onAddressSelected fires for showAddress and for the nearest entry of a successful first
     * page.
     */
    public interface PinMapCallback {
        void onMapMoveStart();

        void onSearchStart();

        void onSearchResult(int pageNum, int pageSize, List<PoiAddress> addresses);

        void onAddressSelected(PoiAddress address);

        void onSearchFailed();
    }
}
