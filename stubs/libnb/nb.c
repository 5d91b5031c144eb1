/*
 * Stand-in for libnb.so, the SDK's native library, which can't be had. It is a small virtual
 * device with its server: it keeps users (id, PIN, retry counter), properties and the server's
 * pending transactions in memory, and answers each call of
 * com.selrira.midapp.ast.sdk.sdkapi.SdkInterface through the Java callbacks that createSdk was
 * given, computed from the call's input and its own state.
 *
 * Server transactions are queued in a text file, one transaction text a line; its path is the Java
 * system property "libnb.transactions". A login that succeeds takes the first line.
 *
 * The numbers below are the values of the Java enums that the two sides share.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* vendor.security.auth.mobile.api.protocol.Request */
enum { OK = 0, APP_REGISTERED = 1, INVALID_PARAMETER = 10, INVALID_STATE = 12, INVALID_PIN = 13,
       USER_CANCELLED = 15 };
/* DeviceType, DialogResult, DeviceInfoKey, MessageType, PinType, TransactionType */
enum { VIRTUALDEVICE = 1, MIDENTITY = 2 };
enum { DIALOG_OK = 0 };
enum { INFO_SDK_VERSION = 1, INFO_TENANT_ID = 2 };
enum { MESSAGE_SYSTEM = 0 };
enum { PIN_TRANSACTION = 1 };
enum { TRANSACTION_CONFIRMATION = 1 };
/* app.bluetooth.ComponentId and com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode */
enum { COMPONENT_VIRTUAL_DEVICE = 4, COMPONENT_HARDWARE_DEVICE = 35 };
enum { STATE_SET_GET_PROPERTY = 8011 };

#define NB_VERSION "1.0.0"
#define PIN_TRIES 3
#define TRANSACTION_TIMEOUT 60
#define MAX_USERS 16
#define MAX_PROPERTIES 32
#define MAX_CALLBACKS 128
#define MAX_EVENTS 8
#define TEXT 256

typedef struct { char id[TEXT]; char pin[TEXT]; char key_id[32]; int tries; } user_t;
typedef struct { char alias[TEXT]; char value[TEXT]; } property_t;
typedef struct { jclass type; jmethodID method; char name[64]; } callback_t;

/* Everything below is guarded by lock; callbacks run after it is released. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static callback_t callbacks[MAX_CALLBACKS];
static int callback_count;
static user_t users[MAX_USERS];
static int user_count;
static property_t properties[MAX_PROPERTIES];
static int property_count;
static int session_open;
static int logged_in = -1;          /* index of the user logged in */
static int pin_change_begun;
static int property_begun;
static int transaction_active;
static int transaction_confirmed;
static __thread int delivering_alert;

typedef enum {
    EV_INFO, EV_ACTIVATION_BEGIN, EV_ACTIVATION_END, EV_LOGIN_BEGIN, EV_LOGIN_END,
    EV_PIN_CHANGE_BEGIN, EV_PIN_CHANGE_END, EV_BLOCK_BEGIN, EV_BLOCK_END, EV_TRANSACTION_BEGIN,
    EV_TRANSACTION_END, EV_PIN_REQUIRED_BEGIN, EV_PIN_REQUIRED_END, EV_SET_PROPERTY_BEGIN,
    EV_SET_PROPERTY_END, EV_DEACTIVATE_END, EV_ALERT
} event_kind;

typedef struct {
    event_kind kind;
    int a, b, c, d;
    char text[TEXT], text2[TEXT];
    int list_count;
    char list[MAX_USERS][TEXT];
} event_t;

typedef struct { event_t events[MAX_EVENTS]; int count; } events_t;

static event_t *add(events_t *out, event_kind kind, int a, int b, int c) {
    event_t *e = &out->events[out->count++];
    memset(e, 0, sizeof *e);
    e->kind = kind;
    e->a = a;
    e->b = b;
    e->c = c;
    return e;
}

