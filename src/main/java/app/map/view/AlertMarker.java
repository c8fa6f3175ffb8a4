/*
 * Draws one weather alarm on the map as a coloured disc with a drop shadow and a type icon, and
 * decides when it is shown. The constructor places the view at the alarm's coordinates, picks the
 * icon from the alarm type, and registers for both settings data changes and shared-preference
 * changes. Both of those paths end in onDataChanged(), which compares the alarm's start and end
 * times with a time window of the selected forecast day and period. Tapping the marker asks the
 * main activity to open its alert dialog.
 */
package app.map.view;

import app.core.registry.BitmapLoader;
import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.CityDataListener;
import app.weather.DayPeriod;
import app.weather.ForecastDay;
import app.weather.WeatherPresenter;
import app.core.registry.WeatherText;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;

import com.apps.managers.Alarm;
import com.seltevex.meteotunisiearabic.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Map marker for one alarm, drawn as a level-coloured disc with a type icon; it starts hidden and
 * only onDataChanged() can make it visible for the selected day and period.
 */
public class AlertMarker extends BaseView implements CityDataListener,View.OnClickListener,SharedPreferences.OnSharedPreferenceChangeListener   {
    /**
     * Paint shared across draws; draw() overwrites its colour every time, so the yellow set in the
     * constructor lasts only until the first frame.
     */
    Paint paint = new Paint();
    private boolean compact = true;
    private Alarm alarm;
    private String label = "";
    private ForecastDay day = ForecastDay.DAY_ONE;
    Bitmap icon;

