/*
 * Stand-in for the native library "leaf" that vpn/Leaf.kt loads: the real proxy engine cannot be had.
 * It exports the three external functions of Leaf's companion object and does no proxying: startTun2Proxy
 * reads the config file it is given (throwing if it cannot) and marks the engine started; stopTun2Proxy marks
 * it stopped; init keeps the callback a real engine would call.
 * Built by pom.xml with the machine's gcc into ${build.dir}/native/libleaf.so.
 */
#include <jni.h>
#include <stdio.h>

static jobject callback;
static int started;

JNIEXPORT void JNICALL Java_net_brirovel_vpn_Leaf_00024Companion_init(JNIEnv *env, jobject self, jobject cb) {
    if (callback) (*env)->DeleteGlobalRef(env, callback);
    callback = (*env)->NewGlobalRef(env, cb);
}

JNIEXPORT void JNICALL Java_net_brirovel_vpn_Leaf_00024Companion_startTun2Proxy(JNIEnv *env, jobject self, jstring path) {
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(file, "rb");
    long size = -1;
    if (f) {
        char buf[4096];
        size_t n;
        for (size = 0; (n = fread(buf, 1, sizeof buf, f)) > 0; ) size += n;
        if (ferror(f)) size = -1;
        fclose(f);
    }
    if (size < 0) {
        char msg[4200];
        snprintf(msg, sizeof msg, "leaf: cannot read config %s", file);
        (*env)->ReleaseStringUTFChars(env, path, file);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), msg);
        return;
    }
    fprintf(stderr, "leaf: started with %s (%ld bytes)\n", file, size);
    (*env)->ReleaseStringUTFChars(env, path, file);
    started = 1;
}

JNIEXPORT void JNICALL Java_net_brirovel_vpn_Leaf_00024Companion_stopTun2Proxy(JNIEnv *env, jobject self) {
    if (started) fprintf(stderr, "leaf: stopped\n");
    started = 0;
}
