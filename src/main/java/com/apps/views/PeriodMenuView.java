/*
 * Shows four tappable period labels (morning, noon, evening, night) for one forecast day and keeps
 * the chosen period in the shared AppSettings fetched from ServiceLocator. The day comes from the
 * first styled attribute, or later from setDay, which reruns bindViews. Before a selection is
 * made, isPeriodDisabled checks the day against the current hour, so past periods of the first day
 * and the night of the last day ignore taps. The view registers itself as a CityDataListener, and
 * onDataChanged moves the highlight background to whichever period the settings hold for this day.
 */
package com.apps.views;

import app.weather.AppSettings;
import app.weather.CityDataListener;
import app.weather.DayPeriod;
import app.weather.ForecastDay;
import app.weather.ForecastRepository;
import app.weather.WeatherPresenter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.AttrIdTable;

import com.apps.managers.MapData;
import com.seltevex.MainActivity;
import com.seltevex.meteotunisiearabic.R;

import app.core.registry.DayPeriods;
import app.core.registry.ServiceLocator;

public class PeriodMenuView extends LinearLayout
implements CityDataListener 
{

	/**
	 * Key read from the layout attribute; getDay maps "day2" to "day7" onto their days and
	 * anything else onto day one.
	 */
	private String dayKey = "day1";
	private TextView morningView;
	private TextView dayView;
	private TextView eveningView;
	private TextView nightView;
	ForecastDay day;
	View rootView;
	/**
	 * Local copy of the selection; the highlight itself follows the period stored in AppSettings.
	 */
	private DayPeriod period = DayPeriod.MORNING;

	public PeriodMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

 
	private void init(Context context, AttributeSet attrs){
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				AttrIdTable.periodMenuAttrs, 0, 0);
		 
		// A missing attribute falls back to "day2", so the default day is day two, not day one.
		dayKey = a.getString(0);
		if (dayKey == null)
			dayKey = "day2";
		// day must be set before the isPeriodDisabled calls below, which compare it with the first
		// and last days.
		day = getDay();
		rootView = LinearLayout.inflate(context, R.layout.periomenulayout, this);
	 
		morningView = (TextView)rootView.findViewById(R.id.mainmap_morning);
	 
		// Only the text colour changes here; the click listener repeats the check, so a greyed
		// label can still be tapped but selects nothing.
		if (isPeriodDisabled(DayPeriod.MORNING)) {
			morningView.setTextColor(getResources().getColor(R.color.secondary_text_disabled_material_light));
		}
		morningView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPeriodDisabled(DayPeriod.MORNING))
					selectPeriod(DayPeriod.MORNING);
			}
		});
		dayView = (TextView)rootView.findViewById(R.id.mainmap_day);
		if (isPeriodDisabled(DayPeriod.NOON)) {
			dayView.setTextColor(getResources().getColor(R.color.secondary_text_disabled_material_light));
		}
		dayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPeriodDisabled(DayPeriod.NOON))
					selectPeriod(DayPeriod.NOON);
			}
		});

		eveningView = (TextView)rootView.findViewById(R.id.mainmap_evening);
		if (isPeriodDisabled(DayPeriod.EVENING)) {
			eveningView.setTextColor(getResources().getColor(R.color.secondary_text_disabled_material_light));
		}
		eveningView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPeriodDisabled(DayPeriod.EVENING))
					selectPeriod(DayPeriod.EVENING);
			}
		});

		nightView = (TextView)rootView.findViewById(R.id.mainmap_night);
		nightView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPeriodDisabled(DayPeriod.NIGHT))
					selectPeriod(DayPeriod.NIGHT);
			}
		});
		
		final AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
		// The initial selection is read from settings for this day; registering as a listener lets
		// onDataChanged update the highlight.
		period=appSettings.getDayPeriod(day);
		appSettings.addListener(this);
	}

 
	/**
	 * Unlike init, this sets enabled labels back to white, because a new day can enable a label
	 * that was greyed for the previous one. It reuses morningView from init and registers the
	 * listener again.
	 */
	private  void  bindViews(){
	 
		if (isPeriodDisabled(DayPeriod.MORNING)) {
			morningView.setTextColor(getResources().getColor(R.color.secondary_text_disabled_material_light));
		} else {
			morningView.setTextColor(Color.WHITE);
		}
		morningView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPeriodDisabled(DayPeriod.MORNING))
					selectPeriod(DayPeriod.MORNING);
			}
		});
		dayView = (TextView)rootView.findViewById(R.id.mainmap_day);
		if (isPeriodDisabled(DayPeriod.NOON)) {
			dayView.setTextColor(getResources().getColor(R.color.secondary_text_disabled_material_light));
		} else {
			dayView.setTextColor(Color.WHITE);
		}
		dayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPeriodDisabled(DayPeriod.NOON))
					selectPeriod(DayPeriod.NOON);
			}
		});

		eveningView = (TextView)rootView.findViewById(R.id.mainmap_evening);
		if (isPeriodDisabled(DayPeriod.EVENING)) {
			eveningView.setTextColor(getResources().getColor(R.color.secondary_text_disabled_material_light));
		} else {
			eveningView.setTextColor(Color.WHITE);
		}
		eveningView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPeriodDisabled(DayPeriod.EVENING))
					selectPeriod(DayPeriod.EVENING);
			}
		});

		nightView = (TextView)rootView.findViewById(R.id.mainmap_night);
		nightView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPeriodDisabled(DayPeriod.NIGHT))
					selectPeriod(DayPeriod.NIGHT);
			}
		});
		
		final AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
		period=appSettings.getDayPeriod(day);
		appSettings.addListener(this);
		
		
	}

	private  boolean isPeriodDisabled(DayPeriod period)
	{
		final AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
		ForecastRepository forecastRepository=(ForecastRepository) ServiceLocator.get(ForecastRepository.class.getName());
		// Only the first and last days can have disabled periods; the last day is the one at index
		// countryId - 1.
		final Boolean isFirstDay = day.equals(ForecastDay.DAY_ONE);
		
		final Boolean isLastDay = day.equals(ForecastDay.fromIndex(settings.getCountryId() - 1));
	    MapData mapData = (MapData) forecastRepository.getMapData().get("Tunisia");
		final int currentHour = settings.getCurrentHour();
		// The hour comes from the map data stored under "Tunisia" when present, and otherwise from
		// the settings' current hour.
		final int hour = mapData != null ? mapData.getHour() : currentHour;
		 
		final DayPeriod current = DayPeriods.periodFor(hour, settings.getNoonHour(),settings.getEveningHour(), settings.getNightHour());

		// Example on the first day: at a noon hour, morning is disabled while noon and evening are
		// enabled; at a night hour, morning, noon and evening are all disabled. Night is disabled
		// only on the last day, at any hour.
		switch (period) {
		case MORNING:
			return isFirstDay && (DayPeriod.MORNING != current) ;
		case NOON:
			return isFirstDay && !(DayPeriod.MORNING == current || DayPeriod.NOON == current) ;
		case EVENING:
			return (isFirstDay && DayPeriod.NIGHT == current) ;
		case NIGHT:
			return isLastDay ;
		}
		return  false;
	}

 
	/**
	 * Stores the choice in settings; the highlight changes in onDataChanged, not here.
	 */
	private  void  selectPeriod(DayPeriod period){
		this.period = period;
		final AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
		settings.setDayPeriod(day, period);
	}

 
	/**
	 * Unknown keys, including "day1", resolve to day one.
	 */
	private ForecastDay getDay() {
		ForecastDay day = ForecastDay.DAY_ONE;
		if (dayKey.equals("day2")) {
			day = ForecastDay.DAY_TWO;
		}else 	if (dayKey.equals("day3")) {
			day = ForecastDay.DAY_THREE;
		} 
		else 	if (dayKey.equals("day4")) {
			day = ForecastDay.DAY_FOUR;
		} 
		else 	if (dayKey.equals("day5")) {
			day = ForecastDay.DAY_FIVE;
		} 
		else 	if (dayKey.equals("day6")) {
			day = ForecastDay.DAY_SIX;
		} 
		else 	if (dayKey.equals("day7")) {
			day = ForecastDay.DAY_SEVEN;
		} 
		return day;
	}


 

	@Override
	public void onDataChanged() {
		final AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
		final MainActivity activity = settings.getMainActivity();
		final DayPeriod period = settings.getDayPeriod(day);
		// Does nothing when no period is stored for this day or any of the four labels is missing.
		if (period == null 
		|| morningView == null 
		|| dayView == null 
		|| eveningView == null 
		|| nightView == null) {
			return;
		}

		// A single drawable is given to the selected label while the other three have their
		// backgrounds cleared, so each of the four periods leaves exactly one label highlighted.
		final Drawable drawableCompat = activity.getDrawableCompat(R.drawable.colored_rectangle_alert_5);
		switch (period) {
		case MORNING:
			morningView.setBackgroundDrawable(drawableCompat);
			dayView.setBackgroundDrawable(null);
			eveningView.setBackgroundDrawable(null);
			nightView.setBackgroundDrawable(null);
			break;
		case NOON:
			morningView.setBackgroundDrawable(null);
			dayView.setBackgroundDrawable(drawableCompat);
			eveningView.setBackgroundDrawable(null);
			nightView.setBackgroundDrawable(null);
			break;
		case EVENING:
			morningView.setBackgroundDrawable(null);
			dayView.setBackgroundDrawable(null);
			eveningView.setBackgroundDrawable(drawableCompat);
			nightView.setBackgroundDrawable(null);
			break;
		case NIGHT:
			morningView.setBackgroundDrawable(null);
			dayView.setBackgroundDrawable(null);
			eveningView.setBackgroundDrawable(null);
			nightView.setBackgroundDrawable(drawableCompat);
			break;
		default:
			break;
		}
	 
		 
		syncSelection();
	}
 
	private void syncSelection(){
		if (period != DayPeriod.EVENING) {
			DayPeriod next = DayPeriod.NIGHT;
		}
	}

	/**
	 * Changing the day reruns bindViews, so the label colours and the stored period follow the new
	 * day.
	 */
	public void setDay(ForecastDay day) {
		this.day=day;
		bindViews();
	}
	
}
