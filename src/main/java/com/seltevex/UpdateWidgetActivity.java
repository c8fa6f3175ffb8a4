/*
 * Hosts a widget configuration screen chosen from intent extras. For the MAP_ADDITIONAL type it
 * shows WidgetConfigFragment for a WidgetTile built from the type and id. If instead
 * KEY_WIDGET_IS_DEFAULT is true, it shows CitySelectFragment with an empty argument. Otherwise the
 * content frame stays as the layout defines it.
 */
package com.seltevex;

import app.core.registry.ServiceLocator;
import base.BaseActivity;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.apps.mainpage.WidgetTile;
import com.apps.mainpage.WidgetType;
import com.seltevex.meteotunisiearabic.R;

import citysearch.CitySelectFragment;
import citysearch.WidgetConfigFragment;

public class UpdateWidgetActivity extends BaseActivity {
    
    private FragmentManager fragmentManager;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show home as up so we can close via the actionbar
        setContentView(R.layout.addwidgetactivitylayout);
        ServiceLocator servicelocator=ServiceLocator.instance;
        AppSettings mycontroller=(AppSettings) servicelocator.getService(WeatherPresenter.class.getName());
        // The up arrow appears only when an action bar exists and AppSettings has a main activity.
        if(getSupportActionBar() != null && mycontroller!=null && mycontroller.getMainActivity()!=null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
        fragmentManager = getSupportFragmentManager();
		String widgetName = getIntent().getStringExtra("KEY_WIDGET_TYPE");
		// The widget id defaults to 0 and the flag to false when the extras are absent.
		int widgetId = getIntent().getIntExtra("KEY_WIDGET_ID",0);
		boolean isUpdateWidgetProperties = getIntent().getBooleanExtra("KEY_WIDGET_IS_DEFAULT",false);
		// equals is called on the constant key, so a missing type extra simply fails this match.
		if(WidgetType.MAP_ADDITIONAL.getKey().equals(widgetName)){
			WidgetTile widgetTile = new WidgetTile();
			widgetTile.setWidgetType(widgetName);
			widgetTile.setWidgetId(widgetId);
			fragmentManager.beginTransaction().replace(R.id.content_frame,new WidgetConfigFragment(widgetTile,true)).commit();
		} else if(isUpdateWidgetProperties){
			fragmentManager.beginTransaction().replace(R.id.content_frame,CitySelectFragment.newInstance("")).commit();
		}
		

       
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
