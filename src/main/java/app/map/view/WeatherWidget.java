/*
 * Draws a small weather tile for one forecast day and day period of a city. The top shows a
 * day-part label. Below it, depending on the indicator mode read from the shared settings, the
 * tile shows one of: a layered condition picture with the temperature, the wind arrow, an umbrella
 * with the precipitation percent, a UV icon, or the humidity figure. setDay and setPeriod choose
 * the forecast slot and pass the choice on to the wind arrow. bindCity copies that slot's values
 * into fields that draw reads later. When settings turn animation on, draw calls animateFrame
 * after each pass. animateFrame advances the rain, cloud and thunder state at most every 100 ms
 * and schedules the next redraw.
 */
package app.map.view;

import app.core.registry.BitmapLoader;
import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;
import app.weather.AppSettings;
import app.weather.City;
import app.weather.CityDataListener;
import app.weather.DayPeriod;
import app.weather.ForecastSlot;
import app.weather.ForecastDay;
import app.weather.ModelView;
import app.weather.Season;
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
import android.widget.LinearLayout;

import com.seltevex.meteotunisiearabic.R;

/**
 * Although it extends LinearLayout, it adds no child views; everything visible comes from draw,
 * painted over the background set in init.
 */
public class WeatherWidget extends LinearLayout implements ModelView, CityDataListener, View.OnClickListener {

	private DayPeriod period = DayPeriod.NOON;
	private String theme = "national";
	/**
	 * Holds "day1" to "day15"; toDayEnum turns it back into a ForecastDay whenever the slot is
	 * looked up.
	 */
	private String dayKey = "";
	private String cityName = "";
	private Typeface typeface;
	/**
	 * Alpha of the falling rain and snow layers. It restarts at 255 with each rain cycle and drops
	 * by 25 per frame, never below 0. Fog and mist use 255 minus this value, so they thicken as
	 * the drops fade.
	 */
	private int fadeAlpha = 255;
	/**
	 * Alpha of the drifting clouds. It rises by 25 per frame until animPhase reaches 9, then falls
	 * by 25 until animPhase passes 15, when it restarts at 0.
	 */
	private int cloudAlpha = 0;
	private int popPercent = 0;
	private WindArrowView windArrow;
	private boolean detached = false;
	private String label = "";
	Bitmap bulletBitmap;
	private WeatherCondition condition = WeatherCondition.PARTLY_CLOUDY;
	private int humidity = 50;
	private int uvIndex = 3;

	private boolean showRain = false;
	private boolean showWind = false;
	private int temperature = 25;

	private int morningTemperature = 18;

	/**
	 * Pixel offset, not scaled by density, shared by all animated layers: downward for drops,
	 * rightward for clouds. In steady state it steps -0.5, 0.5, … 8.5 over ten frames, while
	 * fadeAlpha goes 230, 205, … 5, before both restart.
	 */
	private float rainOffset = -0.0f;
	/**
	 * Advances by 0.9 per frame; it only decides when cloudAlpha turns from rising to falling, and
	 * when the cloud cycle restarts.
	 */
	private float animPhase = -1.5f;
	/**
	 * Time of the last frame that changed state; it holds animation steps to at least 100 ms
	 * apart.
	 */
	private long lastFrameTime = 0;
	private boolean fadingOut = false;
	private int defaultAlpha = 100 / 1;
	private int defaultHumidity = 50;
	private int defaultUvIndex = 0;
	private int defaultDayIndex = 3;
	private int defaultPopPercent = 100 / 7;
	private int defaultColor = Color.BLUE;
	private AppSettings settings;
	/**
	 * Null until setModel is called; onDataChanged passes it to bindCity.
	 */
	private City weatherModel;
	/**
	 * A value of 5 or more selects the heavy-drop picture and, for some rain conditions, the dark
	 * cloud.
	 */
	private float rainIntensity = 0f;

	/**
	 * Milliseconds since thunderStart, refreshed only by animateFrame. draw sets both fields back
	 * to 0 after a flash or past 2000, and the next step restarts the clock from the current time.
	 */
	private long thunderElapsed = 0;
	private long thunderStart = 0;

	public WeatherWidget(Context context) {

		super(context);
		init();

	}

