/*
 * Stand-in for the game's native engine (libKwGameAndroidOuMei2_ShuaBang.so), which cannot be had.
 *
 * It provides one JNI function for every `native` method of the Java code and keeps the engine's
 * state in Java system properties, where the start, the tests and the runs that act as the engine
 * can set and read it:
 *  - key of a method: its name less "native" and less one leading Get, Set, Is or Init
 *    (nativeSetUserID -> kw.UserID, nativeIsDebug -> kw.Debug, nativeSetIsFBLogin -> kw.IsFBLogin);
 *  - a native with one argument and no result stores that argument, in its string form, under its
 *    key (a null argument clears the property); nativeAddParameter(name, value) stores kw.<name>;
 *  - a getter returns the property under its key: String ("" when unset), int (0 when unset or not
 *    a number), boolean (true only for "true", any case); a getter with an argument appends it to
 *    the key (kw.IDByName.<platID>);
 *  - nativeCovertToDocPath(p) returns kw.AppDataPath + p; nativeClickBackBtn() returns false;
 *  - every call appends one line "Class.method(arg1,arg2,...)\n" to kw.calls. Class is the simple
 *    name of the declaring class; arguments are shown as Java's String.valueOf shows them (a String
 *    as is, null as "null", int/long in decimal, boolean as true/false, another object by its
 *    toString()), joined by "," with no quoting. A mutex keeps lines whole across threads.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *          -o target/native/libKwGameAndroidOuMei2_ShuaBang.so stubs/engine/engine.c -lpthread
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

/* ---- generic helpers ------------------------------------------------------------------------ */

static pthread_mutex_t calls_lock = PTHREAD_MUTEX_INITIALIZER;

