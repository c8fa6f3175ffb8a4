/*
 * Draws one forecast day as a map tile: a day label, then one panel chosen by the shared settings'
 * indicator, which is either low and high temperatures with a layered weather icon, a wind arrow,
 * a rain-chance umbrella, humidity, or a UV icon. setDay picks the day and the key used to look it
 * up, setModel attaches a city, and bindCity copies that city's noon slot for the day into the
 * fields that draw paints, taking a wet condition from the evening, night or morning slot when
 * noon is dry. Updates arrive through onDataChanged, which rebinds, darkens the tile when its day
 * is the settings' period override, and redraws. With animation on, each draw schedules the next
 * frame and updateAnimation steps the offsets and alphas that move drops and clouds. A tap plays a
 * zoom, and when the zoom ends this day becomes the override.
 */
package app.map.view;

import app.core.registry.BitmapLoader;
import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;
import app.weather.ActivityRequest;
import app.weather.AppSettings;
import app.weather.City;
import app.weather.CityDataListener;
import app.weather.DayPeriod;
import app.weather.ForecastSlot;
import app.weather.ForecastDay;
import app.weather.ModelView;
import app.weather.TemperatureUnit;
import app.weather.WeatherCondition;
import app.weather.WeatherPresenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.seltevex.meteotunisiearabic.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Acts as its own click and animation listener, so the zoom it starts on a tap reports back to
 * onAnimationEnd here.
 */
