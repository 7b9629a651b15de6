/*
 * Plain holder for one place: a display name, province, city and district, a street address text
 * and its coordinates. LocationHelper fills it from location fixes and persists it, MapHelper
 * builds lists of it from reverse-geocode POIs, and SugAdapter renders it as a list row.
 */
package com.elbelio.baidu;

public class PoiAddress {
    /**
     * Building name for a location fix, POI name for a search result.
     */
    private String name;
    private String province;
    private String city;
    private String district;
    private String address;
    /**
     * Set from a location fix or a POI location; both the location option and the SDK setup here
     * use BD09LL.
     */
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
