/*
 * Replacement for the missing native transport library behind
 * com.belvinix.network.transport.Connection: its seven native methods, done with Debian's
 * libmosquitto (MQTT 3.1.1, clean session). Each Connection object gets its own client, whose
 * network thread calls back onConnectSuccess, onConnectFailure, onConnectionLost,
 * onDisconnectSuccess, onDisconnectFailure and onMessageArrived on that same object.
 *
 * nativeEncryptionKey() returns the contents of the file named by the environment variable
 * TRANSPORT_KEY_FILE (the build writes a random one; the backend stand-in reads the same file),
 * or null when there is none.
 */
#include <jni.h>
#include <mosquitto.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define KEEP_ALIVE_SECONDS 30

typedef struct client {
    jobject connection;          /* global reference to the Java Connection */
    struct mosquitto *mosq;
    int started;                 /* the network thread runs */
    int disconnecting;           /* a disconnect was asked for */
    struct client *next;
} client;

static JavaVM *vm;
static client *clients;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *javaVm, void *reserved) {
    vm = javaVm;
    mosquitto_lib_init();
    return JNI_VERSION_1_6;
}

static JNIEnv *attach(void) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) == JNI_OK) {
        return env;
    }
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    return env;
}

static void call(client *c, const char *method) {
    JNIEnv *env = attach();
    jclass cls = (*env)->GetObjectClass(env, c->connection);
    jmethodID id = (*env)->GetMethodID(env, cls, method, "()V");
    if (id != NULL) {
        (*env)->CallVoidMethod(env, c->connection, id);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

static void on_connect(struct mosquitto *mosq, void *data, int rc) {
    call((client *) data, rc == 0 ? "onConnectSuccess" : "onConnectFailure");
}

static void on_disconnect(struct mosquitto *mosq, void *data, int rc) {
    client *c = (client *) data;
    if (c->disconnecting) {
        c->disconnecting = 0;
        call(c, rc == 0 ? "onDisconnectSuccess" : "onDisconnectFailure");
    } else {
        call(c, "onConnectionLost");
    }
}

static void on_message(struct mosquitto *mosq, void *data, const struct mosquitto_message *message) {
    client *c = (client *) data;
    JNIEnv *env = attach();
    jclass cls = (*env)->GetObjectClass(env, c->connection);
    jmethodID id = (*env)->GetMethodID(env, cls, "onMessageArrived", "(Ljava/lang/String;[B)V");
    jstring topic = (*env)->NewStringUTF(env, message->topic);
    jbyteArray payload = (*env)->NewByteArray(env, message->payloadlen);
    (*env)->SetByteArrayRegion(env, payload, 0, message->payloadlen, (const jbyte *) message->payload);
    (*env)->CallVoidMethod(env, c->connection, id, topic, payload);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, payload);
    (*env)->DeleteLocalRef(env, topic);
    (*env)->DeleteLocalRef(env, cls);
}

/* The client of this Connection, made on first use. */
static client *find(JNIEnv *env, jobject thiz, const char *id) {
    pthread_mutex_lock(&lock);
    client *c;
    for (c = clients; c != NULL; c = c->next) {
        if ((*env)->IsSameObject(env, c->connection, thiz)) {
            break;
        }
    }
    if (c == NULL && id != NULL) {
        c = calloc(1, sizeof(client));
        c->connection = (*env)->NewGlobalRef(env, thiz);
        c->mosq = mosquitto_new(id, true, c);
        mosquitto_connect_callback_set(c->mosq, on_connect);
        mosquitto_disconnect_callback_set(c->mosq, on_disconnect);
        mosquitto_message_callback_set(c->mosq, on_message);
        c->next = clients;
        clients = c;
    }
    pthread_mutex_unlock(&lock);
    return c;
}

JNIEXPORT void JNICALL
Java_com_belvinix_network_transport_Connection_nativeConnect(JNIEnv *env, jobject thiz, jstring host, jstring id) {
    const char *uri = (*env)->GetStringUTFChars(env, host, NULL);
    const char *clientId = (*env)->GetStringUTFChars(env, id, NULL);
    client *c = find(env, thiz, clientId);

    /* "tcp://host:port" */
    char address[256];
    int port = 1883;
    const char *start = strstr(uri, "://");
    start = start != NULL ? start + 3 : uri;
    snprintf(address, sizeof(address), "%s", start);
    char *colon = strrchr(address, ':');
    if (colon != NULL) {
        *colon = 0;
        port = atoi(colon + 1);
    }
    (*env)->ReleaseStringUTFChars(env, host, uri);
    (*env)->ReleaseStringUTFChars(env, id, clientId);

    if (!c->started) {
        c->started = mosquitto_loop_start(c->mosq) == MOSQ_ERR_SUCCESS;
    }
    if (mosquitto_connect_async(c->mosq, address, port, KEEP_ALIVE_SECONDS) != MOSQ_ERR_SUCCESS) {
        call(c, "onConnectFailure");
    }
}

JNIEXPORT void JNICALL
Java_com_belvinix_network_transport_Connection_nativeReconnect(JNIEnv *env, jobject thiz) {
    client *c = find(env, thiz, NULL);
    if (c != NULL && mosquitto_reconnect_async(c->mosq) != MOSQ_ERR_SUCCESS) {
        call(c, "onConnectFailure");
    }
}

JNIEXPORT void JNICALL
Java_com_belvinix_network_transport_Connection_nativeDisconnect(JNIEnv *env, jobject thiz) {
    client *c = find(env, thiz, NULL);
    if (c == NULL) {
        return;
    }
    c->disconnecting = 1;
    if (mosquitto_disconnect(c->mosq) != MOSQ_ERR_SUCCESS) {
        c->disconnecting = 0;
        call(c, "onDisconnectFailure");
    }
}

JNIEXPORT void JNICALL
Java_com_belvinix_network_transport_Connection_nativePublish(JNIEnv *env, jobject thiz, jstring topic, jbyteArray payload, jint qos) {
    client *c = find(env, thiz, NULL);
    if (c == NULL || payload == NULL) {
        return;
    }
    const char *name = (*env)->GetStringUTFChars(env, topic, NULL);
    jsize length = (*env)->GetArrayLength(env, payload);
    jbyte *bytes = (*env)->GetByteArrayElements(env, payload, NULL);
    mosquitto_publish(c->mosq, NULL, name, length, bytes, qos, false);
    (*env)->ReleaseByteArrayElements(env, payload, bytes, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, topic, name);
}

JNIEXPORT void JNICALL
Java_com_belvinix_network_transport_Connection_nativeSubscribe(JNIEnv *env, jobject thiz, jstring topic, jint qos) {
    client *c = find(env, thiz, NULL);
    if (c == NULL) {
        return;
    }
    const char *name = (*env)->GetStringUTFChars(env, topic, NULL);
    mosquitto_subscribe(c->mosq, NULL, name, qos);
    (*env)->ReleaseStringUTFChars(env, topic, name);
}

JNIEXPORT void JNICALL
Java_com_belvinix_network_transport_Connection_nativeUnsubscribe(JNIEnv *env, jobject thiz, jstring topic) {
    client *c = find(env, thiz, NULL);
    if (c == NULL) {
        return;
    }
    const char *name = (*env)->GetStringUTFChars(env, topic, NULL);
    mosquitto_unsubscribe(c->mosq, NULL, name);
    (*env)->ReleaseStringUTFChars(env, topic, name);
}

JNIEXPORT jstring JNICALL
Java_com_belvinix_network_transport_Connection_nativeEncryptionKey(JNIEnv *env, jobject thiz) {
    const char *path = getenv("TRANSPORT_KEY_FILE");
    FILE *file = path != NULL ? fopen(path, "r") : NULL;
    if (file == NULL) {
        return NULL;
    }
    char key[256] = {0};
    size_t n = fread(key, 1, sizeof(key) - 1, file);
    fclose(file);
    while (n > 0 && (key[n - 1] == '\n' || key[n - 1] == '\r')) {
        key[--n] = 0;
    }
    return (*env)->NewStringUTF(env, key);
}
