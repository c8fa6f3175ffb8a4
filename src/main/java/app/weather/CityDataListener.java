package app.weather;

/** Told when the presenter's settings or data change (AppSettings.addListener). */
public interface CityDataListener {
    void onDataChanged();
}
