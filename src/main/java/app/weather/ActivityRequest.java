package app.weather;

/** Kind of user navigation, counted by the presenter to pace interstitials. */
public enum ActivityRequest {
    ALERT_MENU_SELECTION, ARTCILE_SELECTION, MENU_SELECTION, MAP_MODE_SELECTION, MAP_SLIDING, PERIOD_SELECTION,
    BACK_PRESSED
}
