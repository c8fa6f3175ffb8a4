package com.apps.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.PointF;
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

import androidx.core.content.ContextCompat;

import com.seltevex.meteotunisiearabic.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *   A chart view that shows the hourly temperature forecast
 */
public class HourlyChartView extends View {
	/**
	 * This holds the "path" for the line
	 */
	Path highPath;
	Path lowPath;
	Path areaPath=new Path();//Holds the area path . fills the area under line
	  
	/**
	 * The points of the high and low temperature lines
	 */
	List<PointF> highPoints = new ArrayList<PointF>();
	List<PointF> lowPoints = new ArrayList<PointF>();

	/**
	 * Percentage of the chart to show this may change over time
	 */
	float chartPercentage = 0;

	/**
	 * The object whose value is changed to animate the view.
	 */
	ObjectAnimator animator;

	//
	// PAINTS

	/**
	 * The paint to draw the line. Style and width should not be changed apart
	 * from the constructor.
	 */
	Paint linePaint;

	/**
	 * The paint to draw the area under the line. Style should not be changed
	 * apart from the constructor.
	 */
	Paint fillPaint;

	/**
	 * The paint to draw the grid. All characteristics of this paint should not
	 * be changed apart from the constructor.
	 */
	Paint gridPaint;

	/**
	 * The paint to draw the points on the chart
	 */
	Paint pointPaint;

	/**
	 * The paints to draw the temperature labels.
	 */
	TextPaint highTextPaint;
	TextPaint lowTextPaint;
	//
	// POINT CALCULATION

	/**
	 * The boundaries of the view inside the padding
	 */
	private RectF chartBounds;

	/**
	 * The bottom (y value of) of the chart
	 */
	private float chartBottom;
	
	/**
	 * Bounding boxes for the temperature labels
	 */
	List<RectF> highLabelBounds = new ArrayList<RectF>();
	List<RectF> lowLabelBounds = new ArrayList<RectF>();

	//
	// DIMENSION SETTING

	/**
	 * The width of a single column of data
	 */
	float columnWidth;

	/**
	 * The preferred stroke width of the line
	 */
	float strokeWidth;

	float pointSpacing;

	float pointRadius;
	//
	// COLOR SETTING

	/**
	 * Point and line colors
	 */
	int highColor;
	int lowColor;

	/**
	 * Label color
	 */
	int labelColor;

	//
	// The data being shown

	/**
	 * High temperature values to be shown.
	 * 
	 * Must have the same length as {@link #highLabels}
	 */
	float[] highTemperatures;

	float[] lowTemperatures;

	/**
	 * All labels for the data. Use this to display the label for the given
	 * temperature
	 * 
	 * Must have the same length as {@link #highTemperatures}
	 */
	String[] highLabels;

	String[] lowLabels;
 
	float temperatureRange;

	float minValue;
	 
	boolean fillArea = false;

	boolean showMin = false;

	Bitmap frameBitmap;
	 
	float cornerRadius;
	float drawTranslateX;
 
