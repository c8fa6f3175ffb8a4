package app.weather;

/** The city registry as the map and chart views hold it; ForecastRepository implements it. */
public interface CityRegistry extends CityProvider {
}
