/*
 * Draws per-day low and high temperature charts above a horizontally scrolling strip of day cells,
 * inside a widget fragment. onCreateView sets the height from the screen density, sets up the
 * adapter and a scroll listener that shifts both charts with the strip, then draws a city found in
 * the registry or posts a request with Ion. When the request fails or gives no result, the
 * forecasts are read from a Firestore document, parsed with Gson and drawn the same way.
 * drawTemperatureCharts stores the city in the forecasts field, which the adapter reads for its
 * cell count, dates and noon condition icons.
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
import app.weather.WeatherCondition;
import app.weather.WeatherPresenter;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.mainpage.BaseWidgetFragment;
import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.apps.views.HourlyChartView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Widget fragment whose reported content height comes from the screen density once the view is
 * created.
 */
public class TemperatureWidget extends BaseWidgetFragment {

    private View rootView;

    /**
     * Starts at 20 and is replaced in onCreateView before getContentHeight is likely to matter.
     */
    int height=20;

    /**
     * temperatureChart draws the highs with the lows as a second series; secondaryChart draws only
     * the lows. Both are looked up in onCreateView.
     */
    HourlyChartView temperatureChart;
    HourlyChartView secondaryChart;
    DayAdapter dayAdapter;
    private String cityId;
    private String cityName;

    /**
     * Last city drawn; while it is null the adapter shows 10 cells and sets no icons.
     */
    City forecasts;

    @Override
    public int getContentHeight() {
        return height;
    }

