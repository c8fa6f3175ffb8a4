package com.apps.mainpage;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard: places its tiles left to right in rows of two grid cells, gives each tile the cell
 * size and spacing it sizes itself from, and tells each tile whether it is on screen (the first
 * call attaches the tile's fragment).
 */
public class TableauDeBordView extends ViewGroup {
	private static final int COLUMNS = 2;

	private final List<WidgetTileView> widgets = new ArrayList<WidgetTileView>();
	private final int spacing;
	private final int cellHeight;
	private ScrollView scrollView;

	public TableauDeBordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
	}

	public void addWidget(WidgetTileView widget) {
		widgets.add(widget);
		addView(widget);
	}

	public void clearWidgets() {
		widgets.clear();
		removeAllViews();
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				updateVisibleWidgets();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// There are three gaps: left edge, between the columns, and right edge. With width 1080
		// and spacing 12: (1080 - 36) / 2 = 522 px per cell.
		int cellWidth = (width - spacing * (COLUMNS + 1)) / COLUMNS;
		for (WidgetTileView widget : widgets) {
			// These must be set before measure, since the tile sizes itself from them.
			widget.cellWidth = cellWidth;
			widget.cellHeight = cellHeight;
			widget.spacing = spacing;
			widget.measure(MeasureSpec.makeMeasureSpec(widget.getRealWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(widget.getRealHeight(), MeasureSpec.EXACTLY));
		}
		// The measure pass only sums the row heights; onLayout repeats the same walk to place the
		// tiles.
		setMeasuredDimension(width, arrange(false));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		arrange(true);
		// This is posted so visibility is checked once this layout pass has placed the tiles.
		post(new Runnable() {
			@Override
			public void run() {
				updateVisibleWidgets();
			}
		});
	}

	/** Places the tiles row by row (when layout is true) and returns the height they take. */
	private int arrange(boolean layout) {
		int x = spacing, y = spacing, rowHeight = 0, column = 0;
		for (WidgetTileView widget : widgets) {
			// A tile wider than the grid counts as filling the whole row.
			int span = Math.min(widget.getWidgetwidth(), COLUMNS);
			// Wrap before a tile that would overflow the row. A tile never wraps onto an empty
			// row, so the first tile always starts row one.
			if (column > 0 && column + span > COLUMNS) {
				x = spacing;
				y += rowHeight + spacing;
				rowHeight = 0;
				column = 0;
			}
			int w = widget.getMeasuredWidth(), h = widget.getMeasuredHeight();
			if (layout)
				widget.layout(x, y, x + w, y + h);
			x += w + spacing;
			column += span;
			rowHeight = Math.max(rowHeight, h);
		}
		// With no tiles this is 2 × spacing.
		return y + rowHeight + spacing;
	}

	private void updateVisibleWidgets() {
		Rect rect = new Rect();
		// A copy is used, so tiles added or cleared during the callbacks do not break the loop.
		for (WidgetTileView widget : new ArrayList<WidgetTileView>(widgets)) {
			// Without a scroll view, every tile counts as visible.
			widget.setVisibleOnScreen(scrollView == null || widget.getLocalVisibleRect(rect));
		}
	}
}
