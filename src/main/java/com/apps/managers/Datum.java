package com.apps.managers;

import java.util.List;

/** One forecast day of a city: its date, sun times and slots. */
public class Datum {
    private String day;
    private String date;
    private String sunrise;
    private String sunset;
    /**
     * This is null when the day's JSON has no slot list.
     */
    private List<Cd> cds;

    public String getDay() {
        return day;
    }

    public String getDate() {
        return date;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public List<Cd> getCds() {
        return cds;
    }
}
