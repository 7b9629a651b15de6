// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which no registry serves: a fix; the address
// fields are null unless the option asked for the address.
package com.baidu.location;

public class BDLocation {
    double latitude, longitude;
    String addrStr, province, city, district, buildingName;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getBuildingName() {
        return buildingName;
    }
}
