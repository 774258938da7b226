/* Stand-in for the native remote-desktop engine (libezdesksdk) that com.oblatix.ezdesksdk.EzDeskApi
 * binds, built by Maven (tools/ezdesksdk.sh) into target/native: an in-process loopback in which a
 * downside (controller) and an upside (controlled) of the same JVM meet by pair id. Callbacks run in
 * order on a thread of their own, never on the caller's. The peer's screen, as the downside sees it,
 * is a fixed description: one monitor with two display modes (1080x1920 and 720x1280, 30 Hz). */
#include <jni.h>
#include <pthread.h>
#include <stddef.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define EZDESK_OK 0
#define EZDESK_NO_PAIR_ID 1
#define EZDESK_PASSWORD 2
#define EZDESK_ALREADY_PAIRED 3

/* com.oblatix.ezdesksdk.bean.EventType values */
#define EV_START_STREAM 1
#define EV_MONITOR_INDEX 4
#define EV_DISPLAY_MODE 5
#define EV_QOS_MODE 6
#define EV_LOCK_SCREEN 11
#define EV_REBOOT 12
#define EV_SHUTDOWN 13

#define CODEC_CONFIG_FLAG 2 /* MediaCodec.BUFFER_FLAG_CODEC_CONFIG, as the recorder passes it */
#define MAX_SESSIONS 64
#define MAX_CBS 12

/* the upside's screen: one monitor, these modes */
#define MONITORS 1
#define MODES 2
static const int mode_size[MODES][3] = {{1080, 1920, 30}, {720, 1280, 30}};

typedef struct {
    int used;
    jlong handle;
    int upside;
    char pair_id[128];
    char password[128];
    jlong peer;             /* handle of the paired session, 0 if none */
    jobject cb[MAX_CBS];    /* global refs of param.cb1..cbN, index = N */
    int allow_control;      /* upside */
    int monitor_index, mode_index, clarity_index; /* upside's screen state */
    long long window_start_ms, frames, bytes;     /* downside: received since the last stats read */
} session;

/* one callback call to make on the callback thread */
enum { K_PAIR_STEP, K_REGISTER, K_PAIR, K_PEER_QUIT, K_EVENT, K_KEYBOARD, K_MOUSE, K_STRING,
       K_CHAT, K_MESSAGE, K_FRAME };
static const char *const method[][2] = {
    {NULL, NULL},
    {"onRegisterResult", "(ILjava/lang/String;)V"},
    {"onPairResult", "(III)V"},
    {"onPeerQuit", "()V"},
    {"onEvent", "(ILjava/lang/String;I)V"},
    {"onKeyboard", "(II)V"},
    {"onMouse", "(IIIII)V"},
    {"onString", "(Ljava/lang/String;)V"},
    {"onChat", "(Ljava/lang/String;)V"},
    {"onMessage", "(Ljava/lang/String;)V"},
    {"onFrame", "([BII)V"},
};

typedef struct item {
    struct item *next;
    int kind;
    jlong target;   /* the session it is for; dropped if that session has stopped */
    jobject obj;    /* global ref of the callback object */
    int a[5];
    char *str;      /* modified UTF-8 */
    char *bytes;
    int len;
} item;

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static session sessions[MAX_SESSIONS];
static jlong next_handle = 1;
static item *queue_head, *queue_tail;
static int worker_running;
static char *header;
static int header_len;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return (long long) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

static session *find(jlong handle) {
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (sessions[i].used && sessions[i].handle == handle) {
            return &sessions[i];
        }
    }
    return NULL;
}

/* the upside paired with downside handle, or NULL */
static session *peer_upside(jlong handle) {
    session *s = find(handle);
    if (s == NULL || s->upside || s->peer == 0) {
        return NULL;
    }
    return find(s->peer);
}

static char *dup_str(const char *s) {
    return strdup(s == NULL ? "" : s);
}

static void drain(JNIEnv *env);

static void *worker(void *arg) {
    JNIEnv *env;
    JavaVMAttachArgs args = {JNI_VERSION_1_6, "ezdesk-callback", NULL};
    if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, &args) != JNI_OK) {
        return NULL;
    }
    drain(env);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* queues a call of obj (a local or global ref; NULL: nothing to call) for session target; lock held */
