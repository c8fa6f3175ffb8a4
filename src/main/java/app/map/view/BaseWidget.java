package app.map.view;

import android.content.Context;
import android.view.View;

/** Base of the map widgets that follow the settings. */
public abstract class BaseWidget extends View {

	/**
	 * Only the Context constructor exists, so these widgets are built in code.
	 */
	public BaseWidget(Context context) {
		super(context);
	}
}
