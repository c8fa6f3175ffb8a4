package app.resources;

/**
 * Value returned by the controller's getAnimationMode.
 */
public enum Direction {
    EAST,
    CENTER,
    WEST,
    SOUTH,
    NONE;
}
