/*
 * Exposes the native logger to Flutter. A method channel applies level and file-log settings, and
 * an event channel streams FILE-level messages back to Dart. On attach the plugin registers itself
 * as the logger's listener. Each message it receives is posted to the main thread and sent to the
 * current event sink, which onListen sets and onCancel clears.
 */
package com.lorbevex.vp_log;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/** VPLogPlugin */
public class VPLogPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler, VPLogListener {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel methodChannel;
  private EventChannel eventChannel;
  private final Object _lock = new Object();
  /**
   * Volatile because fileLogListener reads it from whatever thread is logging, while onListen and
   * onCancel write it.
   */
  private volatile EventChannel.EventSink logSink;
  private Handler mainHandler;
  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    /// 设置者的通道
    methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "vp_log/method");
    methodChannel.setMethodCallHandler(this);
    /// 事件通道
    eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "vp_log/event");
    eventChannel.setStreamHandler(this);
    // Event sinks are used on the main thread, so messages logged on other threads are posted
    // through this handler.
    mainHandler = new Handler(Looper.getMainLooper());
    //设置监听
    VPLogApi.setLogListener(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Arguments arrive as a positional list, and the level must be an Integer at index 0, or the
    // cast throws before any result is sent.
    if (call.method.equals("vp_log_set_level")) {
      List args =  (List) call.arguments;
      VPLogApi.setLogLevel((int)args.get(0));
      result.success(true);
    } else if (call.method.equals("vp_p2p_file_path")) {
      List args = (List) call.arguments;
      // Expects two strings: the log file path at index 0 and the JSON settings at index 1.
      String path = (String)args.get(0);
      String jsonContent = (String)args.get(1);
      Log.e("lorbevex","log path:"+path + ":jsonContent:"+jsonContent);
      VPLogApi.setP2pLogtoFile(path,jsonContent);//将log写入配置的sd卡位置
      result.success(true);
    } else if (call.method.equals("vp_p2p_file_reset")) {

      VPLogApi.filetoReset();
      result.success(true);
    } else if (call.method.equals("vp_p2p_file_flash")) {
      VPLogApi.filetoFlash();
      result.success(true);
    } else {
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    // Unhooks both channels and the logger listener, so no further messages reach this instance.
    methodChannel.setMethodCallHandler(null);
    eventChannel.setStreamHandler(null);
    VPLogApi.setLogListener(null);
  }

  @Override
  public void onListen(Object arguments, EventChannel.EventSink events) {
    //从主线程传递过来，不必要进行线程转换
    synchronized (_lock) {
      logSink = events;
    }
  }

  @Override
  public void onCancel(Object arguments) {
    synchronized (_lock) {
      logSink = null;
    }
  }

  @Override
  public void fileLogListener(String msg) {
    if (logSink != null) {
      // The sink is checked again inside run because onCancel may clear it between posting and
      // running.
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (logSink != null) {
            logSink.success(msg);
          }
        }
      });
    }
  }
}
