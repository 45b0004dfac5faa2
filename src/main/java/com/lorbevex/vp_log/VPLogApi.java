/*
 * Routes Java log calls to logcat and to a registered listener, and forwards the level, the
 * listener and file-logging settings to a native library loaded when the class initialises. Each
 * public wrapper passes its level and tag to printf. printf filters the message against the stored
 * threshold, builds a timestamped header naming the calling file, method and line, and writes it
 * out. FILE-level messages also go to the listener.
 */
package com.lorbevex.vp_log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

//import so
public class VPLogApi {
  static { System.loadLibrary("vp_log"); }
  /**
   * Levels are ordered, and printf drops any message below the stored threshold, except FILE
   * messages when a listener is set.
   */
  public static final int VP_LOG_INFO  =0;    /// << 提示
  public static final int VP_LOG_DEBUG =1;    /// << 调试
  public static final int VP_LOG_WARN  =2;    /// << 警告
  public static final int VP_LOG_ERROR =3;    /// << 错误
  public static final int VP_LOG_FILE  =4;    /// << 文件
  public static final int VP_LOG_MAX   =5;    /// << 最大值

  /**
   * Starts at INFO, so every level passes until setLogLevel changes it.
   */
  private static int _level = VP_LOG_INFO;                  /// << 级别
  /**
   * printf reads this Java-side copy, and the same object is also handed to native code.
   */
  private static VPLogListener _listener = null;            /// << 接口
  private static P2PLogListener _p2plistener = null;        /// << 接口



  /**
   * Stores the threshold for Java-side filtering, then passes it to native code so both sides use
   * the same value.
   */
  public static void setLogLevel(int level) {
    _level = level;
    setLevel(_level);
  }

  public static void setLogListener(VPLogListener listener) {
    _listener = listener;
    setListener(_listener);
  }

  public static void setP2pListener(P2PLogListener listener) {
    _p2plistener = listener;
    setp2pListener(_p2plistener);
  }

  /**
   * Passes the path and JSON string straight to native code, and nothing here checks either value.
   */
  public static void setP2pLogtoFile(String path,String json) {
    setP2pLogFile(path,json);
  }


  private static native void setLevel(int level);
  private static native void setListener(VPLogListener listener);
  private static native void setP2pLogFile(String path,String json);
  private static native void setp2pListener(P2PLogListener listener);

  private static native void fileReset();
  private static native void fileFlash();


  /**
   * Both wrappers only delegate to native file-log calls, so their effect is defined in the native
   * library.
   */
  public static void filetoReset() {
    fileReset();
  }

  public static  void filetoFlash() {
    fileFlash();
  }


  //等级字符串
  private static String levelStr(int level) {
    switch (level) {
      case VP_LOG_INFO:
        return " INFO";
      case VP_LOG_DEBUG:
        return "DEBUG";
      case VP_LOG_WARN:
        return " WARN";
      case VP_LOG_ERROR:
        return "ERROR";
      case VP_LOG_FILE:
        return " FILE";
    }

    return "";
  }


  // 打印消息
  private static void printf(int level, String tag, String msg) {
    // For example, with the threshold at WARN, info is dropped here; with the threshold at MAX, a
    // FILE message still continues when a listener is set, but only for the listener.
    if (level < _level) {
      if (level == VP_LOG_FILE) {
        if (_listener == null) {
          return;
        }
      } else {
        return;
      }
    }



    Date dateTime = new Date(); //时间
    // Built per call because SimpleDateFormat is not thread-safe.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    String date = dateFormat.format(dateTime);
    // The fixed depth assumes the call came through one of the public wrappers below, so the
    // reported frame is the wrapper's caller; calling printf by another path would report a
    // different frame.
    StackTraceElement element = Thread.currentThread().getStackTrace()[4];
    String file = element.getFileName();  //文件
    String func = element.getMethodName();  //方法
    int line = element.getLineNumber();  //行号

    // 格式化头部
    String head = date + " [" + levelStr(level) + "] [" + file + ":" + line + "] " + func + " :[" + tag + "] ";
    String fullMessage = head+msg;
    // FILE passes this test only when the threshold is FILE or lower, so above that it reaches the
    // listener but not logcat.
    if (level >= _level)
      Log.i("flutter",fullMessage);
    if ((level == VP_LOG_FILE)&&(_listener !=null)) {
      _listener.fileLogListener(fullMessage);
    }
  }


  /***********************
   ** 输出时带上JAVA的TAG
   ************************/
  public static void info(String msg) {
    printf(VP_LOG_INFO, "JAVA", msg);
  }

  public static void infoTag(String tag, String msg) {
    printf(VP_LOG_INFO, tag, msg);
  }

  public static void debug(String msg) {
    printf(VP_LOG_DEBUG, "JAVA", msg);
  }

  public static void debugTag(String tag, String msg) {
    printf(VP_LOG_DEBUG, tag, msg);
  }

  public static void warn(String msg) {
    printf(VP_LOG_WARN, "JAVA", msg);
  }

  public static void warnTag(String tag, String msg) {
    printf(VP_LOG_WARN, tag, msg);
  }

  public static void error(String msg) {
    printf(VP_LOG_ERROR, "JAVA", msg);
  }

  public static void errorTag(String tag, String msg) {
    printf(VP_LOG_ERROR, tag, msg);
  }

  public static void file(String msg) {
    printf(VP_LOG_FILE,"JAVA",msg);
  }

  public static void fileTag(String tag, String msg) {
    printf(VP_LOG_FILE, tag, msg);
  }
}
