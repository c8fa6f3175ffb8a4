package com.seltevex;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * main() for "mvn -q test-compile exec:java": runs {@link LaunchApp} (the launcher activity under
 * Robolectric), then System.exit.
 *
 * <p>exec:java runs inside Maven's JVM. The JVM reads jdk.net.hosts.file only once, when
 * java.net.InetAddress is first used; if Maven already used it (it does whenever it downloads
 * something in the same run), the property set by exec:java has no effect. Then this class
 * starts itself again in a fresh JVM with the same properties and classpath.
 */
public final class Launcher {
  /**
   * Only system properties with these prefixes reach the fresh JVM. All others are dropped.
   */
  private static final String[] FORWARDED = {
    "jdk.net.", "javax.net.ssl.", "robolectric.", "stub.", "launch.", "maven.repo.local"
  };

  private Launcher() {}

  public static void main(String[] args) throws Exception {
    String hosts = System.getProperty("jdk.net.hosts.file");
    // With no hosts file asked for, or one already in force, this JVM runs the launch itself.
    if (hosts != null && !hostsFileInForce(Path.of(hosts))) {
      // Exits with the fresh JVM's status, so the caller sees its result.
      System.exit(relaunch(args));
    }
    Result result = JUnitCore.runClasses(LaunchApp.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.out.flush();
    // Robolectric leaves a non-daemon "SDK 35 Main Thread": without exit, exec:java never returns
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** True if the first non-localhost name of the hosts file resolves to its address. */
  static boolean hostsFileInForce(Path hosts) throws Exception {
    for (String line : Files.readAllLines(hosts)) {
      // Strips a trailing comment and splits on whitespace. A blank or comment-only line leaves a
      // single field and is skipped.
      String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
      if (f.length >= 2 && !f[1].equals("localhost")) {
        try {
          // The address is compared as text, so the file must write it as InetAddress prints it.
          return InetAddress.getByName(f[1]).getHostAddress().equals(f[0]);
        } catch (UnknownHostException e) {
          return false;
        }
      }
    }
    // A file with no entry to test gives nothing to check, and counts as in force.
    return true;
  }

  private static int relaunch(String[] args) throws Exception {
    List<String> cmd = new ArrayList<>();
    cmd.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
    for (String key : System.getProperties().stringPropertyNames()) {
      for (String prefix : FORWARDED) {
        if (key.startsWith(prefix)) {
          // Each -D goes in as its own ProcessBuilder argument, so values with spaces need no
          // quoting.
          cmd.add("-D" + key + "=" + System.getProperty(key));
        }
      }
    }
    cmd.add("-cp");
    cmd.add(classpath());
    cmd.add(Launcher.class.getName());
    cmd.addAll(List.of(args));
    System.out.println("[launch] hosts file not in force in this JVM: starting a fresh one");
    // inheritIO lets the fresh JVM's output appear in this console. The call blocks until that JVM
    // ends.
    return new ProcessBuilder(cmd).inheritIO().start().waitFor();
  }

  /** exec:java's class loader is a URLClassLoader holding the test classpath. */
  private static String classpath() throws Exception {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    if (!(cl instanceof URLClassLoader)) {
      return System.getProperty("java.class.path");
    }
    List<String> parts = new ArrayList<>();
    for (URL url : ((URLClassLoader) cl).getURLs()) {
      // Going through toURI turns percent-escapes such as %20 back into real characters in the
      // path.
      parts.add(new File(url.toURI()).getPath());
    }
    return String.join(File.pathSeparator, parts);
  }
}
