package app.location;

/**
 * Takes the location the user picked (SelectCityActivity, CitySelectFragment). The shared instance
 * comes from ServiceLocator and keeps the last location chosen.
 */
public class LocationUpdater {
    private String cityName;
    private String cityId;

    /**
     * Both values are replaced together, so they always come from the same pick.
     */
    public void updateLocation(String cityName, String cityId) {
        this.cityName = cityName;
        this.cityId = cityId;
    }
}
