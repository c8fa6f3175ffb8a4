package app.weather;

import java.util.List;

/**
 * One group of the maps.php answer (Gson target): its name and its cities.
 */
public class CityGroupData {
    private String name;
    private List<CityItem2> cities;

    public String getName() {
        return name;
    }

    public List<CityItem2> getCities() {
        return cities;
    }
}
