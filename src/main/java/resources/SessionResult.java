package resources;

/**
 * Outcome of the splash screens' session preparation (SplashActivity/SplashDeep.prepareSession).
 */
public enum SessionResult {
    SUCCESS
}
