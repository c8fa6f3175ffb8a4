package app.weather;

import java.util.ArrayList;

/**
 * A group of the widget configuration list: a name and its cities.
 */
public class CityGroup {
    private String name;
    /**
     * Not null unless setChildren is given null. getChildren returns this list itself, so edits
     * made by callers change the group.
     */
    private ArrayList<CityGroupItem> children = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CityGroupItem> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<CityGroupItem> children) {
        this.children = children;
    }
}
