package app.weather;

/** Season sent by the server (MapData "season"). */
public enum Season {
    WINTER, SUMMER
}
