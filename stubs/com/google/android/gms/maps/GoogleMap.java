// Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps): the map object behind a MapView. It keeps the markers and
// the camera (target and zoom, held inside the bounds set for the camera target), hands camera moves
// (moveCamera, or a drag on the MapView) to the move and idle listeners, and taps on a marker or its
// info window to the click listeners. No map tiles: the MapView draws a plain ground with the markers.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private LatLngBounds targetBounds;
    private int mapType = 1;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Runnable() {
            @Override
            public void run() {
                view.invalidate();
            }
        });
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera; the move and idle listeners hear of it on the main thread, as after a gesture. */
    public void moveCamera(CameraUpdate update) {
        setCamera(update.target, update.zoom);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            }
        });
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        targetBounds = bounds;
        setCamera(camera.target, camera.zoom);
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * Only the target is clamped into the bounds; zoom is kept as given, where the library clamps
     * it to the map's minimum and maximum zoom.
     */
    private void setCamera(LatLng target, float zoom) {
        double lat = target.latitude;
        double lng = target.longitude;
        if (targetBounds != null) {
            lat = Math.max(Math.min(targetBounds.southwest.latitude, targetBounds.northeast.latitude),
                    Math.min(Math.max(targetBounds.southwest.latitude, targetBounds.northeast.latitude), lat));
            lng = Math.max(Math.min(targetBounds.southwest.longitude, targetBounds.northeast.longitude),
                    Math.min(Math.max(targetBounds.southwest.longitude, targetBounds.northeast.longitude), lng));
        }
        camera = new CameraPosition(new LatLng(lat, lng), zoom);
        view.invalidate();
    }

    /** Degrees of longitude (and, on this flat map, latitude) per screen pixel at the current zoom. */
    double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density);
    }

    float screenX(LatLng position) {
        return (float) (view.getWidth() / 2.0 + (position.longitude - camera.target.longitude) / degreesPerPixel());
    }

    float screenY(LatLng position) {
        return (float) (view.getHeight() / 2.0 - (position.latitude - camera.target.latitude) / degreesPerPixel());
    }

    /** A drag on the view by (dx, dy) pixels: the ground follows the finger. */
    void dragBy(float dx, float dy) {
        double step = degreesPerPixel();
        setCamera(new LatLng(camera.target.latitude + dy * step, camera.target.longitude - dx * step), camera.zoom);
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
    }

    void dragEnded() {
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    /** A tap at (x, y): on a shown info window first, else on a marker (which then shows its window unless the listener consumed the click). */
    void tap(float x, float y, float markerRadius) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            float mx = screenX(marker.getPosition());
            float my = screenY(marker.getPosition());
            if (marker.isInfoWindowShown() && Math.abs(x - mx) <= 4 * markerRadius && y < my - markerRadius && y >= my - 4 * markerRadius) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
                return;
            }
            if (Math.hypot(x - mx, y - my) <= markerRadius) {
                boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
                if (!consumed) marker.showInfoWindow();
                return;
            }
        }
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
