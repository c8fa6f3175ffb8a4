package app.weather;

/**
 * A place the user can pick: a city of the app's list (server search) or a geocoding result (read
 * by Gson, so the field names are the JSON keys).
 */
public class CityItem {
    private String name;
    private String cityId;
    private String code;
    private String countryCode;
    private String country;
    private String region;
    private String alternateName;
    private String englishName;
    private String arabicName;
    private String nearby;
    private String postalCode;
    /**
     * A missing key leaves 0, so a position of 0,0 cannot be told apart from a place with no
     * position.
     */
    private double latitude;
    private double longitude;
    private double altitude;
    private double accuracy;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Despite its name, this writes the country field that getCountry reads.
     */
    public void setCountryName(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public String getAlternateName() {
        return alternateName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getArabicName() {
        return arabicName;
    }

    public void setNearby(String nearby) {
        this.nearby = nearby;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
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

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    /** The row label of the pick lists. */
    @Override
    public String toString() {
        return name;
    }
}
