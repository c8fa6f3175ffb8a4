/*
 * Places weather markers for each registered city over a map image and rebuilds every marker on
 * each layout pass. The constructor turns the registered cities into a MapLayout whose x and y
 * come from longitude and latitude. onLayout then clears all children and calls addChildViews,
 * which adds an icon and data pair per city unless wave mode is on, then alert markers, then wave
 * and temperature markers in wave mode. layoutChildren positions each child by scaling its
 * coordinates by the measured size. The setters store state and can request a relayout,
 * onDataChanged syncs period and wave mode from the settings, and clicks are forwarded to a weakly
 * held listener.
 */
package com.apps.maps;

import app.weather.AppSettings;
import app.weather.City;
import app.weather.CityDataListener;
import app.weather.CityRegistry;
import app.weather.DayPeriod;
import app.weather.ForecastDay;
import app.weather.ForecastRepository;
import app.weather.ForecastSlot;
import app.weather.WeatherPresenter;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import b2.MapLayout;
import b2.MapCity;

import com.apps.managers.Alarm;
import com.apps.managers.Wave;
import com.seltevex.meteotunisiearabic.R;

import app.core.registry.ServiceLocator;
import app.core.registry.TemperatureIcons;
import app.core.registry.WeatherText;

import app.map.view.AlertMarker;
import app.map.view.IconView;
import app.map.view.MarkerView;
import app.map.view.TemperatureMarker;
import app.map.view.WaveMarker;
import app.map.view.WeatherDataItem;
import app.map.view.WeatherMode;

import java.lang.ref.WeakReference;
import java.util.List;

public class MapFrame extends ViewGroup implements View.OnClickListener, CityDataListener
{
	private boolean isNight;
	private boolean showWaves = false;
	/**
	 * Starts at 15 and is replaced in the constructor by 15 times the screen density, so on a
	 * density of 2 it becomes 30 pixels.
	 */
	private int iconSize = 15;
	private Context context;

	/**
	 * Receives the index of the clicked child view. For city pairs, index / 2 is the position in
	 * the map data.
	 */
	public interface MapEventListener
	{
		public void onMarkerSelected( int index );
	}

	private WeatherMode iconType = WeatherMode.WEATHER_CONDITION;

	private WeatherMode lastIconType = iconType;

	private ForecastDay currentDay = ForecastDay.DAY_ONE;

	private DayPeriod period = DayPeriod.MORNING;

	private boolean compactMode = false;

	private MapLayout mapData;

	private boolean pendingRelayout = false;

	private boolean detached = false;

	/**
	 * A weak reference does not keep the listener alive, so a listener that has been collected
	 * simply gets no callbacks.
	 */
	private WeakReference<MapEventListener> mapEventListener;

	private Matrix mapMatrix;
	
	

	public MapFrame( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		this.context=context;
		this.iconSize=(int) (15*WeatherText.getScreenDensity(this.context));
		initMapData();
	}

	/**
	 * The child index maps to a city by index / 2, because each city owns two consecutive
	 * children. Its stored coordinates are multiplied by the measured width and height to get
	 * pixels.
	 */
	private void layoutMarker( View child, int index )
	{
		MapCity info = mapData.getItems().get( index / 2 );
		int x = ( int ) ( info.getX() * ( float ) getMeasuredWidth() );
		int y = ( int ) ( info.getY() * ( float ) getMeasuredHeight() );
		
	
		
		if( isCompact() )
		{
			
			// offsetY stays at -999 until updateMapMatrix has been given a non-null matrix.
			y += offsetY;
		}
		// Odd indexes hold the data markers, even indexes the weather icons
		if ( index % 2 == 1 )
			child.layout( x - child.getMeasuredWidth() / 2, y - child.getMeasuredHeight() / 2, x + child.getMeasuredWidth() / 2, y + child.getMeasuredHeight() / 2 );
		else
			child.layout( x - child.getMeasuredWidth() * 2, y - child.getMeasuredHeight() / 2, x + child.getMeasuredWidth(), y + child.getMeasuredHeight() / 2 );
	}

