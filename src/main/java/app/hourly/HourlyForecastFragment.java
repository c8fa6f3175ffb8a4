/*
 * Shows an hour-by-hour forecast for one city as a temperature chart above a horizontal list of
 * hour rows, with one extra row each for sunrise and sunset. onCreateView wires the chart and the
 * list together, then takes the city from the forecast repository. When the cached city has no
 * periods, it fetches the forecast by POST and, if that fails, from a Firestore document. Every
 * result passes through showForecast, which feeds the chart and stores the city in dayForecast.
 * The adapter reads dayForecast together with sunriseIndex and sunsetIndex to map list positions
 * back to forecast periods, and scrolling the list shifts the chart by the same offset.
 */
package app.hourly;

import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;
import app.weather.City;
import app.weather.DayPeriod;
import app.weather.ForecastRepository;
import app.weather.WeatherPresenter;

import android.content.res.Resources;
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

import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.views.AdvancedHourlyChartView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.builder.Builders;

public class HourlyForecastFragment extends BaseWidgetFragment {

    private View rootView;
    /**
     * Adapter position of the sunrise row. This starting value and the one for sunsetIndex place
     * the two special rows among the 27 placeholder rows shown before any forecast arrives.
     */
    int sunriseIndex = 5;

    AdvancedHourlyChartView chartView;

    int sunsetIndex =15;

    int position = 0;

    /**
     * City whose periods back the hour rows. It stays null until showForecast runs, and that
     * switches getItemCount from 27 placeholders to the period count plus 2.
     */
    City dayForecast;

    HourlyAdapter adapter;

    private String cityName;
    private String cityId;

    /**
     * Widget title, taken from the hour-by-hour string resource.
     */
    @Override
    public String getUnitLabel() {
        return getString(R.string.hour_by_hour_widget_name);
    }

    @Override
    public int getContentHeight() {
        return position;
    }

    /**
     * Returns the index of the first DAY period that directly follows a NIGHT period, or 0 when
     * the city is null or has no such change. Example: NIGHT for periods 0-5 and DAY from 6
     * returns 6, because the check matches at k=5.
     */
    private int findSunriseIndex(City city){
        if(city != null){
            for(int k = 0; k < city.getPeriods().size() - 1; k++){
                if(DayPeriod.NIGHT.equals(city.getPeriods().get(k).getPeriod()) && DayPeriod.DAY.equals(city.getPeriods().get(k + 1).getPeriod())){
                    return k + 1;
                }
            }
        }
        return 0;
    }
    /**
     * Mirror of findSunriseIndex: returns the index of the first NIGHT period right after a DAY
     * one, or 0 if there is none. With DAY for periods 6-18 and NIGHT from 19, it returns 19.
     */
    private int findSunsetIndex(City city){
        if(city != null){
            for(int i = 0; i < city.getPeriods().size() - 1; i++){
                if(DayPeriod.DAY.equals(city.getPeriods().get(i).getPeriod()) && DayPeriod.NIGHT.equals(city.getPeriods().get(i + 1).getPeriod())){
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Fallback used when the POST request fails. It runs only while the presenter allows ads and
     * shouldShowAd approves this city under the hourly forecast key. The city is then recorded
     * with addToGroup, and the document named by the city id is read from the collection of the
     * same name.
     */
    private void loadFirestoreForecast(String cityid) {
        ServiceLocator registry=ServiceLocator.INSTANCE;
        WeatherPresenter weatherPresenter=registry.getService(WeatherPresenter.class.getName());
        if (!weatherPresenter.canShowAds()) {
            return;
        }
        if (!weatherPresenter.shouldShowAd(WeatherPresenter.CITY_HOURLY_FORECAST_KEY, cityid)) {
            return;
        }
        weatherPresenter.addToGroup(WeatherPresenter.CITY_HOURLY_FORECAST_KEY, cityid);

        FirebaseFirestore.getInstance().collection(WeatherPresenter.CITY_HOURLY_FORECAST_KEY).document(String.valueOf(cityid)).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document=task.getResult();
                    if (document != null && document.getData() != null) {
                        // The document's data field holds the forecast JSON as a string, and Gson
                        // parses it into the same Forecasts type that the POST request returns.
                        String data= (String) document.getData().get("data");
                        Gson forecastParser=new Gson();

                        Forecasts forecasts=forecastParser.fromJson(data,Forecasts.class);
                        // Every forecast in the document is shown in turn, so only the last one
                        // stays on screen; a missing data field or forecasts list shows nothing.
                        if (forecasts != null && forecasts.getForecasts() != null) {
                          for(Forecast forecast:forecasts.getForecasts()) {
                            ServiceLocator registry=ServiceLocator.INSTANCE;
                            ForecastRepository forecastRepository=registry.getService(ForecastRepository.class.getName());
                            City forecastBean = forecastRepository.parseHourlyForecast(forecast);
                            showForecast(forecastBean);
                          }
                        }
                        Log.d("Firestore", document.getId() + " Firestore=> " + data);
                    }

                } else {
                    // A failed read is only logged, and the chart and list keep whatever they
                    // showed before.
                    Log.w("", "Error getting documents.", task.getException());

                }
            }
        });

    }