	/**
	 * Inverse of the switch in setDay. The comparison is case-sensitive, so for example "day10"
	 * gives DAY_TEN, but "Day1" or any unknown key gives NONE. A null key would throw.
	 */
	private ForecastDay toDayEnum(String s) {
		if (s.equals("current"))
			return ForecastDay.CURRENT;
		if (s.equals("day1"))
			return ForecastDay.DAY_ONE;
		if (s.equals("day2"))
			return ForecastDay.DAY_TWO;
		if (s.equals("day3"))
			return ForecastDay.DAY_THREE;
		if (s.equals("day4"))
			return ForecastDay.DAY_FOUR;
		if (s.equals("day5"))
			return ForecastDay.DAY_FIVE;
		if (s.equals("day6"))
			return ForecastDay.DAY_SIX;
		if (s.equals("day7"))
			return ForecastDay.DAY_SEVEN;
		if (s.equals("day8"))
			return ForecastDay.DAY_EIGHT;
		if (s.equals("day9"))
			return ForecastDay.DAY_NINE;
		if (s.equals("day10"))
			return ForecastDay.DAY_TEN;
		if (s.equals("day11"))
			return ForecastDay.DAY_ELEVEN;
		if (s.equals("day12"))
			return ForecastDay.DAY_TWELVE;
		if (s.equals("day13"))
			return ForecastDay.DAY_THIRTEEN;
		if (s.equals("day14"))
			return ForecastDay.DAY_FOURTEEN;
		if (s.equals("day15"))
			return ForecastDay.DAY_FIFTEEN;
		return ForecastDay.NONE;
	}

	private void init() {
		// Forces software rendering for this view, so every draw pass runs on the CPU.
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		typeface = Typeface.createFromAsset(
				this.getContext().getAssets(), "Midan.ttf");
		// The settings must already be registered under this key before the view is built; every
		// draw and listener call uses them.
		settings = (AppSettings) ServiceLocator.instance
				.lookup(WeatherPresenter.class.getName());
		// Set before the wind arrow is created, so the arrow starts on DAY_ONE.
		dayKey = "day1";
		this.setBackgroundResource(R.drawable.blue951);
		windArrow = new WindArrowView(this.getContext(), toDayEnum(dayKey));
		// Field initializers run before the constructor body, so the density initializer further
		// down does not overwrite this value.
		density = getResources().getDisplayMetrics().density;
		// A drawn tile with no children: it takes its size from these minimums.
		setMinimumWidth((int) (80 * density));
		setMinimumHeight((int) (110 * density));
		if (theme == null)
			theme = "national";
		// Only this view is registered here; the wind arrow is added to the settings only after a
		// detach and reattach.
		settings.addListener(this);

	}

	/**
	 * Used when animation is off. It gives a still frame: drops fully opaque at offset 0, and the
	 * phase back at its start.
	 */
	private void resetAnimation() {
		animPhase = -1.5f;
		rainOffset = -0.0f;
		fadeAlpha = 255;
		cloudAlpha = 255;
	}

	private void animateFrame() {
		// Throttles state changes to one per 100 ms. A redraw that arrives early leaves the state
		// as it is, but still schedules the next one.
		if (System.currentTimeMillis() - lastFrameTime > 100) {
			lastFrameTime = System.currentTimeMillis();
			long currentTime = System.currentTimeMillis();
			if (thunderStart == 0)
				thunderStart = currentTime;
			thunderElapsed = currentTime - thunderStart;
			// The limit checks come before the increments, so each value is drawn once just past
			// its limit before it wraps.
			if (rainOffset > 8) {
				rainOffset = -1.5f;
				fadeAlpha = 255;
			}
			if (animPhase > 15) {
				animPhase = -1.5f;
				cloudAlpha = 0;
				fadingOut = false;
			}
			if (animPhase >= 9) {
				fadingOut = true;
			}
			rainOffset += 1f;
			animPhase += .9f;
			if (fadingOut) {
				cloudAlpha -= 25;
			} else {
				cloudAlpha += 25;

			}
			fadeAlpha -= 25;
			if (fadeAlpha < 0)
				fadeAlpha = 0;
		}
		// Scheduled on every call. While the condition mode and animation stay on, each redraw
		// triggers the next, which keeps the animation running.
		postInvalidateDelayed(100);
	}

