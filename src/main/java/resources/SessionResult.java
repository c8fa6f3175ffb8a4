package resources;

/**
 * Outcome of the splash screens' session preparation (SplashActivity.prepareSession, SplashDeep.initSession).
 */
public enum SessionResult {
    /**
     * SUCCESS is the only value, so this enum cannot report a failure.
     */
    SUCCESS
}
