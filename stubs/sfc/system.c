/*
 * Stand-in for the Windows side of the sfc library: System's natives for the computer name, the OS
 * version (from uname's release numbers), the command line (/proc/self/cmdline), the last error, the
 * error mode and environment expansion, done with Linux's own services. Windows itself can't run
 * here; see the README.
 */
#include "sfc.h"
#include "stec_sfc_Win32_System.h"

#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/utsname.h>
#include <unistd.h>

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_System_getComputerName(JNIEnv *env, jclass cls)
{
	char host[256];

	if (gethostname(host, sizeof host) != 0) {
		sfc_throw_errno(env, errno, 0);
		return NULL;
	}
	return sfc_string(env, host);
}

/* part 0, 1 or 2 of the kernel release, as in 6.1.0-18-amd64 */
static int release_part(int part)
{
	struct utsname name;
	int numbers[3] = {0, 0, 0};

	uname(&name);
	sscanf(name.release, "%d.%d.%d", &numbers[0], &numbers[1], &numbers[2]);
	return numbers[part];
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_System_getMajorVersion(JNIEnv *env, jclass cls)
{
	return release_part(0);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_System_getMinorVersion(JNIEnv *env, jclass cls)
{
	return release_part(1);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_System_getBuildNumber(JNIEnv *env, jclass cls)
{
	return release_part(2);
}

/* packed as GetVersion packs it: major in the low byte, minor in the next, build in the high word */
JNIEXPORT jint JNICALL Java_stec_sfc_Win32_System_getVersion(JNIEnv *env, jclass cls)
{
	return (release_part(0) & 0xFF) | (release_part(1) & 0xFF) << 8 | (release_part(2) & 0xFFFF) << 16;
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_System_getCommandLine(JNIEnv *env, jclass cls)
{
	char line[65536];
	size_t length = 0, i;
	FILE *file = fopen("/proc/self/cmdline", "r");

	if (file != NULL) {
		length = fread(line, 1, sizeof line - 1, file);
		fclose(file);
	}
	while (length > 0 && line[length - 1] == 0)
		length--;
	for (i = 0; i < length; i++)
		if (line[i] == 0)
			line[i] = ' ';
	line[length] = 0;
	return sfc_string(env, line);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_System_getLastError(JNIEnv *env, jclass cls)
{
	return sfc_get_last_error();
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_System_setLastError(JNIEnv *env, jclass cls, jint code)
{
	sfc_set_last_error(code);
}

static int error_mode;

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_System_setErrorMode(JNIEnv *env, jclass cls, jint mode)
{
	int previous = error_mode;

	error_mode = mode;
	return previous;
}

/* each %NAME% that is set is replaced by its value; one that is not set stays as it is */
JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_System_expandEnvironmentVariables(JNIEnv *env, jclass cls, jstring input)
{
	char *text = sfc_chars(env, input), *out, *p, *end, *value;
	size_t size, used = 0, length;
	jstring result;

	if (text == NULL)
		return NULL;
	size = strlen(text) + 1;
	out = malloc(size);
	for (p = text; *p; p += length) {
		end = *p == '%' ? strchr(p + 1, '%') : NULL;
		length = end != NULL ? (size_t)(end - p + 1) : 1;
		value = NULL;
		if (end != NULL) {
			*end = 0;
			value = getenv(p + 1);
			*end = '%';
		}
		if (value != NULL) {
			size += strlen(value);
			out = realloc(out, size);
			strcpy(out + used, value);
			used += strlen(value);
		} else {
			memcpy(out + used, p, length);
			used += length;
		}
	}
	out[used] = 0;
	result = sfc_string(env, out);
	free(out);
	free(text);
	return result;
}
