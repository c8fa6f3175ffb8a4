/*
 * Turns an hour into a forecast period against three boundary hours; evening and night both count
 * as night.
 */
package app.core.registry;

import app.weather.DayPeriod;
import app.weather.WeatherPresenter;

public class DayPeriods {

	
	public static DayPeriod periodFor(int currentHour, int noonHour,
			int eveningHour, int nightHour) {
		
		DayPeriod currentPeriod = DayPeriod.MORNING;
		
		// Checks are strict and later ones win, so an hour equal to a boundary stays in the
		// earlier period.
		if(currentHour>noonHour)
			currentPeriod = DayPeriod.NOON;
		
		if(currentHour>eveningHour)
			currentPeriod = DayPeriod.EVENING;
		
		if(currentHour>nightHour)
			currentPeriod = DayPeriod.NIGHT;
		
		if(currentHour < WeatherPresenter.DEFAULT_SPAN)
			currentPeriod = DayPeriod.NIGHT;
		
		return currentPeriod;
	}

	

	public static boolean isNight(DayPeriod forecastPeriod) {
		return forecastPeriod == DayPeriod.EVENING
				|| forecastPeriod == DayPeriod.NIGHT;
	}
}
