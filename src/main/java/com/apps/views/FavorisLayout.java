/*
 * Shows the selected city's forecast as a row of per-day widgets inside nested vertical and
 * horizontal scroll views, with a tappable title that opens the city list. When settings report a
 * change, onDataChanged looks the city up in the forecast repository. If it is not there, the city
 * is fetched by a POST request with a Firestore fallback, or by Firestore alone, and bindCity then
 * pushes the same City to every day widget. The city field is shared by these paths and by draw,
 * which paints sunrise, sunset and daylight text over the children in EPHEMERIS mode. Pending
 * fetches are tracked per city code through the settings group calls.
 */
package com.apps.views;

import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;
import app.core.registry.BitmapLoader;
import app.map.view.DayForecastView;
import app.map.view.DayWeatherWidget;
import app.map.view.ViewSize;
import app.map.view.WeatherMode;
import app.weather.AppSettings;
import app.weather.CityDataListener;
import app.weather.CityObserver;
import app.weather.City;
import app.weather.ModelView;
import app.weather.MoonPhase;
import app.weather.WeatherPresenter;
import app.weather.ForecastDay;
import app.weather.ForecastRepository;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;
import com.koushikdutta.ion.Ion;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import com.google.gson.Gson;

public class FavorisLayout  extends LinearLayout implements CityDataListener, ModelView, CityObserver {
	
	private TextView titleView;
 

	private ArrayList<LinearLayout> dayLayouts;
	/**
	 * One widget per day, filled by the constructor and updated together by bindCity.
	 */
	private ArrayList<DayWeatherWidget> dayViews;
	 
	private ForecastRepository forecastProvider;
	/**
	 * Last city bound; null until the repository or a fetch provides one, and onCityRegistered
	 * acts only while it is null.
	 */
	private City city;
	/**
	 * Screen density factor, so text sizes in draw scale with the display; for example, 12 at
	 * density 2 gives 24 pixels.
	 */
	private float density=1;
	private AppSettings settings;
	private LinearLayout dayRow;
	private ScrollView verticalScroll;
	private HorizontalScrollView horizontalScroll;
 
		
	  
	public FavorisLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		 
		// Both collaborators come from the service locator, keyed by class name; the settings
		// object is registered under the WeatherPresenter name and is later cast back to it for
		// indexUrl.
		forecastProvider = (ForecastRepository)ServiceLocator.getService(ForecastRepository.class.getName());
		settings = (AppSettings)ServiceLocator.getService(WeatherPresenter.class.getName());
		dayViews=new ArrayList<DayWeatherWidget>();
		verticalScroll=new ScrollView(context,attrs);
		// Each scroll view gets a unique id, which the platform needs in order to save and restore
		// its state.
		verticalScroll.setId(View.generateViewId());
		
		horizontalScroll=new HorizontalScrollView(context,attrs);
		horizontalScroll.setId(View.generateViewId());
		
		
		  density = getResources().getDisplayMetrics().density;
		 dayRow=new LinearLayout(context, attrs);
		 dayRow.setOrientation(LinearLayout.HORIZONTAL);
		 dayLayouts=new ArrayList<LinearLayout>();
		 
		 
		 titleView=new TextView(context, attrs);
		 // Initial title text; bindCity replaces it with settings.getDisplayedCity().
		 titleView.setText("الرياض");
		 titleView.setTextColor(Color.WHITE);
		 titleView.setGravity(Gravity.CENTER);
		 titleView.setTextSize(12f);
		    
		 titleView.setPadding(1, 1, 1, 1);   
		 titleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Tapping the title asks the main activity to show the city list.
				settings.getMainActivity().showCityList();
				
			}
		});
		  
		 Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "KHALAAD_AL-ARABEH_2.TTF");
			titleView.setTypeface(typeFace);
	
		 setPadding(4,1,2,0 	);    
		
		 LinearLayout.LayoutParams vParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1f);
		 
		 ForecastRepository dataProvider = (ForecastRepository)ServiceLocator.getService(ForecastRepository.class.getName());
			 
		 // Builds one day widget per step up to settings.getCountryId(), each bound to
		 // ForecastDay.fromIndex(i), so the widget at index 0 shows the first day.
		 for(int i=0;i<settings.getCountryId();i++)
		 {
		   
			 
			 LinearLayout container=new LinearLayout(context, attrs);
			container.setLayoutParams(vParams); 
			dayLayouts.add(container);
			DayForecastView dayForecast=new DayForecastView(context,attrs,ViewSize.LARGE);
			DayWeatherWidget dayView=new DayWeatherWidget(context);
			dayViews.add(dayView);
			dayForecast.setPadding(6, 0, 0, 6);
			
			dayView.setDay(ForecastDay.fromIndex(i));
			dayRow.addView(dayView);
			
		 }
		
		 
		 dayRow.setGravity(Gravity.CENTER);
		 // The hierarchy is this layout, then the vertical scroll, the horizontal scroll and the
		 // day row, so the row can scroll when it is larger than the view.
		 horizontalScroll.addView(dayRow);
		 
		 verticalScroll.addView(horizontalScroll);
		 verticalScroll.setPadding(1, 1, 1, 1);
		 addView(verticalScroll);
		 // Registering last means settings callbacks reach a fully built view.
		 settings.addListener(this);
	
	}
	
