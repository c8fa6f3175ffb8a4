package app.resources;

import com.seltevex.meteotunisiearabic.R;

/**
 * The custom attributes each view reads from its layout, in the order the views index them
 * (obtainStyledAttributes needs each array in ascending id order).
 */
public final class AttrIdTable {
	/**
	 * The private constructor means the class is never instantiated. Each view reads these arrays
	 * by the [n] positions noted above, so reordering an array changes what those indexes read.
	 */
	private AttrIdTable() {
	}

	/** PeriodMenuView: [0] the day key ("day1"...). */
	public static final int[] periodMenuAttrs = { R.attr.dayKey };

	/** CircleMenuView: [0] the day key. */
	public static final int[] circleMenuAttrs = { R.attr.dayKey };

	/** SearchLayout: [0] the day key, [1] the display mode ("NORMAL" or "WINDOWED"). */
	public static final int[] searchLayoutAttrs = { R.attr.dayKey, R.attr.displayMode };

	/** DrawerIconView: [0] the icon's tint colour state list. */
	public static final int[] drawerIconViewAttrs = { R.attr.iconColors };
}
