package app.weather;

/**
 * One city (or map) of the maps.php answer (Gson target), shown as a row of the widget
 * configuration list.
 */
public class CityGroupItem {
    /**
     * There are no setters. Gson fills these fields by matching JSON key names, so renaming a
     * field stops it from being read.
     */
    private String cityId;
    private String title;
    private String displayName;
    private String country;
    private String iconUrl;

    public String getCityId() {
        return cityId;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCountry() {
        return country;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
