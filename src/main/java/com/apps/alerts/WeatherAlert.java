package com.apps.alerts;

import app.weather.WeatherAlertType;

import java.util.List;

/**
 * One alert type of an alert push message, read from its JSON: the areas (names or "lat;lon" keys)
 * under each level, level 1 (yellow) to level 3 (red).
 */
public class WeatherAlert {

    private List<String> level1;
    private List<String> level2;
    private List<String> level3;
    /**
     * Gson skips transient fields, so the type never comes from JSON; only AlertsSet's setters
     * fill it.
     */
    private transient WeatherAlertType alertType;

    public List<String> getLevel1() {
        return level1;
    }

    public List<String> getLevel2() {
        return level2;
    }

    public List<String> getLevel3() {
        return level3;
    }

    /** The highest level that names an area, 0 when none does. */
    public int getMaxAlertLevel() {
        // The levels are checked from the top: any level-3 area gives 3, whatever the lower lists
        // hold.
        if (level3 != null && !level3.isEmpty()) {
            return 3;
        }
        if (level2 != null && !level2.isEmpty()) {
            return 2;
        }
        return level1 != null && !level1.isEmpty() ? 1 : 0;
    }

    public WeatherAlertType getAlertType() {
        return alertType;
    }

    void setAlertType(WeatherAlertType alertType) {
        this.alertType = alertType;
    }
}
