/*
 * Builds a panel of four weather widgets, one per day period (morning, noon, evening, night), all
 * showing the same forecast day, which is chosen by a day key from XML attributes or from setDay.
 * The constructor gets the repository and presenter from ServiceLocator and registers with the
 * presenter. Each presenter onDataChanged call updates visibility, the header text and the bound
 * city model. That model comes from the repository, or from a later onCityRegistered callback when
 * the repository has none yet. The close button plays a fade and a click animation, and the click
 * animation's end clears the presenter's period override.
 */
package com.apps.views;

import app.weather.CityDataListener;
import app.weather.AppSettings;
import app.weather.City;
import app.weather.ModelView;
import app.weather.CityObserver;
import app.weather.DayPeriod;
import app.weather.WeatherPresenter;
import app.weather.ForecastDay;
import app.weather.ForecastRepository;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltevex.meteotunisiearabic.R;

import app.core.registry.ServiceLocator;

import app.map.view.WeatherWidget;

import app.resources.AttrIdTable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/*
 * Panel showing the four day-period forecasts of one day for the current city.
 */
public class SearchLayout extends LinearLayout implements CityDataListener, ModelView, CityObserver, View.OnClickListener, Animation.AnimationListener {
	/**
	 * Compared with the second XML attribute; normal mode gets its own background, no close button
	 * and a header without the city name.
	 */
	private final String normalMode = "NORMAL";
	private final String windowedMode = "WINDOWED";
	/**
	 * Holds "current" or "day1" to "day15"; parseDay turns it into a ForecastDay each time it is
	 * needed.
	 */
	private String dayKey = "day1";
	private String displayMode = windowedMode;

	private AutoCompleteTextView cityInput;
	
	private ScrollView scrollView;
	private LinearLayout daysContainer;
	private ArrayList<LinearLayout> rowLayouts;
	private ForecastRepository weatherStore;
	private AppSettings presenter;
	/**
	 * The city model this view is listening to; onDataChanged and setWeatherDataModel detach from
	 * the old one before replacing it.
	 */
	private City weatherDataModel;
	private TextView headerText;
	private TextView lastUpdateText;
	/**
	 * Always exactly four widgets, indexed 0 to 3 as morning, noon, evening and night; the
	 * constructor and setDay index them directly.
	 */
	private ArrayList<WeatherWidget> dayViews;
	private Animation clickAnimation, fadeOutAnimation;
	ProgressBar progressBar;

	public SearchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		ServiceLocator serviceLocator = ServiceLocator.instance;
		weatherStore = (ForecastRepository) serviceLocator.getService(ForecastRepository.class.getName());
		// Looked up under the WeatherPresenter name but used through AppSettings; addListener
		// below fails with a NullPointerException if the locator returns null.
		presenter = (AppSettings) serviceLocator.getService(WeatherPresenter.class.getName());		

