// Stand-in for libdivider, the SDK's native packet engine (cannot be had): the JNI natives of ProxyManage and NativeUtils.
/*
 * startVPN runs an engine thread on the TUN descriptor: it reports ProxyManage.dividerRunning(), then
 * reads the packets the TUN delivers until stopVPN, and reports ProxyManage.dividerClosed().
 * It proxies no traffic. getNativeAPI signs with FNV-1a 64 over its inputs (the real secret is not known).
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

struct engine {
    int fd;
    int mtu;
    volatile int stop;
    jclass proxy;
};

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct engine *current;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

static void callStatic(JNIEnv *env, jclass cls, const char *name) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, "()V");
    if (m != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, m);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void *engineMain(void *arg) {
    struct engine *e = arg;
    JNIEnv *env;
    JavaVMAttachArgs args = {JNI_VERSION_1_6, "divider", NULL};
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, &args) != JNI_OK) {
        return NULL;
    }
    callStatic(env, e->proxy, "dividerRunning");
    char *buf = malloc(e->mtu > 0 ? e->mtu : 1500);
    int readable = 1;
    while (!e->stop) {
        if (!readable) {
            usleep(100 * 1000);
            continue;
        }
        struct pollfd p = {e->fd, POLLIN, 0};
        int r = poll(&p, 1, 100);
        if (r < 0 && errno != EINTR) {
            readable = 0;
        } else if (r > 0) {
            ssize_t n = read(e->fd, buf, e->mtu > 0 ? e->mtu : 1500);
            if (n == 0 || (n < 0 && errno != EINTR)) {
                // No more packets from this descriptor; the engine waits for stopVPN.
                readable = 0;
            }
        }
    }
    free(buf);
    callStatic(env, e->proxy, "dividerClosed");
    (*env)->DeleteGlobalRef(env, e->proxy);
    free(e);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_netease_uuromsdk_vpn_ProxyManage_startVPN(JNIEnv *env, jclass cls, jint fd, jint mtu) {
    struct engine *e = calloc(1, sizeof *e);
    e->fd = fd;
    e->mtu = mtu;
    e->proxy = (*env)->NewGlobalRef(env, cls);
    pthread_mutex_lock(&lock);
    if (current != NULL) {
        current->stop = 1;
    }
    current = e;
    pthread_mutex_unlock(&lock);
    pthread_t t;
    if (pthread_create(&t, NULL, engineMain, e) == 0) {
        pthread_detach(t);
    }
}

JNIEXPORT void JNICALL Java_com_netease_uuromsdk_vpn_ProxyManage_stopVPN(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    if (current != NULL) {
        current->stop = 1;
        current = NULL;
    }
    pthread_mutex_unlock(&lock);
}

/* The uid owning the local socket address:port of the given protocol (6 tcp, 17 udp), from /proc/net; -1 if none. */
JNIEXPORT jint JNICALL Java_com_netease_uuromsdk_vpn_ProxyManage_getUid(JNIEnv *env, jclass cls, jstring address, jint port, jint protocol, jint version) {
    if (address == NULL) {
        return -1;
    }
    const char *addr = (*env)->GetStringUTFChars(env, address, NULL);
    struct in_addr want;
    int ok = inet_pton(AF_INET, addr, &want) == 1;
    (*env)->ReleaseStringUTFChars(env, address, addr);
    const char *path = protocol == 6 ? "/proc/net/tcp" : protocol == 17 ? "/proc/net/udp" : NULL;
    if (!ok || path == NULL) {
        return -1;
    }
    FILE *f = fopen(path, "r");
    if (f == NULL) {
        return -1;
    }
    char line[512];
    int uid = -1;
    fgets(line, sizeof line, f);
    while (uid < 0 && fgets(line, sizeof line, f) != NULL) {
        unsigned int a, p, u;
        if (sscanf(line, " %*d: %8X:%4X %*s %*s %*s %*s %*s %u", &a, &p, &u) == 3
                && a == want.s_addr && (int) p == port) {
            uid = (int) u;
        }
    }
    fclose(f);
    return uid;
}

/* "net.dnsN": the N-th nameserver of the resolver configuration, or "". */
JNIEXPORT jstring JNICALL Java_com_netease_uuromsdk_vpn_ProxyManage_getDNS(JNIEnv *env, jclass cls, jstring key) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    int n = strncmp(k, "net.dns", 7) == 0 ? atoi(k + 7) : 0;
    (*env)->ReleaseStringUTFChars(env, key, k);
    char found[64] = "";
    FILE *f = fopen("/etc/resolv.conf", "r");
    if (f != NULL) {
        char line[256], ip[64];
        while (n > 0 && fgets(line, sizeof line, f) != NULL) {
            if (sscanf(line, " nameserver %63s", ip) == 1 && --n == 0) {
                strcpy(found, ip);
            }
        }
        fclose(f);
    }
    return (*env)->NewStringUTF(env, found);
}

static uint64_t fnv(uint64_t h, JNIEnv *env, jstring s) {
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        for (const unsigned char *p = (const unsigned char *) c; *p; p++) {
            h = (h ^ *p) * 1099511628211ULL;
        }
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return (h ^ '\n') * 1099511628211ULL;
}

JNIEXPORT jstring JNICALL Java_com_netease_uuromsdk_utils_NativeUtils_getNativeAPI(JNIEnv *env, jclass cls, jstring params, jstring seed, jstring hash) {
    uint64_t h = 14695981039346656037ULL;
    h = fnv(h, env, params);
    h = fnv(h, env, seed);
    h = fnv(h, env, hash);
    char out[17];
    snprintf(out, sizeof out, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, out);
}