static void copy_text(char *to, const char *from) {
    snprintf(to, TEXT, "%s", from ? from : "");
}

/* ---- Java helpers ---------------------------------------------------------------------- */

/* The bytes of a Java byte[] up to its first NUL, as text; an empty text for null. */
static void bytes_text(JNIEnv *env, jbyteArray array, char *to) {
    to[0] = 0;
    if (!array) return;
    jsize n = (*env)->GetArrayLength(env, array);
    if (n > TEXT - 1) n = TEXT - 1;
    (*env)->GetByteArrayRegion(env, array, 0, n, (jbyte *) to);
    to[n] = 0;
}

static void string_text(JNIEnv *env, jstring string, char *to) {
    to[0] = 0;
    if (!string) return;
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    copy_text(to, chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
}

static void register_callbacks(JNIEnv *env, jobjectArray rows) {
    if (!rows) return;
    jsize count = (*env)->GetArrayLength(env, rows);
    for (jsize i = 0; i < count; i++) {
        jobjectArray row = (jobjectArray) (*env)->GetObjectArrayElement(env, rows, i);
        if (!row) continue;
        jsize length = (*env)->GetArrayLength(env, row);
        jclass type = (jclass) (*env)->GetObjectArrayElement(env, row, 0);
        for (jsize j = 1; j + 1 < length && callback_count < MAX_CALLBACKS; j += 2) {
            char name[64], signature[TEXT];
            string_text(env, (jstring) (*env)->GetObjectArrayElement(env, row, j), name);
            string_text(env, (jstring) (*env)->GetObjectArrayElement(env, row, j + 1), signature);
            callback_t *cb = &callbacks[callback_count++];
            cb->type = (jclass) (*env)->NewGlobalRef(env, type);
            cb->method = (*env)->GetStaticMethodID(env, type, name, signature);
            snprintf(cb->name, sizeof cb->name, "%s", name);
        }
    }
}

static callback_t *find_callback(const char *name) {
    for (int i = 0; i < callback_count; i++) {
        if (strcmp(callbacks[i].name, name) == 0 && callbacks[i].method) return &callbacks[i];
    }
    return NULL;
}

static jobject string_list(JNIEnv *env, const event_t *e) {
    jclass type = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "()V"));
    jmethodID add_item = (*env)->GetMethodID(env, type, "add", "(Ljava/lang/Object;)Z");
    for (int i = 0; i < e->list_count; i++) {
        (*env)->CallBooleanMethod(env, list, add_item, (*env)->NewStringUTF(env, e->list[i]));
    }
    return list;
}

static jbyteArray text_bytes(JNIEnv *env, const char *text) {
    jsize n = (jsize) strlen(text);
    jbyteArray array = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, array, 0, n, (const jbyte *) text);
    return array;
}

