// native-lib: the JNI side of MyAppication.stringFromJNI(). It returns the API's base URL, which the
// build hands in as API_BASE_URL (the pom's api.base.url property).
#include <jni.h>

#ifndef API_BASE_URL
#define API_BASE_URL "http://127.0.0.1:8089/"
#endif

extern "C" JNIEXPORT jstring JNICALL
Java_com_ralmeno_khonhadat_MyAppication_stringFromJNI(JNIEnv *env, jobject /* this */) {
    return env->NewStringUTF(API_BASE_URL);
}
