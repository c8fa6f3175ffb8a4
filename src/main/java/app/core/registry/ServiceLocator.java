package app.core.registry;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one service registry, keyed by class name. Nothing registers services: each one is made
 * from its class name (no-arg constructor) on first request and kept, so every caller of a name gets
 * the same object. INSTANCE and instance are the same object; the static lookups may be called
 * through either.
 */
public final class ServiceLocator {
    public static final ServiceLocator INSTANCE = new ServiceLocator();
    public static final ServiceLocator instance = INSTANCE;

    /**
     * Guarded by its own monitor; every read and write happens inside get().
     */
    private static final Map<String, Object> services = new HashMap<String, Object>();

    private ServiceLocator() {
    }

    /**
     * The cast is unchecked: a wrong type surfaces as a ClassCastException where the caller uses
     * the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String className) {
        synchronized (services) {
            Object service = services.get(className);
            if (service == null) {
                try {
                    // Runs under the lock. The monitor is reentrant, so a constructor may ask for
                    // other services on the same thread.
                    service = Class.forName(className).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create service " + className, e);
                }
                // A constructor may itself have asked for this name; keep the first object made.
                Object first = services.get(className);
                if (first != null) {
                    return (T) first;
                }
                services.put(className, service);
            }
            return (T) service;
        }
    }

    /**
     * getService, resolve and lookup only forward to get().
     */
    public static <T> T getService(String className) {
        return get(className);
    }

    public static <T> T resolve(String className) {
        return get(className);
    }

    public static <T> T lookup(String className) {
        return get(className);
    }
}