/* Calls the Java callback that carries the event. */
static void deliver(JNIEnv *env, const event_t *e) {
    static const char *names[] = {
        "onInformationAvailable2", "onActivationBegin2", "onActivationEnd2", "onLoginBegin2",
        "onLoginEnd2", "onPinChangeBegin2", "onPinChangeEnd2", "onTransactionBlockBegin2",
        "onTransactionBlockEnd2", "onTransactionBegin2", "onTransactionEnd2",
        "onPinRequiredBegin2", "onPinRequiredEnd2", "onSetPropertyBegin2", "onSetPropertyEnd2",
        "onDeactivateEnd2", "onAlert2" };
    pthread_mutex_lock(&lock);
    callback_t *cb = find_callback(names[e->kind]);
    pthread_mutex_unlock(&lock);
    if (!cb) {
        fprintf(stderr, "libnb: no callback %s\n", names[e->kind]);
        return;
    }
    jclass t = cb->type;
    jmethodID m = cb->method;
    switch (e->kind) {
    case EV_INFO:
        (*env)->CallStaticVoidMethod(env, t, m, MESSAGE_SYSTEM, e->a, text_bytes(env, e->text),
                                     NULL, NULL);
        break;
    case EV_LOGIN_BEGIN:
        (*env)->CallStaticVoidMethod(env, t, m, e->a, string_list(env, e));
        break;
    case EV_LOGIN_END:
        (*env)->CallStaticVoidMethod(env, t, m, e->a, e->b, (*env)->NewStringUTF(env, e->text),
                                     (*env)->NewStringUTF(env, e->text2), 0, e->c);
        break;
    case EV_TRANSACTION_BEGIN:
        (*env)->CallStaticVoidMethod(env, t, m, e->a, (*env)->NewStringUTF(env, e->text), e->b);
        break;
    case EV_DEACTIVATE_END:
        (*env)->CallStaticVoidMethod(env, t, m, e->a, string_list(env, e));
        break;
    case EV_ACTIVATION_BEGIN:
    case EV_BLOCK_END:
        (*env)->CallStaticVoidMethod(env, t, m, e->a);
        break;
    case EV_SET_PROPERTY_END:
        (*env)->CallStaticVoidMethod(env, t, m, e->a, e->b, e->c, e->d);
        break;
    default: /* the callbacks of two or three ints */
        (*env)->CallStaticVoidMethod(env, t, m, e->a, e->b, e->c);
        break;
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void deliver_all(JNIEnv *env, events_t *out) {
    for (int i = 0; i < out->count; i++) deliver(env, &out->events[i]);
}

/* The path of the server's transaction queue, from the Java system property. */
static int queue_path(JNIEnv *env, char *path) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
                                                             (*env)->NewStringUTF(env, "libnb.transactions"));
    string_text(env, value, path);
    return path[0] != 0;
}

/* Takes the first transaction of the server's queue into text; 0 when there is none. */
static int take_transaction(JNIEnv *env, char *text) {
    char path[TEXT];
    if (!queue_path(env, path)) return 0;
    FILE *file = fopen(path, "r");
    if (!file) return 0;
    char line[TEXT];
    char rest[64 * TEXT];
    size_t rest_length = 0;
    int found = 0;
    while (fgets(line, sizeof line, file)) {
        if (!found) {
            line[strcspn(line, "\r\n")] = 0;
            if (line[0]) {
                copy_text(text, line);
                found = 1;
            }
        } else if (rest_length + strlen(line) < sizeof rest) {
            memcpy(rest + rest_length, line, strlen(line));
            rest_length += strlen(line);
        }
    }
    fclose(file);
    if (found && (file = fopen(path, "w"))) {
        fwrite(rest, 1, rest_length, file);
        fclose(file);
    }
    return found;
}

static int find_user(const char *id) {
    for (int i = 0; i < user_count; i++) {
        if (strcmp(users[i].id, id) == 0) return i;
    }
    return -1;
}

/* A key id for a user's key, derived from its id, activation code and vector (FNV-1a). */
static void derive_key_id(user_t *user, const char *code, const char *vector) {
    const char *parts[] = { user->id, code, vector };
    unsigned int hash = 2166136261u;
    for (int i = 0; i < 3; i++) {
        for (const char *p = parts[i]; *p; p++) hash = (hash ^ (unsigned char) *p) * 16777619u;
    }
    snprintf(user->key_id, sizeof user->key_id, "K%08X", hash);
}

/* ---- SdkInterface --------------------------------------------------------------------- */

static void JNICALL nb_initialize(JNIEnv *env, jclass type) {
}

static jint JNICALL nb_15(JNIEnv *env, jobject self) {
    return 0; /* a development build */
}

static jobjectArray JNICALL nb_12(JNIEnv *env, jobject self, jlong seed) {
    jobjectArray values = (*env)->NewObjectArray(env, 6, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < 6; i++) {
        char text[32];
        snprintf(text, sizeof text, "%lld", (long long) (seed + i));
        (*env)->SetObjectArrayElement(env, values, i, (*env)->NewStringUTF(env, text));
    }
    return values;
}

