package com.apps.managers;

/** A weather alert placed on the map (position as fractions of the map, times in epoch ms). */
public class Alarm {
    private String type;
    private int level;
    /**
     * These are fractions of the map (0..1); scale by the drawn map size to get pixels.
     */
    private float x;
    private float y;
    private long start;
    private long end;

    public String getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
