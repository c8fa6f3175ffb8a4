package app.map.view;

import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.CityDataListener;
import app.weather.WeatherPresenter;

import android.content.Context;
import android.widget.ImageView;

/**
 * Base of the map markers: an image view whose x and y hold its map position as fractions of the
 * map, which MapFrame scales to its own size. Each marker listens to the settings from its
 * constructor on; it leaves them when it is detached (MapFrame rebuilds its markers on every
 * layout) and listens again when it is attached anew (the main screen keeps its views).
 */
public abstract class BaseView extends ImageView implements MarkerView, CityDataListener {

	private boolean detached = false;

	public BaseView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The first attach is skipped; only an attach after a detach adds the marker again, so it
		// is never listed twice.
		if (detached)
			((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).addListener(this);
		detached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).removeListener(this);
	}
}
