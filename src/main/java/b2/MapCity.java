package b2;

/** One city on the map: its id, name and position as fractions (0..1) of the map. */
public class MapCity {
	private String name;
	private String cityId;
	/**
	 * These are fractions, not pixels; scale them by the drawn map's width and height to place the
	 * city.
	 */
	private float x;
	private float y;

	public void setName(String name) {
		this.name = name;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
