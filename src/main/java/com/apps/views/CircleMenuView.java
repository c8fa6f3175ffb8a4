/*
 * Shows a forecast day header made of a day name, a day number and one text line that holds either
 * the month or the part of the day. Construction inflates the circlemenu layout, reads the day key
 * from the XML attribute and fetches the settings service from ServiceLocator. setDay fills the
 * three texts from the forecast date. onDataChanged, called as a CityDataListener, replaces the
 * text line with the selected period for the day named by the attribute key, not for the day
 * passed to setDay.
 */
package com.apps.views;

import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;
import app.resources.AttrIdTable;
import app.weather.AppSettings;
import app.weather.CityDataListener;
import app.weather.DayPeriod;
import app.weather.ForecastDay;
import app.weather.ForecastRepository;
import app.weather.WeatherPresenter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.managers.MapData;
import com.seltevex.meteotunisiearabic.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CircleMenuView extends RelativeLayout implements View.OnClickListener,
		CityDataListener {

	private float density;
	private Typeface typeface;
	private Animation clickAnimation;

	private String dayKey;
	private AppSettings weatherProvider;

	private View morningView, noonView, eveningView, nightView;
	private int visibleCount = 4;
	private TextView selectedPeriodView;

	private TextView dayNameView, dayNumberView;

	public CircleMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	/**
	 * Returns the first run of digits, or an empty string when there is none; for example "Mon 14"
	 * gives "14".
	 */
	private String extractNumber(final String str) {

		Matcher matcher = Pattern.compile("\\d+").matcher(str);
		return matcher.find() ? matcher.group() : "";
	}

	private void initView(AttributeSet attrs) {
		inflate(getContext(), R.layout.circlemenu, this);

		ForecastRepository forecastRepository = (ForecastRepository) ServiceLocator
				.getService(ForecastRepository.class.getName());
		MapData mapData = (MapData) forecastRepository.getMapData().get(
				"Tunisia");
		// Layout params are replaced only when map data for this key exists and carries an
		// orientation; otherwise the params from XML stay.
		if (getContext() != null && mapData != null
				&& mapData.getMaporientation() != null) {
			setLayoutParams(WeatherText.createLayoutParams(
					mapData.getMaporientation(), getContext().getResources()));
		}
		dayKey = "day1";
		density = getResources().getDisplayMetrics().density;
		typeface = Typeface.createFromAsset(getContext().getAssets(),
				"Midan.ttf");

		// The first entry of the styled attribute set names the day; when it is not set, getString
		// returns null, which the check below turns back into "day1".
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					AttrIdTable.circleMenuAttrs, 0, 0);
			dayKey = a.getString(0);
		}
		if (dayKey == null)
			dayKey = "day1";

		selectedPeriodView = (TextView) findViewById(R.id.circle_menu_selected_period);
		selectedPeriodView.setTypeface(typeface);

		clickAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.image_click);

		// The service registered under WeatherPresenter's name is used through its AppSettings
		// type for the forecast date and day periods.
		weatherProvider = (AppSettings) ServiceLocator.getService(WeatherPresenter.class.getName());

		dayNameView = (TextView) findViewById(R.id.calendar_menu_day_name);
		dayNameView.setTypeface(typeface);
		// Starts with an empty day name and number until setDay supplies real values.
		dayNameView.setText(WeatherText.translateDayName("", getResources()));

		dayNumberView = (TextView) findViewById(R.id.calendar_menu_day_number);
		dayNumberView.setText("");
	}

	/**
	 * Maps "day2" to "day7" onto their enum values; any other key, "day1" included, gives DAY_ONE.
	 * dayKey is never null here because initView defaults it.
	 */
	private ForecastDay getDay() {

		ForecastDay day = ForecastDay.DAY_ONE;
		if (dayKey.equals("day2"))
			day = ForecastDay.DAY_TWO;

		else if (dayKey.equals("day3"))
			day = ForecastDay.DAY_THREE;
		else if (dayKey.equals("day4"))
			day = ForecastDay.DAY_FOUR;

		else if (dayKey.equals("day5"))
			day = ForecastDay.DAY_FIVE;

		else if (dayKey.equals("day6"))
			day = ForecastDay.DAY_SIX;
		else if (dayKey.equals("day7"))
			day = ForecastDay.DAY_SEVEN;
		return day;
	}

	private void resetViews() {
	}

	@Override
	public void onClick(View view) {
	}

	ForecastDay day = ForecastDay.DAY_ONE;

	public void setDay(ForecastDay day) {

		this.day = day;

		// Takes the first three letters of the day label in upper case before translating, so the
		// label must have at least three characters or substring throws.
		String dayName = WeatherText.getDayLabel(day, weatherProvider.getForecastDate())
				.substring(0, 3).toUpperCase();
		String dayNumber = extractNumber(WeatherText.getDayLabel(day,
				weatherProvider.getForecastDate()));

		dayNameView.setText(WeatherText.translateDayName(dayName, getResources()));
		dayNumberView.setText(dayNumber);
		// The third text shows the month of the forecast date moved forward by the day's offset.
		selectedPeriodView.setText(WeatherText.monthName(WeatherText.addDays(day.getDayOffset(),
				weatherProvider.getForecastDate()), getResources()));
	}

	@Override
	public void onDataChanged() {

		resetViews();
		// getPeriod must not return null, since equals is called on its result. The period text
		// overwrites the month name set by setDay. The circlemenu layout holds no period icons, so
		// the icon views are null and only the text changes.
		DayPeriod period = weatherProvider.getDayPeriod(getDay());
		if (period.equals(DayPeriod.EVENING)) {
			selectedPeriodView.setText(getResources().getString(
					R.string.evening_string));
			if (eveningView != null)
				((ImageView) eveningView)
						.setImageResource(R.drawable.sunset_selected);
		} else if (period.equals(DayPeriod.NIGHT)) {
			selectedPeriodView.setText(getResources().getString(
					R.string.night_string));
			if (nightView != null)
				((ImageView) nightView).setImageResource(R.drawable.night_selected);
		} else if (period.equals(DayPeriod.MORNING)) {
			selectedPeriodView.setText(getResources().getString(
					R.string.morning_string));
			if (morningView != null)
				((ImageView) morningView)
						.setImageResource(R.drawable.sunrize_selected);
		} else if (period.equals(DayPeriod.NOON)) {
			selectedPeriodView.setText(getResources().getString(
					R.string.day_string));
			if (noonView != null)
				((ImageView) noonView).setImageResource(R.drawable.sunday_selected);
		}
	}

}
