/*
 * Draws a humidity chart and a precipitation chart, one point per forecast day, above a
 * horizontally scrolling strip of day cells, inside a widget fragment. onCreateView inflates the
 * layout, sets up the adapter, and adds a scroll listener that shifts both charts with the strip.
 * It then draws a city found in the registry, or posts a request with Ion and draws each forecast
 * in the reply. drawHumidityCharts reads noon humidity and the summed precipitation for each day,
 * passes both series to the charts, and stores the city in the forecasts field, which the adapter
 * reads for its cell count.
 */
package app.hourly;

import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;
import app.weather.AppSettings;
import app.weather.City;
import app.weather.CityRegistry;
import app.weather.DayPeriod;
import app.weather.ForecastSlot;
import app.weather.ForecastDay;
import app.weather.ForecastRepository;
import app.weather.WeatherPresenter;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.mainpage.BaseWidgetFragment;
import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.apps.views.HumidityChartView;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.google.gson.reflect.TypeToken;

/**
 * Widget fragment whose reported content height is the height field, which nothing here changes
 * from the 0 set in the constructor.
 */
public class HumidityWidget extends BaseWidgetFragment  {

    private View rootView;
    int height;

    /**
     * Both charts are looked up in onCreateView and must exist before drawHumidityCharts or the
     * scroll listener touches them.
     */
    HumidityChartView humidityChart, precipitationChart;
    HourAdapter hourAdapter;
    private String cityId;
    private String cityName;

    /**
     * Last city drawn; it stays null until drawHumidityCharts runs with at least one day, and
     * while it is null the adapter shows 10 cells.
     */
    City forecasts;

    @Override
    public int getContentHeight() {
       return  height;
    }

    @Override
    public String getUnitLabel() {
        return  getString(R.string.humidity_widget_name);
    }

    @Override
    public void onAnimationEnd(Animation arg0) {

    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }

    public HumidityWidget() {
        // Required empty public constructor

        height=0;
    }



    /**
     * Turns the day into a date string through the shared settings, then returns the humidity of
     * that date's noon slot, or 55 when the city has no noon slot for it.
     */
    private int getHumidity(ForecastDay day,City city){

        AppSettings appsettings = ServiceLocator.resolve(WeatherPresenter.class.getName());
        String forecastDate = WeatherText.getForecastDate(day, appsettings);

        int humidity = 55;
        ForecastSlot forecast = city.getPeriodByName(forecastDate, DayPeriod.NOON);

        if(forecast!=null){

            humidity = forecast.getHumidity();

        }

        return humidity;

    }

    /**
     * Adds up the morning, noon, evening and night precipitation of one day, with a missing period
     * or a null city counting as 0. Each value is cast to int before adding, so fractions are
     * dropped per period: 0.6, 1.7, absent, 2.9 gives 0 + 1 + 0 + 2 = 3.
     */
    private int getPrecipitation(ForecastDay day, City city){


        int precp = 0;

        int morPrec = 0;
        int noonPrec = 0;
        int evePrec = 0;
        int nightPrec =0;



        if(city!=null){

            if (city.getPeriod(day, DayPeriod.MORNING) != null) {
                morPrec = (int) city.getPeriod(day, DayPeriod.MORNING).getPrecipitation();
            }

            if(city.getPeriod(day, DayPeriod.NOON)!=null){
                noonPrec = (int) city.getPeriod(day, DayPeriod.NOON).getPrecipitation();
            }

            if (city.getPeriod(day, DayPeriod.EVENING) != null) {
                evePrec = (int) city.getPeriod(day, DayPeriod.EVENING).getPrecipitation();
            }

            if (city.getPeriod(day, DayPeriod.NIGHT) != null) {
                nightPrec = (int) city.getPeriod(day, DayPeriod.NIGHT).getPrecipitation();
            }
        }


        precp = morPrec + noonPrec + evePrec + nightPrec;

        return  precp;

    }

