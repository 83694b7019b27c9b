// Stand-in for the location SDK's LocationClientOption: the options of a LocationClient. Only
// "need address" changes what the stand-in does; the others are kept as given.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving
    }

    LocationMode locationMode = LocationMode.Battery_Saving;
    boolean isNeedAddress;
    String addrType;
    String coorType;
    String prodName;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setIsNeedAddress(boolean needAddress) {
        isNeedAddress = needAddress;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }
}
