/*
 * Draws a row of vertical bars, one per value, each topped with a text label, and reveals them
 * from left to right with an animated clip. setData stores the value arrays, the labels and the
 * vertical scale. updatePath runs from setData once the view has a width, and again from
 * onSizeChanged; it turns that data into one point per value, plus label boxes and line and fill
 * paths. onDraw then draws bars from those points in one of three layouts, chosen by showBars,
 * showHumidity and each item's value. playAnimation moves chartPercentage from 0 to 1, and
 * setDrawTranslateX shifts the drawing sideways.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.seltevex.meteotunisiearabic.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HumidityChartView extends View {

    float barWidth;
    float strokeWidth;
    float dotSize;
    Path fillPath = new Path();
    List<PointF> points = new ArrayList<>();

  
    /**
     * Animates the "chartPercentage" property, which ObjectAnimator sets through
     * setChartPercentage; each step widens the clip used in onDraw.
     */
    ObjectAnimator percentAnimator;
    /**
     * Fraction of the view width that onDraw shows, from 0 (nothing) to 1 (full width); it starts
     * at 0, so nothing is visible until playAnimation runs or setChartPercentage is called.
     */
    float chartPercentage = 0;

    Path linePath = new Path();
    Path secondaryPath = new Path();

    private RectF plotBounds;
    private float baseline;

    Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    List<RectF> labelBoxes = new ArrayList<>();
    List<RectF> secondaryLabelBoxes = new ArrayList<>();
    Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint highBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float[] chartValues;
    float[] humidityValues;
    String[] labels;
    String[] secondaryLabels;
    TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    TextPaint whiteLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    float labelSize;
    /**
     * Value span mapped to the full height of the line area; together with minValue it fixes the
     * vertical scale, and it must be non-zero or the y coordinates in updatePath become infinite
     * or NaN.
     */
    float valueRange;
    float minValue;
    Paint highlightPaint = new Paint();
    /**
     * Inset taken off both the plot width and the plot height in updatePath, half on each side.
     */
    float plotPadding;
    boolean showBars = false;
    boolean showHumidity = false;
    int lowLineColor;
    int lineColor;
    int whiteColor;
    /**
     * Pixels per dp; updatePath adds it once per index, so neighbouring bar slots sit one dp
     * apart.
     */
    float density = 0;

    public HumidityChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        init(context, attrs);
    }

    Paint clearPaint = new Paint();
    /**
     * Sets default property values.
     */
    void init(Context context, @Nullable AttributeSet attrs) {
    	barWidth = getResources().getDimension(R.dimen.mdp100);
        strokeWidth = getResources().getDimension(R.dimen.mdp3);
        dotSize = getResources().getDimension(R.dimen.mdp3);
       // The property name must match setChartPercentage, or the animator cannot find the setter.
       percentAnimator = ObjectAnimator.ofFloat(this, "chartPercentage", 0, 1);
        frameBitmap = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.mipmap.hourly_temperature_frame)).getBitmap();
        // Example: a stroke width of 6 px gives a padding of 45 px.
        plotPadding = strokeWidth * 7.5f;

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);

        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        labelSize = getResources().getDimension(R.dimen.mdp28);

        lowLineColor = ContextCompat.getColor(getContext(), R.color.line_chart_low_line);
        lineColor = ContextCompat.getColor(getContext(), R.color.line_chart_low_line);
        whiteColor = ContextCompat.getColor(getContext(), R.color.white);

        barPaint.setColor(lowLineColor);
        linePaint.setColor(lineColor);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(getResources().getDimension(R.dimen.msp22));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        highBarPaint.setColor(ContextCompat.getColor(getContext(), R.color.line_chart_high_line));
        whiteLabelPaint.setColor(whiteColor);
        whiteLabelPaint.setTextSize(getResources().getDimension(R.dimen.msp22));
        whiteLabelPaint.setTextAlign(Paint.Align.CENTER);

        fillPaint.setAlpha(150);
        fillPaint.setStyle(Paint.Style.FILL);

        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setColor(ContextCompat.getColor(getContext(), R.color.line_chart_high_line));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);

        CornerPathEffect pathEffect = new CornerPathEffect(getResources().getDimension(R.dimen.mdp28));
        linePaint.setPathEffect(pathEffect);

        setLayerType(View.LAYER_TYPE_SOFTWARE, outlinePaint);
    }

    public void playAnimation() {
        // A call while the animation is running is ignored, so repeated calls do not restart the
        // 3-second reveal.
        if (!percentAnimator.isRunning()) {
            percentAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            percentAnimator.setDuration(3000);
            percentAnimator.start();
        }
    }

    /**
     * The arrays are kept by reference. If the view has no width yet, onSizeChanged builds the
     * geometry later. Preconditions: labels must have at least as many entries as chartValues, and
     * humidityValues must be non-null and non-empty whenever chartValues is, or updatePath throws.
     */
    public void setData(float[] chartValues, float[] humidityValues, String[] labels, String[] secondaryLabels, float range, float min, boolean showBars, boolean showHumidity) {
        this.labels = labels;
        this.chartValues = chartValues;
        this.secondaryLabels = secondaryLabels;
        this.humidityValues = humidityValues;
        this.valueRange = range;
        this.minValue = min;
        this.showBars = showBars;
        this.showHumidity = showHumidity;
        if (getWidth() > 0)
            updatePath();
    }

    void updatePath() {
        // Null or empty values, or missing labels, rebuild nothing and leave the previous points
        // and boxes in place.
        if (!hasValues(chartValues) || labels == null)
            return;

        if (chartValues.length != chartValues.length)
            return;

        // Sorting a copy leaves chartValues in caller order; an empty array has returned above.
        float[] sorterTemp = chartValues.clone();
        Arrays.sort(sorterTemp);
        float minTemp = sorterTemp[0];
        float maxTemp = sorterTemp[sorterTemp.length - 1];

        //ADD LABEL PADDING TO AVOID OVERLAY WITH TEXT
        Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        // Full label height from the top to the bottom of the font. The line area is pushed down
        // by 1.3 plus 0.5 of it so the highest label fits above its point; for example, 30 px
        // labels reserve 54 px.
        float labelHeight = fontMetrics.bottom - fontMetrics.top;
        float labelHalfHeight = labelHeight / 2;
        float labelHeightPadding = labelHeight * 1.3f;
        // Distance from the text baseline to the vertical middle of the glyphs, used to place the
        // label boxes relative to their point.
        float offset = (labelPaint.getFontMetrics().descent - labelPaint.getFontMetrics().ascent) / 2 - labelPaint.getFontMetrics().descent;

        plotBounds = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // The plot shrunk by plotPadding and then centred on it, which leaves plotPadding/2 on
        // each side.
        RectF drawBounds = new RectF(0, 0, plotBounds.width() - plotPadding, plotBounds.height() - plotPadding);
        drawBounds.offset(plotBounds.centerX() - drawBounds.centerX(), plotBounds.centerY() - drawBounds.centerY());

        // The bottom is raised by a further plotPadding/2, and the top leaves room for the labels.
        RectF lineBounds = new RectF(drawBounds.left, drawBounds.top + labelHeightPadding + labelHalfHeight, drawBounds.right, drawBounds.bottom - plotPadding / 2);

        linePath.rewind();
        int valueCount = chartValues.length;
        labelBoxes.clear();
        points.clear();
        for (int i = 0; i < valueCount; i++) {
            // Each slot is barWidth wide plus one dp per preceding index; with barWidth 100 px and
            // density 2, x is 50, 152 and 254.
            float x = i * barWidth + barWidth / 2f + i * density;
            // Linear scale with minValue at the bottom and minValue+valueRange at the top. For
            // example, minValue 0, range 100, value 40, height 500 and bottom 600 give y = 400.
            // Values outside the range land outside lineBounds.
            float y = lineBounds.bottom - (chartValues[i] - minValue) / valueRange * lineBounds.height();
            points.add(new PointF(x, y));

            if (i == 0)
                linePath.moveTo(x, y + 0);
            else
                linePath.lineTo(x, y + 0);
            // The label sits labelHeightPadding above its point, shifted by the baseline offset.
            float labelY = y + offset - labelHeightPadding;
            float labelHalfWidth = labelPaint.measureText(labels[i]) / 2;
            RectF labelBox = new RectF(x - labelHalfWidth, labelY - labelHalfHeight / 4, x + labelHalfWidth, labelY + labelHalfHeight);
            // Moves the box right by half the text width, so its left edge is at x instead of
            // being centred on it.
            labelBox.offset(labelHalfWidth, 0);
            labelBoxes.add(labelBox);

        }
//HUMIDITY;
        float[] sorterHumidityTemp = humidityValues.clone();
        Arrays.sort(sorterTemp);
        float minHumidity = sorterHumidityTemp[0];
        float maxHumidity = sorterHumidityTemp[sorterHumidityTemp.length - 1];

        plotBounds = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        RectF secondaryDrawBounds = new RectF(0, 0, plotBounds.width() - plotPadding, plotBounds.height() - plotPadding);
        secondaryDrawBounds.offset(plotBounds.centerX() - secondaryDrawBounds.centerX(), plotBounds.centerY() - secondaryDrawBounds.centerY());

        RectF secondaryLineBounds = new RectF(secondaryDrawBounds.left, secondaryDrawBounds.top + labelHeightPadding + labelHalfHeight, secondaryDrawBounds.right, secondaryDrawBounds.bottom - plotPadding / 2);

        secondaryPath.rewind();
        int secondarySize = humidityValues.length;
        secondaryLabelBoxes.clear();
        fillPath.rewind();
        fillPath.addPath(linePath);
        baseline = getHeight() - strokeWidth;
        // Closes the line shape down to the bottom edge of the view, from the last point back to
        // the first; points is not empty here because chartValues was checked above.
        fillPath.lineTo(points.get(points.size() - 1).x, getHeight());
        fillPath.lineTo(points.get(0).x, getHeight());
        fillPath.close();
        invalidate();
         }

    @Override
    protected void onDetachedFromWindow() {
        // end() jumps to the final value, so chartPercentage is left at 1 rather than partway
        // through the reveal.
        if (percentAnimator.isRunning())
            percentAnimator.end();
        super.onDetachedFromWindow();
    }

    Bitmap frameBitmap;
     float translateX;
     Rect clipRect = new Rect();
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only updatePath fills labelBoxes, so nothing is drawn until layout has happened after
        // setData.
        if (!hasValues(chartValues) || !hasItems(labelBoxes))
            return;


        // Only the left part of the view is drawn; for example, width 800 at percentage 0.5 shows
        // 400 px. The clip is set before save, so restore does not undo it.
        clipRect.set(0, 0, (int)(getWidth() * chartPercentage), getHeight());
        canvas.clipRect(clipRect);

        canvas.save();
        // translateX shifts bars and labels but not the clip, which stays in view coordinates.
        canvas.translate(translateX, 0);


        // With showBars false, nothing is drawn at all.
        if (showBars) {

            for (int i = 0; i < chartValues.length; i++) {
                PointF point = points.get(i);
                barPaint.setAlpha(255);

                Rect bounds = new Rect();
                // The end index is the label's length, so only the label characters are measured,
                // not the appended degree sign; half of the height lifts each value label above
                // its bar top.
                labelPaint.getTextBounds(labels[i] + "°", 0, labels[i].length(), bounds);
                int h = bounds.height() / 2;
                int width = bounds.width() / 2;
                if (showHumidity) {
                    // With barWidth 100 and x = 50, a positive humidity value gets a narrow bar
                    // from 10 to 40 in the left half of the slot; otherwise the bar is centred,
                    // from about 27 to 73.
                    if (humidityValues[i] > 0) {
                        // Bars run from the point's y down to plotBounds.height(), used as a y
                        // coordinate, so bottom padding changes where they end.
                        canvas.drawRect(point.x - barWidth / 2 + barWidth / 10, point.y, point.x - barWidth / 10, plotBounds.height(), barPaint);
                        canvas.drawText(labels[i] + "%", point.x - barWidth / 4 - width / 2, point.y - h, labelPaint);
                    } else {
                        canvas.drawRect(point.x - barWidth / 3 + barWidth / 10, point.y, point.x + barWidth / 3 - barWidth/10, plotBounds.height(), barPaint);
                        canvas.drawText(labels[i] + "%", point.x, point.y - h, labelPaint);
                    }
                } else {
                    if (chartValues[i] != 0)// No bar or label for a zero value
                    {
                        // The bar spans the right half of the slot less a tenth of barWidth on
                        // each side (60 to 90 for x = 50), and the unit string is appended to the
                        // label.
                        canvas.drawRect(point.x + barWidth / 10, point.y, point.x + barWidth / 2 - barWidth / 10, plotBounds.height(), highBarPaint);
                        String mill = getResources().getString(R.string.milimiter_string);
                        canvas.drawText(labels[i] + " " + mill, point.x + barWidth / 4 - width, point.y - h, labelPaint);
                    }
                }


                if ((chartValues[i] == (minValue + valueRange) && !showHumidity) || (showHumidity && chartValues[i] == minValue)) {
                    barPaint.setAlpha(150);
                }

                @SuppressWarnings("unused")
                RectF labelBox = labelBoxes.get(i);
            }
        }

        canvas.restore();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();

        // Vertical gradient at the horizontal centre, from the top padding to the bottom edge; it
        // is rebuilt on each size change because its ends depend on the height.
        fillPaint.setShader(
                new LinearGradient(
                        w / 2f, getPaddingTop(), w / 2f, getHeight(),
                        ContextCompat.getColor(getContext(), R.color.alert_color_3),
                        ContextCompat.getColor(getContext(), R.color.blue_color),
                        Shader.TileMode.CLAMP

                )
        );
        // The fill stays at alpha 150 of 255, about 59% opaque.
        fillPaint.setAlpha(150);
    }

    /**
     * Setter called by percentAnimator; each call redraws with the new clip width.
     */
    public void setChartPercentage(float chartPercentage) {
        this.chartPercentage = chartPercentage;
        invalidate();
    }

    /**
     * Horizontal offset applied to everything drawn between onDraw's save and restore; it takes
     * effect on the next draw.
     */
    public void setDrawTranslateX(float v) {
        translateX = v;
        invalidate();
    }

    /**
     * False for a null list as well as for an empty one.
     */
    boolean hasItems(List list) {
        return list != null && list.size() > 0;
    }

    boolean hasValues(float[] values) {
        return values != null && values.length > 0;
    }
}
