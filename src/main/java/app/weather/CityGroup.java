package app.weather;

import java.util.ArrayList;

/**
 * A group of the widget configuration list: a name and its cities.
 */
public class CityGroup {
    private String name;
    private ArrayList<CityItem2> children = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CityItem2> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<CityItem2> children) {
        this.children = children;
    }
}
