/*
 * Shows a four-day forecast for the selected city, with each day split into a noon text, a night
 * text and a date label, plus a medium-rectangle ad below. onCreateView first asks the forecast
 * repository for a cached city; if there is none, it posts a request and, on an error or empty
 * reply, falls back to a Firestore document. Every load path stores the parsed city in the
 * forecast field before calling bindForecast, because periodText reads that field. The font, the
 * font size and the settings object are read when the view is created.
 */
package app.weather.detail;

import app.weather.City;
import app.weather.DayPeriod;
import app.weather.ForecastDay;
import app.weather.ForecastSlot;
import app.weather.AdConfig;
import app.weather.AppSettings;
import app.weather.AdProvider;
import app.weather.ForecastRepository;
import app.weather.WeatherPresenter;
import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Listens for shared-preference changes; onCreateView registers it with the default preferences.
 */
public class ForecastDetailFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Loaded from the Midan.ttf asset in onCreateView and applied to every forecast text view.
     */
    Typeface font;
    /**
     * The current parsed forecast; periodText reads this field, so every load path must set it
     * before bindForecast runs.
     */
    City forecast;
    /**
     * Inflated layout; bindForecast looks up its text views here, so onCreateView must have run
     * first.
     */
    View rootView;

    private String cityId = "";
    private String lastCityId = "";
    private boolean adsEnabled = false;
    /**
     * Font size in sp for the forecast texts; onCreateView replaces the default of 20 with the
     * stored preference, and date labels use this value plus 5.
     */
    private int textSize = 20;
    private AdView adView;

    /**
     * Parses a yyyy-MM-dd date with an English locale, shifts it, and formats it again with the
     * device's default locale.
     */
    private String dayOffsetDate(String dateString, int offsetDays) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date fecha = null;
        try {
            fecha = sdf.parse(dateString);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        // whole days are added, plus a fixed two-hour shift
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The shift is int arithmetic in milliseconds: offset 3 gives 259,200,000 plus 7,200,000,
        // so a midnight date moves to 02:00 three days later before the time part is dropped.
        return sdf.format(fecha.getTime() + offsetDays * 24 * 60 * 60 * 1000 + 2 * 60 * 60 * 1000);
    }

    /**
     * Builds the spoken text for one day and period from the forecast field. The result stays
     * empty when there is no forecast, no entry for the day, no slot for the period, or a period
     * other than NOON or NIGHT.
     */
    private String periodText(City ville, ForecastDay day, DayPeriod period) {
        String result = "";
        AppSettings preferencesUtils = ServiceLocator.resolve(WeatherPresenter.class.getName());
        if (forecast != null) {

            if (forecast.getForecastByDay(day) != null) {
                ForecastSlot periodeMeteo = forecast.getForecastByDay(day).getPeriod(period);

                if (periodeMeteo != null) {

                    // The noon text pairs the noon slot with the same day's morning temperature
                    // and is tagged 12:00:00.
                    if (DayPeriod.NOON.equals(period)) {
                        return WeatherText.buildSpeechText(periodeMeteo.getCondition(),
                                periodeMeteo.getTemperature(),
                                forecast.getForecastByDay(day).getPeriod(DayPeriod.MORNING).getTemperature(),
                                periodeMeteo.getWindSpeed(),
                                periodeMeteo.getWindAngle(),
                                "12:00:00", "AR");
                    } else if (DayPeriod.NIGHT.equals(period)) {
                        // The night text takes its second temperature from the next day's night
                        // slot, so that day and its night slot must both exist; otherwise the
                        // empty result is returned.
                        if (forecast.getForecastByDay(WeatherText.nextForecastDay(day)) != null) {
                            if (forecast.getForecastByDay(WeatherText.nextForecastDay(day)).getPeriod(DayPeriod.NIGHT) != null) {
                                return WeatherText.buildSpeechText(periodeMeteo.getCondition(),
                                        periodeMeteo.getTemperature(),
                                        forecast.getForecastByDay(WeatherText.nextForecastDay(day)).getPeriod(DayPeriod.NIGHT).getTemperature(),
                                        periodeMeteo.getWindSpeed(),
                                        periodeMeteo.getWindAngle(),
                                        "00:00:00", "AR");
                            }
                        }
                    }
                }
            }

        }
        return result;
    }

    // Fallback when the HTTP request fails: read the cached forecast document from Firestore
    private void loadForecastFromFirestore(String docId) {
        final AppSettings settings = ServiceLocator.resolve(WeatherPresenter.class.getName());
        boolean adsOn = settings.canShowAds();
        // Runs only when ads may be shown and shouldShowAd passes for the forecast key and this
        // city id; the id is added to that group before the read starts.
        if (adsOn &&
                settings.shouldShowAd(WeatherPresenter.CITY_FORECAST_KEY, docId)) {
            settings.addToGroup(WeatherPresenter.CITY_FORECAST_KEY, docId);

            FirebaseFirestore db = FirebaseFirestore.getInstance();

            // The read is asynchronous, so binding happens after this method returns; bindForecast
            // then checks that the fragment is still added.
            db.collection(WeatherPresenter.CITY_FORECAST_KEY).document(String.valueOf(docId)).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document != null) {
                            if (document.getData() != null) {
                                // The data field of the document is cast to String and parsed as
                                // JSON.
                                String responseString = (String)document.getData().get("data");
                                // The document's string field named data holds JSON. A missing
                                // field, or one without a forecasts list, binds nothing.
                                Forecasts response = new Gson().fromJson(responseString, Forecasts.class);
                                if (response != null && response.getForecasts() != null) {
                                    List<Forecast> weatherForecast = response.getForecasts();
                                    // Each forecast in the list is parsed and bound in turn, so
                                    // the field ends up holding the last one.
                                    for (Forecast forecast : weatherForecast) {
                                        ForecastRepository weatherService = ServiceLocator.resolve(ForecastRepository.class.getName());
                                        // The field is assigned inside the argument so that
                                        // periodText reads the same city that is being bound.
                                        bindForecast(ForecastDetailFragment.this.forecast = weatherService.parseDailyForecast(forecast));
                                    }
                                }
                                Log.d("Firestore", document.getId() + " Firestore=> " + responseString);
                            }
                        }
                    } else {
                        // A failed read is only logged; nothing is bound and the views keep their
                        // layout text.
                        Log.w("", "Error getting documents.", task.getException());
                    }
                }
            });
        }
    }

    private void bindForecast(City city) {
        final AppSettings preferencesUtils = ServiceLocator.resolve(WeatherPresenter.class.getName());

        androidx.fragment.app.FragmentActivity currentActivity = getActivity();
        // Binding is skipped when the city is null or the fragment is detached, because
        // getResources and the views need an attached fragment.
        if (city != null && currentActivity != null && isAdded()) {

            // The periodText calls below read the forecast field, not this city argument; both
            // load paths set that field before binding.
            String value = periodText(city, ForecastDay.DAY_ONE, DayPeriod.NOON);
            TextView day1day = (TextView) rootView.findViewById(R.id.day1day);
            day1day.setText(value);
            day1day.setTypeface(font);
            day1day.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            value = periodText(city, ForecastDay.DAY_TWO, DayPeriod.NIGHT);
            TextView day1night = (TextView) rootView.findViewById(R.id.day1night);
            day1night.setText(value);
            day1night.setTypeface(font);
            day1night.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            TextView day1date = (TextView) rootView.findViewById(R.id.day1date);
            day1date.setTypeface(font);
            day1date.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 5);
            // The label is the first three letters of the day name, upper-cased and translated,
            // then the forecast date shifted by the column index; this first column uses offset 0.
            if (isAdded())
                day1date.setText(WeatherText.translateDayName(WeatherText.getDayLabel(ForecastDay.DAY_ONE, preferencesUtils.getForecastDate()).substring(0, 3).toUpperCase(), getResources())
                        + " " +
                        dayOffsetDate((preferencesUtils.getForecastDate()), 0));

            value = periodText(city, ForecastDay.DAY_TWO, DayPeriod.NOON);
            TextView day2day = (TextView) rootView.findViewById(R.id.day2day);
            day2day.setText(value);
            day2day.setTypeface(font);
            day2day.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            value = periodText(city, ForecastDay.DAY_THREE, DayPeriod.NIGHT);
            TextView day2night = (TextView) rootView.findViewById(R.id.day2night);
            day2night.setText(value);
            day2night.setTypeface(font);
            day2night.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            TextView day2date = (TextView) rootView.findViewById(R.id.day2date);
            day2date.setTypeface(font);
            day2date.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 5);
            // Second column: the same label rule with DAY_TWO and a date offset of 1.
            if (isAdded())
                day2date.setText(WeatherText.translateDayName(WeatherText.getDayLabel(ForecastDay.DAY_TWO, preferencesUtils.getForecastDate()).substring(0, 3).toUpperCase(), getResources())
                        + " " +
                        dayOffsetDate((preferencesUtils.getForecastDate()), 1));

            value = periodText(city, ForecastDay.DAY_THREE, DayPeriod.NOON);
            TextView day3day = (TextView) rootView.findViewById(R.id.day3day);
            day3day.setText(value);
            day3day.setTypeface(font);
            day3day.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            value = periodText(city, ForecastDay.DAY_FOUR, DayPeriod.NIGHT);
            TextView day3night = (TextView) rootView.findViewById(R.id.day3night);
            day3night.setText(value);
            day3night.setTypeface(font);
            day3night.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            TextView day3date = (TextView) rootView.findViewById(R.id.day3date);
            day3date.setTypeface(font);
            day3date.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 5);
            // Third column: DAY_THREE with a date offset of 2.
            if (isAdded())
                day3date.setText(WeatherText.translateDayName(WeatherText.getDayLabel(ForecastDay.DAY_THREE, preferencesUtils.getForecastDate()).substring(0, 3).toUpperCase(), getResources())
                        + " " +
                        dayOffsetDate((preferencesUtils.getForecastDate()), 2));

            value = periodText(city, ForecastDay.DAY_FOUR, DayPeriod.NOON);
            TextView day4day = (TextView) rootView.findViewById(R.id.day4day);
            day4day.setText(value);
            day4day.setTypeface(font);
            day4day.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            value = periodText(city, ForecastDay.DAY_FIVE, DayPeriod.NIGHT);
            TextView day4night = (TextView) rootView.findViewById(R.id.day4night);
            day4night.setText(value);
            day4night.setTypeface(font);
            day4night.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            TextView day4date = (TextView) rootView.findViewById(R.id.day4date);
            day4date.setTypeface(font);
            day4date.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 5);
            // Fourth column: DAY_FOUR with a date offset of 3, the last day shown.
            if (isAdded())
                day4date.setText(WeatherText.translateDayName(WeatherText.getDayLabel(ForecastDay.DAY_FOUR, preferencesUtils.getForecastDate()).substring(0, 3).toUpperCase(), getResources())
                        + " " +
                        dayOffsetDate((preferencesUtils.getForecastDate()), 3));
        }
    }

    /**
     * Loads the banner only when getAdType ranks ADMOB below FACEBOOK; otherwise the ad view stays
     * attached but empty.
     */
    private void setAdBanner() {
        final AppSettings preferencesUtils = ServiceLocator.resolve(WeatherPresenter.class.getName());

        AdRequest adRequest = preferencesUtils.buildAdRequest();
        if (preferencesUtils.getAdType(AdProvider.ADMOB) < preferencesUtils.getAdType(AdProvider.FACEBOOK)) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
            if (adView != null) {
                adView.loadAd(adRequest);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Local city id captured by the request callback below; it is assigned once, so it stays
        // effectively final as the anonymous class requires.
        String cityId;

        rootView = inflater.inflate(R.layout.enhanceddetailweatherlayout, container, false);
        // Turns on the activity's indeterminate progress indicator while the forecast loads.
        getActivity().setProgressBarIndeterminateVisibility(true);
        font = Typeface.createFromAsset(getActivity().getAssets(), "Midan.ttf");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored font size overrides the default of 20 only when that key exists.
        textSize = prefs.getInt("moobilesoftarticlefontsize", textSize);
        // Registered so that onSharedPreferenceChanged hears later edits to the font-size key.
        prefs.registerOnSharedPreferenceChangeListener(this);

        AppSettings prefUtils = ServiceLocator.resolve(WeatherPresenter.class.getName());
        TextView cityname = (TextView) rootView.findViewById(R.id.cityname);
        cityname.setText(prefUtils.getDisplayedCity());
        cityId = prefUtils.getCityId();

        ForecastRepository weatherService = ServiceLocator.resolve(ForecastRepository.class.getName());
        // A city the repository already holds is bound at once, and no request is sent.
        forecast = weatherService.getCity(cityId);

        if (forecast != null) {
            bindForecast(forecast);
        } else {
            // The request carries the shared base parameters, plus the city id under both id and
            // cityid and the forecast key under api.
            Map<String, List<String>> params = prefUtils.buildRequestParams();
            params.put("id", Arrays.asList(cityId));
            params.put("api", Arrays.asList(WeatherPresenter.CITY_FORECAST_KEY));
            params.put("cityid", Arrays.asList(cityId));

            // A ten-second timeout; a failed or timed-out request reaches the callback with an
            // exception and so triggers the Firestore fallback.
            Builders.Any.B builder = Ion.with(MeteoMaroc.getAppContext())
                            .load("POST", ((WeatherPresenter) prefUtils).indexUrl)
                            .setTimeout(10000);
            builder.setBodyParameters(params)
                    .as(new TypeToken<Forecasts>() {
                    })
                    .setCallback(new FutureCallback<Forecasts>() {
                        @Override
                        public void onCompleted(Exception e, Forecasts result) {
                            // Any exception or null body falls back to Firestore with the same
                            // city id.
                            if (e != null || result == null) {
                                loadForecastFromFirestore(cityId);
                            } else {
                                // Each returned forecast is parsed, stored in the field and bound,
                                // so the last one stays on screen.
                                for (Forecast f : result.getForecasts()) {
                                    ForecastRepository weatherService = ServiceLocator.resolve(ForecastRepository.class.getName());
                                    forecast = weatherService.parseDailyForecast(f);
                                    bindForecast(forecast);
                                }
                            }
                        }
                    });
        }


        AdConfig adConfig = prefUtils.getAdConfig();
        // The ad view is built with the application context and attached to the frame whether or
        // not an ad is later loaded.
        adView = new AdView(MeteoMaroc.getAppContext());
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.adviewLayout);
        layout.addView(adView);
        // The unit id from the ad config is used when it is present and non-empty; otherwise the
        // id from string resources is used.
        if (null != adConfig && adConfig.getAdUnitId() != null && !"".equals(adConfig.getAdUnitId())) {
            adView.setAdUnitId(adConfig.getAdUnitId());
        } else {
            adView.setAdUnitId(getString(R.string.ad_article_top_rectangle_bloc_id_admob));
        }
        // When isNightMode returns false, the ad view is hidden and no request is sent; otherwise
        // setAdBanner decides whether to load.
        if (!prefUtils.isNightMode()) {
            adView.setVisibility(View.GONE);
        } else {
            setAdBanner();
        }
        return rootView;
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Only the font-size key is examined; changes to any other key are ignored here.
        if (key.equals("moobilesoftarticlefontsize")) {
            int fontSize = sharedPreferences.getInt("moobilesoftarticlefontsize", 16);
        }

    }
}
