/*
 * Stand-in for libntil-android-c2c-b, the vendor's C2C/relay SDK that bProtocol.LayerP2P loads
 * (not obtainable). It implements the native functions LayerP2P calls, with the signatures it
 * declares, and calls LayerP2P back the way LayerP2P expects:
 *   JPushMessage(13 REGISTER_DONE), JPushMessage(8 CALL_CONNECTED, line, 1 P2P / 2 relay),
 *   JPushFFMPEGVideo("C2C_P2P_MODE" / "C2C_RELAY_MODE" / "C2C_RECV_404" / "C2C_OUTGOING_ERROR"),
 *   JPushFFMPEGVideo_without_base64(one WESP message) for every message the recorder sends,
 *   JPushMessage(12 CALL_TERMINATED) when the recorder closes a line.
 * The relay is the recorder stand-in (stubs/dvr) on a plain TCP address given by the system
 * property webeye.c2c.relay or the environment variable WEBEYE_C2C_RELAY ("host:port"); the
 * server name the Java code passes is not used for addressing. Each line is one TCP connection:
 * the client sends "CALL <camid>\n", the relay answers "P2P\n", "RELAY\n" or "404\n", then the
 * line carries raw WESP messages both ways (commands arrive here base64url-encoded in fragments,
 * "wesp," continued and "wesp." last, and go out decoded). Registration is "REGISTER <uid>\n"
 * answered by "OK\n".
 */
#include "../relayline.h"
#include <pthread.h>
#include <stdarg.h>
#include <stdlib.h>

#define MAX_LINES 16

static JavaVM *jvm;
static jobject layer;                 /* the LayerP2P instance */
static char relay[256];
static char uid[128];
static volatile int registering;      /* a registration may still report REGISTER_DONE */
static volatile int registration;     /* the latest one; an older one reports nothing */
static pthread_mutex_t cb_lock = PTHREAD_MUTEX_INITIALIZER;    /* one callback at a time */
static pthread_mutex_t line_lock = PTHREAD_MUTEX_INITIALIZER;

struct line {
	int used, fd, closing;
	char camid[256];
	unsigned char *pending;
	size_t pending_len;
};
static struct line lines[MAX_LINES];

static JNIEnv *attach(void)
{
	JNIEnv *env;
	(*jvm)->AttachCurrentThread(jvm, (void **)&env, NULL);
	return env;
}

static int call_int(JNIEnv *env, const char *name, const char *sig, ...)
{
	va_list ap;
	int r = -1;
	jclass cls = (*env)->GetObjectClass(env, layer);
	jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
	if (m) {
		va_start(ap, sig);
		r = (*env)->CallIntMethodV(env, layer, m, ap);
		va_end(ap);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, cls);
	return r;
}

static int push_message(JNIEnv *env, int id, int line, int status)
{
	pthread_mutex_lock(&cb_lock);
	int r = call_int(env, "JPushMessage", "(III)I", id, line, status);
	pthread_mutex_unlock(&cb_lock);
	return r;
}

static void push_bytes(JNIEnv *env, const char *method, const void *data, int size, int line)
{
	jbyteArray arr = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, arr, 0, size, (const jbyte *)data);
	pthread_mutex_lock(&cb_lock);
	call_int(env, method, "([BIIIIII)I", arr, size, 0, 0, 0, 0, line);
	pthread_mutex_unlock(&cb_lock);
	(*env)->DeleteLocalRef(env, arr);
}

static void push_text(JNIEnv *env, const char *text, int line)
{
	push_bytes(env, "JPushFFMPEGVideo", text, (int)strlen(text), line);
}

/* the relay address from the setting; 0 when it is not set */
static int read_setting(JNIEnv *env)
{
	const char *v = NULL;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, "webeye.c2c.relay");
	jstring val = (jstring)(*env)->CallStaticObjectMethod(env, sys, gp, key);
	relay[0] = 0;
	if (val) {
		v = (*env)->GetStringUTFChars(env, val, NULL);
		snprintf(relay, sizeof relay, "%s", v);
		(*env)->ReleaseStringUTFChars(env, val, v);
	} else if ((v = getenv("WEBEYE_C2C_RELAY")) != NULL) {
		snprintf(relay, sizeof relay, "%s", v);
	}
	return relay[0] != 0;
}

