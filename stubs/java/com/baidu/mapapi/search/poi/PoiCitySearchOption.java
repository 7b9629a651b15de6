// Stand-in for the Baidu search SDK's PoiCitySearchOption (com.baidu.mapapi.search.poi), which no registry serves.
package com.baidu.mapapi.search.poi;

/**
 * Unlike the SDK's PoiCitySearchOption, it has no cityLimit or scope setters.
 */
public class PoiCitySearchOption {
    String city, keyword;
    int pageNum = 0, pageCapacity = 10;

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiCitySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public PoiCitySearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        return this;
    }
}
