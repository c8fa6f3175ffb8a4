package com.apps.mainpage;

/**
 * The kinds of dashboard tile: the key a tile is stored under and its size in grid cells.
 */
public enum WidgetType {
	/**
	 * Sizes are width × height in cells. The dashboard has two columns, so width 2 fills a row.
	 */
	MAP("map", 2, 2),
	MAP_ADDITIONAL("mapadditional", 2, 2),
	CITY("city", 2, 1),
	EPHEMERIS("ephemeris", 1, 1),
	NEWS("news", 2, 1),
	CITY_IMAGE("cityimage", 2, 1),
	HOURLY("hourly", 2, 1),
	CITY_ONE_DAY("cityoneday", 1, 1),
	CITY_ONE_PERIOD("cityoneperiod", 1, 1),
	ALERT("alert", 2, 1),
	SATELITE("satelite", 2, 2),
	NATIVE_ADD("nativeadd", 2, 1),
	ALERT_IMAGE("alertimage", 2, 1),
	RADAR("radar", 2, 2),
	CITY_HIGH_LOW_TEMPERATURE("cityhighlowtemperature", 2, 1),
	GOOGLE_MAP("googlemap", 2, 2),
	HUMIDITY("humidity", 2, 1),
	ADD_WIDGET("addwidget", 1, 1);

	/**
	 * Tiles are stored under this key; renaming it loses the tiles saved under the old one.
	 */
	private final String key;
	private final int widthInCells;
	private final int heightInCells;

	WidgetType(String key, int widthInCells, int heightInCells) {
		this.key = key;
		this.widthInCells = widthInCells;
		this.heightInCells = heightInCells;
	}

	public String getKey() {
		return key;
	}

	public int getWidthInCells() {
		return widthInCells;
	}

	public int getHeightInCells() {
		return heightInCells;
	}
}