static void JNICALL nb_20(JNIEnv *env, jobject self, jobject view) {
}

static jint JNICALL create_sdk(JNIEnv *env, jobject self, jobjectArray rows, jobject context,
                               jobject assets, jobject restart_intent) {
    pthread_mutex_lock(&lock);
    register_callbacks(env, rows);
    pthread_mutex_unlock(&lock);
    return OK;
}

static void JNICALL set_callbacks(JNIEnv *env, jobject self, jobjectArray rows) {
    pthread_mutex_lock(&lock);
    register_callbacks(env, rows);
    pthread_mutex_unlock(&lock);
}

static void JNICALL register_update(JNIEnv *env, jobject self, jobjectArray rows, jobject intent) {
    set_callbacks(env, self, rows);
}

static void JNICALL reset_logging(JNIEnv *env, jobject self) {
}

static jint JNICALL init(JNIEnv *env, jobject self, jstring key, jbyteArray data, jstring algorithm) {
    char key_text[TEXT], algorithm_text[TEXT];
    string_text(env, key, key_text);
    string_text(env, algorithm, algorithm_text);
    if (!key_text[0] || !algorithm_text[0] || !data || (*env)->GetArrayLength(env, data) != 6) {
        return INVALID_PARAMETER;
    }
    events_t out = {0};
    pthread_mutex_lock(&lock);
    if (session_open) {
        pthread_mutex_unlock(&lock);
        return INVALID_STATE;
    }
    session_open = 1;
    copy_text(add(&out, EV_INFO, INFO_SDK_VERSION, 0, 0)->text, NB_VERSION);
    if (user_count == 0) {
        add(&out, EV_ACTIVATION_BEGIN, VIRTUALDEVICE, 0, 0);
    } else {
        event_t *e = add(&out, EV_LOGIN_BEGIN, VIRTUALDEVICE, 0, 0);
        for (int i = 0; i < user_count; i++) copy_text(e->list[e->list_count++], users[i].id);
    }
    pthread_mutex_unlock(&lock);
    deliver_all(env, &out);
    return OK;
}

static void JNICALL sdk_exit(JNIEnv *env, jobject self, jint intent_code) {
    pthread_mutex_lock(&lock);
    session_open = 0;
    logged_in = -1;
    pin_change_begun = property_begun = transaction_active = transaction_confirmed = 0;
    pthread_mutex_unlock(&lock);
}

static void raise_alert(JNIEnv *env, int device, int component, int code) {
    events_t out = {0};
    pthread_mutex_lock(&lock);
    int report = session_open && !delivering_alert;
    pthread_mutex_unlock(&lock);
    if (!report) {
        fprintf(stderr, "libnb: alert %d/%d/%d outside a session\n", device, component, code);
        return;
    }
    add(&out, EV_ALERT, device, component, code);
    delivering_alert = 1;
    deliver_all(env, &out);
    delivering_alert = 0;
}

static void JNICALL do_alert(JNIEnv *env, jobject self, jint device, jint component, jint code) {
    raise_alert(env, device, component, code);
}

static void JNICALL set_bt_device_alert(JNIEnv *env, jobject self, jint code) {
    raise_alert(env, MIDENTITY, COMPONENT_HARDWARE_DEVICE, code);
}

static void JNICALL set_bt_device(JNIEnv *env, jobject self, jobjectArray rows) {
    set_callbacks(env, self, rows);
}

