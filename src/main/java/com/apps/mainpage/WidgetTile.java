/*
 * Data holder for one home-screen tile: its id, widget type key, city identity and display name,
 * country code, extra string pairs, and flags for default, modifiable, clickable and city-bound.
 * getWidgetKind maps the stored type key to a WidgetType by comparing it with each constant's key,
 * so that WidgetTileView can size the tile and pick its fragment. Fields start with non-null
 * defaults except cityId and widgetType, which stay null until set.
 */
package com.apps.mainpage;

import java.util.HashMap;
import java.util.Map;

public class WidgetTile
{
    /**
     * Together with the "widget" prefix, it names the stored preference entry that the delete menu
     * action removes.
     */
    private int widgetId=0;
    /**
     * Copied pair by pair into the fragment arguments by WidgetTileView.attachFragment; setExtras
     * stores the given map itself.
     */
    private Map<String, String> extras = new HashMap<String, String>();
    /**
     * cityName is passed as KEY_CITY_NAME, while displayedName forms the fragment's title.
     */
    private String cityName = "";
    private String cityId;
    private String displayedName = "";
    private String defaultCityName = "Tunis";
    /**
     * Indique si le widget est atachée à une seule ville ou non.
     */
    private boolean cityWidget = true;
    private String countryCode = "TN";
    private String subtitle = "";
    /**
     * A default tile that is not modifiable gets no edit button in its fragment.
     */
    private boolean modifiable = true;
    /**
     * Default tiles have the second edit-menu item hidden.
     */
    private boolean defaultWidget = false;
    private String widgetType;
    /**
     * Passed to the fragment, which registers its root view for clicks only when this is true.
     */
    private boolean clickable = true;
    
	/**
	 * Checks run in order and the first constant whose key equals widgetType wins; a null or
	 * unmatched widgetType ends at ADD_WIDGET, e.g. a tile whose type was never set.
	 */
	public WidgetType getWidgetKind() 
    {
		if (WidgetType.MAP.getKey().equals(widgetType)) {
			return WidgetType.MAP;
		}
		else if (WidgetType.MAP_ADDITIONAL.getKey().equals(widgetType)) {
			return WidgetType.MAP_ADDITIONAL;
		}
		else if (WidgetType.CITY.getKey().equals(widgetType)) {
			return WidgetType.CITY;
		}
		else if (WidgetType.EPHEMERIS.getKey().equals(widgetType)) {
			return WidgetType.EPHEMERIS;
		}
		else if (WidgetType.NEWS.getKey().equals(widgetType)) {
			return WidgetType.NEWS;
		}
		else if (WidgetType.MAP.getKey().equals(widgetType)) {
			return WidgetType.MAP;
		}
		else if (WidgetType.CITY_IMAGE.getKey().equals(widgetType)) {
			return WidgetType.CITY_IMAGE;
		}
		else if (WidgetType.HOURLY.getKey().equals(widgetType)) {
			return WidgetType.HOURLY;
		}
		else if (WidgetType.CITY_ONE_DAY.getKey().equals(widgetType)) {
			return WidgetType.CITY_ONE_DAY;
		}
		else if (WidgetType.CITY_ONE_PERIOD.getKey().equals(widgetType)){
			return WidgetType.CITY_ONE_PERIOD;
        }
        else if (WidgetType.ALERT.getKey().equals(widgetType))  {
			return WidgetType.ALERT;
        }
        else if (WidgetType.SATELITE.getKey().equals(widgetType))  {
			return WidgetType.SATELITE;
        }
        else if (WidgetType.NATIVE_ADD.getKey().equals(widgetType))  {
			return WidgetType.NATIVE_ADD;
        }
        else if (WidgetType.ALERT_IMAGE.getKey().equals(widgetType))  {
			return WidgetType.ALERT_IMAGE;
        }
        else if (WidgetType.RADAR.getKey().equals(widgetType)) {
			return WidgetType.RADAR;
        }
        else if (WidgetType.CITY_HIGH_LOW_TEMPERATURE.getKey().equals(widgetType)) {
			return WidgetType.CITY_HIGH_LOW_TEMPERATURE;
        }
        else if (WidgetType.GOOGLE_MAP.getKey().equals(widgetType))  {
			return WidgetType.GOOGLE_MAP;
        }
		else if(WidgetType.HUMIDITY.getKey().equals(widgetType))
			return WidgetType.HUMIDITY;
		else
			return WidgetType.ADD_WIDGET;
	}    
    
    public String getCountryCode() {
        return countryCode;
    }
    public String getDisplayedName() {
        return displayedName;
    }
    public String getCityId() {
        return cityId;
    }
    public String getCityName() {
		return cityName;
	}
    public int getWidgetId() {
        return widgetId;
    }
    
    public Map<String, String> getExtras() {
		return extras;
	}

	public String getWidgetType() {
		return widgetType;
	}
	
    public boolean isCityWidget() {
        return cityWidget;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isDefaultWidget() {
        return defaultWidget;
    } 
    
    public boolean isModifiable() {
        return modifiable;
    }
    
    public void setDefaultWidget(boolean isDefaultWidget) {
        this.defaultWidget = isDefaultWidget;
    }
    
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
    
    public void setDisplayedName(String displayedName) {
        this.displayedName = displayedName;
    }
    
    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
    
    public void setCityName(String cityName) {
        this.cityName = cityName; 
    }
    
    public void setDefaultCityName(String defaultCityName) {
		this.defaultCityName = defaultCityName;
	}
    
    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }
    
    public void setModifiable(boolean isModifiable) {
        this.modifiable = isModifiable;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }
    
    public void setWidgetType(String widgetType) {
		this.widgetType = widgetType;
	}
    
}