public class DayWeatherWidget extends LinearLayout implements ModelView,
		CityDataListener, View.OnClickListener, Animation.AnimationListener {
	private AppSettings settings;
	private City model;
	private boolean detached = false;
	private String region = "national";
	private String dayKey = "";
	private String cityName = "";
	/**
	 * Alpha for drops and snow, and the inverse alpha for fog and mist; each animation step lowers
	 * it by 25, clamped at 0, and each drop wrap puts it back to 255.
	 */
	private int cloudAlpha = 255;
	/**
	 * Alpha for the drifting back cloud: it rises by 25 per step until cloudPhase reaches 9, then
	 * falls by 25 per step until the phase wraps and sets it back to 0.
	 */
	private int cloudAlphaBack = 0;
	private int rainPercent = 0;
	private String note = "";
	private WeatherCondition condition = WeatherCondition.PARTLY_CLOUDY;
	private int humidity = 50;
	private int uvIndex = 3;
	private boolean isWindy = false;
	private boolean isSnowy = false;
	private int highTemp = 25;
	private int lowTemp = 15;
	/**
	 * Pixel shift applied downward to drops and snow and rightward to drifting clouds; it grows by
	 * 1 per step and wraps to -1.5 once it is past 8.
	 */
	private float dropOffset = -0f;
	/**
	 * Clock for the back cloud's fade: it steps by 0.9 from -1.5, so after ten steps it is about
	 * 7.5 and after twelve it is past 9, which turns fadingOut on.
	 */
	private float cloudPhase = -1.5f;
	/**
	 * Wall-clock time of the last animation step, used to cap steps at one every 100 ms however
	 * often draw runs.
	 */
	private long lastFrameTime = 0;
	private boolean fadingOut = false;
	private int cloudOpacity = 100;
	private int snowCount = 50;
	private int snowAlpha = 0;
	private int layerCount = 3;
	private int spacing = 100 / 7;
	private int accentColor = Color.BLUE;
	private float rainIntensity = 0f;
	/**
	 * Milliseconds since stormStart; a stormStart of 0 means the storm clock is unset, and draw
	 * zeroes both fields after each flash so the next step starts a new cycle.
	 */
	private long stormElapsed = 0;
	private long stormStart = 0;
	/**
	 * Display density, used to scale text sizes to the screen.
	 */
	private float density = 0f;
	private String dayLabel = "";
	/**
	 * True when the displayed rain or snow was taken from the evening or night slot; draw then
	 * uses the moon instead of the sun.
	 */
	private boolean isNight = false;
	/**
	 * Compared with the settings' period override to decide whether this tile gets the dark
	 * background.
	 */
	private ForecastDay selectedDay = ForecastDay.NONE;

	Bitmap bulletBitmap;
	Typeface typeface;
	private WindArrowView windArrow;
	/**
	 * Registers with the settings immediately, so the tile listens from creation;
	 * onAttachedToWindow registers again only after a detach.
	 */
	public DayWeatherWidget(Context context) {
		super(context);
		ServiceLocator locator = ServiceLocator.instance;
		// The settings object is looked up under the WeatherPresenter class name and cast to
		// AppSettings.
		this.settings = (AppSettings) locator.get(WeatherPresenter.class.getName());
		this.typeface = Typeface.createFromAsset(context.getAssets(),
				"Midan.ttf");
		this.dayKey = "day1";
		this.setBackgroundResource(R.drawable.blue951);
		// The wind arrow starts on the day for the default key, DAY_ONE, until setDay moves it.
		this.windArrow = new WindArrowView(context, dayFromKey(dayKey));
		density = getResources().getDisplayMetrics().density;
		if (region == null) {
			region = "national";
		}
		settings.addListener(this);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Maps "current" and "day1" through "day15" to their ForecastDay; any other key gives NONE.
	 * setDay only writes "day1" through "day15", so a CURRENT tile is looked up as DAY_ONE.
	 */
	private ForecastDay dayFromKey(String key) {
		if (key.equals("current")) {
			return ForecastDay.CURRENT;
		}
		if (key.equals("day1")) {
			return ForecastDay.DAY_ONE;
		}
		if (key.equals("day2")) {
			return ForecastDay.DAY_TWO;
		}
		if (key.equals("day3")) {
			return ForecastDay.DAY_THREE;
		}
		if (key.equals("day4")) {
			return ForecastDay.DAY_FOUR;
		}
		if (key.equals("day5")) {
			return ForecastDay.DAY_FIVE;
		}
		if (key.equals("day6")) {
			return ForecastDay.DAY_SIX;
		}
		if (key.equals("day7")) {
			return ForecastDay.DAY_SEVEN;
		}
		if (key.equals("day8")) {
			return ForecastDay.DAY_EIGHT;
		}
		if (key.equals("day9")) {
			return ForecastDay.DAY_NINE;
		}
		if (key.equals("day10")) {
			return ForecastDay.DAY_TEN;
		}
		if (key.equals("day11")) {
			return ForecastDay.DAY_ELEVEN;
		}
		if (key.equals("day12")) {
			return ForecastDay.DAY_TWELVE;
		}
		if (key.equals("day13")) {
			return ForecastDay.DAY_THIRTEEN;
		}
		if (key.equals("day14")) {
			return ForecastDay.DAY_FOURTEEN;
		}
		if (key.equals("day15")) {
			return ForecastDay.DAY_FIFTEEN;
		}
		return ForecastDay.NONE;
	}

	/**
	 * Puts the drops and clouds back in their starting pose for static drawing. Unlike a cycle
	 * restart in updateAnimation, this sets the back cloud to full alpha.
	 */
	private void resetAnimation() {
		cloudPhase = -1.5f;
		dropOffset = -0f;
		cloudAlpha = 255;
		cloudAlphaBack = 255;
	}

	/**
	 * Advances the animation at most once per 100 ms of wall-clock time, then asks for a redraw
	 * 100 ms later, so every animated draw keeps the loop going.
	 */
	private void updateAnimation() {
		if (System.currentTimeMillis() - lastFrameTime > 100) {
			lastFrameTime = System.currentTimeMillis();
			long now = System.currentTimeMillis();
			// The storm clock starts on the first step, and again on the step after draw has
			// zeroed it.
			if (stormStart == 0) {
				stormStart = now;
			}
			stormElapsed = now - stormStart;
			// The wrap is tested before the increment, so a wrap ends the step at -0.5, not -1.5.
			if (dropOffset > 8) {
				dropOffset = -1.5f;
				cloudAlpha = 255;
			}
			if (cloudPhase > 15) {
				cloudPhase = -1.5f;
				cloudAlphaBack = 0;
				fadingOut = false;
			}
			// Once the phase reaches 9, the back cloud fades out for the rest of the cycle.
			if (cloudPhase >= 9) {
				fadingOut = true;
			}
			dropOffset++;
			cloudPhase += 0.9f;
			if (fadingOut) {
				cloudAlphaBack -= 25;
			} else {
				cloudAlphaBack += 25;
			}
			// For example, after a wrap the offset runs -0.5, 0.5 and on up to 8.5, while this
			// alpha falls 230, 205 and on down to 5; the following step wraps both.
			cloudAlpha -= 25;
			if (cloudAlpha < 0) {
				cloudAlpha = 0;
			}
		}
		postInvalidateDelayed(100);
	}

	@Override
	public void bindCity(City model) {
		if (model != null) {
			ForecastSlot noon = model.getPeriodByName(
					WeatherText.getForecastDate(dayFromKey(dayKey), settings),
					DayPeriod.NOON);
			isNight = false;
			if (noon != null) {
				condition = noon.getCondition();
				// These conditions count as wet when the code decides whether a dry noon should
				// borrow the condition of another period.
				Set<WeatherCondition> rainOrSnowConds = new HashSet<WeatherCondition>(
						Arrays.asList(WeatherCondition.CHANCE_OF_RAIN,
								WeatherCondition.RAIN,
								WeatherCondition.THUNDERSTORM,
								WeatherCondition.chancetstorms,
								WeatherCondition.CHANCE_OF_RAIN_QUESTION,
								WeatherCondition.HEAVY_RAIN,
								WeatherCondition.SOME_RAIN,
								WeatherCondition.SOME_RAIN_QUESTION,
								WeatherCondition.SNOW,
								WeatherCondition.SNOW_MIXED,
								WeatherCondition.SNOW_QUESTION,
								WeatherCondition.SNOW_SHOWERS,
								WeatherCondition.CHANCE_OF_SNOW,
								WeatherCondition.SNOW_SHOWERS_QUESTION,
								WeatherCondition.FEW_SHOWERS));
				// When noon is dry, the evening, night and morning slots are checked in that
				// order, and each wet one overwrites the previous choice, so morning beats night
				// and night beats evening. For example, noon CLEAR, evening RAIN and morning SNOW
				// give SNOW with isNight false.
				if (!rainOrSnowConds.contains(condition)) {
					ForecastSlot evening = model.getPeriodByName(
							WeatherText.getForecastDate(dayFromKey(dayKey),
									settings), DayPeriod.EVENING);
					if (evening != null) {
						WeatherCondition eveningCond = evening.getCondition();
						if (rainOrSnowConds.contains(eveningCond)) {
							condition = eveningCond;
							isNight = true;
						}
					}
					ForecastSlot night = model.getPeriodByName(
							WeatherText.getForecastDate(dayFromKey(dayKey),
									settings), DayPeriod.NIGHT);
					if (night != null) {
						WeatherCondition nightCond = night
								.getCondition();
						if (rainOrSnowConds.contains(nightCond)) {
							condition = nightCond;
							isNight = true;
						}
					}
					ForecastSlot morning = model.getPeriodByName(
							WeatherText.getForecastDate(dayFromKey(dayKey),
									settings), DayPeriod.MORNING);
					if (morning != null) {
						WeatherCondition morningCond = morning.getCondition();
						if (rainOrSnowConds.contains(morningCond)) {
							condition = morningCond;
							isNight = false;
						}
					}
				} else {
					isNight = false;
				}
				// The high comes from noon and the low from the morning slot; without a morning
				// slot the previous low is kept.
				highTemp = noon.getTemperature();
				rainPercent = noon.getPop();
				rainIntensity = noon.getPrecipitation();
				humidity = noon.getHumidity();
				uvIndex = noon.getUvIndex();
				ForecastSlot morning = model.getPeriodByName(
						WeatherText.getForecastDate(dayFromKey(dayKey),
								settings), DayPeriod.MORNING);
				if (morning != null) {
					lowTemp = morning.getTemperature();
				}
				isSnowy = noon.isSnowy();
				isWindy = noon.isWindAlert();
			}
			// isShown is overridden below, so this shows the tile only while the settings report
			// that weather is neither loaded nor being searched.
			if (this.isShown()) {
				this.setVisibility(View.VISIBLE);
			} else {
				this.setVisibility(View.GONE);
			}
			this.drawableStateChanged();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint paint = new Paint();
        WeatherMode indicator = settings.getIndicator();
		paint.setColor((Color.WHITE));
		paint.setAntiAlias(true);
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.weathermapdataitemfontsize));
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		canvas.drawText(dayLabel, this.getWidth() * 0.2f, this.getHeight()
				* 0.2f, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(density * 15);
		paint.setStrokeWidth(0.8f);
		if (indicator.equals(WeatherMode.WEATHER_CONDITION) || indicator.equals(WeatherMode.WEATHER_CONDITION) ) {
			// In Fahrenheit both values go through WeatherText.celsiusToFahrenheit. The Celsius
			// branch draws the high larger, at 18 dp instead of 15, and nearer the middle.
			if (settings.getTemperatureUnit().equals(TemperatureUnit.F)) {
				canvas.drawText(String.valueOf(WeatherText.celsiusToFahrenheit(lowTemp)).toString() + "°",
						this.getWidth() * 0.2f, this.getHeight() * 0.8f, paint);
				paint.setTextSize(density * 15);
				paint.setStrokeWidth(1.3f);
				canvas.drawText(String.valueOf(WeatherText.celsiusToFahrenheit(highTemp)).toString() + "°",
						this.getWidth() * 0.6f, this.getHeight() * 0.8f, paint);
				
				}  else {
					paint.setTextSize(density * 15);
					canvas.drawText(String.valueOf(lowTemp).toString() + "°",
							this.getWidth() * 0.2f, this.getHeight() * 0.8f, paint);
					paint.setTextSize(density * 18);
					paint.setStrokeWidth(1.3f);
					canvas.drawText(String.valueOf(highTemp).toString() + "°",
							this.getWidth() * 0.5f, this.getHeight() * 0.8f, paint);
				} 
			// The icon layers are drawn in a space shifted by a quarter of the width and height;
			// restore() further down undoes this shift and any cloud drift applied inside it.
			canvas.save();
			canvas.translate((this.getWidth() / 4),
					this.getHeight() / 4);
			Bitmap sun = BitmapLoader.load(R.drawable.clearsun);
			bulletBitmap = BitmapLoader.load(R.drawable.bulletblue);
			if (!condition.equals(WeatherCondition.PARTLY_CLOUDY)
					&& !condition.equals(WeatherCondition.CLEAR)) {
				
				sun = BitmapLoader.load(R.drawable.clearsun);
			}
			if (condition.equals(WeatherCondition.HIGH_CLOUDS)) {
				sun = BitmapLoader.load(R.drawable.day_highclouds_small);
			}
			if (condition.equals(WeatherCondition.CHANCE_OF_RAIN)
					|| condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION)
					|| condition.equals(WeatherCondition.MOSTLY_CLOUDY)
					|| condition.equals(WeatherCondition.QUITE_CLOUDY)
					|| condition.equals(WeatherCondition.chancetstorms)
					|| condition.equals(WeatherCondition.chancetstorms_question)
					|| condition.equals(WeatherCondition.THUNDERSTORM)) {
				sun = BitmapLoader.load(R.drawable.clearsunsmall);
			}
			// At night the moon replaces whichever sun image was chosen above.
			if (isNight) {
				sun = BitmapLoader.load(R.drawable.clearmoon44);
			}
			// The sun or moon is drawn only for these conditions, or at night.
			if (condition.equals(WeatherCondition.FEW_SHOWERS)
					|| condition.equals(WeatherCondition.CLEAR)
					|| condition.equals(WeatherCondition.MIST)
					|| condition.equals(WeatherCondition.PARTLY_CLOUDY)
					|| condition.equals(WeatherCondition.QUITE_CLOUDY)
					|| condition.equals(WeatherCondition.MOSTLY_CLOUDY)
					|| condition.equals(WeatherCondition.CHANCE_OF_RAIN)
					|| condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION)
					|| condition.equals(WeatherCondition.chancetstorms)
					|| condition.equals(WeatherCondition.chancetstorms_question)
					|| condition.equals(WeatherCondition.SNOW_SHOWERS_QUESTION)
					|| condition.equals(WeatherCondition.MOSTLY_SUNNY)
					|| condition.equals(WeatherCondition.HIGH_CLOUDS)
					|| isNight) {
				canvas.drawBitmap(sun, 2, 1, null);
			}
			if(condition.equals(WeatherCondition.DUST_LOW_QUESTION)) {
				canvas.drawBitmap(BitmapLoader.load(R.drawable.dust_low_question), 2, 1, null);
			} else if(condition.equals(WeatherCondition.DUST_LOW)) {
				canvas.drawBitmap(BitmapLoader.load(R.drawable.dust_low), 2, 1, null);
			} else if(condition.equals(WeatherCondition.DUST_HIGH_QUESTION)) {
				canvas.drawBitmap(BitmapLoader.load(R.drawable.dust_high_question), 2, 1, null);
			} else if(condition.equals(WeatherCondition.DUST_HIGH)) {
				canvas.drawBitmap(BitmapLoader.load(R.drawable.dust_high), 2, 1, null);
			}
			// The small cloud is placed about a quarter of the sun's scaled height down, so it
			// overlaps the sun.
			if (condition.equals(WeatherCondition.PARTLY_CLOUDY)
					|| condition.equals(WeatherCondition.MOSTLY_SUNNY)) {
				canvas.drawBitmap(BitmapLoader.load(R.drawable.smallcloudnew),
						2.0f, sun.getScaledHeight(canvas) / 4 - 3, null);
			}
			if (condition.equals(WeatherCondition.FEW_SHOWERS)
					|| condition.equals(WeatherCondition.SNOW_SHOWERS_QUESTION)
					|| condition.equals(WeatherCondition.CHANCE_OF_RAIN)
					|| condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION)
					|| condition.equals(WeatherCondition.SNOW)
					|| condition.equals(WeatherCondition.SNOW_SHOWERS)
					|| condition.equals(WeatherCondition.CHANCE_OF_SNOW)
					|| condition.equals(WeatherCondition.RAIN)
					|| condition.equals(WeatherCondition.SNOW_MIXED)
					|| condition.equals(WeatherCondition.SOME_RAIN)
					|| condition.equals(WeatherCondition.SOME_RAIN_QUESTION)
					|| condition.equals(WeatherCondition.HEAVY_RAIN)
					|| condition.equals(WeatherCondition.HEAVY_RAIN_STORM)) {
				// A dark cloud is used only for the listed rain types when precipitation is at
				// least 5. For example, RAIN at 6 gets the dark cloud and RAIN at 4 the ordinary
				// one; snow always gets the ordinary one.
				boolean heavyRainChecker = (condition
						.equals(WeatherCondition.SOME_RAIN)
						|| condition.equals(WeatherCondition.SOME_RAIN_QUESTION)
						|| condition.equals(WeatherCondition.HEAVY_RAIN)
						|| condition.equals(WeatherCondition.FEW_SHOWERS)
						|| condition.equals(WeatherCondition.CHANCE_OF_RAIN)
						|| condition.equals(WeatherCondition.RAIN) ? true
						: false)
						& (rainIntensity >= 5 ? true : false);
				if (heavyRainChecker) {
					canvas.drawBitmap(BitmapLoader.load(R.drawable.nuagesombre5250),
							2, 1, null);
				} else {
					canvas.drawBitmap(BitmapLoader.load(R.drawable.cloudynewpng), 2,
							1, null);
				}
			}
			if (condition.equals(WeatherCondition.CLOUDY)
					|| condition.equals(WeatherCondition.MOSTLY_CLOUDY)
					|| condition.equals(WeatherCondition.QUITE_CLOUDY)) {
				canvas.drawBitmap(BitmapLoader.load(R.drawable.cloudgrey), 2, 1,
						null);
			}
			if (condition.equals(WeatherCondition.chancetstorms)
					|| condition.equals(WeatherCondition.chancetstorms_question)
					|| condition.equals(WeatherCondition.THUNDERSTORM)
					|| condition.equals(WeatherCondition.HEAVY_RAIN_STORM)
					|| condition.equals(WeatherCondition.chancetstormswithout)) {
				// Storm timeline: a dark cloud is shown before 1000 ms and after 2000 ms, and a
				// lit cloud with lightning is shown between them. Both cases then zero the clock,
				// so updateAnimation restarts it on the next step.
				if (stormElapsed < 1000 || stormElapsed > 2000) {
					canvas.drawBitmap(BitmapLoader.load(R.drawable.nuagesombre5250), 2,
							1, null);
				}
				if (stormElapsed > 2000) {
					stormElapsed = 0;
					stormStart = 0;
				}
				if (stormElapsed > 1000 && stormElapsed <= 2000) {
					canvas.drawBitmap(
							BitmapLoader.load(R.drawable.nuagesombre5250white), 2, 1,
							null);
					canvas.drawBitmap(BitmapLoader.load(R.drawable.smallthunder),
							bulletBitmap.getWidth()
									- (bulletBitmap.getWidth() * 3 / 4),
							this.getHeight() / 4, null);
					stormElapsed = 0;
					stormStart = 0;
				}
				// With animation off, the storm clock is not advanced, so the lightning is drawn
				// permanently instead.
				if (!settings.isTemperatureAnimated()) {
					canvas.drawBitmap(BitmapLoader.load(R.drawable.smallthunder),
							bulletBitmap.getWidth()
									- (bulletBitmap.getWidth() * 3 / 4),
							this.getHeight() / 4, null);
				}
			}
			if (condition.equals(WeatherCondition.chancetstorms_question)
					|| condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION)
					|| condition.equals(WeatherCondition.SNOW_SHOWERS_QUESTION)
					|| condition.equals(WeatherCondition.SNOW_QUESTION)
					|| condition.equals(WeatherCondition.SOME_RAIN_QUESTION)) {
				canvas.drawBitmap(BitmapLoader.load(R.drawable.question), 0, 2, paint);
			}
			if (condition.equals(WeatherCondition.FOG)) {
				// Fog uses the inverse of the drop alpha, so it fades in as the drops fade out;
				// for example, a drop alpha of 230 gives 25.
				paint.setAlpha(255 - cloudAlpha);
				canvas.drawBitmap(BitmapLoader.load(R.drawable.fogsmall), 2.0f, 1f,
						paint);
			}
			if (condition.equals(WeatherCondition.MIST)) {
				paint.setAlpha(255 - cloudAlpha);
				// Mist is drawn opaque when the animation is off.
				if (!settings.isTemperatureAnimated()) {
					paint.setAlpha(255);
				}
				canvas.drawBitmap(BitmapLoader.load(R.drawable.fogsmall), -10.0f,
						10.0f, paint);
			}
			if (condition.equals(WeatherCondition.SOME_RAIN)
					|| condition.equals(WeatherCondition.SOME_RAIN_QUESTION)
					|| condition.equals(WeatherCondition.HEAVY_RAIN_STORM)
					|| condition.equals(WeatherCondition.HEAVY_RAIN)
					|| condition.equals(WeatherCondition.FEW_SHOWERS)
					|| condition.equals(WeatherCondition.RAIN)
					|| condition.equals(WeatherCondition.CHANCE_OF_RAIN)
					|| condition.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION)
					|| condition.equals(WeatherCondition.chancetstorms)
					|| condition.equals(WeatherCondition.chancetstorms_question)
					|| condition.equals(WeatherCondition.THUNDERSTORM)
					|| condition.equals(WeatherCondition.SNOW_MIXED)) {
				// The downward shift is undone right after drawing, so the layers drawn later are
				// not moved by it.
				if (settings.isTemperatureAnimated()) {
					canvas.translate(0.0f, dropOffset);
				}
				paint.setAlpha(cloudAlpha);
				// Stronger drops are drawn when precipitation is 5 or more, using the same
				// threshold as the dark cloud.
				if (rainIntensity >= 5) {
					canvas.drawBitmap(
							BitmapLoader.load(R.drawable.goutefortepluie4829), 2,
							this.getHeight() / 5, paint);
				} else {
					canvas.drawBitmap(BitmapLoader.load(R.drawable.goutepluie), 2,
							this.getHeight() / 5, paint);
				}
				if (settings.isTemperatureAnimated()) {
					canvas.translate(0.0f, -dropOffset);
				}
			}
			if (condition.equals(WeatherCondition.SNOW)
					|| condition.equals(WeatherCondition.SNOW)
					|| condition.equals(WeatherCondition.CHANCE_OF_SNOW)
					|| condition.equals(WeatherCondition.SNOW_SHOWERS)
					|| condition.equals(WeatherCondition.SNOW_MIXED)) {
				if (settings.isTemperatureAnimated()) {
					canvas.translate(0.0f, dropOffset);
				}
				paint.setAlpha(cloudAlpha);
				canvas.drawBitmap(BitmapLoader.load(R.drawable.smallsnow), 2,
						this.getHeight() / 5, paint);
				if (settings.isTemperatureAnimated()) {
					canvas.translate(0.0f, -dropOffset);
				}
			}
			// The three drifting-cloud blocks cover disjoint conditions, so at most one rightward
			// shift applies, and restore() removes it.
			if (condition.equals(WeatherCondition.PARTLY_CLOUDY) && settings.isTemperatureAnimated()) {
				canvas.translate(dropOffset, 0.0f);
				paint.setAlpha(cloudAlphaBack);
				canvas.drawBitmap(BitmapLoader.load(R.drawable.smallcloudnew), 3.0f,
						sun.getScaledHeight(canvas) / 4, null);
			}
			if ((condition.equals(WeatherCondition.HEAVY_RAIN)
					|| condition.equals(WeatherCondition.HEAVY_RAIN_STORM)
					|| condition.equals(WeatherCondition.FEW_SHOWERS)
					|| condition.equals(WeatherCondition.SOME_RAIN)
					|| condition.equals(WeatherCondition.SOME_RAIN_QUESTION)
					|| condition.equals(WeatherCondition.CHANCE_OF_RAIN) || condition
						.equals(WeatherCondition.RAIN)) && settings.isTemperatureAnimated()) {
				canvas.translate(dropOffset, 0.0f);
				paint.setAlpha(cloudAlphaBack);
				canvas.drawBitmap(BitmapLoader.load(R.drawable.cloudynewsmall),
						2.0f, sun.getScaledHeight(canvas) / 4 - 3, paint);
			}
			if ((condition.equals(WeatherCondition.CLOUDY)
					|| condition.equals(WeatherCondition.QUITE_CLOUDY) || condition
						.equals(WeatherCondition.MOSTLY_CLOUDY)) && settings.isTemperatureAnimated()) {
				canvas.translate(dropOffset, 0.0f);
				paint.setAlpha(cloudAlphaBack);
				canvas.drawBitmap(BitmapLoader.load(R.drawable.cloudgreysmall), 2.0f,
						sun.getScaledHeight(canvas) / 4 - 3, paint);
			}
			canvas.restore();
			// Animated tiles step the animation and schedule the next frame; static tiles return
			// to the start pose and request another redraw.
			if (settings.isTemperatureAnimated()) {
				updateAnimation();
			} else {
				resetAnimation();
				postInvalidate();
			}
		} else if (indicator.equals(WeatherMode.WIND)) {
			// The wind arrow is never attached as a child, so it is drawn here directly; animated
			// tiles redraw every 400 ms.
			canvas.translate((this.getWidth() / 3), this.getHeight() / 2);
			windArrow.draw(canvas);
			if (settings.isTemperatureAnimated()) {
				postInvalidateDelayed(400);
			}
		} else if (indicator.equals(WeatherMode.POP)) {
			canvas.translate((this.getWidth() / 5), this.getHeight() / 4);
			Bitmap umbrella = BitmapLoader.load(R.drawable.umberllafull32);
			// At 80 or more the full umbrella is kept; 51 to 79, 25 to 50 and 1 to 24 each pick
			// another image, and 0 picks the empty one. For example, 60 takes the first of those
			// alternatives.
			if (rainPercent < 80 && rainPercent > 50) {
				umbrella = BitmapLoader.load(R.drawable.umberlla2out332);
			} else if (rainPercent <= 50 && rainPercent >= 25) {
				umbrella = BitmapLoader.load(R.drawable.umberlla5032);
			} else if (rainPercent < 25 && rainPercent > 0) {
				umbrella = BitmapLoader.load(R.drawable.umberlla1out32);

			} else if (rainPercent == 0) {
				umbrella = BitmapLoader.load(R.drawable.umberllaempty32);

			}
			canvas.drawBitmap(umbrella, 0f, 0f, paint);
			paint.setColor((Color.WHITE));
			paint.setStrokeWidth(0.8f);
			paint.setTextSize(density * 14);
			// The text is drawn in the translated space, so its position is offset by a fifth of
			// the width and a quarter of the height.
			canvas.drawText(String.valueOf(rainPercent).toString(),
					this.getWidth() * 0.1f, this.getHeight() * 0.45f, paint);
		} else if (indicator.equals(WeatherMode.HUMIDITY)) {
			canvas.translate((this.getWidth() / 5), this.getHeight() / 4);
			canvas.drawBitmap(BitmapLoader.load(R.drawable.rhnumber), 0f, 0f,
					paint);
			paint.setColor((Color.WHITE));
			canvas.drawText(String.valueOf(humidity).toString(),
					this.getWidth() * 0.1f, this.getHeight() * 0.40f, paint);
		} else if (indicator.equals(WeatherMode.UV)) {
			canvas.translate((this.getWidth() / 5), this.getHeight() / 4);
			// WeatherText.uvIconRes turns the UV index into a drawable resource id, which is
			// loaded here.
			canvas.drawBitmap(BitmapLoader.load(WeatherText.uvIconRes(uvIndex)),
					0f, 0f, paint);
		}

	}

	/**
	 * The settings outlive this view. It leaves them when detached, with its wind strip, which it
	 * draws itself and never attaches, and both listen again when it is attached anew.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (detached) {
			settings.addListener(windArrow);
			settings.addListener(this);
		}
		// The first attach skips registering because the constructor has already added this view.
		detached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		settings.removeListener(windArrow);
		settings.removeListener(this);
	}

	@Override
	public void onDataChanged() {
		bindCity(model);
		if (settings.getPeriodOverride().equals(selectedDay)) {
			this.setBackgroundResource(R.drawable.blue951_dark);
		} else {
			this.setBackgroundResource(R.drawable.blue951);
		}
		postInvalidate();

	}

	@Override
	public boolean isShown() {
		return (settings.isWeatherLoaded() || settings.isSearching()) ? false
				: true;
	}

	@Override
	public void onClick(View view) {
		settings.recordAction(ActivityRequest.MAP_MODE_SELECTION);
		Animation zoom = AnimationUtils.loadAnimation(settings.getMainActivity(),
				R.anim.image_click);
		zoom.setAnimationListener(this);
		view.startAnimation(zoom);    
		
	}

	/**
	 * The label is built from the first three characters of the day label, upper-cased, and passed
	 * through WeatherText.translateDayName. Only dayKey and the arrow's day change here; the
	 * weather fields follow on the next onDataChanged.
	 */
	public void setDay(ForecastDay selectedDay) {
		this.selectedDay = selectedDay;
		this.dayLabel = WeatherText.translateDayName(WeatherText.getDayLabel(selectedDay,
				settings.getForecastDate()).substring(0, 3).toUpperCase(), getResources());
		switch (selectedDay) {
		// CURRENT shares the "day1" key with DAY_ONE; NONE and any other value keep the previous
		// key.
		case CURRENT:
			dayKey = "day1";
			break;
		case DAY_ONE:
			dayKey = "day1";
			break;
		case DAY_TWO:
			dayKey = "day2";
			break;
		case DAY_THREE:
			dayKey = "day3";
			break;
		case DAY_FOUR:
			dayKey = "day4";
			break;
		case DAY_FIVE:
			dayKey = "day5";
			break;
		case DAY_SIX:
			dayKey = "day6";
			break;
		case DAY_SEVEN:
			dayKey = "day7";
			break;
		case DAY_EIGHT:
			dayKey = "day8";
			break;
		case DAY_NINE:
			dayKey = "day9";
			break;
		case DAY_TEN:
			dayKey = "day10";
			break;
		case DAY_ELEVEN:
			dayKey = "day11";
			break;
		case DAY_TWELVE:
			dayKey = "day12";
			break;
		case DAY_THIRTEEN:
			dayKey = "day13";
			break;
		case DAY_FOURTEEN:
			dayKey = "day14";
			break;
		case DAY_FIFTEEN:
			dayKey = "day15";
			break;
		default:
			break;
		}
		windArrow.setDay(selectedDay);
	}

	/**
	 * Subscribes the tile to the new city and passes the city to the wind arrow. A null model is
	 * stored, but no subscription is made and visibility is not changed.
	 */
	public void setModel(City model) {
		this.model = model;
		this.windArrow.setModel(model);
		if (model != null) {
			model.addListener(this);
			setVisibility(VISIBLE);
		}
		this.setOnClickListener(this);
	}

	public String getCityName() {
		return cityName;
	}

	public City getModel() {
		return model;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		settings.setPeriodOverride(selectedDay);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

}
