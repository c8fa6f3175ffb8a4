// Stand-in for Google Maps' MapView (com.google.android.gms:play-services-maps): a view holding one GoogleMap stand-in. After onCreate,
// getMapAsync hands the map to the callback on the main thread. It draws a plain ground with the
// markers (a dot each, the shown info window as a box with the title), pans the camera when dragged
// and passes taps to the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap(this);
    }

    public void onResume() {
        invalidate();
    }

    /**
     * This stub does nothing in onPause, onDestroy and onLowMemory, while the real MapView
     * forwards each of these lifecycle calls to its map.
     */
    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        onCreate(null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private float markerRadius() {
        return 12 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(170, 211, 223));
        if (map == null) return;
        float r = markerRadius();
        paint.setTextSize(r * 1.2f);
        for (Marker marker : map.markers) {
            float x = map.screenX(marker.getPosition());
            float y = map.screenY(marker.getPosition());
            paint.setColor(Color.rgb(219, 68, 55));
            canvas.drawCircle(x, y, r, paint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(x - 4 * r, y - 4 * r, x + 4 * r, y - r, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), x - 3.6f * r, y - 2.2f * r, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging) {
                    map.dragBy(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) map.dragEnded();
                else map.tap(event.getX(), event.getY(), markerRadius());
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) map.dragEnded();
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