static void activate(JNIEnv *env, jint device, jbyteArray passphrase, jstring session_id,
                     jbyteArray data, jbyteArray vector_bytes) {
    char pin[TEXT], id[TEXT], code[TEXT], vector[TEXT];
    bytes_text(env, passphrase, pin);
    string_text(env, session_id, id);
    bytes_text(env, data, code);
    bytes_text(env, vector_bytes, vector);
    events_t out = {0};
    pthread_mutex_lock(&lock);
    int status = APP_REGISTERED;
    if (!session_open || logged_in >= 0) {
        status = INVALID_STATE;
    } else if (!pin[0] || !id[0] || !code[0] || (vector_bytes && !vector[0])) {
        status = INVALID_PARAMETER;
    } else {
        int index = find_user(id);
        if (index < 0 && user_count == MAX_USERS) {
            status = INVALID_STATE;
        } else {
            if (index < 0) index = user_count++;
            user_t *user = &users[index];
            copy_text(user->id, id);
            copy_text(user->pin, pin);
            user->tries = PIN_TRIES;
            derive_key_id(user, code, vector);
        }
    }
    add(&out, EV_ACTIVATION_END, device, status, 0);
    pthread_mutex_unlock(&lock);
    deliver_all(env, &out);
}

static void JNICALL do_activation(JNIEnv *env, jobject self, jint device, jbyteArray passphrase,
                                  jstring session_id, jbyteArray data) {
    activate(env, device, passphrase, session_id, data, NULL);
}

static void JNICALL do_activation_vector(JNIEnv *env, jobject self, jint device, jbyteArray passphrase,
                                         jstring session_id, jbyteArray data, jbyteArray vector) {
    activate(env, device, passphrase, session_id, data, vector);
}

static void JNICALL do_login(JNIEnv *env, jobject self, jint device, jbyteArray pin_bytes, jstring user_id) {
    char pin[TEXT], id[TEXT], transaction[TEXT];
    bytes_text(env, pin_bytes, pin);
    string_text(env, user_id, id);
    events_t out = {0};
    pthread_mutex_lock(&lock);
    int index = find_user(id);
    if (!session_open) {
        add(&out, EV_LOGIN_END, device, INVALID_STATE, 0);
    } else if (index < 0) {
        add(&out, EV_LOGIN_END, device, INVALID_PARAMETER, 0);
    } else if (users[index].tries == 0 || strcmp(users[index].pin, pin) != 0) {
        if (users[index].tries > 0) users[index].tries--;
        add(&out, EV_LOGIN_END, device, INVALID_PIN, users[index].tries);
    } else {
        user_t *user = &users[index];
        user->tries = PIN_TRIES;
        logged_in = index;
        copy_text(add(&out, EV_INFO, INFO_TENANT_ID, 0, 0)->text, user->id);
        event_t *end = add(&out, EV_LOGIN_END, device, OK, user->tries);
        copy_text(end->text, user->key_id);
        copy_text(end->text2, user->id);
        if (!transaction_active && take_transaction(env, transaction)) {
            transaction_active = 1;
            transaction_confirmed = 0;
            add(&out, EV_BLOCK_BEGIN, device, TRANSACTION_TIMEOUT, 0);
            copy_text(add(&out, EV_TRANSACTION_BEGIN, device, TRANSACTION_CONFIRMATION, 0)->text,
                      transaction);
            add(&out, EV_PIN_REQUIRED_BEGIN, device, PIN_TRANSACTION, 0);
        }
    }
    pthread_mutex_unlock(&lock);
    deliver_all(env, &out);
}

static void JNICALL do_deactivate(JNIEnv *env, jobject self, jstring session_id) {
    char id[TEXT];
    string_text(env, session_id, id);
    events_t out = {0};
    pthread_mutex_lock(&lock);
    event_t *e = add(&out, EV_DEACTIVATE_END, OK, 0, 0);
    if (!session_open) {
        e->a = INVALID_STATE;
    } else {
        int kept = 0;
        for (int i = 0; i < user_count; i++) {
            if (!session_id || strcmp(users[i].id, id) == 0) {
                copy_text(e->list[e->list_count++], users[i].id);
                if (logged_in == i) logged_in = -1;
            } else {
                if (logged_in == i) logged_in = kept;
                users[kept++] = users[i];
            }
        }
        user_count = kept;
        if (e->list_count == 0) e->a = INVALID_PARAMETER;
    }
    pthread_mutex_unlock(&lock);
    deliver_all(env, &out);
}

