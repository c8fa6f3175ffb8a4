/*
 * List adapter that shows each saved alert city with three tappable circles for its yellow, orange
 * and red alert levels. A tap changes the CityAlert object in the shared list, redraws the
 * circles, and saves the whole list as JSON under "cityList" in "notificationprefs", which
 * AlertWebFragment reads. Levels cascade downward. Turning yellow on also turns orange and red on,
 * and turning orange on also turns red on. Turning a level off changes only that level.
 */
package com.apps.alerts;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.weather.CityAlert;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;
import com.google.gson.Gson;

import java.util.List;

public class CityAlertAdapter extends ArrayAdapter<CityAlert> {
    private Context context;
    private List<CityAlert> cities;

    /**
     * The same list object is given to ArrayAdapter and kept in the field, so getCities returns
     * the live list that the taps change.
     */
    public CityAlertAdapter(Context context, List<CityAlert> cities) {
        super(context, 0, cities);
        this.context = context;
        this.cities = cities;
    }


    /**
     * Serializes the whole list and overwrites any earlier value; apply() writes to disk
     * asynchronously.
     */
    private void saveCityList(List<CityAlert> cityAlertList) {
        Gson jsonParser = new Gson();
        String json = jsonParser.toJson(cityAlertList);
        SharedPreferences sharedPreferences =
                MeteoMaroc.getAppContext().getSharedPreferences("notificationprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("cityList", json);
        editor.apply();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Inflate or reuse the custom layout
        ViewHolder holder;
        // A new row is inflated once and its views are cached in a ViewHolder stored as the tag; a
        // recycled row reuses its holder and skips the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.weather_alerts_list_item_layout, parent, false);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.textViewLeft);
            holder.circleYellow = convertView.findViewById(R.id.imageViewCircle1);
            holder.circleOrange = convertView.findViewById(R.id.imageViewCircle2);
            holder.circleRed = convertView.findViewById(R.id.imageViewCircle3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CityAlert cityAlert = cities.get(position);
        holder.circleYellow.setImageResource(cityAlert.isYellowAlert() ? R.drawable.ic_circle_filled_yellow : R.drawable.ic_circle_empty_yellow);
        holder.circleOrange.setImageResource(cityAlert.isOrangeAlert() ? R.drawable.ic_circle_filled_orange : R.drawable.ic_circle_empty_orange);
        holder.circleRed.setImageResource(cityAlert.isRedAlert() ? R.drawable.ic_circle_filled_red : R.drawable.ic_circle_empty_red);
        // Titles read "name, key - countryCode"; for example name "A", key "k" and code "C" give
        // "A, k - C".
        holder.titleView.setText(cityAlert.getName() + ", " + cityAlert.getKey() +  " - " + cityAlert.getCountryCode());

        // Listeners are set again on every bind, so a recycled row's circles act on the city now
        // shown, not the one bound before.
        ViewHolder boundHolder = holder;
        holder.circleYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With all three off, one tap turns all three on; a second tap turns only yellow
                // off, and orange and red stay on.
                cityAlert.setYellowAlert(!cityAlert.isYellowAlert());
                if (cityAlert.isYellowAlert()) {
                    cityAlert.setOrangeAlert(true);
                    cityAlert.setRedAlert(true);
                }
                boundHolder.circleYellow.setImageResource(cityAlert.isYellowAlert() ? R.drawable.ic_circle_filled_yellow : R.drawable.ic_circle_empty_yellow);
                boundHolder.circleOrange.setImageResource(cityAlert.isOrangeAlert() ? R.drawable.ic_circle_filled_orange : R.drawable.ic_circle_empty_orange);
                boundHolder.circleRed.setImageResource(cityAlert.isRedAlert() ? R.drawable.ic_circle_filled_red : R.drawable.ic_circle_empty_red);
                saveCityList(cities);
            }
        });

        holder.circleOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning orange on also turns red on and leaves yellow as it was.
                cityAlert.setOrangeAlert(!cityAlert.isOrangeAlert());
                if (cityAlert.isOrangeAlert()) {
                    cityAlert.setRedAlert(true);
                }

                boundHolder.circleOrange.setImageResource(cityAlert.isOrangeAlert() ? R.drawable.ic_circle_filled_orange : R.drawable.ic_circle_empty_orange);
                boundHolder.circleRed.setImageResource(cityAlert.isRedAlert() ? R.drawable.ic_circle_filled_red : R.drawable.ic_circle_empty_red);
                saveCityList(cities);
            }
        });

        holder.circleRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Red toggles alone, so a state such as yellow on with red off can be reached and
                // saved.
                cityAlert.setRedAlert(!cityAlert.isRedAlert());
                boundHolder.circleRed.setImageResource(cityAlert.isRedAlert() ? R.drawable.ic_circle_filled_red : R.drawable.ic_circle_empty_red);
                saveCityList(cities);
            }
        });


        return convertView;
    }
    public List<CityAlert> getCities() {
        return cities;
    }


    private static class ViewHolder {
        TextView titleView;
        ImageView circleYellow;
        ImageView circleOrange;
        ImageView circleRed;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself enabled, so each one can be selected and clicked.
        return true;
    }
}
