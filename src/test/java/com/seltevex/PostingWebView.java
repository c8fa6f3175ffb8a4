package com.seltevex;

import android.webkit.WebView;
import java.nio.charset.StandardCharsets;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView keeps no POST: this one keeps the last url and form posted, and the debugging switch. */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {
  public String postedUrl;
  public String postedForm;
  /**
   * This is static like the method it records, so it keeps its value across tests until it is set
   * again.
   */
  public static boolean debugging;

  @Implementation
  public static void setWebContentsDebuggingEnabled(boolean enabled) {
    debugging = enabled;
  }

  @Implementation
  protected void postUrl(String url, byte[] data) {
    postedUrl = url;
    // The body is decoded as UTF-8 so tests can compare the form as text.
    postedForm = new String(data, StandardCharsets.UTF_8);
  }
}
