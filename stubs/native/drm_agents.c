/*
 * Stand-in for the set-top box's native DRM libraries IPRM_AndroidAgent, dtcpipAgent and
 * ARRIS_DRMPlugIn: plain JNI answers for the native methods of DrmPointerAPI, DtcpAgent and
 * jAgentHN. Built once per library with LIB_<name> defined, so each library holds only the
 * native methods of the class that loads it (ARRIS_DRMPlugIn: DrmPointerAPI, dtcpipAgent:
 * DtcpAgent, IPRM_AndroidAgent: jAgentHN). DTCP acts as a working sink over a small session
 * table; the IPRM licence and rights calls always refuse, as a licence server's stand-in must;
 * the other calls answer plainly.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void throw_exception(JNIEnv *env, const char *class_name, const char *message) {
    jclass cls = (*env)->FindClass(env, class_name);
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
    }
}

static void copy_string(JNIEnv *env, jstring text, char *out, size_t size) {
    out[0] = '\0';
    if (text != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
}

#ifdef LIB_dtcpipAgent

#define MAX_SESSIONS 16
#define HANDLE_LEN 64

static char dtcp_home[256];
static char sessions[MAX_SESSIONS][HANDLE_LEN];
static char active_session[HANDLE_LEN];
static int next_session = 1;
static int move_test_flag;

/* Index of an open session, or -1 with a java.lang.Exception thrown. */
static int find_session(JNIEnv *env, jstring handle) {
    char wanted[HANDLE_LEN];
    copy_string(env, handle, wanted, sizeof wanted);
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (sessions[i][0] != '\0' && strcmp(sessions[i], wanted) == 0) {
            return i;
        }
    }
    throw_exception(env, "java/lang/Exception", "unknown DTCP session");
    return -1;
}

static jstring open_session(JNIEnv *env, const char *kind, jstring host, jint port) {
    char peer[128];
    copy_string(env, host, peer, sizeof peer);
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (sessions[i][0] == '\0') {
            snprintf(sessions[i], HANDLE_LEN, "%s-%s:%d-%d", kind, peer, port, next_session++);
            return (*env)->NewStringUTF(env, sessions[i]);
        }
    }
    throw_exception(env, "java/lang/Exception", "too many DTCP sessions");
    return NULL;
}

static jint close_session(JNIEnv *env, jstring handle) {
    int i = find_session(env, handle);
    if (i < 0) {
        return -1;
    }
    if (strcmp(active_session, sessions[i]) == 0) {
        active_session[0] = '\0';
    }
    sessions[i][0] = '\0';
    return 0;
}

#endif

#ifdef LIB_ARRIS_DRMPlugIn

static struct { int value; } drm_plugin;

/* DrmPointerAPI */

JNIEXPORT jlong JNICALL Java_com_calbevel_DrmPointerAPI_getDRMPointer(JNIEnv *env, jobject self) {
    return (jlong) (size_t) &drm_plugin;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_DrmPointerAPI_getMsg(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "DRM plug-in stand-in");
}

JNIEXPORT jstring JNICALL Java_com_calbevel_DrmPointerAPI_structPointer(JNIEnv *env, jobject self, jint value) {
    char text[64];
    drm_plugin.value = value;
    snprintf(text, sizeof text, "%p:%d", (void *) &drm_plugin, drm_plugin.value);
    return (*env)->NewStringUTF(env, text);
}

#endif

#ifdef LIB_dtcpipAgent

