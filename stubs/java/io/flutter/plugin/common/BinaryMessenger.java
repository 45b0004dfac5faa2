// Stand-in for the Flutter engine's messenger: no byte codec, it keeps each channel's handler
// in-process so that the engine's side can reach it by the channel's name.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  private final Map<String, Object> handlers = new HashMap<>();

  public void setMessageHandler(String channel, Object handler) {
    handlers.put(channel, handler);
  }

  /**
   * Flutter's BinaryMessenger has no such getter; this one lets tests reach handlers directly.
   */
  public Object getMessageHandler(String channel) {
    return handlers.get(channel);
  }
}
