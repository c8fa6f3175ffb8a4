// Stand-in for Google Maps' Marker (com.google.android.gms:play-services-maps): a marker kept by the map (GoogleMap.addMarker).
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private String title;
    private final String snippet;
    private boolean infoWindowShown;
    private final Runnable onChange;

    /** Made by GoogleMap.addMarker; onChange redraws the map. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        onChange.run();
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Other markers keep their info windows here, whereas the real map shows only one at a time.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
