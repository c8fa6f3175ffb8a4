package app.resources2;

public final class ResourceIds {

    public static final int resId;

    static {
        resId = 2131820609;
    }

}