    @Override
    public String getUnitLabel() {
        return getString(R.string.seven_days_widget);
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

    public TemperatureWidget() {
        // Required empty public constructor

    }

    // ── Data helpers ─────────────────────────────────────────────────────────

    private int getNoonTemperature(ForecastDay day, City city) {
        // The high is the temperature of the noon slot for the day's date, or 22 when no noon slot
        // exists.
        AppSettings appsettings = ServiceLocator.resolve(WeatherPresenter.class.getName());
        String forecastDate = WeatherText.getForecastDate(day, appsettings);
        int temp = 22;
        ForecastSlot forecast = city.getPeriodByName(forecastDate, DayPeriod.NOON);
        if (forecast != null) {
            temp = forecast.getTemperature();
        }
        return temp;
    }

    private int getMorningTemperature(ForecastDay day, City city) {
        // The low is the temperature of the morning slot for the day's date, or 13 when no morning
        // slot exists.
        AppSettings appsettings = ServiceLocator.resolve(WeatherPresenter.class.getName());
        String forecastDate = WeatherText.getForecastDate(day, appsettings);
        int temp = 13;
        ForecastSlot forecast = city.getPeriodByName(forecastDate, DayPeriod.MORNING);
        if (forecast != null) {
            temp = forecast.getTemperature();
        }
        return temp;
    }

    /**
     * Reads one document named after the city id from the collection named by CITY_FORECAST_KEY.
     * It runs only when canShowAds() and shouldShowAd(key, id) both return true.
     */
    private void fetchFromFirestore(String fbDocId) {

        final AppSettings appsettings = ServiceLocator.resolve(WeatherPresenter.class.getName());

        if (appsettings.canShowAds()) {
            if (appsettings.shouldShowAd(WeatherPresenter.CITY_FORECAST_KEY, fbDocId)) {
                // addToGroup runs before the read is issued, whether or not the read later
                // succeeds.
                appsettings.addToGroup(WeatherPresenter.CITY_FORECAST_KEY, fbDocId);

                FirebaseFirestore db = FirebaseFirestore.getInstance();

                db.collection(WeatherPresenter.CITY_FORECAST_KEY).document(String.valueOf(fbDocId)).get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                // A failed read is only logged, and the charts stay as they were.
                                if (task.isSuccessful()
                                ) {
                                    DocumentSnapshot document = task.getResult();

                                    if (document != null) {

                                        if (document.getData() != null) {
                                            // The document's "data" field holds the forecasts as a
                                            // JSON string. It is parsed the same way as the server
                                            // reply: a missing field or list draws nothing, and
                                            // every forecast in it redraws the charts.
                                            String jsonForecast = (String) document.getData().get("data");

                                            // If the field is absent, Gson returns null for the
                                            // null string and nothing is drawn.
                                            Gson parser = new Gson();
                                            Forecasts parsed = parser.fromJson(jsonForecast, Forecasts.class);

                                            if (parsed != null && parsed.getForecasts() != null) {
                                                for (Forecast forecast : parsed.getForecasts()) {
                                                    final ForecastRepository forecastRepository = ServiceLocator.resolve(ForecastRepository.class.getName());
                                                    drawTemperatureCharts(forecastRepository.parseDailyForecast(forecast));
                                                }
                                            }

                                            // Logged after drawing, with the document id and the
                                            // raw JSON text.
                                            Log.d("Firestore", document.getId() + " Firestore=> " + jsonForecast);
                                        }

                                    }
                                } else {
                                    Log.w("", "Error getting documents.",
                                            task.getException());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Draws low (morning) and high (noon) series, one point per day. A null city, or one with zero
     * days, is skipped, since the sorted[0] reads below need at least one day.
     */
    private void drawTemperatureCharts(City city) {

        // Groups as (isAdded() & city != null) && count > 0, so a null city makes the left side
        // false and getForecastCount is never called on it.
        if (isAdded() & city != null && city.getForecastCount() > 0) {

            int dayCount = city.getForecastCount();

            float[] highValues = new float[dayCount];
            String[] highLabels = new String[dayCount];

            float[] lowValues = new float[dayCount];
            String[] lowLabels = new String[dayCount];

            // The morning temperature is taken as the day's low and the noon temperature as its
            // high.
            for (int i = 0; i < dayCount; i++) {
                int lowTemp = getMorningTemperature(ForecastDay.fromIndex(i), city);
                lowValues[i] = lowTemp;
                lowLabels[i] = String.valueOf(lowTemp);

                int highTemp = getNoonTemperature(ForecastDay.fromIndex(i), city);
                highValues[i] = highTemp;
                highLabels[i] = String.valueOf(highTemp);
            }

            // Min/max of the high values
            float[] sorted = highValues.clone();
            Arrays.sort(sorted);
            float highMinValue = sorted[0];
            float highMaxValue = sorted[sorted.length - 1];

            // The lowest low becomes the base shared by both charts.
            float[] sortedLow = lowValues.clone();
            Arrays.sort(sortedLow);
            float lowMinValue = sortedLow[0];
            float lowMaxValue = sortedLow[sortedLow.length - 1];

            // Stored before the adapter is notified, so the strip then shows this city's day
            // count.
            forecasts = city;

            // ── Secondary chart (low temperatures) ───────────────────────────
            secondaryChart.setData(
                    lowValues,
                    lowValues,
                    lowLabels,
                    lowLabels,
                    highMaxValue - lowMinValue,
                    lowMinValue,
                    false,
                    true
            );

            // ── Primary chart (high temperatures) ────────────────────────────
            int lineColor = androidx.core.content.ContextCompat.getColor(MeteoMaroc.getAppContext(), R.color.line_chart_high_line);
            // The high line gets the same color in its first two color slots and white in the
            // third.
            temperatureChart.setColors(lineColor, lineColor, android.graphics.Color.WHITE);

            // Both charts use the span highMax minus lowMin and the base lowMin, so highs and lows
            // sit on one scale: lows from 10 to 15 and highs from 18 to 27 give a span of 17 from
            // base 10.
            temperatureChart.setData(
                    highValues,
                    lowValues,
                    highLabels,
                    lowLabels,
                    highMaxValue - lowMinValue,
                    lowMinValue,
                    true,
                    false
            );

            // The strip is refreshed before both charts start animating.
            dayAdapter.notifyDataSetChanged();
            temperatureChart.startAnimation();
            secondaryChart.startAnimation();
        }
    }

    // ── Fragment lifecycle ────────────────────────────────────────────────────

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.widget_lowhigh, container, false);

        android.content.res.Resources res = MeteoMaroc.getAppContext().getResources();

        /**check screen density and set the widget height accordingly if needed**/
        DisplayMetrics metrics = res.getDisplayMetrics();
        int dpi = metrics.densityDpi;
        // Integer division drops any fraction: 480 dpi gives 3 * 70 = 210, and 240 dpi gives 1 *
        // 70 = 70.
        height = (dpi / 160) * 70;

        // ── Layout resources ─────────────────────────────────────────────────
        temperatureChart = (HourlyChartView) rootView.findViewById(R.id.hourlyChartV);
        secondaryChart   = (HourlyChartView) rootView.findViewById(R.id.hourlyChartV2);

        // ── Repositories ─────────────────────────────────────────────────────
        final CityRegistry cityRegistry = ServiceLocator.resolve(ForecastRepository.class.getName());
        final AppSettings appsettings   = ServiceLocator.resolve(WeatherPresenter.class.getName());

        // ── RecyclerView (day list) ──────────────────────────────────────────
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.hourlyRv);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));

        dayAdapter = new DayAdapter();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                MeteoMaroc.getAppContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(dayAdapter);
        // Keeps both charts lined up with the day cells while the strip scrolls.
        recyclerView.addOnScrollListener(new TemperatureScrollListener());

        // ── City info ────────────────────────────────────────────────────────
        cityName = getArguments().getString("KEY_CITY_DISPLAYED_NAME");
        // Needs fragment arguments holding the city id and name.
        cityId   = getArguments().getString("KEY_CITY_ID");

        // ── Temperature charts ───────────────────────────────────────────────
        City forecast = cityRegistry.getCity(cityId);
        // A cached city is drawn at once; otherwise the charts stay empty until the reply or the
        // Firestore document arrives.
        if (forecast != null) {

            drawTemperatureCharts(forecast);

        } else {

            // Starts from the settings' shared parameters, then adds the forecast api key and the
            // city id under both id and cityid.
            final Map<String, List<String>> params = appsettings.buildRequestParams();
            params.put("id",       Arrays.asList(new String[]{cityId}));
            params.put("api",      Arrays.asList(new String[]{WeatherPresenter.CITY_FORECAST_KEY}));
            params.put("cityid",   Arrays.asList(new String[]{cityId}));

            String countryIso = getArguments().getString("KEY_CITY_COUNTRY_CODE");
            // A missing or empty country code falls back to the fixed "TN" code.
            if (countryIso != null && !countryIso.equals("")) {
                params.put("countrycode", Arrays.asList(new String[]{countryIso}));
            } else {
                params.put("countrycode", Arrays.asList(new String[]{
                        "TN"}));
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

                    // Only an error or a null result goes to Firestore; a result without a
                    // forecast list draws nothing and does not fall back.
                    if (e == null && result != null) {

                        if (result.getForecasts() != null) {
                            for (Forecast f : result.getForecasts()) {
                                final ForecastRepository forecastRepository = ServiceLocator.resolve(ForecastRepository.class.getName());
                                drawTemperatureCharts(forecastRepository.parseDailyForecast(f));
                            }
                        }

                    } else {
                        // fallback to Firestore
                        fetchFromFirestore(cityId);
                    }
                }
            });
        }

        return rootView;
    }

    // ── Scroll sync ───────────────────────────────────────────────────────────

    class TemperatureScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Moves both charts by the negative horizontal scroll offset, so points stay over
            // their day cells.
            temperatureChart.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
            secondaryChart.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
        }
    }

    // ── Day adapter ───────────────────────────────────────────────────────────

    class DayAdapter extends RecyclerView.Adapter<DayViewHolder> {

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell uses the hourly item layout, which has an icon, a date and a short day
            // name.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.weather_forecast_hourly_item, parent, false);
            return new DayViewHolder(v);
        }

        @Override
        public int getItemCount() {
            if (forecasts != null) {
                return forecasts.getForecastCount();
            }
            return 10;
        }

        @Override
        public void onBindViewHolder(DayViewHolder holder, int position) {

            // The cell's date string is used to find the noon slot for the icon.
            AppSettings appsettings = ServiceLocator.resolve(WeatherPresenter.class.getName());
            String forecastDate = WeatherText.getForecastDate(
                    WeatherText.forecastDayFromIndex(position), appsettings);

            String dayName = WeatherText.formatDayHeader(position, appsettings.getForecastDate());
            // The formatted day header must be at least three characters long, because its first
            // three are upper-cased and then translated.
            holder.timeText.setText(WeatherText.translateDayName(dayName.substring(0, 3).toUpperCase(), getResources()));

            // Day icon — use noon slot, fallback to partly cloudy
            if (forecasts != null) {
                // The icon comes from the noon slot's condition, or partly cloudy when that date
                // has no noon slot. The day/night flag is always computed for NOON, so it is the
                // same for every cell.
                ForecastSlot noonForecast = forecasts.getPeriodByName(forecastDate, DayPeriod.NOON);
                WeatherCondition condition = (noonForecast != null)
                        ? noonForecast.getCondition()
                        : WeatherCondition.PARTLY_CLOUDY;
                holder.conditionIcon.setImageResource(
                        WeatherText.getConditionIconRes(condition, !WeatherText.isEveningOrNight(DayPeriod.NOON)));
            }

            // Date label "d/m"
            Date dt = new Date();
            // Parses the settings' forecast date as yyyy-MM-dd; if parsing fails, dt keeps the
            // current time. Adding position days then gives this cell's date.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                dt = df.parse(appsettings.getForecastDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(dt);
            cal.add(Calendar.DATE, position);

            // Calendar months start at 0, so 1 is added; the 30th of a 31-day month plus 2 days
            // shows day 1 of the next month, without zero padding.
            holder.dayText.setText(cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1));
        }
    }

    // ── Day ViewHolder ────────────────────────────────────────────────────────

    class DayViewHolder extends RecyclerView.ViewHolder {

        /**
         * Filled once per inflated cell, so binding needs no further lookups.
         */
        ImageView conditionIcon;
        TextView dayText;
        TextView timeText;

        public DayViewHolder(View itemView) {
            super(itemView);
            conditionIcon = (ImageView) itemView.findViewById(R.id.conditionIv);
            dayText       = (TextView)  itemView.findViewById(R.id.dayTv);
            timeText      = (TextView)  itemView.findViewById(R.id.timeTv);
        }
    }
}