static item *enqueue(JNIEnv *env, int kind, jlong target, jobject obj) {
    if (obj == NULL && kind != K_PAIR_STEP) {
        return NULL;
    }
    item *it = calloc(1, sizeof(item));
    it->kind = kind;
    it->target = target;
    it->obj = obj == NULL ? NULL : (*env)->NewGlobalRef(env, obj);
    if (queue_tail == NULL) {
        queue_head = it;
    } else {
        queue_tail->next = it;
    }
    queue_tail = it;
    if (!worker_running) {
        pthread_t t;
        pthread_attr_t attr;
        pthread_attr_init(&attr);
        pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
        worker_running = pthread_create(&t, &attr, worker, NULL) == 0;
        pthread_attr_destroy(&attr);
    }
    return it;
}

/* pairs downside handle with the registered upside of its pair id; lock held */
static void pair_step(JNIEnv *env, jlong handle) {
    session *down = find(handle);
    if (down == NULL) {
        return;
    }
    session *up = NULL;
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (sessions[i].used && sessions[i].upside && strcmp(sessions[i].pair_id, down->pair_id) == 0) {
            up = &sessions[i];
            break;
        }
    }
    int code = EZDESK_OK;
    if (up == NULL || down->pair_id[0] == 0) {
        code = EZDESK_NO_PAIR_ID;
    } else if (up->peer != 0) {
        code = EZDESK_ALREADY_PAIRED;
    } else if (strcmp(up->password, down->password) != 0) {
        code = EZDESK_PASSWORD;
    }
    item *it = enqueue(env, K_PAIR, down->handle, down->cb[1]);
    if (it != NULL) {
        it->a[0] = code;
        it->a[1] = code == EZDESK_OK ? MONITORS : 0;
    }
    if (code == EZDESK_OK) {
        up->peer = down->handle;
        down->peer = up->handle;
        down->window_start_ms = now_ms();
        down->frames = down->bytes = 0;
        it = enqueue(env, K_PAIR, up->handle, up->cb[2]);
        if (it != NULL) {
            it->a[1] = MONITORS;
        }
    }
}

