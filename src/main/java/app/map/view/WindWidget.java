/*
 * Registers with the shared settings from its constructor and, unless built with conditionOnly,
 * shows itself on each settings change only when the indicator is the weather-condition mode and
 * hides itself otherwise. It drops its registration when detached and renews it when attached
 * again.
 */
package app.map.view;

import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.CityDataListener;
import app.weather.WeatherPresenter;

import android.content.Context;

public class WindWidget extends BaseWidget implements
		CityDataListener {
	/**
	 * When true, onDataChanged never changes visibility.
	 */
	private boolean conditionOnly;
	private boolean detached = false;
	public WindWidget(Context context, boolean conditionOnly) {
		super(context);
		this.conditionOnly = conditionOnly;
		ServiceLocator locator = ServiceLocator.instance;
		((AppSettings) locator.get(WeatherPresenter.class.getName())).addListener(this);
	}

	/** It leaves the settings when detached and listens again when attached anew. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (detached)
			((AppSettings) ServiceLocator.instance.get(WeatherPresenter.class.getName())).addListener(this);
		// The first attach skips registering, because the constructor has already added this
		// widget.
		detached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		((AppSettings) ServiceLocator.instance.get(WeatherPresenter.class.getName())).removeListener(this);
	}

	@Override
	public void onDataChanged() {
		if(!conditionOnly){
			ServiceLocator locator = ServiceLocator.instance;
			if(!((AppSettings) locator.get(WeatherPresenter.class.getName())).getIndicator().equals(WeatherMode.WEATHER_CONDITION)) {
				setVisibility(GONE);
			} else {
				setVisibility(VISIBLE);
			}
		}
		
	}
	
	

}
