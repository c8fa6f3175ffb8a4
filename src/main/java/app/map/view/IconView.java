package app.map.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * The condition icon shown beside each city's data on the map.
 */
public class IconView extends ImageView {

	public IconView(Context context, boolean compact) {
		super(context);
	}
}
