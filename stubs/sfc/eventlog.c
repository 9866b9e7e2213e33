/*
 * Stand-in for the Windows side of the sfc library: the event-log natives of EventLog and the
 * message-file natives of EventLogRecord. A log is the file eventlog/<name> in the state folder, a
 * sequence of records numbered from 1; its maximum size and its sources are registry keys, as on
 * Windows. Message files are plain text, one "id=text" line per message, in place of Windows'
 * resource DLLs. Windows itself can't run here; see the README.
 */
#define _GNU_SOURCE
#include "sfc.h"
#include "stec_sfc_Win32_EventLog.h"
#include "stec_sfc_Win32_EventLogRecord.h"

#include <ctype.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <unistd.h>

#define KIND_LOG 5
#define KIND_MESSAGES 6
#define SEEK_READ 0x2
#define FORWARDS_READ 0x4
#define LOGS "HKEY_LOCAL_MACHINE/SYSTEM/CurrentControlSet/Services/EventLog"
#define DEFAULT_MAX_SIZE 524288

/* a record in a log file: this header, then the source, computer, user and parameter strings,
   each NUL-terminated, then the data; length is the whole record's */
struct header {
	uint32_t length;
	uint32_t number;
	int64_t generated, written; /* milliseconds since 1970 */
	int32_t event_id, event_type, category;
	uint32_t parameters, data;
};

struct log {
	char name[256];
	jint last; /* number of the record read last, 0 before the first read */
};

static int log_file(char *out, size_t size, const char *name)
{
	char file[PATH_MAX];

	if (sfc_state_path(out, size, "eventlog") != 0 || sfc_mkdirs(out) != 0)
		return -1;
	snprintf(file, sizeof file, "eventlog/%s", name);
	return sfc_state_path(out, size, file);
}

/* the whole log, malloc'd (a missing file is an empty log); -1 after throwing */
static int read_log(JNIEnv *env, const struct log *log, char **records, size_t *size)
{
	char path[PATH_MAX];
	FILE *f;
	struct stat st;

	*records = NULL;
	*size = 0;
	if (log_file(path, sizeof path, log->name) != 0 || ((f = fopen(path, "rb")) == NULL && errno != ENOENT)) {
		sfc_throw_errno(env, errno, 0);
		return -1;
	}
	if (f == NULL)
		return 0;
	fstat(fileno(f), &st);
	*records = malloc(st.st_size + 1);
	*size = fread(*records, 1, st.st_size, f);
	fclose(f);
	return 0;
}

/* the header of each record in turn: start with *at = 0; NULL after the last */
static const char *next_record(const char *records, size_t size, size_t *at, struct header *h)
{
	const char *record = records + *at;

	if (*at + sizeof *h > size)
		return NULL;
	memcpy(h, record, sizeof *h);
	*at += h->length;
	return record;
}

static const char *find(const char *records, size_t size, jint number, struct header *h)
{
	const char *record;
	size_t at = 0;

	while ((record = next_record(records, size, &at, h)) != NULL)
		if ((jint)h->number == number)
			return record;
	return NULL;
}

/* a record as written by this process now, malloc'd, its number 0 */
static char *new_record(JNIEnv *env, const char *source, jint type, jint category, jint id,
		jobjectArray parameters, const char *data, jint length, size_t *size)
{
	char host[256], *record;
	const char *chars;
	struct header h = { 0 };
	struct timeval now;
	jsize i, count = parameters == NULL ? 0 : (*env)->GetArrayLength(env, parameters);
	FILE *out = open_memstream(&record, size);
	jstring s;

	gethostname(host, sizeof host);
	gettimeofday(&now, NULL);
	h.generated = h.written = (int64_t)now.tv_sec * 1000 + now.tv_usec / 1000;
	h.event_id = id;
	h.event_type = type;
	h.category = category;
	h.parameters = count;
	h.data = length;
	fwrite(&h, sizeof h, 1, out);
	fprintf(out, "%s%c%s%c%s%c", source, 0, host, 0, sfc_user_name(), 0);
	for (i = 0; i < count; i++) {
		s = (*env)->GetObjectArrayElement(env, parameters, i);
		chars = s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
		fprintf(out, "%s%c", chars == NULL ? "" : chars, 0);
		if (chars != NULL)
			(*env)->ReleaseStringUTFChars(env, s, chars);
	}
	fwrite(data, 1, length, out);
	fclose(out);
	((struct header *)record)->length = *size;
	return record;
}

