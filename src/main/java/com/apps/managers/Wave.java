package com.apps.managers;

/** Sea-state box of a coastal city on the map: wave box at x,y and water temperature at wx,wy. */
public class Wave {
    private String cityid;
    /**
     * These are parsed as numbers here, while Forecast keeps its positions as strings.
     */
    private float x;
    private float y;
    private float wx;
    private float wy;

    public String getCityid() {
        return cityid;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWx() {
        return wx;
    }

    public float getWy() {
        return wy;
    }
}
