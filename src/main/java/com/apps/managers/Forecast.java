package com.apps.managers;

import java.util.List;

/** One city of the server reply: position, time zone and forecast days. */
public class Forecast {
    private String name;
    private String cityid;
    /**
     * Positions and coordinates arrive as strings and must be parsed before use.
     */
    private String x;
    private String y;
    private String wx;
    private String wy;
    private String latitude;
    private String longitude;
    /**
     * Unlike the string fields, this is an int, so a missing gmtlag reads 0.
     */
    private int gmtlag;
    private List<Datum> data;

    public String getName() {
        return name;
    }

    public String getCityid() {
        return cityid;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public String getWx() {
        return wx;
    }

    public String getWy() {
        return wy;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getGmtlag() {
        return gmtlag;
    }

    public List<Datum> getData() {
        return data;
    }
}
