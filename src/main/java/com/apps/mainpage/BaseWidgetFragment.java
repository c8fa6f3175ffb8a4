/*
 * Base for home-screen widget fragments: it reads the widget's flags and names from the fragment
 * arguments, puts the displayed city name and the subclass's unit label in the title, and wires a
 * popup edit menu to the edit button. onViewCreated must run before onClick, because it builds the
 * menu that a click on an ImageView shows. A click on any other view only plays a click animation,
 * with this fragment as the listener. Subclasses supply the content height and unit label that the
 * hosting tile and title use.
 */
package com.apps.mainpage;

import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltevex.MeteoMaroc;
import com.seltevex.UpdateWidgetActivity;
import com.seltevex.meteotunisiearabic.R;

public abstract class BaseWidgetFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener
{
	private boolean expanded = false;
	private int spacing = 0;
	private int extraWidth = 0;
	private PopupMenu editMenu;
	
    /**
     * Extra pixel height the fragment needs; WidgetTileView.getRealHeight adds it to the tile's
     * cell height.
     */
    public abstract int getContentHeight();
    
    public abstract String getUnitLabel();
    
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // Arguments come from WidgetTileView.attachFragment, and getArguments() must be non-null
        // here or this throws.
        if (getArguments().getBoolean("KEY_WIDGET_IS_CLICABLE"))
            view.setOnClickListener(this);
        TextView cityNameView = (TextView) view.findViewById(R.id.cityname);
        if(cityNameView!=null)
        {
            // Title reads as "<displayed name> - <unit label>", e.g. "City - %" for a displayed
            // name "City" and a label "%".
            cityNameView.setText(getArguments().getString("KEY_CITY_DISPLAYED_NAME")+" - "+getUnitLabel());
        }
        
        RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.widgettitlelayout);
        
        ServiceLocator locator = ServiceLocator.instance;
        AppSettings settings = (AppSettings) ServiceLocator.resolve(WeatherPresenter.class.getName());
        
        View editButton = view.findViewById(R.id.editbutton);
        editMenu = new PopupMenu(getActivity(), editButton);
        
        editMenu.getMenuInflater().inflate(R.menu.widget_menu, editMenu.getMenu());
        
        if (editButton != null)
        {
            editButton.setOnClickListener(this);
            // A default widget that cannot be modified gets no edit button, so its menu cannot be
            // opened.
            if (getArguments().getBoolean("KEY_WIDGET_IS_DEFAULT") && !getArguments().getBoolean("KEY_WIDGET_IS_MODIFIABLE"))
                editButton.setVisibility(View.GONE);
        }
    }    
    
    @Override
    public void onClick(View view)
    {
        // The edit button is expected to be an ImageView; the widget root registered above for
        // clickable widgets takes the animation branch unless it is itself an ImageView.
        if (view instanceof ImageView)
        {
            boolean isDefaultWidget=getArguments().getBoolean("KEY_WIDGET_IS_DEFAULT");
            boolean isModifiableWidget=getArguments().getBoolean("KEY_WIDGET_IS_MODIFIABLE");
            
            // Positions 0 and 1 follow the order of widget_menu; items are only hidden here, so a
            // hidden item stays hidden for the life of this menu.
            if (isDefaultWidget)
                editMenu.getMenu().getItem(1).setVisible(false);
            
            if (!isModifiableWidget)
                editMenu.getMenu().getItem(0).setVisible(false);
                
                editMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) 
                    {
                    	int widgetId = getArguments().getInt("KEY_WIDGET_ID");
                    	String widgetType = getArguments().getString("KEY_WIDGET_TYPE");
                    	boolean isDefaultWidget=getArguments().getBoolean("KEY_WIDGET_IS_DEFAULT");
                    	
                        switch (item.getItemId()) 
                        {
                            // Removes the stored entry keyed by "widget" plus the id, e.g.
                            // "widget7" for id 7; commit writes synchronously.
                            case R.id.delete:
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                
                                editor.remove("widget" + widgetId);
                                editor.commit();
                                break;
                            // Opens the update screen with this widget's type, id and default
                            // flag; control then falls through to default, which only breaks.
                            case R.id.update:
                                Intent intent = new Intent(MeteoMaroc.getAppContext(), UpdateWidgetActivity.class);
                                intent.putExtra("KEY_WIDGET_TYPE", widgetType);
                                intent.putExtra("KEY_WIDGET_ID", widgetId);
                                intent.putExtra("KEY_WIDGET_IS_DEFAULT", isDefaultWidget);
                                startActivity(intent);                               
                                
                            default:
                                break;
                        }
                        // Returning true marks every item click as handled, including unrecognized
                        // ids.
                        return true;
                    }
                });
                editMenu.show();
            
        }
        else 
        {
            Animation clickAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.image_click);
            // Subclasses must implement the animation callbacks, since this abstract class passes
            // itself as the listener.
            clickAnimation.setAnimationListener(this);
            view.startAnimation(clickAnimation);
        }
        
    }
    
	public int getExtraWidth()
	{
		return extraWidth;
	}
	
	public boolean isExpanded() {
		return expanded;
	}
}