private void fetchForecast(  final String cityId)
    {
	 
	 
	// Stops early when settings.canShowAds() is false or when shouldShowAd refuses this city code.
	if(!settings.canShowAds())
	{
		return;
	}
	 
	if(!settings.shouldShowAd(WeatherPresenter.CITY_FORECAST_KEY,cityId))
	{
		
		return;
	}
	FirebaseFirestore db=FirebaseFirestore.getInstance();
	// The code is added to the group before the asynchronous read and removed when the document
	// carries data or the read fails; a document without a data field leaves it in the group.
	settings.addToGroup(WeatherPresenter.CITY_FORECAST_KEY,cityId);
	DocumentReference ref=db.collection(WeatherPresenter.CITY_FORECAST_KEY).document(cityId);
	
	  ref.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
		 
		 @Override
		public void onComplete(Task<DocumentSnapshot> task) {
			if (task.isSuccessful()) {
				DocumentSnapshot doc=task.getResult();
				if(doc!=null)
					{
					 
					Map<String, Object> mData = doc.getData();
					if(mData!=null && mData.get("data")!=null)
					{
						// The data field holds a JSON string that Gson turns into Forecasts.
						String data=(String)mData.get("data");
						Gson parser=new Gson();
						Forecasts result=parser.fromJson(data, Forecasts.class);
				 
						  // Each record replaces city and rebinds the widgets, so after the loop
						  // the last record's city is shown.
						  for(Forecast record:result.getForecasts())
						   {
							   ForecastRepository dataProvider = (ForecastRepository)ServiceLocator.getService(ForecastRepository.class.getName());
								  
							   city = dataProvider.parseDailyForecast(record);
							   bindCity(city);
						   }
						  settings.removeFromGroup(WeatherPresenter.CITY_FORECAST_KEY,cityId);
						
					}
	                   
				} 
				
			} else {
				Log.w("", "Error getting documents.", task.getException());
				settings.removeFromGroup(WeatherPresenter.CITY_FORECAST_KEY,cityId);
				}
			}
		}
	);
 }
	@Override
	public void onCityRegistered(City changedCity) {
		
		 // Acts only while no city is bound and the registered city matches the selected code, so
		 // later registrations do not overwrite it.
		 if(city==null && changedCity.getCityId().equals(settings.getCityId()))
		{
			  city=changedCity;
			  bindCity(changedCity);
			 
		}
		 
	}
	
	@Override
	public void bindCity(City model) {
		titleView.setText(settings.getDisplayedCity());
		// Every day widget gets the same model; each one picks its own day from the ForecastDay
		// set in the constructor.
		for(int i=0;i<dayViews.size();i++)
    	{
			dayViews.get(i).setModel(model);

    	}
		
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		// Children draw first, so the ephemeris text lands on top of them.
		super.draw(canvas); 
		// Nothing extra is drawn until a city has a forecast for the selected day.
		if(city!=null && city.getForecastByDay(settings.getSelectedDay())!=null)
		{
		Paint textPaint=new Paint();
    	WeatherMode mode=settings.getIndicator();
    
    	textPaint.setTextSize(12*density);
    	
    	textPaint.setStyle(Paint.Style.STROKE);
     
    	textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);		
    	if(mode.equals(WeatherMode.EPHEMERIS))
    	{ 
    		textPaint.setTextSize(18*density);
    		String startStr=city.getForecastByDay(settings.getSelectedDay()).getSunrise();
    		 // The sunrise time starts at a sixth of the width and sunset at 66 percent, both at
    		 // 40 percent of the height; for a 600 pixel width that is x 100 and x 396.
    		 canvas.drawText(startStr,getWidth()/2/3,getHeight()*0.4f, textPaint);
    		String endStr=city.getForecastByDay(settings.getSelectedDay()).getSunset();
    		   canvas.drawText(endStr,getWidth()*0.66f, getHeight()*0.4f, textPaint);
    		    textPaint.setTextSize(11*density);
    		    String label=getResources().getString(R.string.sunrise_string);
    		    canvas.drawText(label,getWidth()/9, getHeight()/5, textPaint);
    		    label=getResources().getString(R.string.sunset_string);
    		    canvas.drawText(label,getWidth()*0.7f, getHeight()/5, textPaint);
    		    
    		    
    		    textPaint.setTextSize(12*density);
    		    // Daylight length in minutes between the two time strings, later split into hours
    		    // and minutes; 750 minutes prints as 12 hours and 30 minutes.
    		    int minutes=WeatherText.minutesBetween(startStr, endStr);
    		    
    		    canvas.drawBitmap(BitmapLoader.load(WeatherText.moonPhaseIconRes(MoonPhase.FIRST_QUARTER)), getWidth()*0.42f, getHeight()*0.16f, null);
    		    label=getResources().getString(R.string.illuminated_string)+" % 15";
    		    canvas.drawText(label,getWidth()/3, getHeight()*0.75f, textPaint);
    		    label=getResources().getString(R.string.day_light_duration_string)+"   "+minutes/60+getResources().getString(R.string.hour_string)+"   "+minutes%60+" "+getResources().getString(R.string.min_string)+"   ";
    		    canvas.drawText(label,getWidth()/5, getHeight()*0.9f, textPaint);
    		   
    	}
    	}
    	
	}	
	
	@Override
	public void onDataChanged() {
		
		 String address=settings.getDisplayedCity() ; 
		 String cityCode=settings.getCityId();
		 titleView.setTextColor(Color.WHITE);
		 
		 
		 // The city is looked up by the value from getCityId(), and that same value is
		 // used as the code for both remote requests.
		 city=forecastProvider.getCity(cityCode);
		 // A cached city is bound at once; otherwise the forecast is requested remotely.
		 if(city!=null)
		 {
			   bindCity(city);
		 }
		 else 
		 {
			 // With the splash disabled only the Firestore read is used; otherwise a POST to
			 // indexUrl is tried first.
			 if(!settings.isSplashEnabled())
			 {
				 fetchForecast(cityCode); 
			 }
			 else if(settings.shouldShowAd(WeatherPresenter.CITY_FORECAST_KEY,cityCode))
			{
				// Request parameter values are lists of strings, and the city code is sent both as
				// id and as cityid.
				final Map params = settings.buildRequestParams();
			    	params.put("id", Arrays.asList(cityCode));
					params.put("api",Arrays.asList(WeatherPresenter.CITY_FORECAST_KEY));
					params.put("cityid", Arrays.asList(cityCode));
					SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(settings.getMainActivity());
					// The country code comes from default shared preferences and defaults to TN; a
					// stored empty string also falls back to TN.
					final String countryCode =sharedPreferences.getString("tunisiacountrycode", "TN");
				 
					if (countryCode != null && !countryCode.equals("")) {
						params.put("countrycode", Arrays.asList(countryCode));
					} else {
						params.put("countrycode", Arrays.asList("TN"));
					}
					
					// Marked pending before the request; the success path does not remove it from
					// the group, while the error path removes it and hands off to fetchForecast,
					// whose own checks then apply.
					settings.addToGroup(WeatherPresenter.CITY_FORECAST_KEY,cityCode);
					// The POST times out after 10 seconds, and a null result is handled like an
					// error.
					Ion.with(MeteoMaroc.getAppContext())
							.load("POST", ((WeatherPresenter)settings).indexUrl)
							.setTimeout(10000)
							.setBodyParameters(params)
							.as(new TypeToken<Forecasts>(){})
							.setCallback(new FutureCallback<Forecasts>() {
							 
								@Override
								public void onCompleted(Exception error, Forecasts result) {
									
									if(error==null && result!=null)
									{
										
										for(Forecast record:result.getForecasts())
										{
											ForecastRepository dataProvider = (ForecastRepository)ServiceLocator.getService(ForecastRepository.class.getName());
											 city =dataProvider.parseDailyForecast(record);
											 bindCity(city);
											 
										}
								       
										return;
									}
									else
									{
										settings.removeFromGroup(WeatherPresenter.CITY_FORECAST_KEY,cityCode);
										fetchForecast(cityCode); 
									}
									
									
								}
							});
					
			}
			 
		 }
		 // The layout shows only when the map is loaded, a city name is set, no search runs and
		 // the weather view is not loaded; otherwise it is GONE and takes no space.
		 if(settings.isMapLoaded() && !address.equals("") && !settings.isSearching() &&  !settings.isWeatherLoaded())
		 {
			 setVisibility(View.VISIBLE);
			  
		 }
		 else
		 {
			 setVisibility(View.GONE);
		 }
		 
		 // EPHEMERIS hides the day row but keeps its space for the painted text and background;
		 // TIDE leaves the background and row as they were.
		 if(settings.getIndicator().equals(WeatherMode.EPHEMERIS))
		 {
			 setBackgroundResource(R.drawable.sunrisesetbackbig);
			 dayRow.setVisibility(View.INVISIBLE);
			 
		 }
		 else if(!settings.getIndicator().equals(WeatherMode.TIDE))
		 {
			 setBackground(null);
			 dayRow.setVisibility(View.VISIBLE);
			 
		 }
		
	}

}
