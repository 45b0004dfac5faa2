/*
 * Prints results instead of asserting them. It echoes logcat to stdout and attaches the plugin
 * with a printing event sink. It then drives the method channel through setting the level, logging
 * at each level, flushing and resetting the P2P file, an unknown method and detach, and prints the
 * file's contents after the flush and after the reset. The level, the file path and the JSON text
 * come from system properties.
 */
package com.lorbevex.vp_log;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.*;
import java.nio.file.*;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Does the Flutter engine's and a Dart app's part: attaches VPLogPlugin and talks to it. */
@RunWith(RobolectricTestRunner.class)
public class VPLogExample {
  private final BinaryMessenger messenger = new BinaryMessenger();

  /**
   * Finds the plugin's handler by channel name in the in-process messenger, so it works only after
   * onAttachedToEngine. The varargs become the call's argument list.
   */
  private void send(String method, Object... arguments) {
    ((MethodChannel.MethodCallHandler) messenger.getMessageHandler("vp_log/method")).onMethodCall(
        new MethodCall(method, Arrays.asList(arguments)), new MethodChannel.Result() {
          @Override public void success(Object result) { System.out.println(method + " -> " + result); }
          @Override public void notImplemented() { System.out.println(method + " -> not implemented"); }
        });
  }

  private static void logEachLevel() {
    VPLogApi.info("info line");
    VPLogApi.debugTag("EXAMPLE", "debug line");
    VPLogApi.warn("warn line");
    VPLogApi.error("error line");
    VPLogApi.file("file line");
    // Runs any work queued on Robolectric's main looper so that output from these calls appears
    // before the next step.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void run() throws Exception {
    ShadowLog.stream = System.out;
    String path = System.getProperty("path", "target/p2p.log");
    FlutterPluginBinding binding = new FlutterPluginBinding(messenger);
    VPLogPlugin plugin = new VPLogPlugin();
    plugin.onAttachedToEngine(binding);
    ((EventChannel.StreamHandler) messenger.getMessageHandler("vp_log/event"))
        .onListen(null, event -> System.out.println("event: " + event));

    // The level is 1 when no -Dlevel property is set.
    send("vp_log_set_level", Integer.parseInt(System.getProperty("level", "1")));
    logEachLevel();
    send("vp_p2p_file_path", path, System.getProperty("json", "{\"p2p\":true}"));
    send("vp_p2p_file_flash");
    System.out.println(path + ": " + Files.readString(Paths.get(path)));
    send("vp_p2p_file_reset");
    System.out.println(path + ": " + Files.readString(Paths.get(path)));
    send("vp_log_unknown");
    plugin.onDetachedFromEngine(binding);
  }
}
