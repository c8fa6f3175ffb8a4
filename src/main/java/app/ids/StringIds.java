package app.ids;

/**
 * Holds fixed integer identifiers. These are read-only values, assigned once.
 */
public final class StringIds {
    public static final int facebookAppId;

    public static final int admobAppId;

    static {
        facebookAppId = 2131820687;
        admobAppId = 2131820879;
    }
}
