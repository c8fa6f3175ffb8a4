package app.res;

/**
 * Holds a resource id referenced by the app.
 */
public final class ResourceIds {
  public static final int resourceId = 2131820876;
}
