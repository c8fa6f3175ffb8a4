/*
 * Frame view hosting one widget tile: it inflates a shared holder layout and, the first time it is
 * told its visibility, attaches a fragment chosen by the tile's kind into that holder through the
 * host activity's fragment manager. Its pixel size comes from the cell grid: the caller sets
 * cellWidth, cellHeight and spacing, and the tile's width and height in cells come from its
 * WidgetType. The fragment receives the tile's fields as arguments and is removed again when the
 * view leaves the window. Layout and measure both place children at the computed real size, and
 * layout refreshes the view's own layout params.
 */
package com.apps.mainpage;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import app.hourly.HourlyForecastFragment;
import app.hourly.HumidityWidget;
import app.hourly.TemperatureWidget;

import com.seltevex.meteotunisiearabic.R;

public class WidgetTileView extends FrameLayout
{
    private RelativeLayout rootLayout, holderLayout;
    private LayoutInflater inflater;
    private WidgetTile tile;
    private FragmentActivity host;
    private BaseWidgetFragment fragment;
    /**
     * Pixel size of one grid cell; both start at 0, so every computed size is 0 until the caller
     * sets them.
     */
    public int cellWidth = 0, cellHeight = 0;

    private int widgetHeight=1;
    private int widgetWidth=1;
    private int widgetId = 0;
    public int spacing = 0;
    private boolean enabled = true;
    /**
     * Width adjustment used by getRealWidth; it starts at 0.
     */
    private int extraOffset = 0;
    private boolean visibleOnScreen=false;
    private boolean loaded=false;
    
    private FrameLayout.LayoutParams layoutParams;
    
    /**
     * Field initializers run after super(), so getContext() is already set; the metrics convert dp
     * to pixels.
     */
    DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    
    public WidgetTileView(FragmentActivity iContext, WidgetTile tile)
    {
        super(iContext);
        this.tile = tile;
        
        setWidgetwidth(tile.getWidgetKind().getWidthInCells()); 
        setWidgetHeight(tile.getWidgetKind().getHeightInCells());
        
        initView(iContext);
    } 
    
    private void initView(FragmentActivity iContext)
    {
        this.host = iContext;
        
        this.inflater = (LayoutInflater) this.host.getSystemService(FragmentActivity.LAYOUT_INFLATER_SERVICE);
        WidgetType type = tile.getWidgetKind();
        // Every kind takes the default branch, so all tiles share one holder layout.
        switch (type)
        {
			default:
			// On OutOfMemoryError the error is printed and rootLayout and holderLayout stay null.
			try
			{
                this.rootLayout = (RelativeLayout) this.inflater.inflate(R.layout.item_home_widget_fragment, null);
                this.holderLayout = (RelativeLayout) rootLayout.findViewById(R.id.tile_fragment_holder);
			}
			catch (OutOfMemoryError e)
			{
                e.printStackTrace();
			}
        }
        this.addView(rootLayout);
    }
    
    private void updateLayoutParams() {
    	layoutParams = new FrameLayout.LayoutParams(getRealWidth(), getRealHeight());
        this.setLayoutParams(layoutParams);
    }
    