    /**
     * Every forecast source ends here. The isAdded check drops results that arrive by callback
     * after the fragment is no longer attached to an activity.
     */
    private void showForecast(City data){
        if(!isAdded()) {
            return;
        }
        ServiceLocator registry=ServiceLocator.INSTANCE;
        WeatherPresenter weatherPresenter=registry.getService(WeatherPresenter.class.getName());
        List<app.weather.ForecastSlot> forecasts = data.getPeriods();
        int size = forecasts.size();
        // An empty period list leaves the chart, the list and dayForecast unchanged.
        if(size > 0){
            float[] serieA = new float[size];
            String[] legendA = new String[size];
            float[] serieB = new float[size];
            String[] legendB = new String[size];

            // Series B carries the temperatures, with labels truncated to whole degrees (21.7
            // becomes "21"). Series A is all zeros and its labels are empty strings.
            for(int i = 0; i < size; i++){
                serieA[i] = 0.0f;
                legendA[i] = "";
                serieB[i] = forecasts.get(i).getTemperature();
                legendB[i] = String.valueOf((int) serieB[i]);
            }
            float[] minValue = serieB.clone();
            Arrays.sort(minValue);
            float aMin = minValue[0];
            float aMax = minValue[minValue.length - 1];

            // Sorting a copy puts the lowest and highest temperatures at the two ends. The chart
            // receives the spread absMax - absMin and the base absMin, so temperatures from 14 to
            // 33 give a spread of 19 and a base of 14.
            float[] maxValue = serieB.clone();
            Arrays.sort(maxValue);
            float absMin = maxValue[0];
            float absMax = maxValue[maxValue.length - 1];

            // Stored before the index search and the adapter refresh, so that onBindViewHolder
            // reads this city.
            this.dayForecast = data;

            // With the example periods, these give sunset 19 and sunrise 6, and the shift below
            // makes sunset 20. Positions 0-5 are then hours, 6 is sunrise, 7-19 are hours, 20 is
            // sunset, and 21 onward are hours again. When neither change exists, both are 0 and
            // sunset moves to 1, putting both special rows first. The shift also means the two
            // indexes never end up equal.
            sunsetIndex = findSunsetIndex(data);
            sunriseIndex = findSunriseIndex(data);

            // the later of the two extra rows is shifted by one to make room for the earlier one
            if(Math.max(sunsetIndex, sunriseIndex) == sunsetIndex){
                sunsetIndex = sunsetIndex + 1;
            }else{
                sunriseIndex = sunriseIndex + 1;
            }

            // The chart receives the shifted row positions, the same ones the adapter uses.
            chartView.setData(serieB, serieA, legendB, legendA, absMax - absMin, absMin, true, true, sunsetIndex, sunriseIndex);
            // Refreshing after dayForecast and the indexes are set rebuilds the rows with the new
            // item count and view types.
            adapter.notifyDataSetChanged();
            chartView.startAnimation();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.widget_hourlyforecast, container, false);

        Resources r = MeteoMaroc.getAppContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();

        chartView = (AdvancedHourlyChartView) rootView.findViewById(R.id.hourlyChartV);

        RecyclerView hoursView = (RecyclerView) rootView.findViewById(R.id.hourlyRv);
        hoursView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));


        adapter = new HourlyAdapter();

        // A horizontal layout keeps the list's scroll offset on the same axis as the chart, which
        // ChartScrollListener relies on.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MeteoMaroc.getAppContext(), LinearLayoutManager.HORIZONTAL, false);
        hoursView.setLayoutManager(layoutManager);
        hoursView.setItemAnimator(new DefaultItemAnimator());
        hoursView.setAdapter(adapter);

        hoursView.addOnScrollListener(new ChartScrollListener());
        ServiceLocator registry=ServiceLocator.INSTANCE;
        ForecastRepository forecastRepository=registry.getService(ForecastRepository.class.getName());
        WeatherPresenter weatherPresenter=registry.getService(WeatherPresenter.class.getName());



        // getArguments() must not be null. The fragment reads KEY_CITY_DISPLAYED_NAME, KEY_CITY_ID
        // and, further down, KEY_CITY_COUNTRY_CODE.
        cityName = getArguments().getString("KEY_CITY_DISPLAYED_NAME");
        cityId = getArguments().getString("KEY_CITY_ID");
        City data = forecastRepository.getCity(cityId);

           // A cached city with periods is shown at once. Otherwise the hourly forecast is
           // requested from the presenter's index URL.
           if (data == null || data.getPeriods().isEmpty()) {
               Map<String, List<String>> requestParams = weatherPresenter.buildRequestParams();
               // The presenter's base parameters get the city id under both "id" and "cityid", and
               // the hourly forecast key as "api".
               requestParams.put("id", Arrays.asList(this.cityId));
               requestParams.put("api", Arrays.asList(WeatherPresenter.CITY_HOURLY_FORECAST_KEY));
               requestParams.put("cityid", Arrays.asList(cityId));
               String countryCode=getArguments().getString("KEY_CITY_COUNTRY_CODE");
               // A missing or empty country code argument falls back to TN.
               if (countryCode == null || countryCode.equals("")) {
                   requestParams.put("countrycode", Arrays.asList("TN"));
               } else {
                   requestParams.put("countrycode", Arrays.asList(countryCode));
               }

               // Sent as a POST with a 10 second timeout, and the JSON reply is parsed into
               // Forecasts.
               Builders.Any.U requestTask = Ion.with(MeteoMaroc.getAppContext()).load("POST", weatherPresenter.indexUrl).setTimeout(10000).setBodyParameters(requestParams);
               requestTask.as(new TypeToken<Forecasts>() {
               }).setCallback(new FutureCallback<Forecasts>() {
                   @Override
                   public void onCompleted(Exception error, Forecasts response) {

                       // On an error or a null reply, the Firestore fallback runs only when
                       // canShowAds is true. Otherwise the code falls through, and a null response
                       // shows nothing.
                       if (error != null || response==null) {
                           ServiceLocator registry=ServiceLocator.INSTANCE;
                           WeatherPresenter weatherPresenter=registry.getService(WeatherPresenter.class.getName());
                           if (weatherPresenter.canShowAds()) {
                               loadFirestoreForecast(cityId);
                               return;
                           }
                       }
                        if (response!=null && response.getForecasts()!=null){
                          // As in the Firestore path, each forecast is shown in turn, so the last
                          // one is the one that stays.
                          for(Forecast forecast:response.getForecasts()) {
                            ServiceLocator registry=ServiceLocator.INSTANCE;
                            ForecastRepository forecastRepository=registry.getService(ForecastRepository.class.getName());
                            City forecastBean = forecastRepository.parseHourlyForecast(forecast);
                            showForecast(forecastBean);
                          }
                       }
                   }
               });
           } else {
               showForecast(data);
           }
        return rootView;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Moves the chart left by the list's total horizontal scroll. A list scrolled by 300 px draws
     * the chart at -300 px, so the chart stays aligned with the rows.
     */
    class ChartScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            chartView.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
        }
    }

    /**
     * One holder class serves both layouts. Sunrise and sunset rows use only iconView, label and
     * hourText, and hour rows use only conditionIcon, dayText and conditionText.
     */
    class HourlyViewHolder extends RecyclerView.ViewHolder{
        ImageView conditionIcon;
        ImageView iconView;
        TextView dayText;
        TextView conditionText;
        TextView hourText;
        TextView label;

        public HourlyViewHolder(View itemView) {
            super(itemView);
            conditionIcon = (ImageView) itemView.findViewById(R.id.conditionIv);
            dayText = (TextView) itemView.findViewById(R.id.dayTv);
            conditionText = (TextView) itemView.findViewById(R.id.conditiontext);


            iconView = (ImageView) itemView.findViewById(R.id.icon);
            hourText = (TextView) itemView.findViewById(R.id.hour);
            label = (TextView) itemView.findViewById(R.id.text);
        }
    }

    class HourlyAdapter extends RecyclerView.Adapter<HourlyViewHolder>{

        /**
         * View types 1 and 2 share the sunrise/sunset layout and differ only in background. Any
         * other type gets the hour layout.
         */
        @Override
        public HourlyViewHolder  onCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {
            View view;
            if(viewType == 1){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hourly_sunsetrise_item, parent, false);
                view.setBackgroundResource(R.drawable.colored_rectangle_sunrise);
            }else if(viewType == 2){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hourly_sunsetrise_item, parent, false);
                view.setBackgroundResource(R.drawable.colored_rectangle_sunset);
            }else{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_forecast_hourlyhourly_item, parent, false);
            }
            return new HourlyViewHolder(view);
        }

        /**
         * Sunrise is tested first, and because showForecast keeps the two indexes apart, no
         * position is claimed by both.
         */
        @Override
        public int getItemViewType(int position) {
            if(position == sunriseIndex){
                return 1;
            }else if(position == sunsetIndex){
                return 2;
            }
            return 0;
        }

        /**
         * Special rows show an icon, a label and, once data exists, the sunrise or sunset time.
         * Hour rows map back to periods by subtracting the special rows before them: none before
         * the earlier index, one between the two, and two after the later one. Before any forecast
         * arrives, hour rows are left unbound.
         */
        @Override
        public void onBindViewHolder(HourlyViewHolder holder, int position) {
            ServiceLocator registry=ServiceLocator.INSTANCE;
            WeatherPresenter weatherPresenter=registry.getService(WeatherPresenter.class.getName());
            // Condition descriptions are always requested in the AR language.
            String language="AR";
            if(getItemViewType(position)==1){
                holder.iconView.setImageResource(R.drawable.sunriseicon);
                holder.label.setText(getString(R.string.sunrise_string));
                if(dayForecast != null){
                    holder.hourText.setText(dayForecast.getSunrise());
                }
            }else if(getItemViewType(position)==2){
                holder.iconView.setImageResource(R.drawable.sunseticon);
                holder.label.setText(getString(R.string.sunset_string));
                if(dayForecast != null){
                    holder.hourText.setText(dayForecast.getSunset());
                }
            }else {
                if (dayForecast != null) {
                    if (position < Math.min(sunriseIndex, sunsetIndex)) {
                        // Night periods get the night icon and any other period gets the day icon.
                        // Hours print as two digits plus ":00", so 7 shows as 07:00.
                        holder.conditionIcon.setImageResource(WeatherText.getConditionIconRes(dayForecast.getPeriods().get(position).getCondition(),dayForecast.getPeriods().get(position).getPeriod()!=DayPeriod.NIGHT));
                        holder.dayText.setText(String.format("%02d",dayForecast.getPeriods().get(position).getHour()) + ":00");
                        holder.conditionText.setText(WeatherText.getDescription(dayForecast.getPeriods().get(position).getCondition(),language));
                    } else if (position > Math.min(sunriseIndex, sunsetIndex) && position < Math.max(sunriseIndex, sunsetIndex)) {
                        holder.conditionIcon.setImageResource(WeatherText.getConditionIconRes(dayForecast.getPeriods().get(position - 1).getCondition(),dayForecast.getPeriods().get(position - 1).getPeriod()!=DayPeriod.NIGHT));
                        holder.dayText.setText(String.format("%02d",dayForecast.getPeriods().get(position - 1).getHour()) + ":00");
                        holder.conditionText.setText(WeatherText.getDescription(dayForecast.getPeriods().get(position - 1).getCondition(),language));
                    } else if (position > Math.max(sunriseIndex, sunsetIndex)) {
                        holder.conditionIcon.setImageResource(WeatherText.getConditionIconRes(dayForecast.getPeriods().get(position - 2).getCondition(),dayForecast.getPeriods().get(position - 2).getPeriod()!=DayPeriod.NIGHT));
                        holder.dayText.setText(String.format("%02d",dayForecast.getPeriods().get(position - 2).getHour()) + ":00");
                        holder.conditionText.setText(WeatherText.getDescription(dayForecast.getPeriods().get(position - 2).getCondition(),language));
                    }
                }
            }
        }


        /**
         * Returns the periods plus the two special rows, for example 26 for 24 periods. Before any
         * data arrives, 27 empty rows fill the list.
         */
        @Override
        public int getItemCount() {
            if(dayForecast != null){
                return dayForecast.getPeriods().size() + 2;
            }
            return 27;
        }
    }
}