	@Override
	public void bindCity(City model) {
		if (model != null) {
			// The slot is found by the date string derived from the day plus the period. The
			// morning temperature is fetched separately, by day enum. If no slot matches, all
			// fields keep their previous values, but visibility is still re-evaluated.
			ForecastSlot selectedForecast = model.getPeriodByName(WeatherText
					.getForecastDate(toDayEnum(dayKey), settings), period);
			if (selectedForecast != null) {
				condition = selectedForecast.getCondition();
				temperature = selectedForecast.getTemperature();
				popPercent = selectedForecast.getPop();
				rainIntensity = selectedForecast.getPrecipitation();
				humidity = selectedForecast.getHumidity();
				uvIndex = selectedForecast.getUvIndex();
				ForecastSlot morningForecast = model.getPeriod(
						toDayEnum(dayKey), DayPeriod.MORNING);
				if (morningForecast != null)
					morningTemperature = morningForecast.getTemperature();
				showWind = selectedForecast.isWindAlert();
				showRain = selectedForecast.isFlood();
			}
			// Uses the overridden isShown below, which depends only on settings and the chosen day
			// and period, not on the current visibility.
			if (isShown())
				setVisibility(View.VISIBLE);
			else
				setVisibility(View.GONE);
			this.drawableStateChanged();
		}

	}

	private float density = 0;
	private String dayLabelText = "";

