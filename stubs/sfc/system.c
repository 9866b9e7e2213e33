/*
 * Stand-in for the Windows side of the sfc library: System's natives for the computer name, the OS
 * version (from uname's release numbers), the command line (/proc/self/cmdline), the last error, the
 * error mode, environment expansion, account names (passwd and group), beeps (the terminal bell) and
 * power and session requests (recorded as pending in the state folder, never carried out), done with
 * Linux's own services. Windows itself can't run
 * here; see the README.
 */
#include "sfc.h"
#include "stec_sfc_Win32_System.h"

#include <errno.h>
#include <fcntl.h>
#include <grp.h>
#include <pwd.h>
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

/* the account of the SID's last sub-authority: the user of that uid, else the group of that gid */
JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_System_getAccountName(JNIEnv *env, jclass cls, jstring domain_name, jbyteArray asid)
{
	char *domain = sfc_chars(env, domain_name);
	jsize length = (*env)->GetArrayLength(env, asid);
	jbyte *sid = (*env)->GetByteArrayElements(env, asid, NULL);
	int local = sfc_is_local(domain), count = length >= 8 ? (unsigned char)sid[1] : 0;
	unsigned char *last = (unsigned char *)sid + 8 + 4 * (count - 1);
	unsigned int rid = count > 0 && 8 + 4 * count <= length ? last[0] | last[1] << 8 | last[2] << 16 | (unsigned int)last[3] << 24 : 0;
	struct passwd *user = count > 0 && local ? getpwuid(rid) : NULL;
	struct group *group = count > 0 && local && user == NULL ? getgrgid(rid) : NULL;
	const char *name = user != NULL ? user->pw_name : group != NULL ? group->gr_name : NULL;

	(*env)->ReleaseByteArrayElements(env, asid, sid, JNI_ABORT);
	free(domain);
	if (!local)
		sfc_throw(env, ERROR_BAD_NETPATH, "The network path was not found");
	else if (name == NULL)
		sfc_throw(env, ERROR_NONE_MAPPED, "No mapping between account names and security IDs was done");
	return name == NULL ? NULL : sfc_string(env, name);
}

/* a power or session request never acts here: it is recorded as the pending one in the state folder */
static void request(JNIEnv *env, const char *what, jstring machine_name, jstring message, jlong timeout, jboolean force)
{
	char path[4096], *machine = sfc_chars(env, machine_name), *text = sfc_chars(env, message);
	FILE *file = NULL;
	int fd;

	if (!sfc_check_local(env, machine))
		;
	else if (sfc_state_path(path, sizeof path, "shutdown") != 0)
		sfc_throw_errno(env, errno, 1);
	else if ((fd = open(path, O_WRONLY | O_CREAT | O_EXCL, 0666)) < 0)
		errno == EEXIST ? sfc_throw(env, ERROR_SHUTDOWN_IN_PROGRESS, "A system shutdown is in progress")
			: sfc_throw_errno(env, errno, 0);
	else if ((file = fdopen(fd, "w")) != NULL) {
		fprintf(file, "what=%s\nmachine=%s\nmessage=%s\ntimeout=%lld\nforce=%d\n", what,
			machine ? machine : "", text ? text : "", (long long)timeout, force);
		fclose(file);
	}
	free(machine);
	free(text);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_System_poweroff(JNIEnv *env, jclass cls, jboolean force)
{
	request(env, "poweroff", NULL, NULL, 0, force);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_System_logoff(JNIEnv *env, jclass cls, jboolean force)
{
	request(env, "logoff", NULL, NULL, 0, force);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_System_reboot__Z(JNIEnv *env, jclass cls, jboolean force)
{
	request(env, "reboot", NULL, NULL, 0, force);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_System_shutdown__Z(JNIEnv *env, jclass cls, jboolean force)
{
	request(env, "shutdown", NULL, NULL, 0, force);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_System_reboot__Ljava_lang_String_2Ljava_lang_String_2JZ(JNIEnv *env, jclass cls,
	jstring machine_name, jstring message, jlong timeout, jboolean force)
{
	request(env, "reboot", machine_name, message, timeout, force);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_System_shutdown__Ljava_lang_String_2Ljava_lang_String_2JZ(JNIEnv *env, jclass cls,
	jstring machine_name, jstring message, jlong timeout, jboolean force)
{
	request(env, "shutdown", machine_name, message, timeout, force);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_System_abortSystemShutdown(JNIEnv *env, jclass cls, jstring machine_name)
{
	char path[4096], *machine = sfc_chars(env, machine_name);

	if (!sfc_check_local(env, machine))
		;
	else if (sfc_state_path(path, sizeof path, "shutdown") != 0)
		sfc_throw_errno(env, errno, 1);
	else if (unlink(path) != 0)
		errno == ENOENT ? sfc_throw(env, ERROR_NO_SHUTDOWN_IN_PROGRESS, "Unable to abort the system shutdown because no shutdown was in progress")
			: sfc_throw_errno(env, errno, 0);
	free(machine);
}

/* the speaker is a device: the terminal bell goes to the console instead */
JNIEXPORT void JNICALL Java_stec_sfc_Win32_System_beep__I(JNIEnv *env, jclass cls, jint type)
{
	if (write(STDOUT_FILENO, "\a", 1) < 0)
		sfc_throw_errno(env, errno, 0);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_System_beep__II(JNIEnv *env, jclass cls, jint frequency, jint duration)
{
	if (frequency < 37 || frequency > 32767)
		sfc_throw(env, ERROR_INVALID_PARAMETER, "The parameter is incorrect");
	else if (write(STDOUT_FILENO, "\a", 1) < 0)
		sfc_throw_errno(env, errno, 0);
	else
		usleep((useconds_t)duration * 1000);
}
