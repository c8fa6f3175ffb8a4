/*
 * Opens a city search dialog over its own activity, driven by the shared AppSettings controller.
 * Tapping the search button shows progress and calls searchCities. The controller then calls
 * onDataChanged, which fills the dialog's list. Choosing a row, by selection or click, passes the
 * city to LocationUpdater, sets it on the controller, saves it in default SharedPreferences, and
 * leaves through onBackPressed. Dismissing the dialog also leaves. The activity registers as a
 * controller listener in onCreate and unregisters in onDestroy.
 */
package com.seltevex;

import app.core.registry.ServiceLocator;
import app.location.LocationUpdater;
import app.weather.AppSettings;
import app.weather.CityDataListener;
import app.weather.CityItem;
import app.weather.WeatherPresenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.seltevex.meteotunisiearabic.R;

public class SelectCityActivity extends Activity implements
			  DialogInterface.OnDismissListener,CityDataListener,OnItemSelectedListener, OnItemClickListener {
	
	/**
	 * Created in onCreate; the search listener and onDataChanged look up their views inside it.
	 */
	Dialog searchDialog =null;
	/**
	 * Row positions index straight into controller.getCityResults(), because onDataChanged builds
	 * the adapter from that list.
	 */
	ListView  cityList;
	private AppSettings controller;
	
	
	    /**
	     * Shows the progress bar, searches with the typed name, and hides the keyboard.
	     */
	    private class SearchClickListener implements OnClickListener {
	
	        public SearchClickListener () {
	        	 
	        }
	
	        @Override
	        public void onClick(View v) {
	        	ImageView imageView= (ImageView) searchDialog.findViewById(R.id.searchbutton);
	            ProgressBar progress= (ProgressBar) searchDialog.findViewById(R.id.search_progressbar);
	        	progress.setVisibility(View.VISIBLE);
	        	EditText myCityName =(EditText)searchDialog.findViewById(R.id.citynameedittext);
		           	 	            
	        	String cityName = myCityName.getText().toString();
	            // Blank input starts no search; the keyboard is still hidden below.
	            if (cityName!=null && !cityName.isEmpty())
	            {     
	            	
	            	controller.searchCities(cityName);
	         
	            }
	            // Closes the keyboard that onCreate forced open.
	            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    mgr.hideSoftInputFromWindow(myCityName.getWindowToken(), 0);
	            
	        }
	    }
	 
	    /**
	     * Called by the controller after a search. Null results leave the dialog unchanged.
	     * Otherwise the search button replaces the progress bar and the list is rebuilt from the
	     * results.
	     */
	    @Override 
        public void onDataChanged() 
        {
         
            if (controller.getCityResults() != null)
            	{ if ( searchDialog!=null) {
                ImageView imageView= (ImageView) searchDialog.findViewById(R.id.searchbutton);
                ProgressBar progress= (ProgressBar) searchDialog.findViewById(R.id.search_progressbar);
                imageView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.INVISIBLE);
                }
            	
            // ArrayAdapter shows each item's toString(), so CityItem's toString sets the row text.
            ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object>(this,
                    android.R.layout.simple_list_item_1,controller.getCityResults().toArray());
            if ( cityList!=null)
           	cityList.setAdapter(arrayAdapter);
        }}
	

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        controller = (AppSettings) ServiceLocator.instance.getService(WeatherPresenter.class.getName());
        // Registered before the dialog exists; onDataChanged checks searchDialog and cityList for
        // null.
        controller.addListener(this);
        super.onCreate(savedInstanceState);
        
        // Style the first character of the dialog title
        SpannableStringBuilder ssb = new SpannableStringBuilder(
        		getResources().getString(R.string.selectcity_title_string));
        // NORMAL style and a 1.0 scale leave the character's look unchanged. setSpan over 0..1
        // needs a title of at least one character.
        StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);        
        ScaleXSpan scaleXSpan = new ScaleXSpan(1.f);
        ssb.setSpan(styleSpan, 0, 1, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(scaleXSpan, 0, 1, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        
        searchDialog = new Dialog(this);	
        searchDialog.setContentView(R.layout.selectcitylayout);
        searchDialog.setTitle(ssb);
        searchDialog.setCancelable(true);
        // Because the dialog is cancelable, back or an outside tap dismisses it, and onDismiss
        // then closes the activity.
        searchDialog.setOnDismissListener(this);
        
        ImageView imageView= (ImageView) searchDialog.findViewById(R.id.searchbutton);
        imageView.setOnClickListener(new SearchClickListener());
              
       
       
        cityList= (ListView) searchDialog.findViewById(R.id.mylist2);
        cityList.setOnItemSelectedListener(this);
        cityList.setOnItemClickListener(this);
        // The list starts empty, so no row can be chosen before the first results arrive.
        String[] initialResults = new String[0];
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,initialResults);
       
        
        cityList.setAdapter(arrayAdapter);
        searchDialog.show();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open so the city name can be typed at once.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    
	    /**
	     * Fires when a row gains selection, for example by keyboard or D-pad. The position must
	     * still be valid in getCityResults().
	     */
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    	CityItem currentCity = (CityItem) controller.getCityResults().get(position);
	    	
	    	String cityName = currentCity.getName();
	    	String cityId= currentCity.getCityId();
	    	// Default preferences are taken from the main activity held by the controller.
	    	SharedPreferences sharedPrefs =PreferenceManager.getDefaultSharedPreferences(controller.getMainActivity());
	        sharedPrefs.getString("TunisiaCityIdString","84");
	        sharedPrefs.getString("tunisiadisplayedfavoriscity","\u062a\u0648\u0646\u0633");
	    				    	
	    	LocationUpdater locationUpdater=(LocationUpdater) ServiceLocator.instance.getService(LocationUpdater.class.getName());
	    	// LocationUpdater is told the new city by name and id before the controller is
	    	// updated.
	    	locationUpdater.updateLocation(cityName, cityId);
				
			
	    	controller.setCityId(currentCity.getCityId());
		   	controller.setDisplayedCity(currentCity.getName());
	    		
			// The same two keys hold the chosen city for later launches. commit() writes
			// synchronously before the activity closes.
			Editor Ed=sharedPrefs.edit();
			Ed.putString("tunisiadisplayedfavoriscity",currentCity.getName());
			Ed.putString("TunisiaCityIdString",currentCity.getCityId());
			
			Ed.commit();
	    		
	    	// Leaving after a choice also ends the dialog session.
	    	onBackPressed();
	    	    
	    	
	    	
	  }
	    
	    
	    
	    @Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	    	
	    @Override
	    public void onDismiss(DialogInterface dialog) 
	    {
				    // Any dismissal ends the activity.
				    onBackPressed();
	    }
	    
	    
		@Override
		protected void onDestroy() {
			// Stops controller callbacks from reaching a destroyed activity.
			controller.removeListener(this);
			super.onDestroy();
		}

		/**
		 * Handles taps with the same steps as onItemSelected, except that it does not read the
		 * displayed-city preference first.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			CityItem currentCity = (CityItem) controller.getCityResults().get(position);
	    	String cityName = currentCity.getName();
	    	String cityId= currentCity.getCityId();
	    	SharedPreferences sharedPrefs =PreferenceManager.getDefaultSharedPreferences(controller.getMainActivity());
	        sharedPrefs.getString("TunisiaCityIdString","84");
	    	    
		    
		    	
	    	LocationUpdater locationUpdater=(LocationUpdater) ServiceLocator.instance.getService(LocationUpdater.class.getName());
	    	locationUpdater.updateLocation(cityName, cityId);
				
	    	controller.setCityId(currentCity.getCityId());
	    	controller.setDisplayedCity(currentCity.getName());
			Editor Ed=sharedPrefs.edit();
			Ed.putString("tunisiadisplayedfavoriscity",currentCity.getName());
			Ed.putString("TunisiaCityIdString",currentCity.getCityId());
			
			Ed.commit();
	    		
	    	onBackPressed();
	    		
			
		}
	
}