static void call(JNIEnv *env, item *it) {
    jclass cls = (*env)->GetObjectClass(env, it->obj);
    jmethodID m = (*env)->GetMethodID(env, cls, method[it->kind][0], method[it->kind][1]);
    (*env)->DeleteLocalRef(env, cls);
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jstring str = it->str == NULL ? NULL : (*env)->NewStringUTF(env, it->str);
    switch (it->kind) {
        case K_REGISTER:
            (*env)->CallVoidMethod(env, it->obj, m, it->a[0], str);
            break;
        case K_PAIR:
            (*env)->CallVoidMethod(env, it->obj, m, it->a[0], it->a[1], it->a[2]);
            break;
        case K_PEER_QUIT:
            (*env)->CallVoidMethod(env, it->obj, m);
            break;
        case K_EVENT:
            (*env)->CallVoidMethod(env, it->obj, m, it->a[0], str, (jint) strlen(it->str));
            break;
        case K_KEYBOARD:
            (*env)->CallVoidMethod(env, it->obj, m, it->a[0], it->a[1]);
            break;
        case K_MOUSE:
            (*env)->CallVoidMethod(env, it->obj, m, it->a[0], it->a[1], it->a[2], it->a[3], it->a[4]);
            break;
        case K_STRING:
        case K_CHAT:
        case K_MESSAGE:
            (*env)->CallVoidMethod(env, it->obj, m, str);
            break;
        case K_FRAME: {
            jbyteArray data = (*env)->NewByteArray(env, it->len);
            (*env)->SetByteArrayRegion(env, data, 0, it->len, (jbyte *) it->bytes);
            (*env)->CallVoidMethod(env, it->obj, m, data, it->len, it->a[0]);
            (*env)->DeleteLocalRef(env, data);
            break;
        }
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    if (str != NULL) {
        (*env)->DeleteLocalRef(env, str);
    }
}

/* runs queued calls in order until the queue is empty, then lets the next enqueue start a thread */
static void drain(JNIEnv *env) {
    for (;;) {
        pthread_mutex_lock(&lock);
        item *it = queue_head;
        if (it == NULL) {
            worker_running = 0;
            pthread_mutex_unlock(&lock);
            return;
        }
        queue_head = it->next;
        if (queue_head == NULL) {
            queue_tail = NULL;
        }
        int live = find(it->target) != NULL;
        pthread_mutex_unlock(&lock);
        if (it->kind == K_PAIR_STEP) {
            /* a network round trip's pause, so the caller has stored the handle before cb1 */
            usleep(20000);
            pthread_mutex_lock(&lock);
            pair_step(env, it->target);
            pthread_mutex_unlock(&lock);
        } else if (live) {
            call(env, it);
        }
        if (it->obj != NULL) {
            (*env)->DeleteGlobalRef(env, it->obj);
        }
        free(it->str);
        free(it->bytes);
        free(it);
    }
}

static void get_string(JNIEnv *env, jobject obj, const char *name, char *out, size_t size) {
    out[0] = 0;
    if (obj == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, obj);
    jstring s = (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;"));
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

static jobject get_object(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, sig));
}

/* a new session from param: pair id from param.pairId (downside) or param.vtmInfo.pairId, password,
   and global refs of callbacks cb1..cbN of the given interface types; lock held */
static session *new_session(JNIEnv *env, jobject param, int upside, const char *const *types, int n) {
    session *s = NULL;
    for (int i = 0; i < MAX_SESSIONS && s == NULL; i++) {
        if (!sessions[i].used) {
            s = &sessions[i];
        }
    }
    if (s == NULL) {
        return NULL;
    }
    memset(s, 0, sizeof(session));
    s->used = 1;
    s->handle = next_handle++;
    s->upside = upside;
    s->allow_control = 1;
    s->clarity_index = 1; /* DisplayQualityType.EZDESK_HD */
    if (!upside) {
        get_string(env, param, "pairId", s->pair_id, sizeof(s->pair_id));
    }
    if (s->pair_id[0] == 0) {
        jobject vtm = get_object(env, param, "vtmInfo", "Lcom/oblatix/ezdesksdk/bean/VtmParam;");
        get_string(env, vtm, "pairId", s->pair_id, sizeof(s->pair_id));
    }
    get_string(env, param, "password", s->password, sizeof(s->password));
    for (int i = 1; i <= n; i++) {
        char name[8], sig[96];
        snprintf(name, sizeof(name), "cb%d", i);
        snprintf(sig, sizeof(sig), "Lcom/oblatix/ezdesksdk/EzDeskApi$%s;", types[i - 1]);
        jobject cb = get_object(env, param, name, sig);
        s->cb[i] = cb == NULL ? NULL : (*env)->NewGlobalRef(env, cb);
    }
    return s;
}

static void free_session(JNIEnv *env, session *s) {
    for (int i = 0; i < MAX_CBS; i++) {
        if (s->cb[i] != NULL) {
            (*env)->DeleteGlobalRef(env, s->cb[i]);
        }
    }
    s->used = 0;
}

/* stops session handle of the given side; its peer hears PeerQuit through its callback peer_cb */
static void stop(JNIEnv *env, jlong handle, int upside, int peer_cb) {
    pthread_mutex_lock(&lock);
    session *s = find(handle);
    if (s != NULL && s->upside == upside) {
        session *peer = s->peer == 0 ? NULL : find(s->peer);
        if (peer != NULL) {
            peer->peer = 0;
            enqueue(env, K_PEER_QUIT, peer->handle, peer->cb[peer_cb]);
        }
        free_session(env, s);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jlong JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_startUpside(JNIEnv *env, jobject self, jobject param) {
    static const char *const types[] = {"RegisterCallback", "PairCallback", "PeerQuitCallback",
            "PeerTimeoutCallback", "MessageCallback", "ChatCallback", "EventCallback", "KeyboardCallback",
            "MouseCallback", "StringCallback", "ClipboardCallback"};
    if (param == NULL) {
        return 0;
    }
    pthread_mutex_lock(&lock);
    session *s = new_session(env, param, 1, types, 11);
    jlong handle = 0;
    if (s != NULL) {
        handle = s->handle;
        item *it = enqueue(env, K_REGISTER, handle, s->cb[1]);
        if (it != NULL) {
            it->str = dup_str(s->pair_id);
        }
    }
    pthread_mutex_unlock(&lock);
    return handle;
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_stopUpside(JNIEnv *env, jobject self, jlong handle) {
    stop(env, handle, 1, 2);
}

JNIEXPORT jlong JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_startDownside(JNIEnv *env, jobject self, jobject param) {
    static const char *const types[] = {"PairCallback", "PeerQuitCallback", "PeerTimeoutCallback",
            "QuitCallback", "MessageCallback", "ChatCallback", "FrameCallback"};
    if (param == NULL) {
        return 0;
    }
    pthread_mutex_lock(&lock);
    session *s = new_session(env, param, 0, types, 7);
    jlong handle = 0;
    if (s != NULL) {
        handle = s->handle;
        enqueue(env, K_PAIR_STEP, handle, NULL);
    }
    pthread_mutex_unlock(&lock);
    return handle;
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_stopDownside(JNIEnv *env, jobject self, jlong handle) {
    stop(env, handle, 0, 3);
}

/* the header of the stream: the last codec-config frame an upside sent, empty if none */
JNIEXPORT jbyteArray JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_getHeader(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    jbyteArray out = (*env)->NewByteArray(env, header_len);
    if (header_len > 0) {
        (*env)->SetByteArrayRegion(env, out, 0, header_len, (jbyte *) header);
    }
    pthread_mutex_unlock(&lock);
    return out;
}

JNIEXPORT jint JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_inputStream(JNIEnv *env, jclass cls, jlong handle,
        jbyteArray data, jint len, jlong timestamp, jint flags) {
    if (data == NULL || len < 0 || len > (*env)->GetArrayLength(env, data)) {
        return -1;
    }
    pthread_mutex_lock(&lock);
    session *s = find(handle);
    if (s == NULL || !s->upside) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    if (flags & CODEC_CONFIG_FLAG) {
        free(header);
        header = malloc(len > 0 ? len : 1);
        header_len = len;
        (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) header);
    }
    session *down = s->peer == 0 ? NULL : find(s->peer);
    if (down != NULL) {
        item *it = enqueue(env, K_FRAME, down->handle, down->cb[7]);
        if (it != NULL) {
            it->bytes = malloc(len > 0 ? len : 1);
            it->len = len;
            it->a[0] = flags;
            (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) it->bytes);
        }
        down->frames++;
        down->bytes += len;
    }
    pthread_mutex_unlock(&lock);
    return EZDESK_OK;
}

/* tells the upside paired with downside handle an event, e.g. value "1" */
static void event(JNIEnv *env, jlong handle, int type, const char *data) {
    pthread_mutex_lock(&lock);
    session *up = peer_upside(handle);
    if (up != NULL) {
        item *it = enqueue(env, K_EVENT, up->handle, up->cb[7]);
        if (it != NULL) {
            it->a[0] = type;
            it->str = dup_str(data);
        }
    }
    pthread_mutex_unlock(&lock);
}

/* sets one of the peer's screen state values if 0 <= value < limit, then tells the upside */
static void modify(JNIEnv *env, jlong handle, int type, int offset, int value, int limit) {
    char data[16];
    pthread_mutex_lock(&lock);
    session *up = peer_upside(handle);
    int ok = up != NULL && value >= 0 && value < limit;
    if (ok) {
        *(int *) ((char *) up + offset) = value;
    }
    pthread_mutex_unlock(&lock);
    if (ok) {
        snprintf(data, sizeof(data), "%d", value);
        event(env, handle, type, data);
    }
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskStartStream(JNIEnv *env, jobject self, jlong handle) {
    event(env, handle, EV_START_STREAM, "");
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskLockScreen(JNIEnv *env, jobject self, jlong handle) {
    event(env, handle, EV_LOCK_SCREEN, "");
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskReboot(JNIEnv *env, jobject self, jlong handle) {
    event(env, handle, EV_REBOOT, "");
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskShutdown(JNIEnv *env, jobject self, jlong handle) {
    event(env, handle, EV_SHUTDOWN, "");
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskModifyMonitor(JNIEnv *env, jobject self,
        jlong handle, jint index) {
    modify(env, handle, EV_MONITOR_INDEX, offsetof(session, monitor_index), index, MONITORS);
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskModifyDisplayMode(JNIEnv *env, jobject self,
        jlong handle, jint mode) {
    modify(env, handle, EV_DISPLAY_MODE, offsetof(session, mode_index), mode, MODES);
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskModifyGosMode(JNIEnv *env, jobject self,
        jlong handle, jobject quality) {
    if (quality == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, quality);
    jint code = (*env)->CallIntMethod(env, quality, (*env)->GetMethodID(env, cls, "getCode", "()I"));
    modify(env, handle, EV_QOS_MODE, offsetof(session, clarity_index), code, 3);
}

/* input for the upside paired with downside handle, dropped while that upside does not allow control */
static item *input(JNIEnv *env, jlong handle, int kind, int cb) {
    session *up = peer_upside(handle);
    if (up == NULL || !up->allow_control) {
        return NULL;
    }
    return enqueue(env, kind, up->handle, up->cb[cb]);
}

/* the controller sends x, y in the video's pixels, its buttons, and two wheel values; the device gets
 * x, y, the video's size (the peer's current display mode) and the buttons */
JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskMouseInput(JNIEnv *env, jobject self, jlong handle,
        jint x, jint y, jint buttons, jint wheel_x, jint wheel_y) {
    pthread_mutex_lock(&lock);
    session *up = peer_upside(handle);
    item *it = input(env, handle, K_MOUSE, 9);
    if (it != NULL) {
        it->a[0] = x;
        it->a[1] = y;
        it->a[2] = mode_size[up->mode_index][0];
        it->a[3] = mode_size[up->mode_index][1];
        it->a[4] = buttons;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskKeyboardInput(JNIEnv *env, jobject self,
        jlong handle, jint key, jint ext) {
    pthread_mutex_lock(&lock);
    item *it = input(env, handle, K_KEYBOARD, 8);
    if (it != NULL) {
        it->a[0] = key;
        it->a[1] = ext;
    }
    pthread_mutex_unlock(&lock);
}

static char *utf(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return NULL;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *out = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return out;
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskStringInput(JNIEnv *env, jobject self,
        jlong handle, jstring text) {
    char *str = utf(env, text);
    pthread_mutex_lock(&lock);
    item *it = str == NULL ? NULL : input(env, handle, K_STRING, 10);
    if (it != NULL) {
        it->str = str;
    } else {
        free(str);
    }
    pthread_mutex_unlock(&lock);
}

/* the peer of handle, either side */
static session *peer_of(jlong handle) {
    session *s = find(handle);
    return s == NULL || s->peer == 0 ? NULL : find(s->peer);
}

/* a text for the peer's callback cb (cb5 MessageCallback or cb6 ChatCallback on both sides) */
static void to_peer(JNIEnv *env, jlong handle, int kind, int cb, char *str) {
    pthread_mutex_lock(&lock);
    session *peer = peer_of(handle);
    item *it = str == NULL || peer == NULL ? NULL : enqueue(env, kind, peer->handle, peer->cb[cb]);
    if (it != NULL) {
        it->str = str;
    } else {
        free(str);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskChat(JNIEnv *env, jclass cls, jlong handle, jstring msg) {
    to_peer(env, handle, K_CHAT, 6, utf(env, msg));
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskSendData(JNIEnv *env, jobject self, jlong handle,
        jint type, jbyteArray data, jint len) {
    if (data == NULL || len < 0 || len > (*env)->GetArrayLength(env, data)) {
        return;
    }
    char *str = calloc(1, len + 1);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) str);
    to_peer(env, handle, K_MESSAGE, 5, str);
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskAllowControl(JNIEnv *env, jclass cls, jlong handle,
        jboolean allow) {
    pthread_mutex_lock(&lock);
    session *s = find(handle);
    if (s != NULL && s->upside) {
        s->allow_control = allow;
    }
    pthread_mutex_unlock(&lock);
}

static void set_int(JNIEnv *env, jclass cls, jobject obj, const char *setter, int value) {
    (*env)->CallVoidMethod(env, obj, (*env)->GetMethodID(env, cls, setter, "(I)V"), value);
}

/* fills info with the peer's monitors; returns how many it filled, 0 without a peer */
JNIEXPORT jint JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskGetMonitorInfo(JNIEnv *env, jobject self,
        jlong handle, jobjectArray info) {
    pthread_mutex_lock(&lock);
    session *up = peer_upside(handle);
    int mode = up == NULL ? 0 : up->mode_index;
    int clarity = up == NULL ? 0 : up->clarity_index;
    pthread_mutex_unlock(&lock);
    if (up == NULL || info == NULL) {
        return 0;
    }
    int count = MONITORS;
    if (count > (*env)->GetArrayLength(env, info)) {
        count = (*env)->GetArrayLength(env, info);
    }
    jclass monitor_cls = (*env)->FindClass(env, "com/oblatix/ezdesksdk/bean/MonitorInfo");
    jclass mode_cls = (*env)->FindClass(env, "com/oblatix/ezdesksdk/bean/DisplayModeInfo");
    jclass list_cls = (*env)->FindClass(env, "java/util/ArrayList");
    jmethodID list_init = (*env)->GetMethodID(env, list_cls, "<init>", "()V");
    jmethodID list_add = (*env)->GetMethodID(env, list_cls, "add", "(Ljava/lang/Object;)Z");
    for (int i = 0; i < count; i++) {
        jobject monitor = (*env)->NewObject(env, monitor_cls, (*env)->GetMethodID(env, monitor_cls, "<init>", "()V"));
        set_int(env, monitor_cls, monitor, "setMonitor_index", i);
        set_int(env, monitor_cls, monitor, "setMode_number", MODES);
        set_int(env, monitor_cls, monitor, "setCurrent_mode_index", mode);
        set_int(env, monitor_cls, monitor, "setCurrent_clarity_index", clarity);
        jobject modes = (*env)->NewObject(env, list_cls, list_init);
        for (int m = 0; m < MODES; m++) {
            jobject dm = (*env)->NewObject(env, mode_cls, (*env)->GetMethodID(env, mode_cls, "<init>", "()V"));
            set_int(env, mode_cls, dm, "setMode_index", m);
            set_int(env, mode_cls, dm, "setWidth", mode_size[m][0]);
            set_int(env, mode_cls, dm, "setHeight", mode_size[m][1]);
            set_int(env, mode_cls, dm, "setRefresh_rate", mode_size[m][2]);
            (*env)->CallBooleanMethod(env, modes, list_add, dm);
            (*env)->DeleteLocalRef(env, dm);
        }
        (*env)->CallVoidMethod(env, monitor, (*env)->GetMethodID(env, monitor_cls, "setModes",
                "(Ljava/util/ArrayList;)V"), modes);
        (*env)->SetObjectArrayElement(env, info, i, monitor);
        (*env)->DeleteLocalRef(env, modes);
        (*env)->DeleteLocalRef(env, monitor);
    }
    return count;
}

/* the frames and bytes this downside received since the last read (or pairing), as fps and kbit/s */
JNIEXPORT jobject JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskGetDownsideStats(JNIEnv *env, jobject self,
        jlong handle) {
    pthread_mutex_lock(&lock);
    session *s = find(handle);
    if (s == NULL || s->upside) {
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    long long now = now_ms();
    long long elapsed = now - s->window_start_ms;
    int fps = 0, kbps = 0;
    if (s->peer != 0 && elapsed > 0) {
        fps = (int) (s->frames * 1000 / elapsed);
        kbps = (int) (s->bytes * 8 / elapsed);
        s->window_start_ms = now;
        s->frames = s->bytes = 0;
    }
    pthread_mutex_unlock(&lock);
    jclass cls = (*env)->FindClass(env, "com/oblatix/ezdesksdk/bean/DownsideStats");
    /* bitrate, fps, delay, rtt, jitter, loss, link type (LINK_TYPE_UNKNOWN): in-process, nothing lags */
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(IIIIIII)V"), kbps, fps, 0, 0, 0, 0, 0);
}

/* a stable code for this machine: a hash of its host name */
JNIEXPORT jstring JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskMachineCode(JNIEnv *env, jclass cls) {
    char host[256] = "";
    char out[17];
    unsigned long long h = 14695981039346656037ULL;
    gethostname(host, sizeof(host) - 1);
    for (const char *c = host; *c; c++) {
        h = (h ^ (unsigned char) *c) * 1099511628211ULL;
    }
    snprintf(out, sizeof(out), "%016llx", h);
    return (*env)->NewStringUTF(env, out);
}

/* Nothing else in the loopback needs these: they take their arguments and keep nothing. The upside's
   clipboard has no downside callback to go to; there is no screen to grab. */
JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskPath(JNIEnv *env, jclass cls, jstring path) {
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskSetUserConfig(JNIEnv *env, jclass cls,
        jstring config) {
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskGrabScreen(JNIEnv *env, jclass cls, jlong handle,
        jstring path, jobject callback) {
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskGrabScreenMobile(JNIEnv *env, jclass cls,
        jlong handle, jobject callback) {
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_setMediaHeaderCallback(JNIEnv *env, jobject self,
        jobject callback) {
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskSetLogCallback(JNIEnv *env, jobject self,
        jint level, jobject callback) {
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_setTextInput(JNIEnv *env, jobject self, jlong handle,
        jboolean flag) {
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_setClipboardText(JNIEnv *env, jobject self,
        jlong handle, jstring text, jint length) {
}

JNIEXPORT void JNICALL Java_com_oblatix_ezdesksdk_EzDeskApi_ezdeskSetReoprtCallback(JNIEnv *env, jobject self,
        jobject callback) {
}