	/**
	 * Every child is measured before it is laid out, since layout reads its measured size. City
	 * views go through layoutMarker, and other markers are centred on their own getX and getY
	 * scaled by the view size; children of other types are measured but not positioned.
	 */
	private void layoutChildren()
	{
		
		for( int i = 0; i < getChildCount(); i++ )
		{
			View child = getChildAt( i );
			measureChild( child );
			if( child instanceof WeatherDataItem || child instanceof IconView )
			{
				layoutMarker( child, i );
			}
			else if( child instanceof WaveMarker || child instanceof AlertMarker || child instanceof TemperatureMarker )
			{
				MarkerView v = ( MarkerView ) child;
				float x = v.getX() * ( float ) getMeasuredWidth();
				float y = v.getY() * ( float ) getMeasuredHeight();

				child.layout( ( int ) x - child.getMeasuredWidth() / 2, ( int ) y - child.getMeasuredHeight() / 2, ( int ) x + child.getMeasuredWidth() / 2, ( int ) y + child.getMeasuredHeight() / 2 );
			}
		}

	}
	/**
	 * These hold -999 until updateMapMatrix reads a matrix; only offsetY is used during layout.
	 */
	private int offsetX = -999;
	private int offsetY = -999;
	private float scaleX = -999f;
	private float scaleY = -999f;
	/**
	 * Runs only from onLayout, right after removeAllViews, so child indexes start at zero and the
	 * city pairs occupy indexes 0 to 2n-1. The alert and wave markers follow after them.
	 */
	private void addChildViews()
	{
		ForecastRepository repo = ( ForecastRepository ) ServiceLocator.instance.getService( ForecastRepository.class.getName() );
		AppSettings appData = ( AppSettings ) ServiceLocator.instance.getService( WeatherPresenter.class.getName() );
		String date = WeatherText.getForecastDate( getCurrentDay(), appData );
		
		// CREATE CITY VIEWS
		if( mapData != null && mapData.getItems() != null &  !showWaves)
		{
			// Two children per city: n cities give 2n views, with the icon at the even index and
			// the data item at the odd one.
			for( int i = 0; i < mapData.getItems().size() * 2; i++)
			{
				
				if ( i % 2 == 1 )
				{
					// GEN NEW MARKER
					City city = repo.getCity( mapData.getItems().get( i / 2 ).getCityId() );
					WeatherDataItem child = new WeatherDataItem( getContext(), compactMode, city, currentDay, period );
					addView( child, i );
				}
				else
				{
					// GEN ICON VIEW
					 	IconView child = new IconView( getContext(), compactMode);
							addView(child, i);	
					
					
				}
			}

			// Here the child count equals 2n, so i / 2 always points back to a city in the map
			// data.
			for( int i = 0; i < getChildCount(); i++ )
			{
				City city = repo.getCity( mapData.getItems().get( i / 2 ).getCityId() );
				// The slot is looked up by the forecast date of the current day and by the current
				// period. When no slot exists, the icon keeps no image.
				ForecastSlot forecast = city.getPeriodByName(date, period );

				if( i % 2 != 1 )
				{if (forecast != null) {
					IconView child = ( IconView ) getChildAt( i );
					// The icon drawable is looked up from the forecast temperature in the
					// TemperatureIcons table.
					child.setImageResource(TemperatureIcons.icons.get(forecast.getTemperature()));
									
				}}
			}

		}

		// ADD ALERTS AND WAVES

		if( repo.getMapData().get( "Tunisia" ) != null )
		{
			// Alerts are appended after the city views, starting at the current child count.
			int count = getChildCount();
			// add alerts markers
			List<Alarm> alertData = repo.getMapData().get( "Tunisia" ).getAlarms();
			if( alertData != null & !showWaves )
			{
				for( int i = 0; i < alertData.size(); i++ )
				{
					AlertMarker child = new AlertMarker( getContext(), compactMode, alertData.get( i ), currentDay );
					addView( child, count + i );
				}
			}

			// Waves are shown only when the list exists and wave mode is on. Each wave yields a
			// WaveMarker at its x and y, and then, in a second pass, a TemperatureMarker at its wx
			// and wy, so every wave marker precedes all temperature markers.
			List<Wave> data = repo.getMapData().get( "Tunisia" ).getWaves();
			count = getChildCount();
			boolean display = false;
			if( data != null )
				display = true;
			
			
			
			if( display & showWaves )
			{
				for ( int i = 0; i < data.size(); i++ )
				{
					

					Wave wave = data.get( i );
					City city = repo.getCity( wave.getCityid() );
					
					// Waves whose city is missing are skipped; count is the next free index, so
					// the markers that follow are appended in order.
					if( city != null )
					{
						WaveMarker child = new WaveMarker( getContext(), compactMode, city, wave.getX(), wave.getY(), currentDay, period );
						addView( child, count++ );
					}
				}
				count = getChildCount();
				for ( int i = 0; i < data.size(); i++ )
				{
					Wave wave = data.get( i );
					City city = repo.getCity( wave.getCityid() );
					if( city != null )
					{
						TemperatureMarker temperature = new TemperatureMarker( getContext(), compactMode, city, wave.getWx(), wave.getWy(), currentDay, period );
						addView( temperature, count++ );
					}
				}
			}
		}
	}

