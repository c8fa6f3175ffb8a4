/*
 * Draws a wind arrow and speed label for one city, forecast day and period, optionally animated as
 * an arrow that slides and fades along the wind direction. Speed and direction come from
 * bindCity(), which runs on setPeriod() and on each data change from the settings or the bound
 * city. setModel() moves the city listener registration and shows the view. When animation is on,
 * each draw schedules the next one, so the view keeps redrawing itself.
 */
package app.map.view;

import app.core.registry.BitmapLoader;
import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;
import app.weather.AppSettings;
import app.weather.City;
import app.weather.CityDataListener;
import app.weather.DayPeriod;
import app.weather.ForecastSlot;
import app.weather.ForecastDay;
import app.weather.ModelView;
import app.weather.SpeedUnit;
import app.weather.WeatherPresenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.seltevex.meteotunisiearabic.R;

public class WindArrowView extends View implements CityDataListener,ModelView {

    private ForecastDay day;
    private City model;
    /**
     * These placeholder values are shown until bindCity() finds a slot for the day and period.
     */
    protected int speed = 7;
    private int size = 22;
    private int padding = 5;
    protected int direction = 65;
    private DayPeriod period=DayPeriod.NOON;
    private float scrollOffset = 0;
    private int alpha = 255;
    private long lastTick=0;
    private float density=1f;

    private AppSettings service;

    public WindArrowView(Context context, ForecastDay day) {
        super(context);
        this.day=day;
        service = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
        // The owner that draws this view (WeatherWidget, DayWeatherWidget) removes it from the
        // settings when the owner is detached.
        service.addListener(this);
        density=getResources().getDisplayMetrics().density;
    }

    /**
     * The arrow advances at most once per 100 ms, and the offset grows by 1.5 px per tick. It
     * wraps after 15 ticks (22.5 ≥ 22), which also resets alpha. The arrow therefore fades from
     * 245 down to 115 before restarting.
     */
    private void animateArrow() {
        long delay = 100 ;
        if(System.currentTimeMillis()-lastTick>delay) {
            lastTick=System.currentTimeMillis();
            scrollOffset+=1.5f;
            if(scrollOffset>=size-0) {
                scrollOffset = 0;
                alpha = 255;
            }
            alpha-=10;
            if(alpha<0)
                alpha=0;
            // This delayed invalidate triggers the next draw(), which calls this method again and
            // so forms the animation loop.
            postInvalidateDelayed(delay*2);
        }
    }

    @Override
    public void bindCity(City m) {

        if(m!=null&&period!=null) {
            ForecastSlot f = m.getPeriod(day, period);
            if (f != null) {
                // Only a real change is applied, and it redraws the view.
                if (speed != f.getWindSpeed() || direction != f.getWindAngle()) {
                    speed = f.getWindSpeed();
                    direction = f.getWindAngle();
                    invalidate();
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setColor(Color.BLACK);
        paint.setAlpha(255);
        paint.setAntiAlias(true);
        paint.setTextSize(14*density);

        int x= 2;
        int y= 2;

        // The value is converted with kmhToMph only when the unit setting is MPH; otherwise the
        // stored speed is shown as is.
        String strSpeed = service.getSpeedUnit().equals(SpeedUnit.MPH) ? WeatherText.kmhToMph(speed) + "" : speed + "";
        canvas.drawText(strSpeed, x, y, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0.8f);
        if (service.isTemperatureAnimated()) {

            canvas.save();
            // The pivot, (size/2)+padding, is 16: the centre of the 32-px view. The arrow is drawn
            // at x = 6, and the inner translate slides it along the rotated axis.
            canvas.rotate(direction, (size/2) +padding, (size/2) +padding);
            // Each save is matched by one of the two restores below.
            canvas.save();
            canvas.translate(0, scrollOffset);
            paint.setAlpha(alpha);
            canvas.drawBitmap(BitmapLoader.load(R.drawable.arrow1), (size/2) -padding, 0, paint);
            canvas.restore();
            canvas.restore();
        }
        else {
            canvas.save();
            canvas.rotate(direction, (size/2) +padding, (size/2) +padding);
            canvas.save();
            // Without animation, the arrow sits fixed at 0.85 × 22 = 18.7 px along the axis, at
            // full opacity.
            canvas.translate(0, size * 0.85f);
            paint.setAlpha(255);
            canvas.drawBitmap(BitmapLoader.load(R.drawable.arrow1), (size/2) -padding, 0, paint);
            canvas.restore();
            canvas.restore();
        }
        if (service.isTemperatureAnimated())
            animateArrow();


    }

    public void setModel(City m) {
        if(model!= null)
            model.removeListener(this);
        // bindCity() is not called here, so speed and direction update on the next data change or
        // setPeriod().
        this.model = m;
        if(model!=null)
        {
            model.addListener(this);
            setVisibility(VISIBLE);
        }
    }

    public void setPeriod(DayPeriod p) {
        this.period = p;
        bindCity(model);
    }

    @Override
    public void onDataChanged() {
        bindCity(model);
    }

    /**
     * Both sizes are 22 + 2 × 5 = 32 raw pixels, not scaled by density, unlike the text size.
     */
    public int getLastHeight(){
        //Used to retrieve correct size
        return  size+ padding *2;
    }
    public int getLastWidth(){
        //Used to retrieve correct size
        return  size+padding*2;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getLastWidth(), getLastHeight());
    }

    public void setDay(ForecastDay d) {
        // The new day takes effect only at the next bindCity().
        this.day = d;
    }
}
