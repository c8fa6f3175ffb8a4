package app.map.view;

/**
 * A map marker placed by its own position, held as fractions (0..1) of the map's width and height.
 */
public interface MarkerView {
	/**
	 * Fraction of the map's width. Multiply it by the width in pixels to place the marker; for
	 * example, 0.25 on an 800 px map gives 200 px.
	 */
	float getX();

	/**
	 * Fraction of the map's height, used in the same way as getX.
	 */
	float getY();
}
