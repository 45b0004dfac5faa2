/* Stand-in for the prebuilt libvp_log.so, which can't be had: the six JNI functions that
 * VPLogApi declares. It keeps the level and the two listeners, and writes the P2P log file. */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

static jint level;
static jobject listener;
static jobject p2p_listener;
static FILE *p2p_file;

static void keep(JNIEnv *env, jobject *slot, jobject obj) {
  (*env)->DeleteGlobalRef(env, *slot);
  *slot = (*env)->NewGlobalRef(env, obj);
}

JNIEXPORT void JNICALL Java_com_lorbevex_vp_1log_VPLogApi_setLevel(JNIEnv *env, jclass cls, jint lvl) {
  level = lvl;
}

JNIEXPORT void JNICALL Java_com_lorbevex_vp_1log_VPLogApi_setListener(JNIEnv *env, jclass cls, jobject obj) {
  keep(env, &listener, obj);
}

JNIEXPORT void JNICALL Java_com_lorbevex_vp_1log_VPLogApi_setp2pListener(JNIEnv *env, jclass cls, jobject obj) {
  keep(env, &p2p_listener, obj);
}

/* Opens path for appending and writes the JSON config as one line, buffered until a flush. */
JNIEXPORT void JNICALL Java_com_lorbevex_vp_1log_VPLogApi_setP2pLogFile(JNIEnv *env, jclass cls, jstring path, jstring json) {
  if (p2p_file != NULL) {
    fclose(p2p_file);
  }
  const char *p = (*env)->GetStringUTFChars(env, path, NULL);
  const char *j = (*env)->GetStringUTFChars(env, json, NULL);
  p2p_file = fopen(p, "a");
  if (p2p_file != NULL) {
    fprintf(p2p_file, "%s\n", j);
  }
  (*env)->ReleaseStringUTFChars(env, json, j);
  (*env)->ReleaseStringUTFChars(env, path, p);
}

/* Empties the file and keeps it open. */
JNIEXPORT void JNICALL Java_com_lorbevex_vp_1log_VPLogApi_fileReset(JNIEnv *env, jclass cls) {
  if (p2p_file != NULL) {
    fflush(p2p_file);
    ftruncate(fileno(p2p_file), 0);
  }
}

JNIEXPORT void JNICALL Java_com_lorbevex_vp_1log_VPLogApi_fileFlash(JNIEnv *env, jclass cls) {
  if (p2p_file != NULL) {
    fflush(p2p_file);
  }
}
