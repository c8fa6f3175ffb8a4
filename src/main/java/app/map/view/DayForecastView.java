/*
 * Builds a vertical tile for one forecast day, with a day-name label above a DayWeatherWidget and
 * an expand icon. The tile listens to both the presenter and the bound City. setModel moves the
 * City subscription and hands the City to the widget. bindCity rewrites the label once the City
 * has a noon period for the chosen day. Tapping the tile opens SelectCityActivity from the
 * presenter's main activity.
 */
package app.map.view;

import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;
import app.weather.AppSettings;
import app.weather.City;
import app.weather.CityDataListener;
import app.weather.DayPeriod;
import app.weather.ForecastDay;
import app.weather.ModelView;
import app.weather.WeatherPresenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevex.SelectCityActivity;
import com.seltevex.meteotunisiearabic.R;

public class DayForecastView extends LinearLayout 
implements ModelView,CityDataListener,View.OnClickListener{


	private DayWeatherWidget iconView;
	private AppSettings presenter;
	private TextView dayLabel;
	private City model;
	/**
	 * Label sizes are in scaled pixels, as setTextSize(float) takes them: the small size is for
	 * SMALL tiles, and the large bold one is for all others.
	 */
	private int smallTextSize=8;
	private int largeTextSize=13;
	private int defaultTextSize=12;

	private ImageView expandIcon;
	private ForecastDay day = ForecastDay.DAY_ONE;
	private ViewSize size;
	/**
	 * Makes onAttachedToWindow add the listener again only after a detach, since the constructor
	 * already added it once.
	 */
	private boolean detached = false;

	public DayForecastView(Context context, AttributeSet attrs,ViewSize size) {
		super(context, attrs);
		this.size = size;
		presenter = (AppSettings) ServiceLocator.instance.getService(WeatherPresenter.class.getName());
		// Registers this view with the presenter; it leaves the presenter when detached and
		// listens again when attached anew.
		presenter.addListener(this);

		this.setBackgroundResource(R.drawable.blue951);
		LayoutParams defaultLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		this.setOrientation(VERTICAL);
		this.setPadding(6, 2, 3, 8);

		dayLabel = new TextView(context,attrs);
		dayLabel.setLayoutParams(defaultLayoutParams);
		// Placeholder text shown until bindCity finds a noon period.
		dayLabel.setText("Lun");
		if(this.size.equals(ViewSize.SMALL))
			dayLabel.setTextSize(smallTextSize);
		else
		{
			dayLabel.setTextSize(largeTextSize);
			dayLabel.setTypeface(null, Typeface.BOLD);
		}

	
		dayLabel.setTextColor(Color.argb(255, 0, 0, 102));
		dayLabel.setGravity(android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL);		

		iconView = new DayWeatherWidget(context);
		iconView.setLayoutParams(defaultLayoutParams);
		iconView.setPadding(0, 0, 0, 0);
		
		expandIcon = new ImageView(context,attrs);
		expandIcon.setLayoutParams(defaultLayoutParams);
		
		setOnClickListener(this);
		
		// The label above the icon view, the expand icon below it
		addView(dayLabel);
		addView(iconView);
		addView(expandIcon);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(detached)
			presenter.addListener(this);
		detached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		presenter.removeListener(this);
	}

	@Override
	public void bindCity(City modelObject) {
		// Without a noon period for this day, the label is left as it was.
		if(modelObject.getPeriod(day, DayPeriod.NOON)!=null){
			String dayDate = presenter.getForecastDate();
			String label = WeatherText.getDayLabel(day,dayDate);
			// Keeps the first three letters upper-cased; for example, a label beginning "mon"
			// becomes "MON" before translation.
			label = label.substring(0, 3).toUpperCase();
			label = WeatherText.translateDayName(label,getResources());
			dayLabel.setText(label);
		}
	}

	@Override
	public void onDataChanged() {
		// Does nothing before setModel; after that, only SMALL tiles hide the expand icon.
		if(model!=null)
		{
			if(this.size.equals(ViewSize.SMALL))
				expandIcon.setVisibility(GONE);
			else
				expandIcon.setVisibility(VISIBLE);
		}
	}

	public void setDay(ForecastDay day) {
		this.day = day;
		iconView.setDay(day);
		// Rebinds at once so the label follows the new day; before setModel, only the widget gets
		// the day.
		if(model!=null)
			bindCity(model);
	}

	public void setModel(City model) {
		// Drops the subscription on the previous City so only the current one notifies this view.
		if(this.model!=null)
			this.model.removeListener(this);
		this.model=model;
		model.addListener(this);
		iconView.setModel(model);
		bindCity(model);
	}

	@Override
	public void onClick(View view) {
		presenter.getMainActivity().startActivity(new Intent(presenter.getMainActivity(),SelectCityActivity.class));
	}


}