    /**
     * Builds one humidity point and one precipitation point for each forecast day and hands both
     * series to the charts. The day count must be above zero, because the sorted arrays are read
     * at index 0 and at their last index.
     */
    private void drawHumidityCharts(City city) {

        int dayCount = city.getForecastCount();

        if (isAdded() & true) {
            if (dayCount > 0) {

                // ── Humidity chart ──────────────────────────────────────────
                String[] humRawLabels = new String[dayCount];
                float[] humValues = new float[dayCount];
                String[] humDisplayLabels = new String[dayCount];

                // Day i is read through ForecastDay.fromIndex(i), and each value is also kept as
                // its text label.
                for (int i = 0; i < dayCount; i++) {
                    int humidity = getHumidity(ForecastDay.fromIndex(i), city);
                    humValues[i] = humidity;
                    humDisplayLabels[i] = String.valueOf(humidity);
                }

                // The sort runs on a copy so humValues keeps day order for the chart; humidity 55,
                // 40, 72 sorts to 40, 55, 72, giving a minimum of 40 and a maximum of 72.
                float[] tmpHum = humValues.clone();
                Arrays.sort(tmpHum);
                float humMinRange = tmpHum[0];
                float humMaxRange = tmpHum[tmpHum.length - 1];

                float[] tmpHum2 = humValues.clone();
                Arrays.sort(tmpHum2);
                float humMinLabel = tmpHum2[0];
                float humMaxLabel = tmpHum2[tmpHum2.length - 1];

                // Stored before the adapter is notified, so getItemCount then returns this city's
                // day count instead of 10.
                forecasts = city;

                // ── Precipitation chart ──────────────────────────────────────
                float[] precValues = new float[dayCount];
                String[] precDisplayLabels = new String[dayCount];

                for (int i = 0; i < dayCount; i++) {
                    int prec = getPrecipitation(ForecastDay.fromIndex(i), city);
                    precValues[i] = prec;
                    precDisplayLabels[i] = String.valueOf(prec);
                }

                // Same min and max step for precipitation: totals 3, 0, 8 sort to 0, 3, 8.
                float[] tmpPrec = precValues.clone();
                Arrays.sort(tmpPrec);
                float precMinRange = tmpPrec[0];
                float precMaxRange = tmpPrec[tmpPrec.length - 1];

                float[] tmpPrec2 = precValues.clone();
                Arrays.sort(tmpPrec2);
                float precMinLabel = tmpPrec2[0];
                float precMaxLabel = tmpPrec2[tmpPrec2.length - 1];

                // The chart gets the span max minus min and min as its base: humidity from 40 to
                // 72 passes 32 and 40. Humidity is the first series and precipitation the second.
                humidityChart.setData(
                        humValues,
                        precValues,
                        humDisplayLabels,
                        humRawLabels,
                        humMaxRange - humMinLabel,
                        humMinLabel,
                        true,
                        true);

                hourAdapter.notifyDataSetChanged();
                humidityChart.playAnimation();

                // The precipitation chart gets its own series and labels in both slots, with a
                // span and base from the precipitation totals; its last flag is false, unlike the
                // humidity chart's.
                precipitationChart.setData(
                        precValues,
                        precValues,
                        precDisplayLabels,
                        precDisplayLabels,
                        precMaxRange - precMinLabel,
                        precMinLabel,
                        true,
                        false);

                hourAdapter.notifyDataSetChanged();
                precipitationChart.playAnimation();
            }
        }
    }

