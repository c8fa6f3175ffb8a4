package com.apps.managers;

import java.util.List;

/** The country forecast reply (indexstore.php, api=countryforecast): app flags, ad settings, map overlays and the forecasts of every city. */
public class MapData {
    private String country;
    /**
     * Missing int fields read 0. The Integer fields adlaunchtimeout and daysnumber stay null, so
     * callers can tell absent from zero.
     */
    private int hour;
    private String date;
    private String ad;
    private String adsmall;
    private String prem;
    private String adbig;
    private String adarticles;
    private int actionsadtrigger1;
    private int actionsadtrigger2;
    private String season;
    private String fanbig;
    private String alaucnh;
    private String flaunch;
    private Integer adlaunchtimeout;
    private String bigaddid;
    private String bigadpriority;
    private String alerttext;
    private String alerttextforeign;
    private String waves;
    private String gmaps;
    private String im;
    private String gmapslimits;
    private Integer daysnumber;
    private String appid;
    /**
     * Field names must match the reply's JSON keys exactly, so alaucnh and these upper-case names
     * keep their spelling.
     */
    private String ARTICLE_BIG_RECTANGLE_BANNER;
    private String ARTICLE_LIST_RECTANGLE;
    private String ARTICLE_TOP_BANNER;
    private String MAIN_PAGE_BANNER_BOTTOM;
    private String alertlevel;
    private String pop;
    private String rh;
    private String uv;
    private String maporientation;
    /**
     * Each list is null when its key is absent from the reply.
     */
    private List<Forecast> forecasts;
    private List<Alarm> alarms;
    /** Sea-state boxes; sent under "wavelist" because "waves" is the on/off flag read by isWaves(). */
    private List<Wave> wavelist;

    public String getCountry() {
        return country;
    }

    public int getHour() {
        return hour;
    }

    public String getDate() {
        return date;
    }

    public String getAd() {
        return ad;
    }

    public String getAdsmall() {
        return adsmall;
    }

    public String getPrem() {
        return prem;
    }

    public String getAdbig() {
        return adbig;
    }

    public String getAdarticles() {
        return adarticles;
    }

    public int getActionsadtrigger1() {
        return actionsadtrigger1;
    }

    public int getActionsadtrigger2() {
        return actionsadtrigger2;
    }

    public String getSeason() {
        return season;
    }

    public String getFanbig() {
        return fanbig;
    }

    public String getAlaucnh() {
        return alaucnh;
    }

    public String getFlaunch() {
        return flaunch;
    }

    public Integer getAdlaunchtimeout() {
        return adlaunchtimeout;
    }

    public String getBigaddid() {
        return bigaddid;
    }

    public String getBigadpriority() {
        return bigadpriority;
    }

    public String getAlerttext() {
        return alerttext;
    }

    public String getAlerttextforeign() {
        return alerttextforeign;
    }

    /**
     * This returns the raw flag string, not a boolean; the sea-state boxes come from getWaves().
     */
    public String isWaves() {
        return waves;
    }

    public String getGmaps() {
        return gmaps;
    }

    public String getIm() {
        return im;
    }

    public String getGmapslimits() {
        return gmapslimits;
    }

    public Integer getDaysnumber() {
        return daysnumber;
    }

    public String getAppid() {
        return appid;
    }

    public String getARTICLE_BIG_RECTANGLE_BANNER() {
        return ARTICLE_BIG_RECTANGLE_BANNER;
    }

    public String getARTICLE_LIST_RECTANGLE() {
        return ARTICLE_LIST_RECTANGLE;
    }

    public String getARTICLE_TOP_BANNER() {
        return ARTICLE_TOP_BANNER;
    }

    public String getMAIN_PAGE_BANNER_BOTTOM() {
        return MAIN_PAGE_BANNER_BOTTOM;
    }

    public String getAlertlevel() {
        return alertlevel;
    }

    public String getPop() {
        return pop;
    }

    public String getRh() {
        return rh;
    }

    public String getUv() {
        return uv;
    }

    public String getMaporientation() {
        return maporientation;
    }

    public List<Forecast> getForecasts() {
        return forecasts;
    }

    public List<Alarm> getAlarms() {
        return alarms;
    }

    /**
     * This reads wavelist; the waves key holds only the flag.
     */
    public List<Wave> getWaves() {
        return wavelist;
    }
}