/* the log's MaxSize registry value, else 512 KiB */
static size_t max_size(const char *name)
{
	char key[PATH_MAX], *data;
	int type;
	size_t length, max = DEFAULT_MAX_SIZE;

	snprintf(key, sizeof key, LOGS "/%s", name);
	if (sfc_registry_get(key, "MaxSize", &type, &data, &length) != 0)
		return max;
	if (type == 4 && length == 4)
		max = (unsigned char)data[0] | (unsigned char)data[1] << 8 |
			(unsigned char)data[2] << 16 | (size_t)(unsigned char)data[3] << 24;
	free(data);
	return max;
}

static jint field(JNIEnv *env, jobject this, const char *name)
{
	return (*env)->GetIntField(env, this,
		(*env)->GetFieldID(env, (*env)->GetObjectClass(env, this), name, "I"));
}

static struct log *this_log(JNIEnv *env, jobject this, const char *handle)
{
	return sfc_handle_use(env, field(env, this, handle), KIND_LOG, 0);
}

static int local(JNIEnv *env, jstring hostname)
{
	char *host = sfc_chars(env, hostname);
	int result = sfc_check_local(env, host);

	free(host);
	return result;
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_EventLog_open(JNIEnv *env, jobject this,
		jstring hostname, jstring eventlog, jboolean register_event_source)
{
	struct log *log;
	char *name;
	jint handle;

	if (!local(env, hostname))
		return;
	log = calloc(1, sizeof *log);
	name = sfc_chars(env, eventlog);
	snprintf(log->name, sizeof log->name, "%s", name);
	free(name);
	handle = sfc_handle_new(KIND_LOG, log);
	sfc_set_int(env, this, "fhandle", handle);
	if (register_event_source)
		sfc_set_int(env, this, "rhandle", handle);
}

/* the handles are reset, so that a second close fails with 6 and touches no other log */
JNIEXPORT void JNICALL Java_stec_sfc_Win32_EventLog_close(JNIEnv *env, jobject this)
{
	free(sfc_handle_take(env, field(env, this, "fhandle"), KIND_LOG, 0));
	sfc_set_int(env, this, "fhandle", 0);
	sfc_set_int(env, this, "rhandle", 0);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_EventLog_size(JNIEnv *env, jobject this)
{
	struct log *log = this_log(env, this, "fhandle");
	struct header h;
	char *records;
	size_t size, at = 0;
	jint count = 0;

	if (log == NULL || read_log(env, log, &records, &size) != 0)
		return 0;
	while (next_record(records, size, &at, &h) != NULL)
		count++;
	free(records);
	return count;
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_EventLog_log(JNIEnv *env, jobject this, jint event_type,
		jint categoryid, jint eventid, jobjectArray parameters, jbyteArray data, jint length)
{
	struct log *log = this_log(env, this, "rhandle");
	char *records, *record, *bytes, path[PATH_MAX];
	size_t size, record_size, at = 0;
	struct header h = { 0 };
	FILE *f;

	if (log == NULL)
		return;
	if (length < 0 || length > (data == NULL ? 0 : (*env)->GetArrayLength(env, data))) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException"),
			"length passes the end of the data");
		return;
	}
	if (read_log(env, log, &records, &size) != 0)
		return;
	while (next_record(records, size, &at, &h) != NULL)
		;
	free(records);
	bytes = malloc(length + 1);
	if (length > 0)
		(*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *)bytes);
	record = new_record(env, log->name, event_type, categoryid, eventid, parameters, bytes, length,
		&record_size);
	((struct header *)record)->number = h.number + 1;
	if (log_file(path, sizeof path, log->name) != 0 || (f = fopen(path, "ab")) == NULL ||
			(fwrite(record, 1, record_size, f) != record_size) | (fclose(f) != 0))
		sfc_throw_errno(env, errno, 0);
	free(record);
	free(bytes);
}