    /**
     * Needs fragment arguments holding the city id and name; the id picks the cached city or goes
     * into the request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.widget_humidityforecast, container,false);

        DisplayMetrics metrics =MeteoMaroc.getAppContext().getResources().getDisplayMetrics();

        humidityChart = (HumidityChartView) rootView.findViewById(R.id.hourlyChartV);
        precipitationChart=(HumidityChartView) rootView.findViewById(R.id.precipitationchart);
        precipitationChart.setChartPercentage(0.7f);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.hourlyRv);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));


        hourAdapter = new HourAdapter();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MeteoMaroc.getAppContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(hourAdapter);

        // Keeps the charts lined up with the day cells while the strip scrolls.
        recyclerView.addOnScrollListener(new HumidityScrollListener());

        // Both services are found by class-name keys: the registry under ForecastRepository's name
        // and the settings under WeatherPresenter's.
        final CityRegistry cityRegistry = ServiceLocator.resolve(ForecastRepository.class.getName());
        final AppSettings appsettings = ServiceLocator.resolve(WeatherPresenter.class.getName());
        cityName=getArguments().getString("KEY_CITY_DISPLAYED_NAME");
        cityId=getArguments().getString("KEY_CITY_ID");

        // A cached city is drawn at once; otherwise the charts stay empty until the reply arrives.
        City forecast = cityRegistry.getCity(cityId);
        if (forecast != null) {

            drawHumidityCharts(forecast);

        } //else get from the live server

        else {

            // Starts from the settings' shared parameters, then adds the forecast api key and the
            // city id under both id and cityid.
            final Map<String, List<String>> params = appsettings.buildRequestParams();
            params.put("id", Arrays.asList(new String[]{cityId}));
            params.put("api", Arrays.asList(new String[]{WeatherPresenter.CITY_FORECAST_KEY}));
            params.put("cityid", Arrays.asList(new String[]{cityId}));

            String countryIso = getArguments().getString("KEY_CITY_COUNTRY_CODE");

            // A missing or empty country code falls back to the fixed "TN" code.
            if (countryIso != null && !countryIso.equals("")) {

                params.put("countrycode", Arrays.asList(new String[]{countryIso}));
            }
            else{

                params.put("countrycode", Arrays.asList(new String[]{"TN"}));
            }


            // The settings object is cast to WeatherPresenter to read its index URL, so it must be
            // of that type.
            Builders.Any.B b = Ion.with(MeteoMaroc.getAppContext())
                    .load("POST", ((WeatherPresenter) appsettings).indexUrl);

            // Ion timeouts are in milliseconds, so the request gives up after 10 seconds.
            b = b.setTimeout(10000);

            b.setBodyParameters(params).as(new TypeToken<Forecasts>() {
            }).setCallback(new FutureCallback<Forecasts>() {
                @Override
                public void onCompleted(Exception e, Forecasts result) {
                    // An error or empty reply draws nothing. Each forecast in the reply is parsed
                    // and drawn in turn, so when there are several, the charts and the forecasts
                    // field keep the last one.
                    if (e == null && result != null) {

                        if(result.getForecasts()!=null){
                            for (Forecast forecast : result.getForecasts()) {
                                final ForecastRepository forecastRepository = ServiceLocator.resolve(ForecastRepository.class.getName());
                                drawHumidityCharts(forecastRepository.parseDailyForecast(forecast));
                            }
                        }
                    }

                }
            });
        }

        return rootView;
    }

    /**
     * Moves both charts by the negative horizontal scroll offset: an offset of 120 draws them at
     * -120, so each point stays over its day cell.
     */
    class HumidityScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            humidityChart.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
            precipitationChart.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());

        }
    }

    /**
     * One cell per forecast day, labelled with the translated short day name.
     */
    class HourAdapter extends RecyclerView.Adapter<HourViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.weather_forecast_humidity_item, parent, false);
            return new HourViewHolder(v);
        }

        @Override
        public int getItemCount() {
            if (forecasts != null) {
                return forecasts.getForecastCount();
            }
            return 10;
        }
        @Override
        public void onBindViewHolder(HourViewHolder holder, int position) {

            // The formatted day header must be at least three characters long, because its first
            // three are upper-cased and then translated.
            AppSettings appsettings = ServiceLocator.resolve(WeatherPresenter.class.getName());
            String forecastDate = WeatherText.getForecastDate(
                    WeatherText.forecastDayFromIndex(position), appsettings);

            String dayName = WeatherText.formatDayHeader(position, appsettings.getForecastDate());
            holder.timeText.setText(WeatherText.translateDayName(dayName.substring(0, 3).toUpperCase(), getResources()));

            Date dt = new Date();

            // Parses the settings' forecast date as yyyy-MM-dd; if parsing fails, dt keeps the
            // current time.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                dt = df.parse(appsettings.getForecastDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(dt);
            cal.add(Calendar.DATE, position);

        }
    }

    /**
     * Holds one cell's two text views; the adapter fills only timeText.
     */
    class HourViewHolder extends RecyclerView.ViewHolder {

        TextView hourText,timeText;

        public HourViewHolder(View itemView) {
            super(itemView);
            hourText = (TextView) itemView.findViewById(R.id.hour);
            timeText = (TextView) itemView.findViewById(R.id.timeTv);

        }

    }



}
