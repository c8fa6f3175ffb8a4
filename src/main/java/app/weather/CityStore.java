package app.weather;

/** Placeholder the presenter holds for the saved cities; it keeps no state yet. */
public class CityStore {
}
