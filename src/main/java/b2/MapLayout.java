package b2;

import java.util.ArrayList;
import java.util.List;

/** The cities placed on the map, one ResourceBitmaps item each. */
public class MapLayout {
	private final List<ResourceBitmaps> items = new ArrayList<ResourceBitmaps>();

	public List<ResourceBitmaps> getItems() {
		return items;
	}
}
