/*
 * Renders a city's forecast for one day and period as a map item whose background image and
 * overlay depend on the indicator chosen in the settings. The forecast slot and sunrise/sunset
 * data are resolved once in the constructor. onDataChanged(), called through the settings
 * listener, sets the background image, and draw() paints an alert badge and the indicator text on
 * top. Items flagged as current get the condition icon and no indicator text.
 */
package app.map.view;

import app.core.registry.BitmapLoader;
import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;
import app.core.registry.DayPeriods;
import app.weather.AppSettings;
import app.weather.City;
import app.weather.CityDataListener;
import app.weather.DayForecast;
import app.weather.DayPeriod;
import app.weather.ForecastSlot;
import app.weather.ForecastDay;
import app.weather.WeatherPresenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.seltevex.meteotunisiearabic.R;

public class WeatherDataItem extends BaseView implements CityDataListener {
    Paint paint = new Paint();

    private City model;
    private boolean current;
    private ForecastDay day;
    private DayPeriod period;
    private String forecastDate = "";

    ForecastSlot forecast;
    private DayForecast ephemeris;

    public WeatherDataItem(Context context, boolean current, City model, ForecastDay d, DayPeriod p) {
        super(context);
        this.current = current;
        this.model = model;
        this.day = d;
        this.period = p;
        AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
        String dateLabel = WeatherText.getForecastDate(d, settings);
        forecastDate = dateLabel;
        // This is the only lookup, so later data changes reuse this slot. Only the image and the
        // overlay mode can change afterwards.
        this.forecast = model.getPeriodByName(dateLabel, p);
        this.ephemeris = model.getEphemeris(dateLabel);
        settings.addListener(this);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.weathermapdataitemfontsize));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
        if(settings.getIndicator()== WeatherMode.WEATHER_CONDITION && forecast!=null)
        {
            // At most one badge is drawn, at the top-left, chosen in this priority order: flood,
            // thunderstorm, wind, temperature above 39, temperature below 0. A slot at 40 degrees
            // with a wind alert shows the wind badge.
            if(forecast.isFlood())
                canvas.drawBitmap(BitmapLoader.load(R.drawable.floodicon38), 0, 0, null);
            else if(forecast.isThunderstorm())
                canvas.drawBitmap(BitmapLoader.load(R.drawable.thunderalert), 0, 0, null);
            else if(forecast.isWindAlert())
                canvas.drawBitmap(BitmapLoader.load(R.drawable.windalert38), 0, 0, null);
            else if (forecast.getTemperature()>39)
                canvas.drawBitmap(BitmapLoader.load(R.drawable.thermometer38), 0, 0, null);
            else if (forecast.getTemperature()<0)
                canvas.drawBitmap(BitmapLoader.load(R.drawable.coldicon), 0, 0, null);
        }

        if (!current && forecast!=null) {

            switch(settings.getIndicator()){
                case HUMIDITY:
                    // The shared paint keeps the colour and text size that a branch sets, so later
                    // frames in any mode start from them. For example, the paint stays white after
                    // a humidity frame.
                    paint.setColor(Color.WHITE);
                    // The baseline offset -(descent+ascent)/2 centres the text vertically. With an
                    // ascent of -20 and a descent of 5, the baseline lands 7.5 px below the
                    // middle.
                    String str = String.valueOf(forecast.getHumidity());
                    canvas.drawText(str,
                            getWidth() / 2 - (int) (paint.measureText(str) / 2),
                            (int) (getHeight() / 2 - (paint.descent() + paint.ascent()) / 2), paint);
                    break;
                case EPHEMERIS:
                    if(ephemeris!=null){
                        String s=ephemeris.getSunrise()+" "+ephemeris.getSunset();
                        // Sunrise and sunset are drawn at half the base font size, one third of
                        // the way down. The subtitle then uses two thirds of the base size near
                        // the bottom.
                        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.weathermapdataitemfontsize)/2);
                        canvas.drawText(s, getWidth() / 2 - (int) (paint.measureText(s) / 2),
                                 getHeight()/3, paint);
                        Rect bounds=new Rect();
                        paint.getTextBounds(s, 0, s.length(), bounds);
                        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.weathermapdataitemfontsize)*2/3);
                        String subtitle=model.getSubtitle();
                              if(subtitle!=null)
                                  canvas.drawText(subtitle, getWidth() / 2 - (int) (paint.measureText(subtitle) / 2),(int) (getHeight()*0.9), paint);
                    }

                    break;

                case POP:
                    String pop = String.valueOf(forecast.getPop());
                    // The precipitation value is right-aligned against the view's edge.
                    canvas.drawText(pop,
                            getWidth() - (int) (paint.measureText(pop)),
                            (int) (getHeight() / 2 - (paint.descent() + paint.ascent()) / 2), paint);
                    break;
                case UV:
                    break;
                case WIND:
                    Bitmap image = BitmapLoader.load(WeatherText.windArrowRes(forecast.getWindSpeed()));
                    // Only the arrow is rotated by the wind angle around the centre. Restoring
                    // before the text keeps the speed value upright.
                    canvas.save();
                    canvas.rotate(forecast.getWindAngle(), getWidth()/2, getHeight()/2);
                    canvas.drawBitmap(image, getWidth()/2-image.getWidth()/2, getHeight()/2-image.getHeight()/2, null);
                    canvas.restore();
                    String sp = String.valueOf(forecast.getWindSpeed());
                    canvas.drawText(sp, getWidth()/2 - (int) (paint.measureText(sp) / 2),
                            (int) (getHeight() / 2 - (paint.descent() + paint.ascent()) / 2), paint);
                    break;
                case WEATHER_CONDITION:
                    break;
            }

        }
    }

    @Override
    public void onDataChanged() {

        AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
        if(forecast!=null)
        {
            if(current)
            {
                // The second argument is true for periods that are not night, which selects the
                // day variant of the condition icon.
                setImageResource(WeatherText.getConditionIconRes(
                        forecast.getCondition(), !DayPeriods.isNight(period)));
            }
            else
            {
                    // An indicator change updates the background image only when onDataChanged()
                    // runs. draw(), by contrast, reads the indicator on every frame for the
                    // overlay.
                    switch(settings.getIndicator()){
                        case HUMIDITY:
                            setImageResource(WeatherText.humidityIconRes(forecast.getHumidity()));
                            break;
                        case POP:
                            setImageResource(WeatherText.precipIconRes(forecast.getPop()));
                            break;
                        case UV:
                            setImageResource(WeatherText.uvIconRes(forecast.getUvIndex()));
                            break;
                        case WIND:
                            // Wind mode clears the background so the rotated arrow painted in
                            // draw() is the only graphic.
                            setImageResource(R.drawable.transparentimage);
                            break;
                        case EPHEMERIS:
                            setImageResource(R.drawable.sunsetriseback3);
                            break;
                        case WEATHER_CONDITION:
                            setImageResource(WeatherText.getConditionIconRes(
                                    forecast.getCondition(), !DayPeriods.isNight(period)));
                            break;
                    }
            }
        }
    }

}
