package app.weather;

import java.util.Collection;

/** Looks cities up by id. */
public interface CityProvider {
    City getCity(String cityId);

    Collection<City> getCities();
}
