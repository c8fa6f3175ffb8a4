package app.weather;

/** Told when the repository registers a city (ForecastRepository.addListener). */
public interface CityObserver {
    void onCityRegistered(City city);
}