	Rect clipRect = new Rect();
	public HourlyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		highPath= new Path();
		lowPath= new Path();
		 fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		 gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		 linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		 pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		 highTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		 lowTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		// One density-independent pixel in pixels, added per column as a gap between points.
		oneDp=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,getResources().getDisplayMetrics());
		 initialize(context,attrs);
	}
	float oneDp=0;
	void initialize(Context context, AttributeSet set)
	{
		 
		columnWidth=getResources().getDimension(R.dimen.mdp100);
		strokeWidth=getResources().getDimension(R.dimen.mdp3);
		pointSpacing=getResources().getDimension(R.dimen.mdp3); 
		
		animator = ObjectAnimator
				.ofFloat(this, "chartPercentage", 0f, 1f);
		
		frameBitmap=((BitmapDrawable)ContextCompat.getDrawable(getContext(), R.mipmap.hourly_temperature_frame)).getBitmap();
		 
		// Points are drawn with a radius of 7.5 stroke widths, e.g. a 3 px stroke gives 22.5 px.
		pointRadius=strokeWidth*7.5f;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(strokeWidth); 
	
		cornerRadius=this.getResources().getDimension(R.dimen.mdp28);
		highColor=ContextCompat.getColor(getContext(), R.color.line_chart_low_line);
		lowColor=ContextCompat.getColor(getContext(), R.color.line_chart_low_line);
		labelColor= ContextCompat.getColor(getContext(), R.color.white);
		 
		pointPaint.setColor(highColor);
		 
		 
		linePaint.setColor(lowColor);
		highTextPaint.setColor(Color.WHITE);
		highTextPaint.setTextSize(getResources().getDimension(R.dimen.msp22));
		highTextPaint.setTextAlign(Align.CENTER);
		highTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
		
		lowTextPaint.setColor(labelColor);
		lowTextPaint.setTextSize(getResources().getDimension(R.dimen.msp22));
		lowTextPaint.setTextAlign(Align.CENTER);
		
		fillPaint.setAlpha(150);
		fillPaint.setStyle(Paint.Style.FILL);

		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.WHITE);
		final CornerPathEffect cornerPathEffect = new CornerPathEffect(getResources().getDimension(R.dimen.mdp28)); 
	
		linePaint.setPathEffect(cornerPathEffect);
		// Software layering is set for the whole view; the paint only supplies layer alpha and
		// blending.
		setLayerType(LAYER_TYPE_SOFTWARE, gridPaint);
	}
	

	/**
	 * Starts the animation on the chart
	 */
	public void startAnimation() {
		
		if (!animator.isRunning()) {
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.setDuration(3000);
			animator.start();
		}
	}
	
	/**
	 * For displaying the temperatures and labels.
	 * 
	 * @param highTemperatures
	 * @param highLabels
	 * @param lowTemperatures
	 * @param lowLabels
	 */
	public void setData(float[] highTemperatures, float[] lowTemperatures,
			String[] highLabels, String[] lowLabels,float temperatureRange, float minValue,boolean fillArea,boolean showMin) {

		this.highLabels = highLabels;
		this.highTemperatures = highTemperatures;
		this.lowLabels = lowLabels;
		this.lowTemperatures = lowTemperatures;
		this.temperatureRange=temperatureRange;
		this.minValue=minValue;
		this.fillArea=fillArea;
		this.showMin=showMin;
		// compute paths
		// calculate all points needed
		if (getWidth() > 0) {
			computePaths();
		}
	}

 
	boolean hasValues(float[] collection) {
		
		return (collection != null && collection.length > 0);
	}

	boolean hasItems(List collection) {
		return (collection != null && collection.size() > 0);
	}

	// DRAWING METHODS
	/*
	 * Computes the point positions, label bounds and the line and area paths
	 * for the current data.
	 */
	void computePaths() {
		// Empty or missing highs leave nothing to compute, as onDraw draws nothing for them. Missing
		// or empty lows give no low points, so the area closes on the high line alone; lows that
		// are given need lowLabels at least as long.
		if (!hasValues(highTemperatures) || highLabels == null)
			return;

		float[] temperaturesCopy = highTemperatures.clone();
		Arrays.sort(temperaturesCopy);
		float minTemp = temperaturesCopy[0];
		float maxTemp = temperaturesCopy[temperaturesCopy.length - 1];
		
		//Calculate space needed for the labels
		FontMetrics metrics = highTextPaint.getFontMetrics();
		float textBoundsHalfHeight = metrics.bottom - metrics.top;
		float pointDrawHalfHeight = textBoundsHalfHeight /2;
		float pointHighLabelPadding = (textBoundsHalfHeight ) * 1.3f;
		// Offset from the vertical centre of the text to its baseline, so labels sit centred on a
		// y value.
		float textBaselineOffset = ((highTextPaint.getFontMetrics().descent - highTextPaint.getFontMetrics().ascent) / 2) - highTextPaint.getFontMetrics().descent;

		
		chartBounds = new RectF(getPaddingLeft(), getPaddingTop(), getWidth()
				- getPaddingRight(), getHeight() - getPaddingBottom());
		RectF chartContentBounds = new RectF(0, 0,  chartBounds.width() - pointRadius,
				chartBounds.height() - pointRadius);
		chartContentBounds.offset(chartBounds.centerX() - chartContentBounds.centerX(), chartBounds.centerY() - chartContentBounds.centerY());
		RectF boundsForPoints = new RectF(chartContentBounds.left,
				chartContentBounds.top + pointHighLabelPadding + pointDrawHalfHeight,
				chartContentBounds.right,
				chartContentBounds.bottom - (pointRadius/2));
		highPath.rewind();
		 
		int temperatureCount = highTemperatures.length;
		highLabelBounds.clear();
		highPoints.clear();
		for (int i = 0; i < temperatureCount; ++i) {
			// X depends only on the column index, not the view width, e.g. with a 100 px column
			// and 1 px gap point 2 lies at 252 px.
			float pointX = ((columnWidth * i) + columnWidth / 2)+i*oneDp;
			float pointY = boundsForPoints.bottom
					- (((highTemperatures[i] - minValue) / temperatureRange) * boundsForPoints.height());
			highPoints.add(new PointF(pointX, pointY));
			// For the path which draws the line
			if (i == 0)
				highPath.moveTo(pointX, pointY + 0);
			else
				highPath.lineTo(pointX, pointY + 0);

			float labelBaseline = pointY + textBaselineOffset
					- pointHighLabelPadding;

			float labelHalfWidth = highTextPaint
					.measureText(this.highLabels[i]) / 2;
			//keep track of the bounds of the label
			RectF labelBounds = new RectF(pointX - labelHalfWidth,
					labelBaseline- (pointDrawHalfHeight/4),
					pointX + labelHalfWidth, labelBaseline
							+ pointDrawHalfHeight);
			// Label boxes are shifted right by half their width, so they start at the point's x
			// instead of centring on it.
			labelBounds.offset(labelHalfWidth, 0);
			highLabelBounds.add(labelBounds);

		}
		
		if (hasValues(lowTemperatures)) {
			temperaturesCopy = this.lowTemperatures.clone();
			Arrays.sort(temperaturesCopy);
			minTemp = temperaturesCopy[0];
			maxTemp = temperaturesCopy[temperaturesCopy.length - 1];
		}
 		chartBounds = new RectF(getPaddingLeft(), getPaddingTop(), getWidth()
				- getPaddingRight(), getHeight() - getPaddingBottom());
		 chartContentBounds = new RectF(0, 0, chartBounds.width() - pointRadius,
				chartBounds.height()- pointRadius);
		
		 
		chartContentBounds.offset(chartBounds.centerX()-chartContentBounds.centerX(), chartBounds.centerY()-chartContentBounds.centerY());
		boundsForPoints = new RectF(chartContentBounds.left,
				chartContentBounds.top  + pointHighLabelPadding + pointDrawHalfHeight,
				chartContentBounds.right,
				chartContentBounds.bottom  - (pointRadius/2));
		
		lowPath.rewind();

		temperatureCount = hasValues(lowTemperatures) ? lowTemperatures.length : 0;
		lowLabelBounds.clear();
		lowPoints.clear();
		for (int i = 0; i < temperatureCount; ++i) {
			float pointX = ((columnWidth * i) + columnWidth / 2)+i*oneDp;
			float pointY = boundsForPoints.bottom
					- (((lowTemperatures[i] - minValue) / temperatureRange) * boundsForPoints.height()); 
			lowPoints.add(new PointF(pointX, pointY));
			// For the path which draws the line
			if (i == 0)
				lowPath.moveTo(pointX, pointY + 0);
			else
				lowPath.lineTo(pointX, pointY + 0);

			float labelBaseline = pointY + textBaselineOffset
					- pointHighLabelPadding;

			float labelHalfWidth = lowTextPaint
					.measureText(this.lowLabels[i]) / 2;
			RectF labelBounds = new RectF(pointX - labelHalfWidth,
					labelBaseline- (pointDrawHalfHeight/4),
					pointX + labelHalfWidth, labelBaseline
							+ pointDrawHalfHeight);
			labelBounds.offset(labelHalfWidth, 0);
			lowLabelBounds.add(labelBounds); 

		}
		areaPath.rewind();
		areaPath.addPath(highPath);
		 
		chartBottom = getHeight() - strokeWidth;

		// close the area back along the low line, last point first
		if(fillArea==true)
		{
			// The low points are walked backwards from the last index, which comes from the low
			// array length, so the closed area runs out along the high line and back along the low
			// line.
			temperatureCount--;
			while (temperatureCount >= 0)
			{ 
				areaPath.lineTo(lowPoints.get(temperatureCount).x,	lowPoints.get(temperatureCount).y);
				temperatureCount--;
				
			 
			}
		}
		areaPath.close();
		 
		invalidate();
	}
	
	
	public void setColors(int low, int high,int label) {
		this.lowColor=low;
		this.highColor=high;
		this.labelColor=label;
		pointPaint.setColor(highColor);
		linePaint.setColor(this.lowColor);
		highTextPaint.setColor(label);
		 
	}
	
	
	@Override
	protected void onDetachedFromWindow() {
		if (animator.isRunning())
			animator.end();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!hasValues(highTemperatures) || !hasItems(highLabelBounds))
			return;
 
		// Only the leftmost chartPercentage of the width is shown, so animating 0 to 1 reveals the
		// chart left to right.
		int left=0,top=0,width=(int) (getWidth()*chartPercentage),height=getHeight();
		clipRect.set(left, 
				top, 
				width, 
				height);
		// The clip is set before save(), so it stays in force after restore().
		canvas.clipRect(clipRect);
		canvas.save();
		
		canvas.translate(drawTranslateX, 0);
		// draw chart
		for (int i = 1; i < highPoints.size() - 1; ++i) {
			PointF p = highPoints.get(i);
		}
		 
		if(fillArea)
		canvas.drawPath(areaPath, fillPaint);
 
		canvas.drawPath(highPath, linePaint);
		for (int i = 0; i < highTemperatures.length; ++i) {
			PointF p = highPoints.get(i);
			pointPaint.setAlpha(255);
			canvas.drawCircle(p.x, p.y, pointRadius, pointPaint);
			// The highlighted point is the maximum when showMin is false and the minimum when it
			// is true; equality is exact, so the data must hit the bounds exactly.
			if (highTemperatures[i] == this.minValue + this.temperatureRange && showMin==false
					||showMin && highTemperatures[i] == this.minValue)
			{
				pointPaint.setAlpha(150);
				canvas.drawCircle(p.x, p.y, (float)(pointRadius*1.3), pointPaint);
			}
			
			RectF labelBounds = highLabelBounds.get(i);
			Rect textRect = new Rect();
          
			// Only the label's own length is measured, so the added degree sign does not affect
			// the height.
			highTextPaint.getTextBounds(this.highLabels[i]+"°", 0, this.highLabels[i].length(), textRect);
			int textBoundsHalfHeight =  textRect.height()/2;
				canvas.drawText(this.highLabels[i]+"°", p.x, p.y + textBoundsHalfHeight, highTextPaint);
				
				
				if (this.highTemperatures[i] == this.minValue + this.temperatureRange )
					canvas.drawText(getResources().getString(R.string.max_temperature_string), p.x, labelBounds.centerY() , highTextPaint);
                    
				
				if(this.highTemperatures[i] == this.minValue && showMin)
					canvas.drawText(getResources().getString(R.string.min_temperature_string), p.x, labelBounds.centerY() , highTextPaint);
                    
				
	 
		}
		canvas.restore();
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Paths need the final size; they are rebuilt on every size change.
		computePaths();
		fillPaint.setShader(new LinearGradient(w/2f,getPaddingTop(), w/2f,getHeight(),ContextCompat.getColor(getContext(), R.color.blue_color), ContextCompat.getColor(getContext(), R.color.blue_color),Shader.TileMode.CLAMP));
		// The gradient shader is created here because it depends on the new width and height.
		fillPaint.setAlpha(65);
	}

	
	// PROPERTIES
	/**
	 * Sets the percentage of the chart to show.
	 * 
	 * @param chartPercentage
	 *            The percentage of the data to show
	 */
	@SuppressWarnings("unused")
	public void setChartPercentage(float chartPercentage) {
		this.chartPercentage = chartPercentage;
		invalidate();
		;
	}

	@SuppressWarnings("unused")
	public void setDrawTranslateX(float translateX) {
		this.drawTranslateX = translateX;
		invalidate();
		;
	}

	
}