    public AlertMarker(Context context, boolean compact, Alarm alarm, ForecastDay day)
    {
        super(context);

        this.compact = compact;
        this.alarm = alarm;
        this.day = day;
        if(alarm!=null) {
            setX(alarm.getX());
            setY(alarm.getY());
        }
        // GONE takes no layout space, unlike the INVISIBLE state that onDataChanged() uses when it
        // hides the marker.
        setVisibility(GONE);

        paint.setColor(Color.YELLOW);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.weathermapdataitemfontsize));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
        paint.setAntiAlias(true);
        setImageResource(R.drawable.windalert38);

        AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
        settings.addListener(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings.getMainActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);
        // The wind icon is the default, and each matching type string below replaces it. Any other
        // type, such as "none", keeps the wind icon.
        icon = BitmapLoader.load(R.drawable.wind);
        if("rain".equals(alarm.getType()))
            icon = BitmapLoader.load(R.drawable.rainalert);
        else if("storm".equals(alarm.getType()))
            icon = BitmapLoader.load(R.drawable.thunder);
        else if("flood".equals(alarm.getType()))
            icon = BitmapLoader.load(R.drawable.fload);
        else if("snow".equals(alarm.getType()))
            icon = BitmapLoader.load(R.drawable.snowalert);
        else if("tornade".equals(alarm.getType()))
            icon = BitmapLoader.load(R.drawable.tornade);
        else if("wave".equals(alarm.getType()))
            icon = BitmapLoader.load(R.drawable.wave);
        setOnClickListener(this);
    }

    // true when the alert [s, e] overlaps the period [us, ue]; missing bounds count as open
    private static boolean isInRange(Date s, Date e, Date us, Date ue) {
        // Both comparisons are strict, so an alert that ends exactly at the period start, or
        // starts exactly at its end, is outside. Example: an alert from 10:00 to 12:00 against
        // morning 06:00–11:00 passes both checks and returns true.
        if ((e != null && us != null) && !(e.after(us)))
            return false;
        if ((s != null && ue != null) && !(s.before(ue)))
            return false;

        return true;
    }

    /**
     * Level 1 maps to yellow and level 2 to orange. Every other value, including 3 and above, maps
     * to red; onDataChanged() hides markers whose level is 0.
     */
    private int levelColor(int level) {
        if (level == 1)
            return Color.argb(255, 247, 236, 67);
        else if (level == 2)
            return Color.argb(255, 252, 110, 5);
       
        return Color.argb(255, 229, 18, 8);
    }

    @Override
    public void draw(Canvas canvas) 
    {

        paint.setColor(Color.BLACK);
        // shadow effect
        int width=canvas.getWidth();

        // The shadow offset and the inset of both discs are 5% of the canvas width. For a 100-px
        // canvas the shadow disc is centred at (45, 55) and the coloured disc at (50, 50), both
        // with radius 45.
        float div = 0.05f;
        float centerX = (canvas.getWidth()/2) ;
        float centerY = (canvas.getHeight() /2) ;


        canvas.drawCircle(centerX-div*width, centerY+div*width, canvas.getWidth()/2-div*width, paint);
        //draw circle
        paint.setColor(levelColor(alarm.getLevel()));
        canvas.drawCircle(centerX,centerY,canvas.getWidth()/2-div*width, paint);
        // The icon is centred, and drawing it last keeps it above both discs.
        canvas.drawBitmap(icon, canvas.getWidth()/2-icon.getWidth()/2, canvas.getHeight()/2-icon.getHeight()/2, null);
    }
    //this function is responsible for displaying the alert depending on the day and time that can be selected
    @Override
    public void onDataChanged()
    {

        AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings.getMainActivity());
        boolean enabled=prefs.getBoolean("alertdisplay", true);

        // A coordinate of exactly 0 on either axis is treated as an unplaced marker. The
        // "alertdisplay" preference defaults to true when absent, and turning it off hides every
        // alert marker.
        if(alarm==null  || getX()==0 || getY()==0 || "none".equals(alarm.getType()) || alarm.getLevel()==0 || !enabled)
        {
            setVisibility(INVISIBLE);
            return;
        }
        // The windows below are hour offsets from midnight of the parsed day in the default time
        // zone: morning 06–11, noon 09–17, evening 18–22 and night 22–23. Morning and noon overlap
        // between 09 and 11.
        DayPeriod dayPeriod = settings.getDayPeriod(day);
        // we need to get the date of the marker
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
        // The marker is hidden unless the alarm overlaps the selected period.
        try {
            //returns the 00:00 day time
            Date date = sdf.parse(WeatherText.getForecastDate(this.day, settings));
            // The marker is hidden before the switch so that only a matching window shows it. If
            // parsing throws, this line is skipped and the marker keeps its previous visibility.
            setVisibility(INVISIBLE);
            switch (dayPeriod){
                case MORNING:
                    if(isInRange(new Date(alarm.getStart()),new Date(alarm.getEnd()),new Date(date.getTime()+6*60*60*1000),new Date(date.getTime()+11*60*60*1000)))
                        setVisibility(VISIBLE);
                    break;
                case EVENING:
                    if(isInRange(new Date(alarm.getStart()),new Date(alarm.getEnd()),new Date(date.getTime()+18*60*60*1000),new Date(date.getTime()+22*60*60*1000)))
                        setVisibility(VISIBLE);
                    break;
                case NOON:
                    if(isInRange(new Date(alarm.getStart()),new Date(alarm.getEnd()),new Date(date.getTime()+9*60*60*1000),new Date(date.getTime()+17*60*60*1000)))
                        setVisibility(VISIBLE);
                    break;
                case NIGHT:
                    if(isInRange(new Date(alarm.getStart()),new Date(alarm.getEnd()),new Date(date.getTime()+22*60*60*1000),new Date(date.getTime()+23*60*60*1000)))
                        setVisibility(VISIBLE);
                    break;
            }
        }
        catch (ParseException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
        if(settings.getMainActivity()!=null)
            settings.getMainActivity().showAlertDialog();
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any preference key triggers the full check, so toggling "alertdisplay" shows or hides
        // markers immediately.
        onDataChanged();
    }

    public void setAlarm(Alarm a)
    {
       // Only the alarm is swapped. The position and icon chosen in the constructor stay, and
       // visibility follows on the next onDataChanged().
       this.alarm=a;
    }
}