static jclass system_class;   /* java.lang.System, global reference */
static jclass string_class;   /* java.lang.String, global reference */
static jmethodID m_get_property, m_set_property, m_clear_property, m_value_of, m_concat;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    jclass c;
    (void)reserved;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    c = (*env)->FindClass(env, "java/lang/System");
    if (c == NULL)
        return JNI_ERR;
    system_class = (*env)->NewGlobalRef(env, c);
    m_get_property = (*env)->GetStaticMethodID(env, c, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    m_set_property = (*env)->GetStaticMethodID(env, c, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    m_clear_property = (*env)->GetStaticMethodID(env, c, "clearProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    c = (*env)->FindClass(env, "java/lang/String");
    if (c == NULL)
        return JNI_ERR;
    string_class = (*env)->NewGlobalRef(env, c);
    m_value_of = (*env)->GetStaticMethodID(env, c, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    m_concat = (*env)->GetMethodID(env, c, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    if (!m_get_property || !m_set_property || !m_clear_property || !m_value_of || !m_concat)
        return JNI_ERR;
    return JNI_VERSION_1_6;
}

/* String.valueOf(o): a String as is, null as "null", another object by its toString(). */
static jstring str_of(JNIEnv *env, jobject o)
{
    jstring s = (jstring)(*env)->CallStaticObjectMethod(env, string_class, m_value_of, o);
    return (*env)->ExceptionCheck(env) ? NULL : s;
}

static jstring str_of_long(JNIEnv *env, jlong v)
{
    char buf[32];
    snprintf(buf, sizeof buf, "%lld", (long long)v);
    return (*env)->NewStringUTF(env, buf);
}

static jstring str_of_bool(JNIEnv *env, jboolean v)
{
    return (*env)->NewStringUTF(env, v ? "true" : "false");
}

/* a + b, where a null b counts as "" */
static jstring concat(JNIEnv *env, jstring a, jstring b)
{
    jstring s;
    if (a == NULL || b == NULL || (*env)->ExceptionCheck(env))
        return a;
    s = (jstring)(*env)->CallObjectMethod(env, a, m_concat, b);
    return (*env)->ExceptionCheck(env) ? NULL : s;
}

/* "kw." + the method's key; the key is the name less "native" and one leading Get/Set/Is/Init. */
static jstring key_of(JNIEnv *env, const char *method)
{
    static const char *prefixes[] = { "Get", "Set", "Is", "Init" };
    const char *k = method + strlen("native");
    char buf[256];
    size_t i;
    for (i = 0; i < sizeof prefixes / sizeof prefixes[0]; i++) {
        size_t n = strlen(prefixes[i]);
        if (strncmp(k, prefixes[i], n) == 0 && k[n] >= 'A' && k[n] <= 'Z') {
            k += n;
            break;
        }
    }
    snprintf(buf, sizeof buf, "kw.%s", k);
    return (*env)->NewStringUTF(env, buf);
}

static jstring prop_get(JNIEnv *env, jstring key)
{
    jstring s;
    if (key == NULL || (*env)->ExceptionCheck(env))
        return NULL;
    s = (jstring)(*env)->CallStaticObjectMethod(env, system_class, m_get_property, key);
    return (*env)->ExceptionCheck(env) ? NULL : s;
}

/* Sets the property, or clears it when value is null. */
static void prop_set(JNIEnv *env, jstring key, jstring value)
{
    if (key == NULL || (*env)->ExceptionCheck(env))
        return;
    if (value == NULL)
        (*env)->CallStaticObjectMethod(env, system_class, m_clear_property, key);
    else
        (*env)->CallStaticObjectMethod(env, system_class, m_set_property, key, value);
    (*env)->ExceptionCheck(env);   /* a Java exception, if any, is left for the caller */
}

/* Appends "cls.method(args[0],args[1],...)\n" to kw.calls; args are strings already. */
static void log_call(JNIEnv *env, const char *cls, const char *method, int n, const jstring *args)
{
    size_t cap = strlen(cls) + strlen(method) + 8, len;
    char *line;
    jstring jline, key, old;
    int i;

    if ((*env)->ExceptionCheck(env))
        return;
    for (i = 0; i < n; i++)
        cap += (args[i] ? (size_t)(*env)->GetStringUTFLength(env, args[i]) : 4) + 1;
    line = malloc(cap);
    if (line == NULL)
        return;
    len = (size_t)sprintf(line, "%s.%s(", cls, method);
    for (i = 0; i < n; i++) {
        const char *s = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : NULL;
        if (i > 0)
            line[len++] = ',';
        strcpy(line + len, s ? s : "null");
        len += strlen(line + len);
        if (s)
            (*env)->ReleaseStringUTFChars(env, args[i], s);
    }
    strcpy(line + len, ")\n");
    jline = (*env)->NewStringUTF(env, line);
    free(line);
    key = (*env)->NewStringUTF(env, "kw.calls");
    if (jline == NULL || key == NULL)
        return;

    pthread_mutex_lock(&calls_lock);
    old = prop_get(env, key);
    prop_set(env, key, old ? concat(env, old, jline) : jline);
    pthread_mutex_unlock(&calls_lock);

    (*env)->DeleteLocalRef(env, jline);
    (*env)->DeleteLocalRef(env, key);
    if (old)
        (*env)->DeleteLocalRef(env, old);
}

static void action(JNIEnv *env, const char *cls, const char *method)
{
    log_call(env, cls, method, 0, NULL);
}

/* One argument, no result: store its string form (null clears), then log it. */
static void setter(JNIEnv *env, const char *cls, const char *method, jobject arg, jstring shown)
{
    prop_set(env, key_of(env, method), arg ? shown : NULL);
    log_call(env, cls, method, 1, &shown);
}

/* The property under the method's key (plus "." + arg when it has one); null when unset. */
static jstring getter(JNIEnv *env, const char *cls, const char *method, int nargs, jobject arg)
{
    jstring key = key_of(env, method), shown = NULL, value;
    if (nargs > 0) {
        shown = str_of(env, arg);
        key = concat(env, concat(env, key, (*env)->NewStringUTF(env, ".")), shown);
    }
    value = prop_get(env, key);
    log_call(env, cls, method, nargs, &shown);
    return value;
}

static jstring get_str(JNIEnv *env, const char *cls, const char *method, int nargs, jobject arg)
{
    jstring v = getter(env, cls, method, nargs, arg);
    return v ? v : (*env)->NewStringUTF(env, "");
}

static jlong get_long(JNIEnv *env, const char *cls, const char *method)
{
    jstring v = getter(env, cls, method, 0, NULL);
    const char *s;
    jlong r = 0;
    if (v == NULL || (s = (*env)->GetStringUTFChars(env, v, NULL)) == NULL)
        return 0;
    r = (jlong)strtoll(s, NULL, 10);
    (*env)->ReleaseStringUTFChars(env, v, s);
    return r;
}

static jboolean get_bool(JNIEnv *env, const char *cls, const char *method)
{
    jstring v = getter(env, cls, method, 0, NULL);
    const char *s;
    jboolean r;
    if (v == NULL || (s = (*env)->GetStringUTFChars(env, v, NULL)) == NULL)
        return JNI_FALSE;
    r = strcasecmp(s, "true") == 0 ? JNI_TRUE : JNI_FALSE;
    (*env)->ReleaseStringUTFChars(env, v, s);
    return r;
}

/* ---- one function per native ---------------------------------------------------------------- */

/* A class is given as "mangled JNI class name, simple name"; the kind macros split the pair. */
#define ACTIVITYKERNEL  com_norvera_kworld_androiddrv_ActivityKernel, "ActivityKernel"
#define APPNOTIFICATION com_norvera_kworld_androiddrv_AppNotification, "AppNotification"
#define AUDIODEVICE     com_norvera_kworld_androiddrv_AudioDevice, "AudioDevice"
#define GLVIEW          com_norvera_kworld_androiddrv_GLView, "GLView"
#define GLVIEWRENDERER  com_norvera_kworld_androiddrv_GLViewRenderer, "GLViewRenderer"
#define HTTPREQUEST     com_norvera_kworld_androiddrv_HttpRequest, "HttpRequest"
#define IMEWINDOW       com_norvera_kworld_androiddrv_ImeWindow, "ImeWindow"
#define LAUNCHWORK      com_norvera_kworld_androiddrv_LaunchWork, "LaunchWork"
#define TALKINGDATA     com_norvera_kworld_androiddrv_TalkingData, "TalkingData"
#define GAMECHANNEL     com_norvera_kworld_gamechannel_GameChannel, "GameChannel"

/* Method names here have no '_' or non-ASCII and none is overloaded, so JNI mangling adds nothing. */
#define JNAME(P, m) Java_##P##_##m

/* void m() */
#define ACTION(K, m) ACTION_(K, m)
#define ACTION_(P, C, m) \
    JNIEXPORT void JNICALL JNAME(P, m)(JNIEnv *env, jobject self) \
    { (void)self; action(env, C, #m); }

/* void m(String) and void m(Object): stores String.valueOf(arg) */
#define SET_STR(K, m) SET_OBJ_(K, m, jstring)
#define SET_OBJ(K, m) SET_OBJ_(K, m, jobject)
#define SET_OBJ_(P, C, m, T) \
    JNIEXPORT void JNICALL JNAME(P, m)(JNIEnv *env, jobject self, T a) \
    { (void)self; setter(env, C, #m, a, str_of(env, a)); }

/* void m(boolean) */
#define SET_BOOL(K, m) SET_BOOL_(K, m)
#define SET_BOOL_(P, C, m) \
    JNIEXPORT void JNICALL JNAME(P, m)(JNIEnv *env, jobject self, jboolean a) \
    { (void)self; jstring s = str_of_bool(env, a); setter(env, C, #m, s, s); }

/* void m(int) */
#define SET_INT(K, m) SET_INT_(K, m)
#define SET_INT_(P, C, m) \
    JNIEXPORT void JNICALL JNAME(P, m)(JNIEnv *env, jobject self, jint a) \
    { (void)self; jstring s = str_of_long(env, a); setter(env, C, #m, s, s); }

/* String m() */
#define GET_STR(K, m) GET_STR_(K, m)
#define GET_STR_(P, C, m) \
    JNIEXPORT jstring JNICALL JNAME(P, m)(JNIEnv *env, jobject self) \
    { (void)self; return get_str(env, C, #m, 0, NULL); }

/* String m(String): key plus "." + arg */
#define GET_STR_BY(K, m) GET_STR_BY_(K, m)
#define GET_STR_BY_(P, C, m) \
    JNIEXPORT jstring JNICALL JNAME(P, m)(JNIEnv *env, jobject self, jstring a) \
    { (void)self; return get_str(env, C, #m, 1, a); }

/* int m() and boolean m(); T is jobject for an instance method, jclass for a static one */
#define GET_INT(K, T, m) GET_INT_(K, T, m)
#define GET_INT_(P, C, T, m) \
    JNIEXPORT jint JNICALL JNAME(P, m)(JNIEnv *env, T self) \
    { (void)self; return (jint)get_long(env, C, #m); }

#define GET_BOOL(K, T, m) GET_BOOL_(K, T, m)
#define GET_BOOL_(P, C, T, m) \
    JNIEXPORT jboolean JNICALL JNAME(P, m)(JNIEnv *env, T self) \
    { (void)self; return get_bool(env, C, #m); }

/* ActivityKernel */
ACTION(ACTIVITYKERNEL, nativeGetLanguages)
ACTION(ACTIVITYKERNEL, nativeRequestExit)
ACTION(ACTIVITYKERNEL, nativeSelectedLanguage)
SET_STR(ACTIVITYKERNEL, nativeSetBundleID)
SET_STR(ACTIVITYKERNEL, nativeInitAppDataPath)
SET_OBJ(ACTIVITYKERNEL, nativeInitAssetManager)
SET_STR(ACTIVITYKERNEL, nativeInitAppArgs)
ACTION(ACTIVITYKERNEL, nativePostCreate)
ACTION(ACTIVITYKERNEL, nativeOnPause)
ACTION(ACTIVITYKERNEL, nativeOnResume)
ACTION(ACTIVITYKERNEL, nativeOnLowMemory)
SET_STR(ACTIVITYKERNEL, nativeSetLocale)

JNIEXPORT void JNICALL
Java_com_norvera_kworld_androiddrv_ActivityKernel_nativeInitDeviceInfo(JNIEnv *env, jobject self,
        jstring deviceName, jstring mac, jstring ip, jstring networkMode, jstring networkOper,
        jstring imei, jstring deviceOS, jstring androidID)
{
    jstring a[8];
    (void)self;
    a[0] = deviceName; a[1] = mac; a[2] = ip; a[3] = networkMode;
    a[4] = networkOper; a[5] = imei; a[6] = deviceOS; a[7] = androidID;
    log_call(env, "ActivityKernel", "nativeInitDeviceInfo", 8, a);
}

JNIEXPORT jstring JNICALL
Java_com_norvera_kworld_androiddrv_ActivityKernel_nativeCovertToDocPath(JNIEnv *env, jobject self,
        jstring filePath)
{
    jstring base, shown = str_of(env, filePath);
    (void)self;
    base = prop_get(env, (*env)->NewStringUTF(env, "kw.AppDataPath"));
    log_call(env, "ActivityKernel", "nativeCovertToDocPath", 1, &shown);
    return concat(env, base ? base : (*env)->NewStringUTF(env, ""), shown);
}

/* AppNotification */
ACTION(APPNOTIFICATION, nativePostCreate)
ACTION(APPNOTIFICATION, nativeOnResume)
ACTION(APPNOTIFICATION, nativeOnPause)
GET_BOOL(APPNOTIFICATION, jclass, nativeIsEnableAlertNotify)
GET_BOOL(APPNOTIFICATION, jclass, nativeIsEnableSoundNotify)
GET_BOOL(APPNOTIFICATION, jclass, nativeIsEnableBadgeNotify)
GET_BOOL(APPNOTIFICATION, jclass, nativeIsEnableNotifyAlertView)
GET_INT(APPNOTIFICATION, jclass, nativeGetFireYear)
GET_INT(APPNOTIFICATION, jclass, nativeGetFireMonth)
GET_INT(APPNOTIFICATION, jclass, nativeGetFireDay)
GET_INT(APPNOTIFICATION, jclass, nativeGetFireHour)
GET_INT(APPNOTIFICATION, jclass, nativeGetFireMinute)
GET_INT(APPNOTIFICATION, jclass, nativeGetFireSecond)
GET_INT(APPNOTIFICATION, jclass, nativeGetFireSeconds)
GET_INT(APPNOTIFICATION, jclass, nativeGetRepeatType)

/* AudioDevice */
ACTION(AUDIODEVICE, nativePostCreate)

/* GLView */
JNIEXPORT void JNICALL
Java_com_norvera_kworld_androiddrv_GLView_nativeOnTouch(JNIEnv *env, jobject self,
        jint type, jint x, jint y, jint pid, jlong timeStamp)
{
    jstring a[5];
    (void)self;
    a[0] = str_of_long(env, type); a[1] = str_of_long(env, x); a[2] = str_of_long(env, y);
    a[3] = str_of_long(env, pid); a[4] = str_of_long(env, timeStamp);
    log_call(env, "GLView", "nativeOnTouch", 5, a);
}

JNIEXPORT void JNICALL
Java_com_norvera_kworld_androiddrv_GLView_nativeOnKey(JNIEnv *env, jobject self,
        jint type, jint keyCode)
{
    jstring a[2];
    (void)self;
    a[0] = str_of_long(env, type); a[1] = str_of_long(env, keyCode);
    log_call(env, "GLView", "nativeOnKey", 2, a);
}

/* GLViewRenderer */
ACTION(GLVIEWRENDERER, nativeRender)

JNIEXPORT void JNICALL
Java_com_norvera_kworld_androiddrv_GLViewRenderer_nativeResize(JNIEnv *env, jobject self,
        jint w, jint h)
{
    jstring a[2];
    (void)self;
    a[0] = str_of_long(env, w); a[1] = str_of_long(env, h);
    log_call(env, "GLViewRenderer", "nativeResize", 2, a);
}

/* HttpRequest */
JNIEXPORT void JNICALL
Java_com_norvera_kworld_androiddrv_HttpRequest_nativeResponse(JNIEnv *env, jobject self,
        jstring result, jstring userData)
{
    jstring a[2];
    (void)self;
    a[0] = result; a[1] = userData;
    log_call(env, "HttpRequest", "nativeResponse", 2, a);
}

SET_STR(HTTPREQUEST, nativeResponseGetVersionsURL)
ACTION(HTTPREQUEST, nativePostCreate)

/* ImeWindow */
ACTION(IMEWINDOW, nativePostCreate)
SET_STR(IMEWINDOW, nativeReceiveIMEText)
ACTION(IMEWINDOW, nativeDeleteBackward)

/* LaunchWork */
ACTION(LAUNCHWORK, nativePostCreate)

/* TalkingData */
GET_INT(TALKINGDATA, jobject, nativeGetPartyTrackId)
GET_INT(TALKINGDATA, jobject, nativeGetPartyTrackEvent)
GET_STR(TALKINGDATA, nativeGetPartyTrackKey)
GET_STR(TALKINGDATA, nativeGetInmobiAppId)
GET_STR(TALKINGDATA, nativeGetInmobiEvent)
GET_STR(TALKINGDATA, nativeGetFBAppAdId)
GET_STR(TALKINGDATA, nativeGetFBEventId)
GET_STR(TALKINGDATA, nativeGetBaiDuKey)
GET_STR(TALKINGDATA, nativeGetBaiDuEventLabel)
GET_STR(TALKINGDATA, nativeGetBaiDuEventId)
GET_STR(TALKINGDATA, nativeGetFlyerKey)
ACTION(TALKINGDATA, nativePostCreate)
GET_STR(TALKINGDATA, nativeGetGAKey)
GET_STR(TALKINGDATA, nativeGetCpaKey)

/* GameChannel: getters */
GET_STR(GAMECHANNEL, nativeGetID)
GET_STR_BY(GAMECHANNEL, nativeGetIDByName)
GET_STR(GAMECHANNEL, nativeGetName)
GET_STR(GAMECHANNEL, nativeGetAliasName)
GET_STR(GAMECHANNEL, nativeGetAppID)
GET_STR(GAMECHANNEL, nativeGetAppKey)
GET_BOOL(GAMECHANNEL, jobject, nativeIsDebug)
GET_STR(GAMECHANNEL, nativeGetFBAppId)
GET_STR(GAMECHANNEL, nativeGetFBAppSecret)
GET_STR(GAMECHANNEL, nativeGetAppUpdateUrl)
GET_STR(GAMECHANNEL, nativeGetUserID)
GET_STR(GAMECHANNEL, nativeGetLogonIP)
GET_STR(GAMECHANNEL, nativeGetCharacterID)
GET_STR(GAMECHANNEL, nativeGetCharacterName)
GET_STR(GAMECHANNEL, nativeGetCharacterLevel)
GET_STR(GAMECHANNEL, nativeGetCharacterLoginFight)
GET_STR(GAMECHANNEL, nativeGetCharacterLoginDiamon)
GET_STR(GAMECHANNEL, nativeGetServerID)
GET_STR(GAMECHANNEL, nativeGetServerName)
GET_BOOL(GAMECHANNEL, jobject, nativeIsFirstEnterGame)
GET_STR(GAMECHANNEL, nativeGetCustomServiceGameID)
GET_STR(GAMECHANNEL, nativeGetMacId)
GET_STR(GAMECHANNEL, nativeGetOrderID)
GET_STR(GAMECHANNEL, nativeGetProductID)
GET_STR(GAMECHANNEL, nativeGetProductName)
GET_STR(GAMECHANNEL, nativeGetPayDescription)
GET_INT(GAMECHANNEL, jobject, nativeGetProductPrice)
GET_INT(GAMECHANNEL, jobject, nativeGetProductCount)

/* GameChannel: setters */
SET_STR(GAMECHANNEL, nativeSetID)
SET_STR(GAMECHANNEL, nativeSetName)
SET_STR(GAMECHANNEL, nativeSetAliasName)
SET_STR(GAMECHANNEL, nativeSetAppID)
SET_STR(GAMECHANNEL, nativeSetAppKey)
SET_BOOL(GAMECHANNEL, nativeSetInited)
SET_BOOL(GAMECHANNEL, nativeSetLogoned)
SET_BOOL(GAMECHANNEL, nativeSetPaid)
SET_STR(GAMECHANNEL, nativeSetAccountName)
SET_STR(GAMECHANNEL, nativeSetAccountPassword)
SET_STR(GAMECHANNEL, nativeSetChildChannelID)
SET_BOOL(GAMECHANNEL, nativeSetIsFBLogin)
SET_STR(GAMECHANNEL, nativeSetSessionID)
SET_STR(GAMECHANNEL, nativeSetUserID)
SET_STR(GAMECHANNEL, nativeSetUserName)
SET_STR(GAMECHANNEL, nativeSetPayKey)
SET_INT(GAMECHANNEL, nativeSetPlatLoginType)
SET_STR(GAMECHANNEL, nativeShowNoticeMsg)

JNIEXPORT void JNICALL
Java_com_norvera_kworld_gamechannel_GameChannel_nativeAddParameter(JNIEnv *env, jobject self,
        jstring name, jstring value)
{
    jstring a[2];
    (void)self;
    a[0] = str_of(env, name); a[1] = str_of(env, value);
    prop_set(env, concat(env, (*env)->NewStringUTF(env, "kw."), a[0]), value);
    log_call(env, "GameChannel", "nativeAddParameter", 2, a);
}

/* GameChannel: actions and results */
ACTION(GAMECHANNEL, nativeBeginSetFBFriends)
ACTION(GAMECHANNEL, nativeEndSetFBFriends)
ACTION(GAMECHANNEL, nativePostCreate)
ACTION(GAMECHANNEL, nativeOnResume)
ACTION(GAMECHANNEL, nativeOnPause)
ACTION(GAMECHANNEL, nativeLogoning)
ACTION(GAMECHANNEL, nativePostLogon)
ACTION(GAMECHANNEL, nativePostLogout)
ACTION(GAMECHANNEL, nativePostPay)
ACTION(GAMECHANNEL, nativeConfigAccount)

JNIEXPORT jboolean JNICALL
Java_com_norvera_kworld_gamechannel_GameChannel_nativeClickBackBtn(JNIEnv *env, jobject self)
{
    (void)self;
    action(env, "GameChannel", "nativeClickBackBtn");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_norvera_kworld_gamechannel_GameChannel_nativeAddFBFriend(JNIEnv *env, jobject self,
        jstring uid, jstring name)
{
    jstring a[2];
    (void)self;
    a[0] = uid; a[1] = name;
    log_call(env, "GameChannel", "nativeAddFBFriend", 2, a);
}

JNIEXPORT void JNICALL
Java_com_norvera_kworld_gamechannel_GameChannel_nativePostBuyProductResult(JNIEnv *env,
        jobject self, jboolean isSuccess, jstring productId, jstring orderId, jstring token,
        jstring errorMsg, jstring purchaseData, jstring purchaseSign)
{
    jstring a[7];
    (void)self;
    a[0] = str_of_bool(env, isSuccess); a[1] = productId; a[2] = orderId; a[3] = token;
    a[4] = errorMsg; a[5] = purchaseData; a[6] = purchaseSign;
    log_call(env, "GameChannel", "nativePostBuyProductResult", 7, a);
}