	@Override
	public void draw(Canvas canvas) {
		// Called first so the background lies under everything drawn here.
		super.draw(canvas);
		Paint paint = new Paint();
		WeatherMode mode = settings.getIndicator();

			// period label
			paint.setTextSize(15 * density);
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setTypeface(typeface);
			dayLabelText = WeatherText
					.getDayPartLabel(period, this.getContext());
			// Placed at a fifth of the width and height, on the untranslated canvas.
			canvas.drawText(dayLabelText, getWidth() * 0.2f, getHeight() * 0.2f, paint);

			// image
			paint.setColor(Color.WHITE);
			paint.setTextSize(15 * density);
			paint.setStrokeWidth(0.8f);
			if (mode.equals(WeatherMode.WEATHER_CONDITION)
					|| mode.equals(WeatherMode.WEATHER_CONDITION)) {
				// The temperature field is passed through celsiusToFahrenheit, so it holds Celsius
				// and is converted only for display.
				if (settings.getTemperatureUnit().equals(TemperatureUnit.F)) {
					paint.setTextSize(15 * density);
					paint.setStrokeWidth(1.3f);
					paint.setColor(Color.rgb(255, 255, 255));
					canvas.drawText(
							WeatherText.celsiusToFahrenheit(temperature) + "°",
							getWidth() * 0.35f, getHeight() * 0.83f, paint);

				} else {

					paint.setTextSize(15 * density);
					paint.setColor(Color.rgb(0, 0, 153));
					paint.setTextSize(15 * density);
					paint.setStrokeWidth(1.3f);
					paint.setColor(Color.rgb(255, 255, 255));
					canvas.drawText(temperature + "°", getWidth() * 0.38f,
							getHeight() * 0.83f, paint);

				}
				Bitmap conditionBitmap = BitmapLoader.load( R.drawable.clearsun);
				if (!condition.equals(WeatherCondition.PARTLY_CLOUDY)
						&& !condition.equals(WeatherCondition.CLEAR)) {
					conditionBitmap = BitmapLoader.load( R.drawable.clearsun);

				}
				// Cloudier and rain or storm-chance conditions use the smaller sun.
				if (condition.equals(WeatherCondition.CHANCE_OF_RAIN)
						|| condition
								.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION)
						|| condition.equals(WeatherCondition.MOSTLY_CLOUDY)
						|| condition.equals(WeatherCondition.QUITE_CLOUDY)
						|| condition.equals(WeatherCondition.chancetstorms)
						|| condition
								.equals(WeatherCondition.chancetstorms_question)
						|| condition.equals(WeatherCondition.THUNDERSTORM)) {
					conditionBitmap = BitmapLoader.load( R.drawable.clearsunsmall);
				}
				// Because && binds tighter than ||, night always gets the moon, but evening gets
				// it only in winter. Clear and partly cloudy use the full moon picture; other
				// conditions use the second one.
				if (period.equals(DayPeriod.NIGHT)
						|| period.equals(DayPeriod.EVENING)
						&& settings.getSeason().equals(Season.WINTER)) {
					if (condition.equals(WeatherCondition.PARTLY_CLOUDY)
							|| condition.equals(WeatherCondition.CLEAR))
						conditionBitmap = BitmapLoader.load(R.drawable.clearmoon);
					else
						conditionBitmap = BitmapLoader.load(R.drawable.clearmoon44);
				}
				// Every layer up to the restore is drawn relative to the top-left quarter point.
				// The horizontal cloud shifts further down are never undone one by one; the
				// restore clears them.
				canvas.save();
				canvas.translate(getWidth() / 4, getHeight() / 4);
				// Loaded only for its width, which places the lightning bolt.
				bulletBitmap = BitmapLoader.load( R.drawable.bulletblue);

				// The sun or moon base is drawn only for these conditions. For example, RAIN,
				// SNOW, CLOUDY, FOG and THUNDERSTORM show no sun.
				if (condition.equals(WeatherCondition.FEW_SHOWERS)
						|| condition.equals(WeatherCondition.CLEAR)
						|| condition.equals(WeatherCondition.MIST)
						|| condition.equals(WeatherCondition.PARTLY_CLOUDY)
						|| condition.equals(WeatherCondition.QUITE_CLOUDY)
						|| condition.equals(WeatherCondition.MOSTLY_CLOUDY)
						|| condition.equals(WeatherCondition.CHANCE_OF_RAIN)
						|| condition
								.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION)
						|| condition.equals(WeatherCondition.chancetstorms)
						|| condition
								.equals(WeatherCondition.chancetstorms_question)
						|| condition
								.equals(WeatherCondition.SNOW_SHOWERS_QUESTION)
						|| condition.equals(WeatherCondition.MOSTLY_SUNNY)) {
					canvas.drawBitmap(conditionBitmap, 2, 1, null);

				}
				// At most one dust picture is drawn, since the branches are exclusive.
				if (condition.equals(WeatherCondition.DUST_LOW_QUESTION)) {
					canvas.drawBitmap(
							BitmapLoader.load(R.drawable.dust_low_question), 2, 1, null);

				} else if (condition.equals(WeatherCondition.DUST_LOW)) {
					canvas.drawBitmap(
							BitmapLoader.load(R.drawable.dust_low), 2, 1, null);

				} else if (condition.equals(WeatherCondition.DUST_HIGH_QUESTION)) {
					canvas.drawBitmap(
							BitmapLoader.load(R.drawable.dust_high_question), 2, 1,
							null);

				} else if (condition.equals(WeatherCondition.DUST_HIGH)) {
					canvas.drawBitmap(
							BitmapLoader.load(R.drawable.dust_high), 2, 1, null);

				}
				// The cloud sits a quarter of the way down the base picture, less 3 px. A scaled
				// height of 64 gives y = 13.
				if (condition.equals(WeatherCondition.PARTLY_CLOUDY)
						|| condition.equals(WeatherCondition.MOSTLY_SUNNY)) {
					canvas.drawBitmap( BitmapLoader.load(R.drawable.smallcloudnew), 2, conditionBitmap.getScaledHeight(canvas) / 4 - 3, null);
				}
				if (condition.equals(WeatherCondition.FEW_SHOWERS)
						|| condition
								.equals(WeatherCondition.SNOW_SHOWERS_QUESTION)
						|| condition.equals(WeatherCondition.CHANCE_OF_RAIN)
						|| condition
								.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION)
						|| condition.equals(WeatherCondition.SNOW)
						|| condition.equals(WeatherCondition.SNOW_SHOWERS)
						|| condition.equals(WeatherCondition.CHANCE_OF_SNOW)
						|| condition.equals(WeatherCondition.RAIN)
						|| condition.equals(WeatherCondition.SNOW_MIXED)
						|| condition.equals(WeatherCondition.SOME_RAIN)
						|| condition
								.equals(WeatherCondition.SOME_RAIN_QUESTION)
						|| condition.equals(WeatherCondition.HEAVY_RAIN)
						|| condition.equals(WeatherCondition.HEAVY_RAIN_STORM)) {
					// The single & still evaluates both sides. RAIN with intensity 7 gets the dark
					// cloud. RAIN with 4 gets the light one, and so does SNOW at any intensity,
					// because it is not in this list.
					final boolean cloudyBlack = (condition
							.equals(WeatherCondition.SOME_RAIN)
							|| condition.equals(WeatherCondition.HEAVY_RAIN)
							|| condition
									.equals(WeatherCondition.CHANCE_OF_RAIN)
							|| condition.equals(WeatherCondition.FEW_SHOWERS) 
							|| condition.equals(WeatherCondition.RAIN)
							) 
							& (rainIntensity >= 5);
					if (cloudyBlack)
						canvas.drawBitmap( BitmapLoader.load(R.drawable.nuagesombre5250), 2, 1, null);
					else
						canvas.drawBitmap( BitmapLoader.load(R.drawable.cloudynewpng), 2, 1, null);

				}
				if (condition.equals(WeatherCondition.CLOUDY)
						|| condition.equals(WeatherCondition.MOSTLY_CLOUDY)
						|| condition.equals(WeatherCondition.QUITE_CLOUDY))
					canvas.drawBitmap( BitmapLoader.load(R.drawable.cloudgrey), 2, 1, null);

				if (condition.equals(WeatherCondition.chancetstorms)
						|| condition
								.equals(WeatherCondition.chancetstorms_question)
						|| condition.equals(WeatherCondition.THUNDERSTORM)
						|| condition.equals(WeatherCondition.HEAVY_RAIN_STORM)
						|| condition
								.equals(WeatherCondition.chancetstormswithout)) {
					// Order matters here. Outside the 1000–2000 ms window the dark cloud is drawn
					// first, and only then is an elapsed time over 2000 cleared, so that frame
					// still shows the dark cloud.
					if ((thunderElapsed < 1000 || thunderElapsed > 2000))
						canvas.drawBitmap(
										BitmapLoader.load(R.drawable.nuagesombre5250),
										2, 1, null);

					if (thunderElapsed > 2000)
						thunderStart = thunderElapsed = 0;
					// With frames about 100 ms apart, this gives one flash frame of white cloud
					// plus bolt after about a second of dark cloud. It then clears the clock so
					// the cycle starts again.
					if (thunderElapsed > 1000 && thunderElapsed <= 2000) {
						canvas.drawBitmap(BitmapLoader.load(R.drawable.nuagesombre5250white),2, 1, null);
						// With integer maths a bitmap 32 px wide gives x = 32 - 24 = 8; y is a
						// quarter of the view height below the translated origin.
						canvas.drawBitmap(BitmapLoader.load( R.drawable.smallthunder), 
								bulletBitmap.getWidth()-bulletBitmap.getWidth()*3/4
								, getHeight() / 4, null);
						thunderElapsed = thunderStart = 0;
					}
					// When animation is off, thunderElapsed never advances, so the dark cloud
					// shows with a fixed bolt.
					if (!settings.isTemperatureAnimated())
						canvas.drawBitmap( BitmapLoader.load(R.drawable.smallthunder), 
								bulletBitmap.getWidth()-bulletBitmap.getWidth()*3/4
								, getHeight() / 4
								, null);

				}
				if (condition
						.equals(WeatherCondition.chancetstorms_question)
						|| condition
								.equals(WeatherCondition.CHANCE_OF_RAIN_QUESTION)
						|| condition
								.equals(WeatherCondition.SNOW_SHOWERS_QUESTION)
						|| condition.equals(WeatherCondition.SNOW_QUESTION)
						|| condition
								.equals(WeatherCondition.SOME_RAIN_QUESTION))

					canvas.drawBitmap(BitmapLoader.load(R.drawable.question), 0, 2, paint);
				if (condition.equals(WeatherCondition.FOG)) {
					// For example, fadeAlpha 230 gives fog alpha 25, and fadeAlpha 5 gives 250.
					paint.setAlpha(255 - fadeAlpha);
					canvas.drawBitmap( BitmapLoader.load( R.drawable.fogsmall), 2, 1, paint);
				}

				if (condition.equals(WeatherCondition.MIST)) {
					paint.setAlpha(255 - fadeAlpha);
					// A still frame would otherwise use 255 - 255 = 0, so mist is forced fully
					// opaque.
					if (!settings.isTemperatureAnimated())
						paint.setAlpha(255);
					canvas.drawBitmap( BitmapLoader.load(R.drawable.fogsmall), -10, 10, paint);
				}
				if (condition.equals(WeatherCondition.SOME_RAIN)
						|| condition
								.equals(WeatherCondition.SOME_RAIN_QUESTION)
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

					// The shift is undone straight after the drops, so later layers are not moved
					// down.
					if (settings.isTemperatureAnimated())
						canvas.translate(0, rainOffset);
					paint.setAlpha(fadeAlpha);
					if (rainIntensity >= 5)
						canvas.drawBitmap( BitmapLoader.load( R.drawable.goutefortepluie4829), 2, getHeight() / 5,
								paint);
					else
						canvas.drawBitmap( BitmapLoader.load(R.drawable.goutepluie), 2, getHeight() / 5, paint);
					if (settings.isTemperatureAnimated())
						canvas.translate(0, -rainOffset);

				}

				// SNOW_MIXED also appears in the rain list, so it gets both drops and flakes.
				if (condition.equals(WeatherCondition.SNOW) || condition.equals(WeatherCondition.SNOW)
						|| condition.equals(WeatherCondition.CHANCE_OF_SNOW)
						|| condition.equals(WeatherCondition.SNOW_SHOWERS)
						|| condition.equals(WeatherCondition.SNOW_MIXED)) {
					if (settings.isTemperatureAnimated())
						canvas.translate(0, rainOffset);
					paint.setAlpha(fadeAlpha);
					canvas.drawBitmap( BitmapLoader.load(R.drawable.smallsnow), 2, getHeight() / 5, paint);
					if (settings.isTemperatureAnimated())
						canvas.translate(0, -rainOffset);

				}
				if (condition.equals(WeatherCondition.PARTLY_CLOUDY) && settings.isTemperatureAnimated()) {
					// Moves the cloud right by rainOffset pixels; the shift stays until the
					// restore below.
					canvas.translate(rainOffset, 0);
					paint.setAlpha(cloudAlpha);
					canvas.drawBitmap(BitmapLoader.load(R.drawable.smallcloudnew), 3,
							conditionBitmap.getScaledHeight(canvas) / 4, null);
				}
				if (condition.equals(WeatherCondition.HEAVY_RAIN)
						|| condition.equals(WeatherCondition.HEAVY_RAIN_STORM)
						|| condition.equals(WeatherCondition.FEW_SHOWERS)
						|| condition.equals(WeatherCondition.SOME_RAIN)
						|| condition
								.equals(WeatherCondition.SOME_RAIN_QUESTION)
						|| condition.equals(WeatherCondition.CHANCE_OF_RAIN)
						|| condition.equals(WeatherCondition.RAIN)) {
					if (settings.isTemperatureAnimated()) {
						canvas.translate(rainOffset, 0);
						paint.setAlpha(cloudAlpha);
						canvas.drawBitmap(
								BitmapLoader.load(R.drawable.cloudynewsmall), 2,
								conditionBitmap.getScaledHeight(canvas) / 4 - 3,
								paint);
					}
				}

				if (condition.equals(WeatherCondition.CLOUDY)
						|| condition.equals(WeatherCondition.QUITE_CLOUDY)
						|| condition.equals(WeatherCondition.MOSTLY_CLOUDY)) {
					if (settings.isTemperatureAnimated()) {
						canvas.translate(rainOffset, 0);
						paint.setAlpha(cloudAlpha);
						canvas.drawBitmap(
								BitmapLoader.load(R.drawable.cloudgreysmall), 2,
								conditionBitmap.getScaledHeight(canvas) / 4 - 3,
								paint);
					}
				}

				canvas.restore();
				// Without animation, the view asks for another redraw at once, so draw keeps
				// running and picks up animation being turned back on.
				if (settings.isTemperatureAnimated())
					animateFrame();
				else
				{
					resetAnimation ();
				postInvalidate();
				}
			} else if (mode.equals(WeatherMode.WIND)) {
				// The wind arrow is not a child view; this view paints it straight onto its own
				// canvas. Redraws repeat every 400 ms only while animation is on.
				canvas.translate(getWidth() / 3, getHeight() / 2);
				this.windArrow.draw(canvas);
				if (settings.isTemperatureAnimated())
					postInvalidateDelayed(400);

			} else if (mode.equals(WeatherMode.POP)) {

				canvas.translate(getWidth() / 5, getHeight() / 4);
				Bitmap umberlla = BitmapLoader.load( R.drawable.umberllafull32);
				// The full umbrella is kept for 80 and above. The other bands are 51–79, 25–50 and
				// 1–24, and exactly 0 gives the empty umbrella.
				if (popPercent < 80 && popPercent > 50) {
					umberlla = BitmapLoader.load(R.drawable.umberlla2out332);
				} else if (popPercent <= 50 && popPercent >= 25) {
					umberlla = BitmapLoader.load( R.drawable.umberlla5032);
				} else if (popPercent < 25 && popPercent > 0) {
					umberlla = BitmapLoader.load( R.drawable.umberlla1out32);
				} else if (popPercent == 0) {
					umberlla = BitmapLoader.load( R.drawable.umberllaempty32);
				}

				canvas.drawBitmap(umberlla, 0, 0, paint);
				paint.setColor(Color.WHITE);
				paint.setTextSize(14 * density);
				// The canvas is already shifted by a fifth of the width and a quarter of the
				// height. The number therefore lands at about 0.3 of the width and 0.7 of the
				// height of the view.
				canvas.drawText(popPercent + "", getWidth() * 0.1f,
						getHeight() * 0.45f, paint);
			} else if (mode.equals(WeatherMode.UV)) {
				canvas.translate(getWidth() / 5, getHeight() / 4);
				canvas.drawBitmap(
						BitmapLoader.load( WeatherText
								.uvIconRes(this.uvIndex)), 0, 0, paint);

			} else if (mode.equals(WeatherMode.HUMIDITY)) {
				paint.setColor(Color.WHITE);
				paint.setTextSize(15 * density);
				// Centred on the untranslated canvas. Ascent is negative, so with ascent -14 and
				// descent 4 the baseline goes 5 px below the centre, which centres the glyphs
				// vertically.
				int x = getWidth() / 2 - (int) (paint.measureText("" + humidity)
						/ 2);
				int y = (int) (getHeight() / 2 - (paint.descent() + paint
						.ascent()) / 2);
				canvas.drawText(humidity + "", x, y, paint);
			}
	}



	/**
	 * The settings outlive this view. It leaves them when detached, with its wind arrow, which it
	 * draws itself and never attaches, and both listen again when it is attached anew.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Skipped on the first attach, because init has already registered this view; this avoids
		// a second registration.
		if (detached) {
			settings.addListener(windArrow);
			settings.addListener(this);
		}
		detached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Lets the next onAttachedToWindow tell a reattach from the first attach.
		detached = true;
		settings.removeListener(windArrow);
		settings.removeListener(this);
	}

	@Override
	public void onDataChanged() {
		// A null weatherModel makes bindCity() a no-op, but a redraw is still requested.
		bindCity(weatherModel);
		postInvalidate();

	}

	@Override
	public boolean isShown() {
	
		// Compared without regard to case with "day" followed by the settings' country id. For
		// example, an id of 3 with dayKey "day3" and the NIGHT period hides the tile.
		Boolean todayShow=dayKey
				.equalsIgnoreCase("day" +settings.getCountryId() );
		// Overrides View.isShown, so any caller gets this data rule instead of the usual
		// visibility chain.
		return !settings.isWeatherLoaded()
				&& !settings.isSearching()
				&&
				(!(todayShow&&period.equals(DayPeriod.NIGHT)));
}

@Override
	public void onClick(View v) {
	}

	/**
	 * NONE leaves dayKey and the label untouched but is still passed on to windArrow. Otherwise the
	 * label is cut to its first three letters before translation, so it must be at least three
	 * characters long.
	 */
	public void setDay(ForecastDay dayNumber) {
		if (!dayNumber.equals(ForecastDay.NONE)) {
			dayLabelText = WeatherText.getDayLabel(dayNumber, settings .getForecastDate());
			{
				dayLabelText = WeatherText.translateDayName(
						dayLabelText
								.substring(0, 3).toUpperCase(), getResources());
			}
			// CURRENT and DAY_ONE both store "day1", so toDayEnum later yields DAY_ONE for either.
			// Neither this method nor setPeriod rebinds or redraws; the new slot takes effect at
			// the next bindCity.
			switch (dayNumber) {
			case CURRENT:
				dayKey = "day1";
				break;
			case  DAY_ONE:
				dayKey = "day1";
				break;
			case  DAY_TWO:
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

		}
		
		this.windArrow.setDay(dayNumber);

	}

	/**
	 * The model must not be null. Values appear only after the first onDataChanged, since nothing
	 * is bound here.
	 */
	public void setModel(City model) {
		this.weatherModel = model;
		this.windArrow.setModel(model);
		model.addListener(this);
		if (isShown()) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);

		}

	}

	/**
	 * Shown after the next onDataChanged, which rebinds the slot, and in the label on the next
	 * draw pass.
	 */
	public void setPeriod(DayPeriod p) {
		this.period = p;
		this.windArrow.setPeriod(p);
	}

	public String getCityName() {
		return this.cityName;

	}

	public City getModel() {
		return this.weatherModel;
	}

}
