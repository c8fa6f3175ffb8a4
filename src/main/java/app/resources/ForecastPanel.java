package app.resources;

import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.CityDataListener;
import app.weather.DayPeriod;
import app.weather.ForecastDay;
import app.weather.WeatherPresenter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevex.meteotunisiearabic.R;

import java.util.ArrayList;

import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * Class that updates the forecast part of the main weather page. It registers itself
 * as a listener and is notified through its listener method to update the view.
 *
 */
public class ForecastPanel implements CityDataListener {

    /**
     * Starts as MORNING. A change is detected only when the selected day's period differs from the
     * last stored one.
     */
    private DayPeriod           period   = DayPeriod.MORNING;
    private boolean             isSelected = false;
    private View rootView;
    private ArrayList<TextView> labels;
    private AppSettings controller;

    private Animation growAnimation;
    private Animation fadeOutAnimation;

    /**
     * Registers itself with the controller before anything else. Loading the animations needs the
     * controller's main activity, so that activity must already be set.
     */
    public ForecastPanel(View rootView) {
        this.rootView = rootView;
        labels = new ArrayList<>();
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        controller = serviceLocator. get(WeatherPresenter.class.getName());;
        controller.addListener(this);
        growAnimation = AnimationUtils.loadAnimation(controller.getMainActivity(), R.anim.grow_from_center);
        fadeOutAnimation = AnimationUtils.loadAnimation(controller.getMainActivity(), R.anim.fadout_to_center);
    }

    /**
     * Maps a forecast day to its zero-based page in the swipe view. DAY_FIVE gives 4. DAY_ONE,
     * NONE and any other value give page 0.
     */
    private int dayOffset(ForecastDay currDay) {
        switch (currDay) {
            case DAY_TWO: return 1;
            case DAY_THREE: return 2;
            case DAY_FOUR: return 3;
            case DAY_FIVE: return 4;
            case DAY_SIX: return 5;
            case DAY_SEVEN: return 6;
            case DAY_EIGHT: return 7;
            case DAY_NINE: return 8;
            case DAY_TEN: return 9;
            case DAY_ELEVEN: return 10;
            case DAY_TWELVE: return 11;
            case DAY_THIRTEEN: return 12;
            case DAY_FOURTEEN: return 13;
            case DAY_FIFTEEN: return 14;
            default: return 0;
        }
    }


    @Override
    public void onDataChanged() {
        String message = this.controller.getLastMessage();
        Direction lastDirection = this.controller.getAnimationMode();
        ForecastDay lastDisplayedForecast = controller.getPeriodOverride();
        ((TextView)rootView.findViewById(R.id.main_city_name)).setText(controller.getDisplayedCity());

        // NONE hides the day detail window. Any other day shows the window and scrolls it to that
        // day's page.
        if (!lastDisplayedForecast.equals(ForecastDay.NONE)) {
            SwipeView swipeView = rootView.findViewById(R.id.detailed_day_data_window);
            swipeView.setVisibility(View.VISIBLE);
            swipeView.smoothScrollToPage(dayOffset(lastDisplayedForecast));
            swipeView.invalidate();
        } else {
            View dayWindow = rootView.findViewById(R.id.detailed_day_data_window);
            dayWindow.setVisibility(View.GONE);
        }

        ImageView view = (ImageView) controller.getDayView(controller.getSelectedDay());
        controller.getAnimationMode().equals(Direction.NONE);
        // The stored period changes only when the selected day's period differs from it.
        if (controller.getDayPeriod(controller.getSelectedDay()) != this.period) {
            period = controller.getDayPeriod(controller.getSelectedDay());

            if (!DayPeriod.NIGHT.equals(period)) {
                DayPeriod.EVENING.equals(period);
            }
        }
    }
}
