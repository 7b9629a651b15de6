// Stand-in for the Baidu search SDK's PoiSearch (com.baidu.mapapi.search.poi), which no registry serves: the places
// of the stand-in's data set in the city whose name or address holds the keyword, paged as asked; an empty page is
// RESULT_NOT_FOUND. The answer reaches the listener on the main thread.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (Places.Place place : Places.all()) {
            if (Places.inRegion(place, option.city) && (place.name.contains(option.keyword) || place.address.contains(option.keyword))) {
                found.add(place.poi(0));
            }
        }
        final PoiResult result = new PoiResult();
        List<PoiInfo> page = Places.page(found, option.pageNum, option.pageCapacity);
        if (page.isEmpty()) {
            result.error = PoiResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.pois = page;
        }
        Places.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