	/**
	 * Called from the constructor, so the map data exists before the first layout pass. It is
	 * installed through setMapData without requesting a relayout.
	 */
	private void initMapData()
	{
		ServiceLocator locator = ServiceLocator.instance;
		AppSettings settings = ( AppSettings ) locator.getService( WeatherPresenter.class.getName() );

		// The listener is added here; the view leaves the settings when it is detached and joins
		// them again when it is attached anew (see onAttachedToWindow).
		settings.addListener( this );

		CityRegistry repo = ( ForecastRepository ) ServiceLocator.instance.getService( ForecastRepository.class.getName() );

		// Get city list
		MapLayout layout = new MapLayout();
		for( City c : repo.getCities() )
		{
			MapCity item = new MapCity();
			item.setName( c.getCityName() );
			item.setCityId( c.getCityId() );
			// Longitude becomes x and latitude becomes y; layoutMarker later multiplies them by
			// the view's width and height.
			item.setX( c.getLongitude() );
			item.setY( c.getLatitude() );

			layout.getItems().add( item );
		}

		setMapData( layout );
	}

	public void updateCurrentDay( ForecastDay currentDay, boolean relayoutRequested )
	{
		this.currentDay = currentDay;
		if( relayoutRequested )
			requestLayout();
	}

	/**
	 * The period is taken from the settings for the current day. When it differs, it is applied
	 * with a relayout. Wave mode follows settings.isConnected, and only a change triggers a
	 * relayout, which rebuilds all markers.
	 */
	@Override
	public void onDataChanged()
	{
		ServiceLocator locator = ServiceLocator.instance;
		AppSettings settings = ( AppSettings ) locator.getService( WeatherPresenter.class.getName() );
		if( !settings.getDayPeriod( getCurrentDay() ).equals( getPeriod() ) )
			updatePeriod( settings.getDayPeriod( getCurrentDay() ), true );

		if( settings.isConnected() != showWaves )
		{
			showWaves = settings.isConnected();
			requestLayout();
		}
	}

	public void updateIconType( WeatherMode iconType, boolean relayoutRequested )
	{
		this.iconType = iconType;
		this.lastIconType = iconType;
		if( relayoutRequested )
			requestLayout();
	}

	public void updateMapData( MapLayout mapData, boolean relayoutRequested )
	{
		this.mapData = mapData;
		if( relayoutRequested )
		{
			requestLayout();
		}
	}