    /**
     * Picks the fragment by tile kind, passes the tile fields as arguments and commits a replace
     * into the holder; only the high/low temperature, hourly and humidity kinds get a fragment,
     * and the size is updated either way.
     */
    public void attachFragment()
    {
        if (this.holderLayout != null)
        {
            // Gives each tile its own container id, used to target the fragment transaction, so
            // two tiles of the same kind do not share one.
            this.holderLayout.setId(View.generateViewId());
            
            switch (this.tile.getWidgetKind())
            {
                case CITY_HIGH_LOW_TEMPERATURE:
                    fragment = new TemperatureWidget();
                    break;
                case HOURLY:
                    fragment = new HourlyForecastFragment();
                    break; 
                case HUMIDITY:
                    fragment = new HumidityWidget();
                    break;
                default:
                    break;
            }
            
            if (fragment != null)
            {
            	Bundle args = new Bundle();
            	args.putString("KEY_CITY_COUNTRY_CODE", tile.getCountryCode());
                args.putString("KEY_CITY_NAME", tile.getCityName());
                args.putString("KEY_CITY_ID", tile.getCityId());
                args.putString("KEY_CITY_DISPLAYED_NAME", tile.getDisplayedName());
                args.putInt("KEY_WIDGET_ID", tile.getWidgetId());
                args.putBoolean("KEY_WIDGET_IS_DEFAULT", tile.isDefaultWidget());
                args.putBoolean("KEY_WIDGET_IS_MODIFIABLE", tile.isModifiable());
                args.putBoolean("KEY_WIDGET_IS_CLICABLE", tile.isClickable());
                args.putBoolean("KEY_WIDGET_IS_CITY", tile.isCityWidget());
                args.putString("KEY_WIDGET_TYPE", tile.getWidgetType());
                
                Map<String, String> extras = tile.getExtras();
                // Extras are added after the fixed keys, so an extra whose name matches a fixed
                // key overwrites it.
                for (String extraKey : extras.keySet())
                {
                    args.putString(extraKey, extras.get(extraKey));
                }
                
                fragment.setArguments(args);
                // commit only schedules the transaction; the fragment's view is created later.
                host.getSupportFragmentManager().beginTransaction().replace(this.holderLayout.getId(), fragment).commit();
            }
        }
        updateLayoutParams();
    }

	public int getRealHeight() {
		 
		// 23 dp converted to pixels, e.g. 46 px at density 2.0, added only to tiles that host a
		// fragment.
		int extraSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, dm);
		
