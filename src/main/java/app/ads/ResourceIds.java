package app.ads;

/**
 * Holds a resource id as a plain constant set in a static block.
 */
public final class ResourceIds {
    public static final int contentLayoutId;

    static {
        contentLayoutId = 2131296607;
    }
}