static void JNICALL do_pin_change_request(JNIEnv *env, jobject self, jint device) {
    events_t out = {0};
    pthread_mutex_lock(&lock);
    pin_change_begun = logged_in >= 0;
    add(&out, EV_PIN_CHANGE_BEGIN, device, pin_change_begun ? OK : INVALID_STATE, 0);
    pthread_mutex_unlock(&lock);
    deliver_all(env, &out);
}

static void JNICALL do_pin_change(JNIEnv *env, jobject self, jint device, jint confirmation,
                                  jbyteArray old_bytes, jbyteArray new_bytes) {
    char old_pin[TEXT], new_pin[TEXT];
    bytes_text(env, old_bytes, old_pin);
    bytes_text(env, new_bytes, new_pin);
    events_t out = {0};
    pthread_mutex_lock(&lock);
    if (!pin_change_begun || logged_in < 0) {
        add(&out, EV_PIN_CHANGE_END, device, INVALID_STATE, 0);
    } else {
        user_t *user = &users[logged_in];
        int status = OK;
        if (confirmation != DIALOG_OK) {
            status = USER_CANCELLED;
        } else if (strcmp(user->pin, old_pin) != 0) {
            user->tries--;
            status = INVALID_PIN;
        } else if (!new_pin[0]) {
            status = INVALID_PARAMETER;
        } else {
            copy_text(user->pin, new_pin);
            user->tries = PIN_TRIES;
        }
        if (status != INVALID_PIN || user->tries == 0) pin_change_begun = 0;
        add(&out, EV_PIN_CHANGE_END, device, status, user->tries);
    }
    pthread_mutex_unlock(&lock);
    deliver_all(env, &out);
}

static void end_transaction(events_t *out, int device, int status) {
    transaction_active = transaction_confirmed = 0;
    add(out, EV_TRANSACTION_END, device, status, 0);
    add(out, EV_BLOCK_END, device, 0, 0);
}

static void JNICALL do_transaction(JNIEnv *env, jobject self, jint device, jint confirmation, jstring prompt) {
    events_t out = {0};
    pthread_mutex_lock(&lock);
    if (!transaction_active) {
        add(&out, EV_TRANSACTION_END, device, INVALID_STATE, 0);
    } else if (confirmation == DIALOG_OK) {
        transaction_confirmed = 1; /* the PIN completes it */
    } else {
        end_transaction(&out, device, USER_CANCELLED);
    }
    pthread_mutex_unlock(&lock);
    deliver_all(env, &out);
}

static void JNICALL do_pin_required(JNIEnv *env, jobject self, jint device, jint confirmation, jbyteArray pin_bytes) {
    char pin[TEXT];
    bytes_text(env, pin_bytes, pin);
    events_t out = {0};
    pthread_mutex_lock(&lock);
    if (!transaction_active || !transaction_confirmed || logged_in < 0) {
        add(&out, EV_PIN_REQUIRED_END, device, INVALID_STATE, 0);
    } else {
        user_t *user = &users[logged_in];
        if (user->tries > 0 && strcmp(user->pin, pin) == 0) {
            user->tries = PIN_TRIES;
            add(&out, EV_PIN_REQUIRED_END, device, OK, user->tries);
            end_transaction(&out, device, OK);
        } else {
            if (user->tries > 0) user->tries--;
            add(&out, EV_PIN_REQUIRED_END, device, INVALID_PIN, user->tries);
            if (user->tries == 0) end_transaction(&out, device, INVALID_PIN);
        }
    }
    pthread_mutex_unlock(&lock);
    deliver_all(env, &out);
}

