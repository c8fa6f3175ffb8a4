package com.apps.managers;

import java.util.List;

/** Root of the city forecast reply. */
public class Forecasts {
    /**
     * This is null, not empty, when the reply has no forecasts key.
     */
    private List<Forecast> forecasts;

    public List<Forecast> getForecasts() {
        return forecasts;
    }
}
