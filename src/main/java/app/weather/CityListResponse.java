package app.weather;

import java.util.List;

/**
 * The maps.php answer read by the widget configuration screen (Gson target): the city groups.
 */
public class CityListResponse {
    /**
     * Null when the answer has no groups key, so check it before iterating.
     */
    private List<CityGroupData> groups;

    public List<CityGroupData> getGroups() {
        return groups;
    }
}