		// Height is cells times cellHeight, plus spacing between cells, plus the fragment's
		// content height and 23 dp; e.g. 2 cells of 100 px, spacing 10 and content 50 at density
		// 2.0 give 200 + 10 + 50 + 46 = 306.
		if(fragment!=null)
		{
			if(widgetHeight==1)
				return cellHeight * widgetHeight + spacing * (getWidgetHeight() - 1) + fragment.getContentHeight() + extraSpace;
			else
				return cellHeight * widgetHeight + spacing * (getWidgetHeight() - 1) + fragment.getContentHeight() + extraSpace;
		}
		else
			return cellHeight * widgetHeight + spacing * (getWidgetHeight() - 1);
			
	}

	public int getRealWidth() {

		int realWidth = 0;
		
		// The expanded width plus the fragment's extra width applies only when the fragment
		// reports expanded and extraOffset is 0.
		if (fragment != null && fragment.isExpanded() && extraOffset == 0)
		{
			realWidth = getExpandedWidth() + fragment.getExtraWidth();
		}
		else
		{
			// A negative offset shrinks the expanded width; otherwise it is added to the collapsed
			// width, e.g. 2 cells of 150 px, spacing 10 and offset 0 give 310.
			if (extraOffset < 0)
				realWidth = getExpandedWidth() + extraOffset;
			else
				realWidth = cellWidth * widgetWidth + spacing * (getWidgetwidth() - 1) + extraOffset;
		}
		
		return realWidth;
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
	    super.onDetachedFromWindow();
	    
	    if (fragment != null)
	    {
	        // Exceptions from the removal commit, such as after the activity has saved its state,
	        // are caught and ignored.
	        try
			{
                host.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
			}
			catch (Exception e)
			{
			}
	    }
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		
	    // Each child is placed at the origin with the computed real size rather than the bounds
	    // passed in.
	    for(int i = 0; i < getChildCount(); i++)
		{
	        View child = getChildAt(i);
	        child.layout(0, 0, getRealWidth(), getRealHeight());
		}
	    
	    // Reapplies the computed size as this view's layout params on each layout pass, so cell
	    // size or spacing set after attachment takes effect.
	    updateLayoutParams();
	    
	    invalidate();
	}
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        // layout the child.
        final int count = this.getChildCount();
        
        for(int i = 0; i < count; ++i)
        {
            final View child = this.getChildAt(i);
            // Children are laid out at the real size, then measured exactly to this view's
            // measured size.
            child.layout(0, 0, getRealWidth(), getRealHeight());
            // measure the child
            child.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }
    
    public void setEnable(boolean val)
    {
        if(val != enabled)
        {
            enabled = val;
        }
    }
    
    /**
     * Attaches the fragment on the first call only, whatever the value passed; later calls only
     * record the flag.
     */
    public void setVisibleOnScreen(boolean visible) 
    { 
    	visibleOnScreen = visible;
    	if(!loaded)
    	{
    		attachFragment();
    		loaded=true;
    	}
	}

	public void setWidgetid(int widgetId)
    {
    	if(widgetId!=this.widgetId)
    	{
    		this.widgetId=widgetId;
    	}
    }
    
    /**
     * Looks up the tile's own kind; kinds not listed get R.id.layout1.
     */
    private int getHolderId(WidgetType type)
    {
        int widgetHolderId = R.id.layout1;
        switch (tile.getWidgetKind())
        {
	        case MAP:
	            widgetHolderId = R.id.layout3;
	            break;
	        case MAP_ADDITIONAL:
	            widgetHolderId = R.id.layout4;
	            break;
	        case CITY:
	            widgetHolderId = R.id.layout2;
	            break;
	        case NEWS:
	            widgetHolderId = R.id.layout5;
	            break;
	        case CITY_IMAGE:
	            widgetHolderId = R.id.layout6;
	            break;
            case CITY_ONE_DAY:
                widgetHolderId = R.id.layout7;
                break;
            case CITY_ONE_PERIOD:
                widgetHolderId = R.id.layout8;
                break;
            case ALERT:
                widgetHolderId = R.id.layout9;
                break;
            case EPHEMERIS:
                widgetHolderId = R.id.layout10;
                break;
            case SATELITE:
                widgetHolderId = R.id.layout11;
                break;
            case RADAR:
                widgetHolderId = R.id.layout12;
                break;
            case ALERT_IMAGE:
                widgetHolderId = R.id.layout13;
                break;
			case NATIVE_ADD:
				widgetHolderId = R.id.layout14;
    			break;
            case CITY_HIGH_LOW_TEMPERATURE:
                widgetHolderId = R.id.layout15;
                break;
            case HOURLY:
                widgetHolderId = R.id.layout16;
                break;
            case HUMIDITY:
                widgetHolderId = R.id.layout17;
                break;
            case GOOGLE_MAP:
            	widgetHolderId = R.id.layout18;
				break;
	        default:
	            widgetHolderId = R.id.layout1;
        }
        
        return widgetHolderId;
    }
    
    public boolean hasFragment() 
    {
    	return fragment!=null;
    }

    /**
     * widgetWidth cells plus the gaps between them, e.g. 2 cells of 150 px with spacing 10 give
     * 310.
     */
    public int getCollapsedWidth() {
		return cellWidth * widgetWidth + spacing * (getWidgetwidth() - 1);
	}

	/**
	 * Doubles the cell part but not the gaps, e.g. 2 cells of 150 px with spacing 10 give 610.
	 */
	public int getExpandedWidth() {
		return cellWidth * widgetWidth * 2 + spacing * (getWidgetwidth() - 1);
	}

	public WidgetTile getTile() {
        return tile;
    }
    
    public int getWidgetHeight()
    {
        return widgetHeight;
    }
    
    public int getWidgetid()
    {
        return widgetId;
    }
    
    public int getWidgetwidth()
    {
        return widgetWidth;
    }

	@Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }
    
    public void setWidgetHeight(int widgetHeight) 
    {
        this.widgetHeight = widgetHeight;
    }
    
    public void setWidgetwidth(int widgetWidth) 
    {
        this.widgetWidth = widgetWidth;
    }
}