JNIEXPORT jboolean JNICALL Java_stec_sfc_Win32_EventLog_isFull(JNIEnv *env, jobject this)
{
	struct log *log = this_log(env, this, "fhandle");
	char path[PATH_MAX], *record;
	size_t record_size;
	struct stat st = { 0 };

	if (log == NULL)
		return JNI_FALSE;
	if (log_file(path, sizeof path, log->name) != 0 || (stat(path, &st) != 0 && errno != ENOENT)) {
		sfc_throw_errno(env, errno, 0);
		return JNI_FALSE;
	}
	record = new_record(env, log->name, 0, 0, 0, NULL, "", 0, &record_size);
	free(record);
	return st.st_size + record_size > max_size(log->name);
}

static void copy_log(JNIEnv *env, const struct log *log, jstring file_name)
{
	char *file = sfc_path(env, file_name), *records;
	size_t size;
	int fd;

	if (read_log(env, log, &records, &size) != 0)
		;
	else if ((fd = open(file, O_WRONLY | O_CREAT | O_EXCL, 0666)) < 0)
		sfc_throw_errno(env, errno, 1);
	else if ((write(fd, records, size) != (ssize_t)size) | (close(fd) != 0))
		sfc_throw_errno(env, errno, 0);
	free(records);
	free(file);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_EventLog_backup(JNIEnv *env, jobject this,
		jstring file_name)
{
	struct log *log = this_log(env, this, "fhandle");

	if (log != NULL)
		copy_log(env, log, file_name);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_EventLog_clear(JNIEnv *env, jobject this,
		jstring file_name)
{
	struct log *log = this_log(env, this, "fhandle");
	char path[PATH_MAX];

	if (log == NULL)
		return;
	if (file_name != NULL)
		copy_log(env, log, file_name);
	if ((*env)->ExceptionCheck(env))
		return;
	if (log_file(path, sizeof path, log->name) != 0 || (unlink(path) != 0 && errno != ENOENT))
		sfc_throw_errno(env, errno, 0);
	log->last = 0;
}

static jstring next_string(JNIEnv *env, const char **p)
{
	jstring s = (*env)->NewStringUTF(env, *p);

	*p += strlen(*p) + 1;
	return s;
}

JNIEXPORT jobject JNICALL Java_stec_sfc_Win32_EventLog__1get(JNIEnv *env, jobject this,
		jint record_number, jstring resource_hostname, jint read_flags, jboolean raw_mode,
		jboolean local_mode)
{
	struct log *log = this_log(env, this, "fhandle");
	char *records;
	const char *record, *p;
	size_t size, at = 0;
	struct header h, last = { 0 };
	jint target;
	jstring source, computer, user;
	jobjectArray parameters = NULL;
	jbyteArray data = NULL;
	jclass cls;
	uint32_t i;

	if (log == NULL || read_log(env, log, &records, &size) != 0)
		return NULL;
	if (read_flags & SEEK_READ)
		target = record_number;
	else if (read_flags & FORWARDS_READ)
		target = log->last != 0 ? log->last + 1 : size > 0 ? (jint)((struct header *)records)->number : 0;
	else {
		while (next_record(records, size, &at, &h) != NULL)
			last = h;
		target = log->last != 0 ? log->last - 1 : (jint)last.number;
	}
	if ((record = find(records, size, target, &h)) == NULL) {
		free(records);
		return NULL;
	}
	log->last = target;
	p = record + sizeof h;
	source = next_string(env, &p);
	computer = next_string(env, &p);
	user = next_string(env, &p);
	if (h.parameters > 0)
		parameters = (*env)->NewObjectArray(env, h.parameters,
			(*env)->FindClass(env, "java/lang/String"), NULL);
	for (i = 0; i < h.parameters; i++)
		(*env)->SetObjectArrayElement(env, parameters, i, next_string(env, &p));
	if (h.data > 0) {
		data = (*env)->NewByteArray(env, h.data);
		(*env)->SetByteArrayRegion(env, data, 0, h.data, (const jbyte *)p);
	}
	free(records);
	cls = (*env)->FindClass(env, "stec/sfc/Win32/EventLogRecord");
	return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>",
		"(Lstec/sfc/Win32/EventLog;IJJIIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"
		"[Ljava/lang/String;[B)V"), this, (jint)h.number, (jlong)h.generated, (jlong)h.written,
		(jint)h.event_id, (jint)h.event_type, (jint)h.category, source, computer, user,
		parameters, data);
}

