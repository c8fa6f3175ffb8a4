/*
 * Draws an animated hourly temperature line chart: setData stores the values and, once the view
 * has a width, updatePath turns them into point positions, a line path, a fill path and label
 * rectangles. onSizeChanged rebuilds these whenever the size changes. onDraw reveals the chart
 * from left to right by clipping to chartPercentage of the width, which startAnimation drives from
 * 0 to 1 through the ObjectAnimator, and shifts everything by translateX. Each point is a circle
 * showing its value with a degree sign, and the extreme value gets an extra ring and a caption.
 * Two columns at startIndex and endIndex are erased to transparency, and the points after each are
 * pushed one column further right so none land inside them.
 */
package com.apps.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.seltevex.meteotunisiearabic.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvancedHourlyChartView extends View {

	Path fillPath = new Path();
	/**
	 * Screen positions of the points in path coordinates, one per temperature and in the same
	 * order; onDraw indexes this list, labels and labelRects with the same i, so all of them must
	 * have at least as many entries as temperatures.
	 */
	List<PointF> points = new ArrayList<PointF>();
	/**
	 * Fraction of the width revealed, from 0 to 1; the animator writes it through
	 * setChartPercentage, which it finds by this property name.
	 */
	float chartPercentage = 0;
	Path linePath = new Path();
	Path secondaryLinePath = new Path();
	Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * One rectangle per temperature, placed above its point; onDraw reads only its centerY, as the
	 * baseline for the max and min captions.
	 */
	List<RectF> labelRects = new ArrayList<RectF>();
	List<RectF> secondaryLabelRects = new ArrayList<RectF>();
	Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint pointPaint = new Paint((Paint.ANTI_ALIAS_FLAG));
	TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	TextPaint secondaryLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	Paint highLinePaint = new Paint();
	Bitmap temperatureFrame;
	boolean showFill = false;
	boolean showMin = false;
	private float baseY;
	ObjectAnimator animator;
	float columnWidth;
	float strokeWidth;
	float gap;
	float translateX;
	float circleRadius;
	float margin;
	int pointColor, lineColor, whiteColor;
	private RectF chartBounds;
	float[] temperatures, referenceValues;
	String[] labels, secondaryLabels;
	float temperatureRange, minValue;
	/**
	 * One density-independent pixel in pixels, added once per column index as a spacer, so column
	 * i starts at i * (columnWidth + onePixel).
	 */
	float onePixel = 0;
	/**
	 * Indices of the two separator columns; the code only ever uses their min and max, so their
	 * order does not matter.
	 */
	int endIndex = 5;
	int startIndex = 15;
	Paint clearPaint = new Paint();
	android.graphics.Rect clipRect = new android.graphics.Rect();

	public AdvancedHourlyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onePixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		init(context, attrs);
	}

	void init(Context context, AttributeSet attrs) {

		columnWidth = getResources().getDimension(R.dimen.mdp100);
		strokeWidth = getResources().getDimension(R.dimen.mdp3);
		gap = getResources().getDimension(R.dimen.mdp3);

		// Calls setChartPercentage on each animation frame with a value between 0 and 1.
		animator = ObjectAnimator.ofFloat(this, "chartPercentage", 0, 1);

		temperatureFrame = ((BitmapDrawable) ContextCompat.getDrawable(
				getContext(), R.mipmap.hourly_temperature_frame)).getBitmap();

		circleRadius = strokeWidth * 7.5f;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(strokeWidth);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		margin = getResources().getDimension(R.dimen.mdp28);
		pointColor = ContextCompat.getColor(getContext(),
				R.color.line_chart_low_line);
		lineColor = ContextCompat.getColor(getContext(),
				R.color.line_chart_low_line);
		whiteColor = ContextCompat.getColor(getContext(),
				R.color.white);
		pointPaint.setColor(pointColor);
		linePaint.setColor(lineColor);

		labelPaint.setColor(Color.WHITE);
		labelPaint.setTextSize(getResources().getDimension(R.dimen.msp22));
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

		secondaryLabelPaint.setColor(whiteColor);
		secondaryLabelPaint.setTextSize(getResources().getDimension(
				R.dimen.msp22));
		secondaryLabelPaint.setTextAlign(Paint.Align.CENTER);

		// Replaced by an alpha of 65 in onSizeChanged, after the gradient shader is set.
		fillPaint.setAlpha(150);
		fillPaint.setStyle(Paint.Style.FILL);
		highLinePaint.setStyle(Paint.Style.STROKE);
		highLinePaint.setColor(ContextCompat.getColor(
				getContext(), R.color.line_chart_high_line));

		whitePaint.setStyle(Paint.Style.STROKE);
		whitePaint.setColor(Color.WHITE);

		// Rounds the corners of the line where it changes direction, using the same radius as the
		// margin dimension.
		CornerPathEffect cornerPathEffect = new CornerPathEffect(getResources()
				.getDimension(R.dimen.mdp28));
		linePaint.setPathEffect(cornerPathEffect);

		// Renders the view into a software layer, so the CLEAR-mode rectangles drawn in onDraw
		// erase pixels of this layer only.
		setLayerType(LAYER_TYPE_SOFTWARE, whitePaint);
	}

	public void startAnimation() {
		// Calls made while the animation is running are ignored, so it does not restart from 0
		// partway through.
		if (!animator.isRunning()) {
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.setDuration(3000);
			animator.start();
		}
	}

	/**
	 * All arrays are indexed together by point position, so labels must be at least as long as
	 * temperatures, and referenceValues must be non-null because updatePath clones it.
	 * temperatureRange divides each value, so it must be nonzero. Before the first layout the
	 * width is 0, so building the paths is left to onSizeChanged.
	 */
	public void setData(float[] temperatures, float[] referenceValues,
			String[] labels, String[] secondaryLabels,
			float temperatureRange, float minValue, boolean showFill,
			boolean showMin, int startIndex, int endIndex) {
		this.labels = labels;
		this.temperatures = temperatures;
		this.secondaryLabels = secondaryLabels;
		this.referenceValues = referenceValues;
		this.temperatureRange = temperatureRange;
		this.minValue = minValue;
		this.showFill = showFill;
		this.showMin = showMin;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		if (getWidth() > 0) {
			updatePath();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// end() jumps the animation to its final value, so the chart is left fully revealed when
		// the view leaves the window.
		if (animator.isRunning()) {
			animator.end();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until updatePath has filled labelRects, which needs both data and a
		// laid-out size.
		if (!hasValues(temperatures) || !hasItems(labelRects)) {
			return;
		}
		// Example: a 1000 px wide view at chartPercentage 0.4 shows only its left 400 px.
		int drawWidth = (int) (getWidth() * chartPercentage);

		clipRect.set(0, 0, drawWidth, getHeight());

		// The clip is applied before the translate, so it is in view coordinates: the reveal edge
		// stays put while the content moves with translateX.
		canvas.clipRect(clipRect);

		canvas.save();

		canvas.translate(translateX, 0);

		if (showFill) {
			canvas.drawPath(fillPath, fillPaint);
		}
		canvas.drawPath(linePath, linePaint);
		

		for (int i = 0; i < temperatures.length; i++) {


			PointF point = points.get(i);

			// Reset to opaque because the highlight ring below leaves the alpha at 150 for the
			// next point.
			pointPaint.setAlpha(255);
			android.graphics.Rect bounds = new android.graphics.Rect();
			labelPaint.getTextBounds(labels[i] + "\u00b0", 0, labels[i].length(),
					bounds);
			// Half the glyph height is added to the baseline so the number sits vertically centred
			// on its circle.
			int textHeight = bounds.height() / 2;
			canvas.drawCircle(point.x, point.y, circleRadius, pointPaint);
			canvas.drawText(labels[i] + "\u00b0", point.x,
					point.y + textHeight, labelPaint);

			// Exact float comparison: the extra translucent ring goes on the point equal to
			// minValue + temperatureRange when showMin is false, or on the point equal to minValue
			// when it is true. Callers must pass those bounds exactly as they appear in
			// temperatures, or no point is marked.
			if (temperatures[i] == minValue + temperatureRange && !showMin
					|| (showMin && temperatures[i] == minValue)) {
				pointPaint.setAlpha(150);
				canvas.drawCircle(point.x, point.y,
						(float) (circleRadius * 1.3), pointPaint);
			}

			RectF bound = labelRects.get(i);

			// The max caption is drawn whenever a point equals the top of the range, whatever
			// showMin is, while the min caption below also needs showMin.
			if (temperatures[i] == minValue + temperatureRange) {

				canvas.drawText(getResources().getString(R.string.max_temperature_string), point.x,
						bound.centerY(), labelPaint);
				
				
			}

			if (temperatures[i] == minValue && showMin) {

				canvas.drawText(getResources().getString(R.string.min_temperature_string), point.x,
						bound.centerY(), labelPaint);
				
				
			}

		}

		// Clear the two separator columns at the start and end indices
		int min = Math.min(endIndex, startIndex);

		// Drawn after the line and circles, so the clear mode erases anything overlapping that
		// column. Example with columnWidth 100 px, onePixel 2 and min 5: the cleared band runs
		// from x = 510 to 610.
		canvas.drawRect((columnWidth * min) + (min * onePixel), 0,
				(columnWidth * min) + columnWidth + (min * onePixel), getHeight(),
				clearPaint);

		int max = Math.max(endIndex, startIndex);

		canvas.drawRect((columnWidth * max) + (max * onePixel), 0,
				(columnWidth * max) + columnWidth + (max * onePixel), getHeight(),
				clearPaint);

		canvas.restore();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updatePath();

		// Both gradient stops use the same colour, so the fill is a flat blue, and the alpha of 65
		// set next replaces the 150 set in init.
		fillPaint.setShader(new LinearGradient(w / 2f, getPaddingTop(), w / 2f,
				getHeight(), ContextCompat.getColor(getContext(),
						R.color.blue_color), ContextCompat.getColor(
						getContext(), R.color.blue_color), Shader.TileMode.CLAMP));
		fillPaint.setAlpha(65);
	}

	/**
	 * Setter used by the animator; each call redraws the chart with the new reveal width.
	 */
	public void setChartPercentage(float chartPercentage) {
		this.chartPercentage = chartPercentage;
		invalidate();
	}

	/**
	 * Horizontal offset that onDraw applies to all content; positive values move the chart to the
	 * right.
	 */
	public void setDrawTranslateX(float dx) {
		this.translateX = dx;
		invalidate();
	}

	boolean hasItems(List list) {
		return list != null && list.size() > 0;
	}

	boolean hasValues(float[] temperatures) {
		return temperatures != null && temperatures.length > 0;
	}

	void updatePath() {
		if (hasValues(temperatures) && labels != null
				&& temperatures.length == temperatures.length) {
			float[] tempValues = temperatures.clone();

			Arrays.sort(tempValues);
			// temperatures is non-empty here, so this index exists.
			float min = tempValues[0];
			float max = tempValues[tempValues.length - 1];
			// Label spacing comes from the label font: labelOffset lifts each label about 1.3 line
			// heights above its point, and the drawable area's top is pushed down by that plus
			// half a line, so the highest point still has room for its label.
			Paint.FontMetrics f = labelPaint.getFontMetrics();
			float textHeight = f.bottom - f.top;
			float pointRadius = textHeight / 2f;
			float labelOffset = (textHeight * 1.3f);
			float biasY = ((labelPaint.getFontMetrics().descent - labelPaint
					.getFontMetrics().ascent) / 2f)
					- labelPaint.getFontMetrics().descent;
			// Content area inside the padding; bounds shrinks it by circleRadius and re-centres it
			// so circles at the edges are not cut off.
			chartBounds = new RectF(getPaddingLeft(), getPaddingTop(),
					getWidth() - getPaddingRight(), getHeight()
							- getPaddingBottom());
			RectF bounds = new RectF(0, 0, chartBounds.width() - circleRadius,
					chartBounds.height() - circleRadius);
			bounds.offset(chartBounds.centerX() - bounds.centerX(),
					chartBounds.centerY() - bounds.centerY());
			RectF drawable = new RectF(bounds.left, bounds.top + labelOffset
					+ pointRadius, bounds.right, bounds.bottom - circleRadius
					/ 2f);

			linePath.rewind();
			int temperatureCount = temperatures.length;
			labelRects.clear();
			points.clear();
			for (int i = 0; i < temperatureCount; i++) {

				// Column centre plus one spacer per preceding column. Example with columnWidth 100
				// and onePixel 2: i = 3 gives x = 300 + 50 + 6 = 356.
				float x = columnWidth * i + columnWidth / 2f + (i * onePixel);
				// Maps minValue to drawable.bottom and minValue + temperatureRange to
				// drawable.top; with minValue 10 and range 20, a value of 20 sits halfway up.
				float y = drawable.bottom - ((temperatures[i] - minValue) / temperatureRange)
						* drawable.height();

				// Points past the separator columns are shifted right by one or two column widths
				if (i >= Math.max(startIndex, endIndex) - 1) {
					// Example with startIndex 15, endIndex 5, columnWidth 100 and onePixel 2:
					// point 14 would sit at 1478 and moves to 1678, past the cleared band from
					// 1530 to 1630. Points 5 to 13 move one column, so point 5 goes from 560,
					// inside the band from 510 to 610, to 660.
					points.add(new PointF(x + 2 * columnWidth, y));
				} else if (i >= Math.min(startIndex, endIndex) && i < Math.max(startIndex, endIndex)) {
					points.add(new PointF(x + 1 * columnWidth, y));
				} else {
					points.add(new PointF(x, y));
				}
				// From the second point on, the line repeats the shifts applied to points, so its
				// vertices coincide with the circles.
				if (i == 0) {
					linePath.moveTo(x, y + 0);
				} else {
					if (i >= Math.max(startIndex, endIndex) - 1) {
						linePath.lineTo(x + (2 * columnWidth), y + 0);
					} else {
						if (i >= Math.min(endIndex, startIndex)) {
							linePath.lineTo(x + columnWidth, y + 0);
						} else {
							linePath.lineTo(x, y + 0);
						}
					}
				}

				// The label sits labelOffset above the point, adjusted by biasY, which is half the
				// text's ascent-to-descent height minus its descent.
				float tY = y + biasY - labelOffset;

				float txtW = (labelPaint.measureText(labels[i])) / 2f;
				RectF rect = new RectF(x - txtW, tY - pointRadius / 4f, x
						+ txtW, tY + pointRadius);
				// Moved right by half the text width, so the rectangle's left edge lands on the
				// unshifted column x.
				rect.offset(txtW, 0);

				labelRects.add(rect);
			}

			float[] tempSecondaryValues = referenceValues.clone();

			Arrays.sort(tempValues);

			float minS = tempSecondaryValues[0];
			float maxS = tempSecondaryValues[tempSecondaryValues.length - 1];

			chartBounds = new RectF(getPaddingLeft(), getPaddingTop(),
					getWidth() - getPaddingRight(), getHeight()
							- getPaddingBottom());
			RectF secondaryBounds = new RectF(0, 0, chartBounds.width()
					- circleRadius, chartBounds.height() - circleRadius);
			secondaryBounds.offset(chartBounds.centerX()
					- secondaryBounds.centerX(), chartBounds.centerY()
					- secondaryBounds.centerY());
			RectF secondaryDrawable = new RectF(secondaryBounds.left,
					secondaryBounds.top + labelOffset + pointRadius,
					secondaryBounds.right, secondaryBounds.bottom
							- circleRadius / 2f);

			secondaryLinePath.rewind();
			int secondaryTemperatureCount = referenceValues.length;
			secondaryLabelRects.clear();

			// The fill is the line closed down to the view's bottom edge under the last and first
			// points, so its upper edge follows the line.
			fillPath.rewind();
			fillPath.addPath(linePath);

			baseY = getHeight() - strokeWidth;
			fillPath.lineTo(points.get(points.size() - 1).x, getHeight());
			fillPath.lineTo(points.get(0).x, getHeight());
			fillPath.close();

			invalidate();
		}
	}

}
