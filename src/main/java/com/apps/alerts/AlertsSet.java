package com.apps.alerts;

import app.weather.CityAlert;
import app.weather.WeatherAlertType;

import java.util.ArrayList;
import java.util.List;

/** The alerts of one alert push message, one slot for each alert type. */
public class AlertsSet {

    private WeatherAlert wind;
    private WeatherAlert rain;
    private WeatherAlert storms;
    private WeatherAlert heat;
    private WeatherAlert cold;

    /**
     * The type is stamped on the alert so it stays known once the alert leaves this set; null
     * passes through untouched.
     */
    private static WeatherAlert typed(WeatherAlert alert, WeatherAlertType type) {
        if (alert != null) {
            alert.setAlertType(type);
        }
        return alert;
    }

    public WeatherAlert getWind() {
        return wind;
    }

    public void setWind(WeatherAlert wind) {
        this.wind = typed(wind, WeatherAlertType.WIND);
    }

    public WeatherAlert getRain() {
        return rain;
    }

    public void setRain(WeatherAlert rain) {
        this.rain = typed(rain, WeatherAlertType.RAIN);
    }

    public WeatherAlert getStorms() {
        return storms;
    }

    public void setStorms(WeatherAlert storms) {
        this.storms = typed(storms, WeatherAlertType.STORMS);
    }

    public WeatherAlert getHeat() {
        return heat;
    }

    public void setHeat(WeatherAlert heat) {
        this.heat = typed(heat, WeatherAlertType.HEAT);
    }

    public WeatherAlert getCold() {
        return cold;
    }

    public void setCold(WeatherAlert cold) {
        this.cold = typed(cold, WeatherAlertType.COLD);
    }

    /**
     * An area matches a city by either its name or its key. A level the city does not follow, or a
     * missing level list, never matches.
     */
    private static boolean names(List<String> areas, boolean followed, CityAlert city) {
        return followed && areas != null && (areas.contains(city.getName()) || areas.contains(city.getKey()));
    }

    /** The alerts, in the order wind, rain, storms, heat, cold, that reach one of the cities at a level it follows. */
    public List<WeatherAlert> getAlertsForCities(List<CityAlert> cities) {
        List<WeatherAlert> result = new ArrayList<WeatherAlert>();
        // This fixed order sets the order of the result; empty slots are skipped.
        for (WeatherAlert alert : new WeatherAlert[] { wind, rain, storms, heat, cold }) {
            if (alert == null) {
                continue;
            }
            // cities must not be null; an empty list gives an empty result.
            for (CityAlert city : cities) {
                if (names(alert.getLevel1(), city.isYellowAlert(), city)
                        || names(alert.getLevel2(), city.isOrangeAlert(), city)
                        || names(alert.getLevel3(), city.isRedAlert(), city)) {
                    result.add(alert);
                    // Each alert is added at most once, however many cities it reaches.
                    break;
                }
            }
        }
        return result;
    }
}