static void set_dword(const char *key, const char *name, jint value)
{
	unsigned char bytes[4] = { value, value >> 8, value >> 16, value >> 24 };

	sfc_registry_set(key, name, 4, bytes, 4);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_EventLog_addSource(JNIEnv *env, jclass cls,
		jstring hostname, jstring eventlog, jstring source, jint category_count,
		jint types_supported)
{
	char *log, *name, key[PATH_MAX], folder[PATH_MAX];

	if (!local(env, hostname))
		return;
	log = sfc_chars(env, eventlog);
	name = sfc_chars(env, source);
	snprintf(key, sizeof key, LOGS "/%s/%s", log, name);
	if (sfc_registry_folder(folder, sizeof folder, key) != 0 || sfc_mkdirs(folder) != 0)
		sfc_throw_errno(env, errno, 1);
	else {
		set_dword(key, "CategoryCount", category_count);
		set_dword(key, "TypesSupported", types_supported);
	}
	free(log);
	free(name);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_EventLog_removeSource(JNIEnv *env, jclass cls,
		jstring hostname, jstring source)
{
	char *name, logs[PATH_MAX], *folder = NULL;
	struct dirent *entry;
	struct stat st;
	DIR *dir;
	int found = 0;

	if (!local(env, hostname))
		return;
	name = sfc_chars(env, source);
	if (sfc_registry_folder(logs, sizeof logs, LOGS) == 0 && (dir = opendir(logs)) != NULL) {
		while (!found && (entry = readdir(dir)) != NULL) {
			free(folder);
			found = asprintf(&folder, "%s/%s/%s", logs, entry->d_name, name) > 0 &&
				entry->d_name[0] != '.' && stat(folder, &st) == 0 && S_ISDIR(st.st_mode);
		}
		closedir(dir);
	}
	if (!found)
		sfc_throw(env, ERROR_FILE_NOT_FOUND, "the source is not registered");
	else if (sfc_remove_tree(folder) != 0)
		sfc_throw_errno(env, errno, 1);
	free(folder);
	free(name);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_EventLogRecord_openDll(JNIEnv *env, jclass cls,
		jstring dll_name)
{
	char *path = sfc_path(env, dll_name);

	if (access(path, R_OK) != 0) {
		free(path);
		return 0;
	}
	return sfc_handle_new(KIND_MESSAGES, path);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_EventLogRecord_closeDll(JNIEnv *env, jclass cls,
		jint dll_handle)
{
	free(sfc_handle_take(env, dll_handle, KIND_MESSAGES, 0));
}

/* the text with each %n replaced by the n-th parameter, where there is one */
static jstring insert(JNIEnv *env, const char *text, jobjectArray parameters)
{
	jsize count = parameters == NULL ? 0 : (*env)->GetArrayLength(env, parameters);
	char *message, *end;
	const char *chars;
	size_t size;
	long n;
	FILE *out = open_memstream(&message, &size);
	jstring s;

	for (; *text; text++) {
		n = *text == '%' && isdigit((unsigned char)text[1]) ? strtol(text + 1, &end, 10) : 0;
		if (n < 1 || n > count) {
			fputc(*text, out);
			continue;
		}
		s = (*env)->GetObjectArrayElement(env, parameters, n - 1);
		chars = s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
		fputs(chars == NULL ? "" : chars, out);
		if (chars != NULL)
			(*env)->ReleaseStringUTFChars(env, s, chars);
		text = end - 1;
	}
	fclose(out);
	s = sfc_string(env, message);
	free(message);
	return s;
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_EventLogRecord_getExpandedText(JNIEnv *env,
		jclass cls, jint dll_handle, jint message_id, jobjectArray parameters)
{
	const char *path;
	char *line = NULL, *end;
	size_t room = 0;
	jstring text = NULL;
	FILE *f;

	if ((path = sfc_handle_use(env, dll_handle, KIND_MESSAGES, 0)) == NULL)
		return NULL;
	if ((f = fopen(path, "r")) == NULL)
		return NULL;
	while (text == NULL && getline(&line, &room, f) > 0)
		if ((uint32_t)strtoul(line, &end, 0) == (uint32_t)message_id && end != line && *end == '=') {
			end[strcspn(end, "\r\n")] = 0;
			text = insert(env, end + 1, parameters);
		}
	free(line);
	fclose(f);
	return text;
}
