package app.weather;

/** A view bound to one city's forecast (City.addListener). */
public interface ModelView {
    void bindCity(City city);
}
