/*
 * Before each test a fresh VPLogPlugin is attached to an in-process messenger. Each test then
 * drives the plugin through its method channel or through VPLogApi's static calls, checking the
 * answers, the logcat captured under the "flutter" tag, the P2P file's bytes and the events
 * reaching a subscribed sink. VPLogApi's level is set statically, so attach resets it to INFO and
 * clears captured logs to keep tests independent.
 */
package com.lorbevex.vp_log;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VPLogPluginTest {
  private final BinaryMessenger messenger = new BinaryMessenger();
  private final FlutterPluginBinding binding = new FlutterPluginBinding(messenger);
  private final VPLogPlugin plugin = new VPLogPlugin();
  private final List<Object> events = new ArrayList<>();

  @Before
  public void attach() {
    plugin.onAttachedToEngine(binding);
    VPLogApi.setLogLevel(VPLogApi.VP_LOG_INFO);
    ShadowLog.clear();
  }

  /**
   * Keeps whatever the handler passed to success, or the text "not implemented". It stays null if
   * the handler answers neither way before returning, so only synchronous answers are caught.
   */
  private Object call(String method, Object... arguments) {
    Object[] answer = new Object[1];
    ((MethodChannel.MethodCallHandler) messenger.getMessageHandler("vp_log/method")).onMethodCall(
        new MethodCall(method, Arrays.asList(arguments)), new MethodChannel.Result() {
          @Override public void success(Object result) { answer[0] = result; }
          @Override public void notImplemented() { answer[0] = "not implemented"; }
        });
    return answer[0];
  }

  private EventChannel.StreamHandler listen() {
    EventChannel.StreamHandler handler =
        (EventChannel.StreamHandler) messenger.getMessageHandler("vp_log/event");
    // With events::add as the sink, every delivered event is appended to events in order.
    handler.onListen(null, events::add);
    return handler;
  }

  /**
   * Each message is followed by a newline, so a test can match the end of a message with "\n". An
   * empty string means nothing was logged under the tag.
   */
  private static String logcat() {
    StringBuilder lines = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("flutter")) {
      lines.append(item.msg).append('\n');
    }
    return lines.toString();
  }

  @Test
  public void setLevelAnswersAndFiltersLogcat() {
    // At WARN, the DEBUG line is dropped while WARN and ERROR pass. The "\n" suffix makes sure
    // "at" matches a whole message and not text inside another line.
    assertEquals(true, call("vp_log_set_level", VPLogApi.VP_LOG_WARN));
    VPLogApi.debug("below");
    VPLogApi.warn("at");
    VPLogApi.error("above");
    assertFalse(logcat().contains("below"));
    assertTrue(logcat().contains("at\n") && logcat().contains("above\n"));
  }

  @Test
  public void p2pFileHoldsJsonUntilReset() throws Exception {
    File file = File.createTempFile("p2p", ".log");
    file.deleteOnExit();
    assertEquals(true, call("vp_p2p_file_path", file.getPath(), "{\"a\":1}"));
    assertEquals(true, call("vp_p2p_file_flash"));
    assertEquals("{\"a\":1}\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    assertEquals(true, call("vp_p2p_file_reset"));
    // file.length() is also 0 for a missing file, so this passes whether reset empties the file or
    // removes it.
    assertEquals(0, file.length());
  }

  @Test
  public void unknownMethodAnswersNotImplemented() {
    assertEquals("not implemented", call("vp_log_unknown"));
  }

  @Test
  public void fileLinesReachEventSinkUntilCancelled() {
    EventChannel.StreamHandler handler = listen();
    VPLogApi.file("one");
    VPLogApi.fileTag("P2P", "two");
    // Events are counted only after the looper idles, since delivery may be posted rather than
    // immediate. Untagged calls appear with the JAVA tag, as in "[JAVA] one".
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, events.size());
    assertTrue(events.get(0).toString().endsWith(":[JAVA] one"));
    assertTrue(events.get(1).toString().endsWith(":[P2P] two"));

    // After onCancel, the third line must not reach the sink, so the count stays at 2.
    handler.onCancel(null);
    VPLogApi.file("three");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, events.size());
  }

  @Test
  public void levelCallsFormatTimeLabelTagAndMessage() {
    // The hour is read before and after the calls so that a run crossing an hour boundary still
    // passes: each line's hour must equal one of the two.
    int before = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    VPLogApi.info("i");
    VPLogApi.debugTag("T", "d");
    VPLogApi.warn("w");
    VPLogApi.errorTag("T", "e");
    VPLogApi.file("f");
    int after = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    // Group 1 is the hour of a yyyy-MM-dd HH:mm:ss.SSS timestamp. Group 2 is the bracketed
    // five-character level label, padded on the left, so " INFO" has a leading space. Group 3
    // follows the last " :" on the line, for example "[T] d".
    Matcher m = Pattern.compile("\\d{4}-\\d\\d-\\d\\d (\\d\\d):\\d\\d:\\d\\d\\.\\d{3} \\[(.{5})\\] .* :(.*)")
        .matcher(logcat());
    for (String expected : new String[] {
        " INFO [JAVA] i", "DEBUG [T] d", " WARN [JAVA] w", "ERROR [T] e", " FILE [JAVA] f"}) {
      assertTrue(m.find());
      assertEquals(expected, m.group(2) + " " + m.group(3));
      int hour = Integer.parseInt(m.group(1));
      assertTrue(hour == before || hour == after);
    }
    // There are exactly five matches. The DEBUG line is logged even though attach set the level to
    // VP_LOG_INFO.
    assertFalse(m.find());
  }

  @Test
  public void fileLineAtMaxSkipsLogcatButReachesListenerOnly() {
    // At VP_LOG_MAX nothing reaches logcat, yet "kept" still reaches the sink. Clearing the
    // listener stops "dropped", leaving one event.
    VPLogApi.setLogLevel(VPLogApi.VP_LOG_MAX);
    listen();
    VPLogApi.file("kept");
    VPLogApi.setLogListener(null);
    VPLogApi.file("dropped");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("", logcat());
    assertEquals(1, events.size());
  }

  @Test
  public void detachRemovesBothHandlers() {
    // After detach, looking up either channel name in the stub messenger must give null.
    plugin.onDetachedFromEngine(binding);
    assertNull(messenger.getMessageHandler("vp_log/method"));
    assertNull(messenger.getMessageHandler("vp_log/event"));
  }
}