	/**
	 * Reads the scale and translation from the 3x3 matrix values. For a null matrix the field is
	 * stored but the offsets are left unchanged and no relayout happens, even when one is
	 * requested.
	 */
	public void updateMapMatrix( Matrix mapMatrix, boolean relayoutRequested )
	{
		this.mapMatrix = mapMatrix;
		if (mapMatrix!=null) {
			float[] values = new float[9];
			mapMatrix.getValues(values);
			this.scaleX = values[Matrix.MSCALE_X];
						this.scaleY = values[Matrix.MSCALE_Y];
			this.offsetX=(int) values[Matrix.MTRANS_X];
			// Outside compact mode the header height is added: a vertical translation of 10 px
			// with a 48 px header gives an offsetY of 58.
			if (isCompact()) this.offsetY=(int) values[Matrix.MTRANS_Y];
			else this.offsetY=(int) context.getResources().getDimension(R.dimen.echeance_header_height)+(int) values[Matrix.MTRANS_Y];
			if( relayoutRequested )
			{
				requestLayout();
			}
			
		}
	}

	/**
	 * isNight is true only for EVENING and NIGHT.
	 */
	public void updatePeriod( DayPeriod period, boolean relayoutRequested )
	{
		this.period = period;
		if( period == DayPeriod.EVENING || period == DayPeriod.NIGHT )
			this.isNight = true;
		else this.isNight = false;
		if( relayoutRequested )
			requestLayout();
	}

	@Override
	public void onClick( View v )
	{
		// The loop finds the clicked child's position and reports that index, not a city index.
		if( mapEventListener != null && mapEventListener.get() != null )
		{
			for( int i = 0; i < getChildCount(); i++ )
			{
				if( getChildAt( i ).equals( v ) )
				{
					mapEventListener.get().onMarkerSelected( i );

					MapCity info = ( MapCity ) v.getTag();

					return;
				}
			}
		}
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom )
	{
		// Markers are rebuilt on every layout pass
		removeAllViews();
		addChildViews();
		// new markers take their state (image, visibility) from the settings at once
		for( int i = 0; i < getChildCount(); i++ )
			if( getChildAt( i ) instanceof CityDataListener ) ( ( CityDataListener ) getChildAt( i ) ).onDataChanged();
		layoutChildren();
	}

	/**
	 * The main screen keeps its views between visits, so a view detached from the settings
	 * listens again when it comes back.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		// The constructor has already registered the listener, so on the first attach detached is
		// false and it is not added a second time.
		super.onAttachedToWindow();
		if( detached )
			( ( AppSettings ) ServiceLocator.instance.getService( WeatherPresenter.class.getName() ) ).addListener( this );
		detached = false;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		detached = true;
		( ( AppSettings ) ServiceLocator.instance.getService( WeatherPresenter.class.getName() ) ).removeListener( this );
	}

	/**
	 * The UNSPECIFIED mode lets each marker take its own preferred size, independent of this
	 * view's bounds.
	 */
	private void measureChild( View child )
	{
		child.measure( MeasureSpec.makeMeasureSpec( ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED ), MeasureSpec.makeMeasureSpec( ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED ) );
	}

	public boolean isCompact()
	{
		return compactMode;
	}

	public ForecastDay getCurrentDay()
	{
		return currentDay;
	}

	public WeatherMode getIconType()
	{
		return iconType;
	}

	public MapLayout getMapData()
	{
		return mapData;
	}

	public Matrix getMapMatrix()
	{
		return mapMatrix;
	}

	public DayPeriod getPeriod()
	{
		return period;
	}

	/**
	 * This and the other setters delegate with relayout off; callers that need the change shown
	 * must use the update methods with true or request a layout themselves.
	 */
	public void setCurrentDay( ForecastDay currentDay )
	{
		updateCurrentDay( currentDay, false );
	}

	public void setIconType( WeatherMode iconType )
	{
		updateIconType( iconType, false );
	}

	public void setMapData( MapLayout mapData )
	{
		updateMapData( mapData, false );
	}

	public void setMapEventListener( MapEventListener listener )
	{
		mapEventListener = new WeakReference<MapEventListener>( listener );
	}

	public void setMapMatrix( Matrix matrix )
	{
		updateMapMatrix( matrix, false );
	}

	public void setPeriod( DayPeriod period )
	{
		updatePeriod( period, false );
	}
}
