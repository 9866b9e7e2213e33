/*
 * Stand-in for the Windows side of the sfc library: the frame shared by the stand-in's natives,
 * on Linux. Errors map errno to Windows' numbers, the last error is thread-local, int handles index
 * a table, and what Windows keeps for the whole system lives in the state folder.
 */
#include "sfc.h"

#include <errno.h>
#include <limits.h>
#include <pthread.h>
#include <pwd.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <unistd.h>

static __thread int last_error;

int sfc_error(int err, int directory)
{
	switch (err) {
	case ENOENT: return ERROR_FILE_NOT_FOUND;
	case ENOTDIR: return ERROR_PATH_NOT_FOUND;
	case EACCES: case EPERM: case EISDIR: return ERROR_ACCESS_DENIED;
	case EBADF: return ERROR_INVALID_HANDLE;
	case EEXIST: return directory ? ERROR_ALREADY_EXISTS : ERROR_FILE_EXISTS;
	case EINVAL: return ERROR_INVALID_PARAMETER;
	case ENOSPC: return 112;
	case ENOTEMPTY: return ERROR_DIR_NOT_EMPTY;
	case EXDEV: return 17;
	default: return err;
	}
}

int sfc_get_last_error(void)
{
	return last_error;
}

void sfc_set_last_error(int code)
{
	last_error = code;
}

static void throw_as(JNIEnv *env, const char *class_name, int code, const char *message)
{
	char text[512];
	jclass cls = (*env)->FindClass(env, class_name);

	last_error = code;
	if (cls == NULL)
		return;
	if (class_name[0] == 'j') {
		snprintf(text, sizeof text, "%s: %d", message, code);
		(*env)->ThrowNew(env, cls, text);
	} else {
		jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
		jobject ex = (*env)->NewObject(env, cls, init, code, (*env)->NewStringUTF(env, message));
		if (ex != NULL)
			(*env)->Throw(env, ex);
	}
}

void sfc_throw(JNIEnv *env, int code, const char *message)
{
	throw_as(env, "stec/sfc/Win32/Win32Exception", code, message);
}

void sfc_throw_io(JNIEnv *env, int code, const char *message)
{
	throw_as(env, "java/io/IOException", code, message);
}

void sfc_throw_errno(JNIEnv *env, int err, int directory)
{
	sfc_throw(env, sfc_error(err, directory), strerror(err));
}

void sfc_throw_errno_io(JNIEnv *env, int err, int directory)
{
	sfc_throw_io(env, sfc_error(err, directory), strerror(err));
}

char *sfc_chars(JNIEnv *env, jstring s)
{
	const char *chars;
	char *copy;

	if (s == NULL)
		return NULL;
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

char *sfc_path(JNIEnv *env, jstring s)
{
	char *path = sfc_chars(env, s), *p;

	for (p = path; p != NULL && *p; p++)
		if (*p == '\\')
			*p = '/';
	return path;
}

jstring sfc_string(JNIEnv *env, const char *s)
{
	return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

void sfc_set_int(JNIEnv *env, jobject object, const char *name, jint value)
{
	(*env)->SetIntField(env, object, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, object),
		name, "I"), value);
}

int sfc_mkdirs(const char *path)
{
	char buf[PATH_MAX], *p;

	snprintf(buf, sizeof buf, "%s", path);
	for (p = buf + 1; *p; p++)
		if (*p == '/') {
			*p = 0;
			if (mkdir(buf, 0777) != 0 && errno != EEXIST)
				return -1;
			*p = '/';
		}
	return mkdir(buf, 0777) != 0 && errno != EEXIST ? -1 : 0;
}

int sfc_state_path(char *out, size_t size, const char *name)
{
	const char *dir = getenv("SFC_STUB_DIR");
	char home[PATH_MAX];

	if (dir == NULL || *dir == 0) {
		snprintf(home, sizeof home, "%s/.sfc", getenv("HOME") ? getenv("HOME") : "/tmp");
		dir = home;
	}
	if (sfc_mkdirs(dir) != 0)
		return -1;
	snprintf(out, size, "%s/%s", dir, name);
	return 0;
}

int sfc_is_local(const char *machine)
{
	char host[256];

	if (machine == NULL || *machine == 0)
		return 1;
	while (*machine == '\\' || *machine == '/')
		machine++;
	gethostname(host, sizeof host);
	return strcasecmp(machine, host) == 0;
}

int sfc_check_local(JNIEnv *env, const char *machine)
{
	if (sfc_is_local(machine))
		return 1;
	sfc_throw(env, ERROR_BAD_NETPATH, "The network path was not found");
	return 0;
}

const char *sfc_user_name(void)
{
	struct passwd *user = getpwuid(geteuid());

	return user != NULL ? user->pw_name : "";
}

#define HANDLES 1024
static struct { int kind; void *ptr; } handles[HANDLES];
static pthread_mutex_t handles_lock = PTHREAD_MUTEX_INITIALIZER;

int sfc_handle_new(int kind, void *ptr)
{
	int h, found = 0;

	pthread_mutex_lock(&handles_lock);
	for (h = 1; h < HANDLES && !found; h++)
		if (handles[h].ptr == NULL) {
			handles[h].kind = kind;
			handles[h].ptr = ptr;
			found = h;
		}
	pthread_mutex_unlock(&handles_lock);
	return found;
}

void *sfc_handle_get(int handle, int kind)
{
	void *ptr = NULL;

	pthread_mutex_lock(&handles_lock);
	if (handle > 0 && handle < HANDLES && handles[handle].kind == kind)
		ptr = handles[handle].ptr;
	pthread_mutex_unlock(&handles_lock);
	return ptr;
}

void sfc_handle_free(int handle)
{
	pthread_mutex_lock(&handles_lock);
	if (handle > 0 && handle < HANDLES)
		handles[handle].ptr = NULL;
	pthread_mutex_unlock(&handles_lock);
}

void *sfc_handle_use(JNIEnv *env, int handle, int kind, int io)
{
	void *ptr = sfc_handle_get(handle, kind);

	if (ptr == NULL)
		(io ? sfc_throw_io : sfc_throw)(env, ERROR_INVALID_HANDLE, "unknown or closed handle");
	return ptr;
}

void *sfc_handle_take(JNIEnv *env, int handle, int kind, int io)
{
	void *ptr = sfc_handle_use(env, handle, kind, io);

	sfc_handle_free(handle);
	return ptr;
}
