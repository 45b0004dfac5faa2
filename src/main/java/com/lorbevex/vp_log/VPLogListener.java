/*
 * Callback type with one method that takes a single message string.
 */
package com.lorbevex.vp_log;

/** Receives each FILE log line that VPLogApi lets through. */
public interface VPLogListener {
  void fileLogListener(String msg);
}
