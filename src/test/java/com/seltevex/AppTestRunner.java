package com.seltevex;

import app.core.registry.ServiceLocator;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * RobolectricTestRunner plus one change: android-all holds Android's own copies of 15
 * org.apache.http class files (conn.ssl.SSLSocketFactory, conn.scheme.SocketFactory, params.HttpParams...), and
 * Robolectric's sandbox takes a class from android-all before the classpath, which breaks
 * httpclient 4.5's https scheme (IncompatibleClassChangeError). Not acquiring org.apache.http
 * lets the normal classpath serve the whole package, and there the httpclient jar comes first.
 */
public class AppTestRunner extends RobolectricTestRunner {
  public AppTestRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  /**
   * Each test starts as a new process does: with an empty service registry (Robolectric keeps the
   * static state of one test for the next), emptied before the Application is created.
   */
  @Override
  protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
      throws Throwable {
    // The sandbox's copy of ServiceLocator is the one the app code uses. Clearing the test
    // loader's copy would leave the app's registry full.
    Field services = sandbox.bootstrappedClass(ServiceLocator.class).getDeclaredField("services");
    services.setAccessible(true);
    ((Map<?, ?>) services.get(null)).clear();
    // Cleared first, so whatever the Application registers while it is created goes into the empty
    // registry.
    super.beforeTest(sandbox, method, bootstrappedMethod);
  }

  @Override
  protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    // The trailing dot covers org.apache.http and every package under it.
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        .doNotAcquirePackage("org.apache.http.")
        .build();
  }
}