		// Index 0 is the day key and index 1 is the display mode, following the order of
		// AttrIdTable.searchLayoutAttrs; getString returns null when an attribute is absent.
		TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIdTable.searchLayoutAttrs, 0, 0);

		dayKey = a.getString(0);
		displayMode = a.getString(1);
		
		// Later calls override earlier ones: windowed day7 ends on detailed_left, and normal mode
		// with any day ends on searchbackgroundpng.
		setBackgroundResource(R.drawable.detailedboth);
	
		// The null defaults must run before the equals calls below, or a missing attribute would
		// throw.
		if (displayMode == null)
			displayMode = windowedMode;
		if (dayKey == null) {
			dayKey = "day1";
		}

		if (dayKey.equals("day1")) {
			setBackgroundResource(R.drawable.detailed_right);
		} else if (dayKey.equals("day7")) {
			setBackgroundResource(R.drawable.detailed_left);
		}
		
		if (displayMode.equals(normalMode)) {
			setBackgroundResource(R.drawable.searchbackgroundpng);
		}

		dayViews = new ArrayList<WeatherWidget>();

		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		scrollView = new ScrollView(context, attrs);
		scrollView.setId(View.generateViewId());
		
		cityInput = new AutoCompleteTextView(context, attrs);
		
		cityInput.setLayoutParams(lp3);
		
		cityInput.setHint("Entrer le nom de la ville");

		daysContainer = new LinearLayout(context, attrs);

		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);

		daysContainer.setOrientation(LinearLayout.HORIZONTAL);

		daysContainer.setLayoutParams(lp2);

		rowLayouts = new ArrayList<LinearLayout>();

		// The count of four must match the index-based setDay and setPeriod calls that follow.
		for (int i = 0; i < 4; i++) {
			WeatherWidget dayView = new WeatherWidget(context);
			dayViews.add(dayView);
			daysContainer.addView(dayView);	
		}
		
		// An unknown key yields ForecastDay.NONE for every widget.
		dayViews.get(0).setDay(parseDay(dayKey));
		dayViews.get(1).setDay(parseDay(dayKey));
		dayViews.get(2).setDay(parseDay(dayKey));
		dayViews.get(3).setDay(parseDay(dayKey));

		dayViews.get(0).setPeriod(DayPeriod.MORNING);
		dayViews.get(1).setPeriod(DayPeriod.NOON);
		dayViews.get(2).setPeriod(DayPeriod.EVENING);
		dayViews.get(3).setPeriod(DayPeriod.NIGHT);

		LinearLayout topLayout = new LinearLayout(context, attrs);
		RelativeLayout headerLayout = new RelativeLayout(context, attrs);
		
		topLayout.setOrientation(LinearLayout.HORIZONTAL);

		scrollView.setLayoutParams(lp2);

		scrollView.addView(daysContainer);

		progressBar = new ProgressBar(context, attrs); 
		
		headerText = new TextView(context, attrs);
		
		headerText.setTextSize(19.0f);

		headerText.setText(" Riyad, Lun 15");

		headerText.setTextColor(Color.WHITE);
		
		ImageView searchView = new ImageView(context, attrs);
		
		ImageView closeButton = new ImageView(context, attrs);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		closeButton.setLayoutParams(lp1);
		
		closeButton.setBackgroundResource(R.drawable.close_small);
		
		closeButton.setOnClickListener(this);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		searchView.setLayoutParams(lp);
		
		RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// The header text shares lp with searchView, so it is anchored left while the close button
		// is anchored right.
		headerText.setLayoutParams(lp);

		headerLayout.addView(headerText);

		// Only windowed mode gets a close button, whose clicks reach onClick.
		if (windowedMode.equals(displayMode)) {
			headerLayout.addView(closeButton);
		}
		
		topLayout.addView(headerLayout);

		addView(topLayout);
		
		addView(scrollView);

		lastUpdateText = new TextView(context, attrs);
		lastUpdateText.setTextColor(Color.WHITE);
		lastUpdateText.setTextSize(10.0f);
		lastUpdateText.setText(" Derni\ufffdre mise \ufffd jour \ufffd "); 

		// Registers for onDataChanged, which does the first real fill of the header and the
		// widgets.
		presenter.addListener(this);

		clickAnimation = AnimationUtils.loadAnimation(presenter.getMainActivity(), R.anim.image_click);
		fadeOutAnimation = AnimationUtils.loadAnimation(presenter.getMainActivity(), R.anim.fadeout);
	}

	/**
	 * Matches keys exactly and case-sensitively; any other string, such as "Day1", gives NONE,
	 * which dayLabel shows as an empty string.
	 */
	private ForecastDay parseDay(String key) {
		if (key.equals("current"))
			return ForecastDay.CURRENT;
		else if (key.equals("day1"))
			return ForecastDay.DAY_ONE;
		else if (key.equals("day2"))
			return ForecastDay.DAY_TWO;
		else if (key.equals("day3"))
			return ForecastDay.DAY_THREE;
		else if (key.equals("day4"))
			return ForecastDay.DAY_FOUR;
		else if (key.equals("day5"))
			return ForecastDay.DAY_FIVE;
		else if (key.equals("day6"))
			return ForecastDay.DAY_SIX;
		else if (key.equals("day7"))
			return ForecastDay.DAY_SEVEN;
		else if (key.equals("day8"))
			return ForecastDay.DAY_EIGHT;
		else if (key.equals("day9"))
			return ForecastDay.DAY_NINE;
		else if (key.equals("day10"))
			return ForecastDay.DAY_TEN;
		else if (key.equals("day11"))
			return ForecastDay.DAY_ELEVEN;
		else if (key.equals("day12"))
			return ForecastDay.DAY_TWELVE;
		else if (key.equals("day13"))
			return ForecastDay.DAY_THIRTEEN;
		else if (key.equals("day14"))
			return ForecastDay.DAY_FOURTEEN;
		else if (key.equals("day15"))
			return ForecastDay.DAY_FIFTEEN;
		else
			return ForecastDay.NONE;
	}

	/**
	 * Returns today in MM/dd/yy using the default locale.
	 */
	private String getDate() {
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
		Date date = new Date();
		return dateFormat.format(date);
	}

	// Adopts the given model if none is set yet and it matches the current city key
	@Override
	public void onCityRegistered(City model) {
		if ((weatherDataModel == null) && model.getCityId().equals(presenter.getCityId())) {
			// Once the field is set, later registrations are ignored until onDataChanged or
			// setWeatherDataModel replaces it.
			weatherDataModel = model;
			bindCity(model);
		}
	}

	@Override
	public void bindCity(City model) {
		// Every widget gets the same model; forceLayout asks for a new layout pass after the
		// change.
		for (int i = 0; i < dayViews.size(); i++) {
			dayViews.get(i).setModel(model);
		}
		forceLayout();
	}

	/**
	 * DAY_ONE means an offset of 0 from the presenter's forecast date, so DAY_FIFTEEN is 14 days
	 * later; CURRENT gets a fixed label.
	 */
	public String dayLabel(ForecastDay day) {
		switch (day) {
		case CURRENT:
			return "Maintenant"; // "Now";
		case DAY_ONE:
			return formatDayDate(0);
		case DAY_TWO:
			return formatDayDate(1);
		case DAY_THREE:
			return formatDayDate(2);
		case DAY_FOUR:
			return formatDayDate(3);
		case DAY_FIVE:
			return formatDayDate(4);
		case DAY_SIX:
			return formatDayDate(5);
		case DAY_SEVEN:
			return formatDayDate(6);
		case DAY_EIGHT:
			return formatDayDate(7);
		case DAY_NINE:
			return formatDayDate(8);
		case DAY_TEN:
			return formatDayDate(9);
		case DAY_ELEVEN:
			return formatDayDate(10);
		case DAY_TWELVE:
			return formatDayDate(11);
		case DAY_THIRTEEN:
			return formatDayDate(12);
		case DAY_FOURTEEN:
			return formatDayDate(13);
		case DAY_FIFTEEN:
			return formatDayDate(14);
		default:
			return "";
		}
	}

	/**
	 * Formats the presenter's forecast date plus day whole days as a leading space, the short
	 * weekday and the day of the month, in French (Morocco).
	 */
	public String formatDayDate(int day) {
		
		Locale locale = new Locale("fr", "MA");

		SimpleDateFormat formatter = new SimpleDateFormat(" EEE d", locale);

		Date date = new Date();
		try {
			// The presenter's forecast date is expected as yyyy-MM-dd; any other keeps today.
			date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(presenter.getForecastDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// With day 2, 2 * 86400000 = 172800000 ms, two days after the parsed date; the int product
		// fits only for day up to 24, and dayLabel passes 0 to 14.
		return formatter.format(date.getTime() + day * 86400000);		
	}

	@Override
	public void onDataChanged() {
		// The panel is shown only while the presenter's isTemperatureAnimated flag is true.
		if (presenter.isTemperatureAnimated()) {
			setVisibility(VISIBLE);
			forceLayout();
	
		} else
			setVisibility(GONE);
		
		// The progress bar and the last-update text are shown one at a time, following isLoading.
		if (presenter.isLoading()) {
			progressBar.setVisibility(VISIBLE);
			lastUpdateText.setVisibility(GONE);
		} else {
			lastUpdateText.setVisibility(VISIBLE);
			progressBar.setVisibility(GONE);
		}
		
		if (displayMode.equals(normalMode)) {
			headerText.setText(dayLabel(parseDay(dayKey)));
		} else {
			headerText.setText(" " + presenter.getDisplayedCity() + "  " + dayLabel(parseDay(dayKey)));
		}

		String cityKey = presenter.getCityId();

		// Detach from the previous model, then re-register with the stored model, or wait for the
		// store to provide one
		if (weatherDataModel != null) {				
			// Detaching first stops the old model from calling back into this view after the city
			// changes.
			weatherDataModel.removeListener(this);
		}
		weatherDataModel = weatherStore.getCity(cityKey);
		
		if (weatherDataModel != null) {		
			weatherDataModel.addListener(this);
			bindCity(weatherDataModel);
		} else {
			// With no stored model yet, the repository's later onCityRegistered call binds one.
			weatherStore.addListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the click animation reports its end here, so onAnimationEnd runs once the clicked
		// view's animation finishes, while the whole panel fades out.
		clickAnimation.setAnimationListener(this);
		startAnimation(fadeOutAnimation);
		v.startAnimation(clickAnimation);
	}

	/**
	 * CURRENT stores the key "day1" while the widgets still get CURRENT; NONE and other values
	 * keep the old key. It ends with onDataChanged to refresh the header and the model.
	 */
	public void setDay(ForecastDay day) {
		switch (day) {
		case CURRENT:
			this.dayKey = "day1";
			break;
		case DAY_ONE:
			this.dayKey = "day1";
			break;
		case DAY_TWO:
			this.dayKey = "day2";
			break;
		case DAY_THREE:
			this.dayKey = "day3";
			break;
		case DAY_FOUR:
			this.dayKey = "day4";
			break;
		case DAY_FIVE:
			this.dayKey = "day5";
			break;
		case DAY_SIX:
			this.dayKey = "day6";
			break;
		case DAY_SEVEN:
			this.dayKey = "day7";
			break;
		case DAY_EIGHT:
			this.dayKey = "day8";
			break;
		case DAY_NINE:
			this.dayKey = "day9";
			break;
		case DAY_TEN:
			this.dayKey = "day10";
			break;
		case DAY_ELEVEN:
			this.dayKey = "day11";
			break;
		case DAY_TWELVE:
			this.dayKey = "day12";
			break;
		case DAY_THIRTEEN:
			this.dayKey = "day13";
			break;
		case DAY_FOURTEEN:
			this.dayKey = "day14";
			break;
		case DAY_FIFTEEN:
			this.dayKey = "day15";
			break;
		default:
			break;
		}
		
		dayViews.get(0).setDay(day);
		dayViews.get(1).setDay(day);
		dayViews.get(2).setDay(day);
		dayViews.get(3).setDay(day);
		
		onDataChanged();
		
	}

	/**
	 * A null argument only detaches the old listener; the field keeps pointing to the old model.
	 */
	public void setWeatherDataModel(City weatherDataModel) {
		if (this.weatherDataModel != null)
			this.weatherDataModel.removeListener(this);
		
		if (weatherDataModel != null) {
			weatherDataModel.addListener(this);
			bindCity(weatherDataModel);
			this.weatherDataModel = weatherDataModel;
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Clears the presenter's period override once the close click has played.
		presenter.setPeriodOverride(ForecastDay.NONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