static int connect_relay(void)
{
	char host[256], *port;
	snprintf(host, sizeof host, "%s", relay);
	port = strrchr(host, ':');
	if (!port)
		return -1;
	*port++ = 0;
	return connect_tcp(host, port);
}

/* registration with the relay, then REGISTER_DONE; an event the app refuses (-99, the unit list
 * still in front) stays pending and is delivered again */
static void *register_thread(void *arg)
{
	JNIEnv *env = attach();
	char msg[200], reply[32];
	int fd = connect_relay(), ok = 0, mine = (int)(long)arg;
	if (fd >= 0) {
		snprintf(msg, sizeof msg, "REGISTER %s\n", uid);
		ok = write_full(fd, msg, strlen(msg)) == 0 && read_reply(fd, reply, sizeof reply) == 0
				&& strcmp(reply, "OK") == 0;
		close(fd);
	}
	while (registering && mine == registration) {
		if (push_message(env, ok ? 13 : 14, -1, 0) != -99)
			break;
		usleep(100000);
	}
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

static void *line_thread(void *arg)
{
	int id = (int)(long)arg;
	struct line *l = &lines[id];
	JNIEnv *env = attach();
	char msg[300], reply[32];
	unsigned char head[16];
	int fd = connect_relay();

	snprintf(msg, sizeof msg, "CALL %s\n", l->camid);
	if (fd < 0 || write_full(fd, msg, strlen(msg)) < 0 || read_reply(fd, reply, sizeof reply) < 0) {
		if (fd >= 0)
			close(fd);
		fd = -1;
		push_text(env, "C2C_OUTGOING_ERROR", id);
	} else if (strcmp(reply, "P2P") == 0 || strcmp(reply, "RELAY") == 0) {
		int relayed = reply[0] == 'R';
		pthread_mutex_lock(&line_lock);
		l->fd = fd;
		if (l->closing)
			shutdown(fd, SHUT_RDWR);
		pthread_mutex_unlock(&line_lock);
		if (!l->closing) {
			push_message(env, 8, id, relayed ? 2 : 1);
			push_text(env, relayed ? "C2C_RELAY_MODE" : "C2C_P2P_MODE", id);
		}
		for (;;) {
			unsigned int size;
			unsigned char *m;
			if (read_full(fd, head, 16) < 0)
				break;
			size = (unsigned)head[12] << 24 | head[13] << 16 | head[14] << 8 | head[15];
			m = malloc(16 + (size_t)size);
			if (!m)
				break;
			memcpy(m, head, 16);
			if (read_full(fd, m + 16, size) < 0) {
				free(m);
				break;
			}
			push_bytes(env, "JPushFFMPEGVideo_without_base64", m, 16 + (int)size, id);
			free(m);
		}
		if (!l->closing)
			push_message(env, 12, id, 0);
	} else {
		close(fd);
		fd = -1;
		push_text(env, "C2C_RECV_404", id);
	}
	pthread_mutex_lock(&line_lock);
	if (l->fd >= 0)
		close(l->fd);
	l->fd = -1;
	free(l->pending);
	l->pending = NULL;
	l->pending_len = 0;
	l->used = 0;
	pthread_mutex_unlock(&line_lock);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

static int b64url(int c)
{
	if (c >= 'A' && c <= 'Z') return c - 'A';
	if (c >= 'a' && c <= 'z') return c - 'a' + 26;
	if (c >= '0' && c <= '9') return c - '0' + 52;
	if (c == '-') return 62;
	if (c == '_') return 63;
	return -1;
}

/* appends the bytes of a base64url text to buf, returns the new length */
static size_t decode_into(unsigned char *buf, size_t len, const char *s)
{
	unsigned v = 0;
	int bits = 0, d;
	for (; *s; s++) {
		if ((d = b64url((unsigned char)*s)) < 0)
			continue;
		v = v << 6 | (unsigned)d;
		bits += 6;
		if (bits >= 8) {
			bits -= 8;
			buf[len++] = (unsigned char)(v >> bits);
		}
	}
	return len;
}

static void keep_layer(JNIEnv *env, jobject self)
{
	if (!jvm)
		(*env)->GetJavaVM(env, &jvm);
	if (layer && (*env)->IsSameObject(env, layer, self))
		return;
	if (layer)
		(*env)->DeleteGlobalRef(env, layer);
	layer = (*env)->NewGlobalRef(env, self);
}

JNIEXPORT jint JNICALL Java_com_obvito_WebEye_bProtocol_LayerP2P_CPlatformCallOut2(JNIEnv *env, jobject self,
		jstring account, jstring word, jstring client, jstring server, jstring uid_id, jstring uid_password)
{
	(void)account; (void)word; (void)client; (void)server; (void)uid_password;
	keep_layer(env, self);
	set_string(env, uid_id, uid, sizeof uid);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obvito_WebEye_bProtocol_LayerP2P_CPlatformInitial(JNIEnv *env, jobject self)
{
	pthread_t t;
	keep_layer(env, self);
	read_setting(env);
	registering = 1;
	if (pthread_create(&t, NULL, register_thread, (void *)(long)++registration) != 0) {
		registering = 0;
		return -1;
	}
	pthread_detach(t);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obvito_WebEye_bProtocol_LayerP2P_CPlatformMaxCommandSize(JNIEnv *env, jobject self)
{
	(void)env; (void)self;
	return 895;
}

JNIEXPORT jint JNICALL Java_com_obvito_WebEye_bProtocol_LayerP2P_CPlatformConnectwithCamID(JNIEnv *env, jobject self, jstring camid)
{
	pthread_t t;
	int id;
	(void)self;
	pthread_mutex_lock(&line_lock);
	for (id = 0; id < MAX_LINES && lines[id].used; id++)
		;
	if (id == MAX_LINES) {
		pthread_mutex_unlock(&line_lock);
		return -1;
	}
	memset(&lines[id], 0, sizeof lines[id]);
	lines[id].used = 1;
	lines[id].fd = -1;
	set_string(env, camid, lines[id].camid, sizeof lines[id].camid);
	pthread_mutex_unlock(&line_lock);
	if (pthread_create(&t, NULL, line_thread, (void *)(long)id) != 0) {
		lines[id].used = 0;
		return -1;
	}
	pthread_detach(t);
	return id;
}

JNIEXPORT jint JNICALL Java_com_obvito_WebEye_bProtocol_LayerP2P_CPlatformCallStop(JNIEnv *env, jobject self, jint callid)
{
	(void)env; (void)self;
	registering = 0;
	if (callid < 0 || callid >= MAX_LINES)
		return -1;
	pthread_mutex_lock(&line_lock);
	if (lines[callid].used) {
		lines[callid].closing = 1;
		if (lines[callid].fd >= 0)
			shutdown(lines[callid].fd, SHUT_RDWR);
	}
	pthread_mutex_unlock(&line_lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obvito_WebEye_bProtocol_LayerP2P_CPlatformSendCommandRtp2(JNIEnv *env, jobject self,
		jint callid, jstring rtp_head, jstring cmd_msg, jboolean gzip_flag)
{
	const char *head, *msg;
	int r = -1;
	(void)self; (void)gzip_flag;
	if (callid < 0 || callid >= MAX_LINES || !rtp_head || !cmd_msg)
		return -1;
	head = (*env)->GetStringUTFChars(env, rtp_head, NULL);
	msg = (*env)->GetStringUTFChars(env, cmd_msg, NULL);
	pthread_mutex_lock(&line_lock);
	struct line *l = &lines[callid];
	if (l->used && l->fd >= 0) {
		unsigned char *p = realloc(l->pending, l->pending_len + strlen(msg) * 3 / 4 + 3);
		if (p) {
			l->pending = p;
			l->pending_len = decode_into(p, l->pending_len, msg);
			r = 0;
			if (strncmp(head, "wesp.", 5) == 0) {     /* last fragment: the message goes out */
				r = write_full(l->fd, l->pending, l->pending_len);
				l->pending_len = 0;
			}
		}
	}
	pthread_mutex_unlock(&line_lock);
	(*env)->ReleaseStringUTFChars(env, rtp_head, head);
	(*env)->ReleaseStringUTFChars(env, cmd_msg, msg);
	return r;
}
