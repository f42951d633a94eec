/*
 * Part of the native stand-ins (stubs/native): what libntil and libntil-android-c2c-b share for the
 * relay lines they open to the recorder stand-in, plain TCP connections carrying whole messages.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>

/* copies a Java string into out ("" for null) */
static void set_string(JNIEnv *env, jstring s, char *out, size_t n)
{
	const char *c;
	out[0] = 0;
	if (!s)
		return;
	c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, n, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

/* a TCP connection to host:port, or -1 */
static int connect_tcp(const char *host, const char *port)
{
	struct addrinfo hints = {0}, *res, *ai;
	int fd = -1;
	hints.ai_socktype = SOCK_STREAM;
	if (!host[0] || getaddrinfo(host, port, &hints, &res) != 0)
		return -1;
	for (ai = res; ai; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd < 0)
			continue;
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
			break;
		close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	return fd;
}

static int read_full(int fd, void *buf, size_t n)
{
	size_t got = 0;
	while (got < n) {
		ssize_t r = recv(fd, (char *)buf + got, n - got, 0);
		if (r <= 0)
			return -1;
		got += (size_t)r;
	}
	return 0;
}

static int write_full(int fd, const void *buf, size_t n)
{
	size_t put = 0;
	while (put < n) {
		ssize_t r = send(fd, (const char *)buf + put, n - put, MSG_NOSIGNAL);
		if (r <= 0)
			return -1;
		put += (size_t)r;
	}
	return 0;
}

/* one line of the relay's answer, without its newline */
static int read_reply(int fd, char *buf, size_t n)
{
	size_t i = 0;
	while (i + 1 < n) {
		if (recv(fd, buf + i, 1, 0) != 1)
			return -1;
		if (buf[i] == '\n')
			break;
		i++;
	}
	buf[i] = 0;
	return 0;
}
