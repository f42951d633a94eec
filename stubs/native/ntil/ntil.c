/*
 * Stand-in for libntil, the vendor's C2C/relay platform library that com.norvevia.app.core.C2CHandle
 * and com.obvito.WebEye.P2PService load (not obtainable). It implements the native functions both
 * classes declare, with their signatures, and calls them back the way their Java side reads it.
 *
 * The relay is the recorder stand-in's relay of legacy P2P units (stubs/dvr, standin.dvr.P2pRelay)
 * at "host:port": for C2CHandle the server name given to CPlatformInitial/CPlatformStartRegisterProcess
 * (P2PConnector passes the system property webeye.p2p.relay there), for P2PService the server_url of
 * its call; the environment variable WEBEYE_P2P_RELAY overrides both. A name without a port means port 80.
 * Each line is one TCP connection: "CALL <monitor id>\n" is answered by "P2P\n", "RELAY\n" or
 * "404\n", then the line carries WESP 1.0 messages (12-byte header, body size in bytes 8..11) both
 * ways. Registration is "REGISTER <uid>\n" answered by "OK\n".
 *
 * C2CHandle lines: a command's data (base64url) is decoded and written to the line; every message
 * the recorder sends is base64url-encoded and handed to JRecvRtpStringCommand in fragments ("wesp,"
 * continued, "wesp." last), after which C2CMessage(line, 0, size) tells the callback that the
 * message waits in C2CHandle.inStream[line]. The line's mode comes first as the text C2C_P2P_MODE or
 * C2C_RELAY_MODE; a line the relay drops is reported by JRecvProtocolCommandError.
 * P2PService lines: JPushMessage(line, 8 connected / 12 terminated) and JPushFFMPEGVideo with each
 * message's bytes.
 */
#include "../relayline.h"
#include <pthread.h>
#include <stdlib.h>

#define MAX_LINES 16
#define FRAGMENT 16384                /* base64 characters per JRecvRtpStringCommand call */

enum { KIND_C2C, KIND_SERVICE };

struct line {
	int used, fd, closing, kind, relayed;
	jobject owner;                /* the C2CHandle or P2PService that called out */
};

static JavaVM *jvm;
static struct line lines[MAX_LINES];
static pthread_mutex_t line_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t cb_lock = PTHREAD_MUTEX_INITIALIZER;    /* one message at a time: the Java side buffers fragments in one static */
static char c2c_server[256];
static char reg_uid[256], reg_auth[256];
static int registered;

static int connect_relay(const char *server)
{
	char host[256], *port = "80", *colon;
	const char *env = getenv("WEBEYE_P2P_RELAY");
	snprintf(host, sizeof host, "%s", env && *env ? env : server);
	if ((colon = strrchr(host, ':')) != NULL) {
		*colon = 0;
		port = colon + 1;
	}
	return connect_tcp(host, port);
}

/* sends one request line to the relay and reads its one-line answer; the socket or -1 */
static int ask_relay(const char *server, const char *verb, const char *arg, char *reply, size_t n)
{
	char msg[600];
	int fd = connect_relay(server);
	if (fd < 0)
		return -1;
	snprintf(msg, sizeof msg, "%s %s\n", verb, arg);
	if (write_full(fd, msg, strlen(msg)) < 0 || read_reply(fd, reply, n) < 0) {
		close(fd);
		return -1;
	}
	return fd;
}

