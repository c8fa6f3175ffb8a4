/*
 * Shows a city's water temperature for one forecast day and period as text over a water image, at
 * explicit map coordinates. The constructor resolves the forecast slot and ephemeris once from the
 * day's date label, and draw() reads only that stored slot. A tap asks the main activity to show
 * the water temperature dialog.
 */
package app.map.view;

import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;
import app.weather.AppSettings;
import app.weather.City;
import app.weather.CityDataListener;
import app.weather.DayForecast;
import app.weather.DayPeriod;
import app.weather.ForecastSlot;
import app.weather.ForecastDay;
import app.weather.WeatherPresenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.seltevex.meteotunisiearabic.R;

/**
 * City water-temperature marker placed at explicit map coordinates; clicking it opens the water
 * temperature popup.
 */
public class TemperatureMarker extends BaseView implements CityDataListener,View.OnClickListener   {

    Paint paint = new Paint();
    private City model;
    private ForecastDay day;
    private boolean current;
    private DayPeriod period;
    private String forecastDate = "";

    ForecastSlot forecast;
    private DayForecast ephemeris;

    public TemperatureMarker(Context context, boolean current, City model, float x, float y, ForecastDay d, DayPeriod p)
    {
        super(context);
        this.current = current;
        this.model = model;
        this.day = d;
        this.period = p;
        setX(x);
        setY(y);
        AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
        String dateLabel = WeatherText.getForecastDate(d, settings);
        forecastDate = dateLabel;
        // The slot is looked up only here, and data-change notifications do not repeat the lookup.
        // The value shown stays the one resolved at construction.
        this.forecast = model.getPeriodByName(dateLabel, p);
        this.ephemeris = model.getEphemeris(dateLabel);
        settings.addListener(this);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.weathermapdataitemfontsize));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
        setImageResource(R.drawable.water);
        setOnClickListener(this);
    }


    @Override
    public void draw(Canvas canvas)
    {
        // Drawing the base view first puts the water image beneath the text.
        super.draw(canvas);

        AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
        if(forecast!=null) {

            // A water temperature of 18 gives "18°". The text is centred horizontally with its
            // baseline at half the view height, so it sits just above the centre.
            String str = String.valueOf(forecast.getWaterTemp())+"\u00B0";
            canvas.drawText(str,
                    getWidth()/2-(int)(paint.measureText(str)/2),
                    getHeight() / 2 , paint);
        }

    }

    @Override
    public void onClick(View view) {
        AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
        if(settings.getMainActivity()!=null)
            settings.getMainActivity().showWaterTempDialog();
    }
    @Override
    public void onDataChanged() {
        AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
    }
}
