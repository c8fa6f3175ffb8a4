package app.weather;

/**
 * A city the user follows for weather alerts, kept as JSON in the preferences file
 * "notificationprefs" (key "cityList"). Its key is "lat;lon". The three alert levels it is told about
 * are yellow (level 1), orange (level 2) and red (level 3); a new city is told about all three.
 */
public class CityAlert {

    /**
     * The four name fields are set independently, and only name and displayName can be read back
     * here.
     */
    private String name;
    private String arabicName;
    private String englishName;
    private String displayName;
    private String countryCode;
    private double latitude;
    private double longitude;
    /**
     * Should read "lat;lon" of latitude and longitude. The setters do not update one another, so
     * keep the key in step when the position changes.
     */
    private String key;
    /**
     * All three levels default to true, so a city added without its own settings is told about
     * every level.
     */
    private boolean yellowAlert = true;
    private boolean orangeAlert = true;
    private boolean redAlert = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArabicName(String arabicName) {
        this.arabicName = arabicName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** "lat;lon" of the city: its code for the alert server and the alert map. */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isYellowAlert() {
        return yellowAlert;
    }

    public void setYellowAlert(boolean yellowAlert) {
        this.yellowAlert = yellowAlert;
    }

    public boolean isOrangeAlert() {
        return orangeAlert;
    }

    public void setOrangeAlert(boolean orangeAlert) {
        this.orangeAlert = orangeAlert;
    }

    public boolean isRedAlert() {
        return redAlert;
    }

    public void setRedAlert(boolean redAlert) {
        this.redAlert = redAlert;
    }
}
