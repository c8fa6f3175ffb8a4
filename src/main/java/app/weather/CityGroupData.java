package app.weather;

import java.util.List;

/**
 * One group of the maps.php answer (Gson target): its name and its cities.
 */
public class CityGroupData {
    private String name;
    /**
     * Stays null when the answer has no cities key.
     */
    private List<CityGroupItem> cities;

    public String getName() {
        return name;
    }

    public List<CityGroupItem> getCities() {
        return cities;
    }
}
