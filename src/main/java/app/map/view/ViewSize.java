package app.map.view;

/** Size of a day tile. */
public enum ViewSize {
	SMALL, LARGE
}