static void JNICALL do_set_property_request(JNIEnv *env, jobject self, jint device) {
    events_t out = {0};
    pthread_mutex_lock(&lock);
    property_begun = session_open;
    add(&out, EV_SET_PROPERTY_BEGIN, device, property_begun ? OK : INVALID_STATE, 0);
    pthread_mutex_unlock(&lock);
    deliver_all(env, &out);
}

static void JNICALL do_set_property(JNIEnv *env, jobject self, jint device, jbyteArray property,
                                    jbyteArray content, jint offset, jint owner, jint id, jint value) {
    char alias[TEXT], data[TEXT];
    bytes_text(env, property, alias);
    bytes_text(env, content, data);
    events_t out = {0};
    pthread_mutex_lock(&lock);
    event_t *e = add(&out, EV_SET_PROPERTY_END, device, OK, 0);
    int index = -1;
    for (int i = 0; i < property_count; i++) {
        if (strcmp(properties[i].alias, alias) == 0) index = i;
    }
    if (!property_begun) {
        e->b = INVALID_STATE;
        e->c = COMPONENT_VIRTUAL_DEVICE;
        e->d = STATE_SET_GET_PROPERTY;
    } else if (!alias[0] || (index < 0 && property_count == MAX_PROPERTIES)) {
        e->b = INVALID_PARAMETER;
    } else {
        if (index < 0) index = property_count++;
        copy_text(properties[index].alias, alias);
        copy_text(properties[index].value, data);
    }
    property_begun = 0;
    pthread_mutex_unlock(&lock);
    deliver_all(env, &out);
}

static const JNINativeMethod methods[] = {
    {"initialize", "()V", (void *) nb_initialize},
    {"nb_15", "()I", (void *) nb_15},
    {"nb_12", "(J)[Ljava/lang/String;", (void *) nb_12},
    {"nb_20", "(Landroid/webkit/WebView;)V", (void *) nb_20},
    {"createSdk", "([[Ljava/lang/Object;Landroid/content/Context;Landroid/content/res/AssetManager;Landroid/content/Intent;)I", (void *) create_sdk},
    {"setJavaWrapperCallbacks", "([[Ljava/lang/Object;)V", (void *) set_callbacks},
    {"setBtDevice", "([[Ljava/lang/Object;)V", (void *) set_bt_device},
    {"registerUpdate", "([[Ljava/lang/Object;Landroid/content/Intent;)V", (void *) register_update},
    {"init", "(Ljava/lang/String;[BLjava/lang/String;)I", (void *) init},
    {"exit", "(I)V", (void *) sdk_exit},
    {"doAlert", "(III)V", (void *) do_alert},
    {"setBtDeviceAlert", "(I)V", (void *) set_bt_device_alert},
    {"resetLogging", "()V", (void *) reset_logging},
    {"doActivation", "(I[BLjava/lang/String;[B)V", (void *) do_activation},
    {"doActivation", "(I[BLjava/lang/String;[B[B)V", (void *) do_activation_vector},
    {"doLogin", "(I[BLjava/lang/String;)V", (void *) do_login},
    {"doDeactivate", "(Ljava/lang/String;)V", (void *) do_deactivate},
    {"doPinChangeRequest", "(I)V", (void *) do_pin_change_request},
    {"doPinChange", "(II[B[B)V", (void *) do_pin_change},
    {"doPinRequired", "(II[B)V", (void *) do_pin_required},
    {"doTransaction", "(IILjava/lang/String;)V", (void *) do_transaction},
    {"doSetPropertyRequest", "(I)V", (void *) do_set_property_request},
    {"doSetProperty", "(I[B[BIIII)V", (void *) do_set_property},
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass type = (*env)->FindClass(env, "com/selrira/midapp/ast/sdk/sdkapi/SdkInterface");
    if (!type) return JNI_ERR;
    if ((*env)->RegisterNatives(env, type, methods, sizeof methods / sizeof methods[0]) != 0) {
        return JNI_ERR;
    }
    return JNI_VERSION_1_6;
}
