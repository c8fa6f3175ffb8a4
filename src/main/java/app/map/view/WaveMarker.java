/*
 * Shows the forecast wave height for one city, day and period as a coloured box, with a wave icon
 * at the left and the height at the bottom right. The forecast slot is resolved once in the
 * constructor. Settings data changes and any shared-preference change both run onDataChanged().
 * That method shows the marker only when the slot exists with a non-negative height and the view
 * has non-zero coordinates. A tap asks the main activity to open the waves dialog.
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
import app.weather.WeatherPresenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

import com.seltevex.meteotunisiearabic.R;

/**
 * Map marker for a sea-wave forecast, drawn as a box whose colour depends on wave height; it
 * starts GONE until onDataChanged() runs.
 */
public class WaveMarker extends BaseView implements CityDataListener,View.OnClickListener,SharedPreferences.OnSharedPreferenceChangeListener {

    Paint paint = new Paint();
    private ForecastDay day;
    private boolean compact = true;
    private String label = "";
    Bitmap waveIcon;
    ForecastSlot forecast;


    public WaveMarker(Context context, boolean compact, City model, float x, float y, ForecastDay day, DayPeriod period)
    {
        super(context);

        this.compact = compact;
        this.day = day;

        setX(x);
        setY(y);
        AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
        String dateLabel = WeatherText.getForecastDate(day, settings);
        label = dateLabel;
        this.forecast = model.getPeriodByName(dateLabel, period);

        setVisibility(GONE);

        paint.setColor(Color.YELLOW);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.weathermapdataitemfontsize));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
        paint.setAntiAlias(true);
        setImageResource(R.drawable.c28);
        settings.addListener(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings.getMainActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);
        waveIcon= BitmapLoader.load(R.drawable.wave);
        setOnClickListener(this);
    }

    /**
     * Each band includes its upper bound: up to 0.60 is green, up to 1.25 yellow, up to 2.55
     * orange and up to 4.10 red, and anything higher is grey. For example, 1.30 falls in the
     * orange band.
     */
    private int waveColor(float h) {

        if (h<=0.60f){
            return Color.argb(240,2,240,7);
        } else if (h>0.6f && h<=1.25f){
            return Color.argb(255, 247, 236, 67);
        }
        else if (h>1.25f && h<=2.55f)
            return Color.argb(255, 252, 110, 5);
        else if (h>2.55f && h<=4.10f)
            return Color.argb(255, 252, 5, 5);
        else
            return Color.argb(255, 88, 88, 88);
    }

    @Override
    public void draw(Canvas canvas)
    {

        if(forecast!=null) {

            int w = canvas.getWidth();

            paint.setColor(waveColor(forecast.getWaveHeight()));
            // The float-coordinate drawRoundRect overload exists only from API 21, so older
            // devices get square corners.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                canvas.drawRoundRect(0, 0, canvas.getWidth(), canvas.getHeight(), 5, 5, paint);
            else
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
            int x,y;
            // sample text used to right-align the wave height
            String str = "2.1";
            int iconTop = (canvas.getHeight()/2 - waveIcon.getHeight()/2);
            canvas.drawBitmap(waveIcon, 0
                        , iconTop, paint);

            // The x position fits a three-character value such as "2.1" against the right edge,
            // and the baseline sits at 90% of the height. Longer values start at the same x.
            x= getWidth() - (int) (paint.measureText(str));
            y =(int) (getHeight() * 0.9);
            paint.setColor(Color.BLACK);
            // Text is white only above 4.1, where the box turns grey, and black otherwise.
            if(forecast.getWaveHeight()>4.1f)
                paint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(forecast.getWaveHeight()), x, y, paint);

        }
    }
    @Override
    public void onDataChanged()
    {

        AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings.getMainActivity());
        // The forecast was fixed in the constructor, so repeated calls change the result only when
        // the view's position changes.
        boolean result=true;
        result&=forecast!=null;
        result&=(forecast!=null && forecast.getWaveHeight()>=0f);
        result&=(getX()!=0);
        result&=(getY()!=0);
        if(result)
            setVisibility(VISIBLE);
        else
        {
            setVisibility(INVISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
        if(settings.getMainActivity()!=null)
            settings.getMainActivity().showWavesDialog();
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every preference key leads to the same visibility check.
        onDataChanged();
    }

}
