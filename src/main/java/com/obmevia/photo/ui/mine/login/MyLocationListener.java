/*
 * Receives Baidu location updates, keeps the latest coordinates, address and city in public
 * fields, and then calls getLL(0) on the QZApplication given to the constructor.
 */
package com.obmevia.photo.ui.mine.login;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.obmevia.photo.QZApplication;

public class MyLocationListener implements BDLocationListener {
    private QZApplication mApp;

    /**
     * Both stay at 0.0 until the first non-null update arrives.
     */
    public double latitude = 0.0;
    public double longitude = 0.0;
    /**
     * onReceiveLocation never changes these, so they hold whatever the setters last stored.
     */
    public double lastlatitude = 0.0;
    public double lastlongitude = 0.0;
    /**
     * Starts as a single space. The street, when present, replaces the full address because it is
     * assigned second.
     */
    public String area = " ";
    public String city = "";

    public MyLocationListener(QZApplication app) {

        this.mApp = app;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {

        // A null update leaves every field unchanged and skips getLL.
        if (location != null) {

            latitude = location.getLatitude();
            longitude = location.getLongitude();
            if(location.getAddrStr() != null){
                area = location.getAddrStr();
            }
            // The previous city is kept when an update reports none.
            if (!TextUtils.isEmpty(location.getCity())){
                city = location.getCity();
            }

            if(location.getStreet() != null){
                area = location.getStreet();
            }

            mApp.getLL(0);

        }

    }

    public double getlat() {
        return latitude;
    }

    public void setlat(double s) {
        this.latitude = s;
    }

    public double getlong() {
        return longitude;
    }

    public void setlong(double s) {
        this.longitude = s;
    }

    public double getllat() {
        return lastlatitude;
    }

    public void setllat(double s) {
        this.lastlatitude = s;
    }

    public double getllong() {
        return lastlongitude;
    }

    public void setllong(double s) {
        this.lastlongitude = s;
    }

}
