package b2;

import java.util.ArrayList;
import java.util.List;

/** The cities placed on the map, one MapCity item each. */
public class MapLayout {
	/**
	 * The live list is returned, so callers add and remove cities on it directly.
	 */
	private final List<MapCity> items = new ArrayList<MapCity>();

	public List<MapCity> getItems() {
		return items;
	}
}
