package app.map.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Base of the map markers: an image view whose x and y hold its map position as fractions of the
 * map, which MapFrame scales to its own size.
 */
public abstract class BaseView extends ImageView implements MarkerView {

	public BaseView(Context context) {
		super(context);
	}
}
