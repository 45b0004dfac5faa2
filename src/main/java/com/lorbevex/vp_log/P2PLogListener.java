package com.lorbevex.vp_log;

/** Handed to the native library by VPLogApi.setP2pListener. */
public interface P2PLogListener {
}