static void check(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static jmethodID method(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
	(*env)->DeleteLocalRef(env, cls);
	check(env);
	return m;
}

static void recv_string(JNIEnv *env, struct line *l, int id, const char *type, const char *text)
{
	jmethodID m = method(env, l->owner, "JRecvRtpStringCommand", "(IILjava/lang/String;Ljava/lang/String;)I");
	jstring t = (*env)->NewStringUTF(env, type);
	jstring s = (*env)->NewStringUTF(env, text);
	if (m)
		(*env)->CallIntMethod(env, l->owner, m, id, id, t, s);
	check(env);
	(*env)->DeleteLocalRef(env, t);
	(*env)->DeleteLocalRef(env, s);
}

static const char B64URL[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

static char *encode(const unsigned char *p, size_t n)
{
	char *out = malloc((n + 2) / 3 * 4 + 1), *o = out;
	size_t i;
	if (!out)
		return NULL;
	for (i = 0; i + 2 < n; i += 3) {
		*o++ = B64URL[p[i] >> 2];
		*o++ = B64URL[(p[i] & 3) << 4 | p[i + 1] >> 4];
		*o++ = B64URL[(p[i + 1] & 15) << 2 | p[i + 2] >> 6];
		*o++ = B64URL[p[i + 2] & 63];
	}
	if (n - i == 1) {
		*o++ = B64URL[p[i] >> 2];
		*o++ = B64URL[(p[i] & 3) << 4];
		*o++ = '=';
		*o++ = '=';
	} else if (n - i == 2) {
		*o++ = B64URL[p[i] >> 2];
		*o++ = B64URL[(p[i] & 3) << 4 | p[i + 1] >> 4];
		*o++ = B64URL[(p[i + 1] & 15) << 2];
		*o++ = '=';
	}
	*o = 0;
	return out;
}

static size_t decode(const char *s, unsigned char *out)
{
	unsigned v = 0;
	int bits = 0;
	size_t n = 0;
	const char *d;
	for (; *s; s++) {
		if (*s == '=' || !(d = strchr(B64URL, *s)))
			continue;
		v = v << 6 | (unsigned)(d - B64URL);
		bits += 6;
		if (bits >= 8) {
			bits -= 8;
			out[n++] = (unsigned char)(v >> bits);
		}
	}
	return n;
}

/* one message from the recorder, handed to the Java side the way its class reads it */
static void deliver(JNIEnv *env, struct line *l, int id, const unsigned char *msg, size_t size)
{
	pthread_mutex_lock(&cb_lock);
	if (l->kind == KIND_C2C) {
		char *text = encode(msg, size), save;
		size_t len = text ? strlen(text) : 0, at;
		jmethodID m = method(env, l->owner, "C2CMessage", "(III)V");
		for (at = 0; text && at < len; at += FRAGMENT) {
			int last = len - at <= FRAGMENT;
			char *end = text + (last ? len : at + FRAGMENT);
			save = *end;
			*end = 0;
			recv_string(env, l, id, last ? "wesp." : "wesp,", text + at);
			*end = save;
		}
		free(text);
		if (m)
			(*env)->CallVoidMethod(env, l->owner, m, id, 0, (jint)size);
	} else {
		jmethodID m = method(env, l->owner, "JPushFFMPEGVideo", "([BIIIIII)I");
		jbyteArray arr = (*env)->NewByteArray(env, (jsize)size);
		(*env)->SetByteArrayRegion(env, arr, 0, (jsize)size, (const jbyte *)msg);
		if (m)
			(*env)->CallIntMethod(env, l->owner, m, arr, (jint)size, 0, 0, 0, 0, 0);
		(*env)->DeleteLocalRef(env, arr);
	}
	check(env);
	pthread_mutex_unlock(&cb_lock);
}

static void push_message(JNIEnv *env, struct line *l, int id, int message)
{
	jmethodID m = method(env, l->owner, "JPushMessage", "(II)I");
	pthread_mutex_lock(&cb_lock);
	if (m)
		(*env)->CallIntMethod(env, l->owner, m, id, message);
	check(env);
	pthread_mutex_unlock(&cb_lock);
}

static void *line_thread(void *arg)
{
	int id = (int)(long)arg;
	struct line *l = &lines[id];
	JNIEnv *env;
	unsigned char head[12];

	(*jvm)->AttachCurrentThread(jvm, (void **)&env, NULL);
	if (l->kind == KIND_C2C) {
		pthread_mutex_lock(&cb_lock);
		recv_string(env, l, id, "c2c.", l->relayed ? "C2C_RELAY_MODE" : "C2C_P2P_MODE");
		pthread_mutex_unlock(&cb_lock);
	} else {
		push_message(env, l, id, 8);
	}
	for (;;) {
		unsigned int size;
		unsigned char *m;
		if (read_full(l->fd, head, sizeof head) < 0)
			break;
		size = (unsigned)head[8] << 24 | head[9] << 16 | head[10] << 8 | head[11];
		if (size > 16u << 20 || !(m = malloc(sizeof head + (size_t)size)))
			break;
		memcpy(m, head, sizeof head);
		if (read_full(l->fd, m + sizeof head, size) < 0) {
			free(m);
			break;
		}
		deliver(env, l, id, m, sizeof head + (size_t)size);
		free(m);
	}
	if (!l->closing) {
		if (l->kind == KIND_C2C) {
			jmethodID m = method(env, l->owner, "JRecvProtocolCommandError", "(II)I");
			pthread_mutex_lock(&cb_lock);
			if (m)
				(*env)->CallIntMethod(env, l->owner, m, id, id);
			check(env);
			pthread_mutex_unlock(&cb_lock);
		} else {
			push_message(env, l, id, 12);
		}
	}
	pthread_mutex_lock(&line_lock);
	close(l->fd);
	(*env)->DeleteGlobalRef(env, l->owner);
	memset(l, 0, sizeof *l);
	pthread_mutex_unlock(&line_lock);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

/* calls the monitor id through the relay; the line id or -1 */
static int call_out(JNIEnv *env, jobject self, int kind, const char *server, const char *monitor_id)
{
	char reply[32];
	pthread_t t;
	int id, fd;

	if (!jvm)
		(*env)->GetJavaVM(env, &jvm);
	fd = ask_relay(server, "CALL", monitor_id, reply, sizeof reply);
	if (fd < 0)
		return -1;
	if (strcmp(reply, "P2P") != 0 && strcmp(reply, "RELAY") != 0) {
		close(fd);
		return -1;
	}
	pthread_mutex_lock(&line_lock);
	for (id = 0; id < MAX_LINES && lines[id].used; id++)
		;
	if (id == MAX_LINES) {
		pthread_mutex_unlock(&line_lock);
		close(fd);
		return -1;
	}
	lines[id].used = 1;
	lines[id].fd = fd;
	lines[id].kind = kind;
	lines[id].relayed = reply[0] == 'R';
	lines[id].owner = (*env)->NewGlobalRef(env, self);
	pthread_mutex_unlock(&line_lock);
	if (pthread_create(&t, NULL, line_thread, (void *)(long)id) != 0) {
		pthread_mutex_lock(&line_lock);
		close(fd);
		(*env)->DeleteGlobalRef(env, lines[id].owner);
		memset(&lines[id], 0, sizeof lines[id]);
		pthread_mutex_unlock(&line_lock);
		return -1;
	}
	pthread_detach(t);
	return id;
}

/* the line's thread sees the end, reports nothing more and frees the line */
static int call_stop(int id, int kind)
{
	int r = -1;
	if (id < 0 || id >= MAX_LINES)
		return -1;
	pthread_mutex_lock(&line_lock);
	if (lines[id].used && lines[id].kind == kind && !lines[id].closing) {
		lines[id].closing = 1;
		shutdown(lines[id].fd, SHUT_RDWR);
		r = 0;
	}
	pthread_mutex_unlock(&line_lock);
	return r;
}

static int send_bytes(int id, int kind, const void *data, size_t n)
{
	int r = -1;
	if (id < 0 || id >= MAX_LINES)
		return -1;
	pthread_mutex_lock(&line_lock);
	if (lines[id].used && lines[id].kind == kind && !lines[id].closing)
		r = write_full(lines[id].fd, data, n);
	pthread_mutex_unlock(&line_lock);
	return r;
}

static void release(int kind)
{
	int id;
	for (id = 0; id < MAX_LINES; id++)
		call_stop(id, kind);
}

/* ---- com.norvevia.app.core.C2CHandle ---- */

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CPlatformInitial(JNIEnv *env, jobject self,
		jstring uid, jstring svName, jstring authName)
{
	(void)self;
	set_string(env, svName, c2c_server, sizeof c2c_server);
	set_string(env, uid, reg_uid, sizeof reg_uid);
	set_string(env, authName, reg_auth, sizeof reg_auth);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CPlatformStartRegisterProcess(JNIEnv *env, jobject self,
		jstring uid, jstring svName, jstring authName)
{
	char reply[32];
	int fd;
	Java_com_norvevia_app_core_C2CHandle_CPlatformInitial(env, self, uid, svName, authName);
	fd = ask_relay(c2c_server, "REGISTER", reg_uid, reply, sizeof reply);
	if (fd >= 0)
		close(fd);
	registered = fd >= 0 && strcmp(reply, "OK") == 0;
	return registered ? 0 : -1;
}

JNIEXPORT jstring JNICALL Java_com_norvevia_app_core_C2CHandle_CPlatformGetRegistrationId(JNIEnv *env, jobject self, jstring uid)
{
	(void)self; (void)uid;
	return (*env)->NewStringUTF(env, registered ? reg_uid : "");
}

JNIEXPORT jstring JNICALL Java_com_norvevia_app_core_C2CHandle_CPlatformGetRegistrationPassword(JNIEnv *env, jobject self)
{
	(void)self;
	return (*env)->NewStringUTF(env, registered ? reg_auth : "");
}

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CPlatformRelease(JNIEnv *env, jobject self)
{
	(void)env; (void)self;
	release(KIND_C2C);
	registered = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CPlatformCallOut(JNIEnv *env, jobject self,
		jstring monitorID, jstring authAcc, jstring authPasswd)
{
	char id[300];
	(void)authAcc; (void)authPasswd;        /* the recorder checks the account at the WESP login */
	set_string(env, monitorID, id, sizeof id);
	return call_out(env, self, KIND_C2C, c2c_server, id);
}

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CPlatformCallStop(JNIEnv *env, jobject self, jint line)
{
	(void)env; (void)self;
	return call_stop(line, KIND_C2C);
}

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CPlatformSendCommand(JNIEnv *env, jobject self,
		jint line, jstring strCmdType, jstring svData, jboolean bResend)
{
	const char *text;
	unsigned char *data;
	size_t n;
	int r = -1;
	(void)self; (void)strCmdType; (void)bResend;
	if (!svData)
		return -1;
	text = (*env)->GetStringUTFChars(env, svData, NULL);
	data = malloc(strlen(text) * 3 / 4 + 3);
	if (data) {
		n = decode(text, data);
		r = send_bytes(line, KIND_C2C, data, n);
		free(data);
	}
	(*env)->ReleaseStringUTFChars(env, svData, text);
	return r;
}

/* ---- com.obvito.WebEye.P2PService ---- */

JNIEXPORT jint JNICALL Java_com_obvito_WebEye_P2PService_CPlatformInitial(JNIEnv *env, jobject self)
{
	(void)self;
	if (!jvm)
		(*env)->GetJavaVM(env, &jvm);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obvito_WebEye_P2PService_CPlatformRelease(JNIEnv *env, jobject self)
{
	(void)env; (void)self;
	release(KIND_SERVICE);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obvito_WebEye_P2PService_CPlatformCallOut(JNIEnv *env, jobject self,
		jstring origin_id, jstring uid_password, jstring device_id, jstring server_url, jstring svr_option,
		jstring server_name)
{
	char id[300], server[256];
	(void)origin_id; (void)uid_password; (void)svr_option; (void)server_name;
	set_string(env, device_id, id, sizeof id);
	set_string(env, server_url, server, sizeof server);
	return call_out(env, self, KIND_SERVICE, server, id);
}

JNIEXPORT jint JNICALL Java_com_obvito_WebEye_P2PService_CPlatformCallStop(JNIEnv *env, jobject self, jint mChannel)
{
	(void)env; (void)self;
	return call_stop(mChannel, KIND_SERVICE);
}

JNIEXPORT jint JNICALL Java_com_obvito_WebEye_P2PService_CPlatformSendAudio(JNIEnv *env, jobject self,
		jint channel, jbyteArray data, jint size, jint sampling_rate, jint channels, jint sample_size)
{
	jbyte *p;
	int r;
	(void)self; (void)sampling_rate; (void)channels; (void)sample_size;
	if (!data || size < 0 || size > (*env)->GetArrayLength(env, data))
		return -1;
	p = (*env)->GetByteArrayElements(env, data, NULL);
	r = send_bytes(channel, KIND_SERVICE, p, (size_t)size);
	(*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
	return r < 0 ? -1 : size;
}

/* the relay carries lines only; it has no protocol commands to send one to */
JNIEXPORT jint JNICALL Java_com_obvito_WebEye_P2PService_CPlatformSendProtocolCommand(JNIEnv *env, jobject self,
		jstring device_id, jstring cmd, jstring url, jstring parameter)
{
	(void)env; (void)self; (void)device_id; (void)cmd; (void)url; (void)parameter;
	return -1;
}