/* DtcpAgent */

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpInit(JNIEnv *env, jobject self, jstring home, jstring config,
        jstring srm, jbyteArray local_key, jint local_key_length) {
    copy_string(env, home, dtcp_home, sizeof dtcp_home);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpDoAke(JNIEnv *env, jobject self, jstring host, jint port, jint ert_near) {
    return open_session(env, "ake", host, port);
}

JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpDoLocalAke(JNIEnv *env, jobject self, jstring host, jint port) {
    return open_session(env, "local", host, port);
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpDoRaRegistry(JNIEnv *env, jobject self, jstring host, jint port) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpConsumePcpHeader(JNIEnv *env, jobject self, jstring handle,
        jbyteArray header, jint header_len) {
    if (find_session(env, handle) < 0) {
        return NULL;
    }
    /* The ERT near value is not carried by a stand-in PCP header: 0. */
    return (*env)->NewStringUTF(env, "0");
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpCreateContentSink(JNIEnv *env, jobject self, jstring handle) {
    return find_session(env, handle) < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpCloseContentSink(JNIEnv *env, jobject self, jstring handle) {
    return find_session(env, handle) < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpDecryptData(JNIEnv *env, jobject self, jstring handle,
        jbyteArray in, jbyteArray out, jint size) {
    if (find_session(env, handle) < 0) {
        return -1;
    }
    if (size < 0 || size > (*env)->GetArrayLength(env, in) || size > (*env)->GetArrayLength(env, out)) {
        throw_exception(env, "java/lang/Exception", "buffer too small");
        return -1;
    }
    jbyte *data = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, size, data);
    (*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
    return size;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpCloseAke(JNIEnv *env, jobject self, jstring handle) {
    return close_session(env, handle);
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpShutDown(JNIEnv *env, jobject self) {
    memset(sessions, 0, sizeof sessions);
    active_session[0] = '\0';
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetActiveSession(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, active_session);
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpSetActiveSession(JNIEnv *env, jobject self, jstring handle) {
    int i = find_session(env, handle);
    if (i < 0) {
        return -1;
    }
    snprintf(active_session, sizeof active_session, "%s", sessions[i]);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetKeyLabel(JNIEnv *env, jobject self, jstring handle) {
    char label[32];
    int i = find_session(env, handle);
    if (i < 0) {
        return NULL;
    }
    snprintf(label, sizeof label, "%d", i);
    return (*env)->NewStringUTF(env, label);
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DevActive(JNIEnv *env, jobject self, jstring file) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpSetMoveTestFlag(JNIEnv *env, jobject self, jint flag) {
    move_test_flag = flag;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpUpdateExpiryAllRightObjects(JNIEnv *env, jobject self, jstring handle, jint ert_near) {
    return find_session(env, handle) < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpMoveCommitment(JNIEnv *env, jobject self, jstring uri) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpMoveCancel(JNIEnv *env, jobject self, jstring uri) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpCreateRightsDataFile(JNIEnv *env, jobject self, jstring id, jstring uri,
        jint uri_len, jint type, jstring cci, jint cci_len, jstring user_info, jint user_info_len) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpDeleteRightsData(JNIEnv *env, jobject self, jstring id, jint id_len) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetDeviceID(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "DTCP-DEVICE-0001");
}

JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetSSLDeviceID(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "DTCP-SSL-0001");
}

JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetDtcpVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "DTCP-IP stand-in 1.0");
}

/* Writes the rights text and its terminating NUL; answers that length as text. */
JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetRightsInfo(JNIEnv *env, jobject self, jstring handle,
        jint rights, jbyteArray rights_info, jint len) {
    char source[HANDLE_LEN];
    char text[128];
    char length[16];
    copy_string(env, handle, source, sizeof source);
    int written = snprintf(text, sizeof text, "rights=%d source=%s", rights, source) + 1;
    if (written > len) {
        written = len;
        text[len - 1] = '\0';
    }
    (*env)->SetByteArrayRegion(env, rights_info, 0, written, (const jbyte *) text);
    snprintf(length, sizeof length, "%d", written);
    return (*env)->NewStringUTF(env, length);
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetClientCert(JNIEnv *env, jobject self, jbyteArray cert, jint cert_len,
        jstring home) {
    static const char certificate[] = "DTCP client certificate stand-in";
    jint written = (jint) sizeof certificate < cert_len ? (jint) sizeof certificate : cert_len;
    (*env)->SetByteArrayRegion(env, cert, 0, written, (const jbyte *) certificate);
    return written;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetSSLClientCert(JNIEnv *env, jobject self, jstring home) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpValidateExchangeKeyForCopy(JNIEnv *env, jobject self, jstring handle) {
    return find_session(env, handle) < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_GetSMHNClientCert(JNIEnv *env, jobject self, jstring home) {
    return 0;
}

#endif

#ifdef LIB_IPRM_AndroidAgent

/* jAgentHN: the licence and rights calls refuse. */

static const char refused[] = "refused: no licence server";
static char host_id_given[128];

JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmInit(JNIEnv *env, jobject self, jstring db_path, jstring host_id,
        jstring repository, jboolean use_server, jstring server_ip, jstring server_port, jstring entity_id, jstring secret) {
    copy_string(env, host_id, host_id_given, sizeof host_id_given);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmClose(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmTerminateSession(JNIEnv *env, jobject self, jstring session) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmGetMP4Offset(JNIEnv *env, jobject self, jstring file, jbyteArray ref) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmDecryptMP4(JNIEnv *env, jobject self, jstring file, jbyteArray in,
        jint in_len, jbyteArray out, jbyteArray iv) {
    throw_exception(env, "java/lang/Exception", refused);
    return -1;
}

JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmGetSMProtectedBlobFromMP4(JNIEnv *env, jobject self, jstring file, jbyteArray ref) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_iprm_jAgentHN_iprmEstablishSessionForLicensedContentMSC(JNIEnv *env, jobject self,
        jstring base_url, jstring context_path, jstring subscriber_id, jstring entity_id, jstring server_url, jstring bc_number) {
    throw_exception(env, "java/lang/Exception", refused);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmDeleteLicense(JNIEnv *env, jobject self, jstring content_id) {
    throw_exception(env, "java/lang/Exception", refused);
    return -1;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_iprm_jAgentHN_iprmCloneLicense(JNIEnv *env, jobject self, jstring in_path, jstring name,
        jstring out_path, jstring chk_id, jstring chk_url) {
    throw_exception(env, "java/lang/Exception", refused);
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_iprm_jAgentHN_iprmCreateLicense(JNIEnv *env, jobject self, jstring repository,
        jbyteArray ref, jstring chk_id, jstring entity_id, jstring content_id, jstring offer_id, jboolean encrypt_audio,
        jlong start, jlong window, jlong expiry, jboolean rental) {
    throw_exception(env, "java/lang/Exception", refused);
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_calbevel_iprm_jAgentHN_iprmGetRightsInfo(JNIEnv *env, jobject self, jstring file, jobject rules) {
    throw_exception(env, "com/calbevel/iprm/IPRMException", refused);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmGetSMVODRule(JNIEnv *env, jobject self, jstring file, jobject rules) {
    throw_exception(env, "java/lang/Exception", refused);
    return -1;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_iprm_jAgentHN_iprmGetHostID(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, host_id_given);
}

JNIEXPORT jstring JNICALL Java_com_calbevel_iprm_jAgentHN_iprmGetVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "IPRM agent stand-in 1.0");
}

JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmGetEntityConfigSize(JNIEnv *env, jobject self, jstring repository,
        jstring chk_id, jstring host_id) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmCreateEntity(JNIEnv *env, jobject self, jstring repository,
        jstring chk_id, jstring host_id, jstring stun_url, jint size, jbyteArray blob) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmEnroll(JNIEnv *env, jobject self, jbyteArray output) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_iprm_jAgentHN_iprmCreateRightsDataFile(JNIEnv *env, jobject self, jstring file,
        jbyteArray hnic, jint hncomm_key, jbyteArray rules, jint private_key) {
    throw_exception(env, "java/lang/Exception", refused);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmValidateRights(JNIEnv *env, jobject self, jstring file) {
    throw_exception(env, "java/lang/Exception", refused);
    return -1;
}

JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmUpdateSecureTime(JNIEnv *env, jobject self, jbyteArray data, jint len, jlong time) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_iprm_jAgentHN_iprmValidateHLSvodRights(JNIEnv *env, jobject self, jbyteArray blob, jint len) {
    throw_exception(env, "java/lang/Exception", refused);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmGetClientCert(JNIEnv *env, jobject self, jstring file, jint chain) {
    return 0;
}

#endif
