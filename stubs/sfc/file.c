/*
 * Stand-in for the Windows side of the sfc library: File's and FileEnumerator's natives, on the
 * Linux file system. Attributes come from the mode bits and the name, times are FILETIME ticks from
 * statx, and find-first/find-next walk readdir with fnmatch (a final .* also matching a name without a
 * dot). Windows itself can't run here; see the README.
 */
#define _GNU_SOURCE
#include "sfc.h"
#include "stec_sfc_Win32_File.h"
#include "stec_sfc_Win32_FileEnumerator.h"

#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <fnmatch.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/sysmacros.h>

#define FILE_ATTRIBUTE_READONLY 0x1
#define FILE_ATTRIBUTE_HIDDEN 0x2
#define FILE_ATTRIBUTE_DIRECTORY 0x10
#define FILE_ATTRIBUTE_ARCHIVE 0x20
#define FILE_ATTRIBUTE_NORMAL 0x80
#define ERROR_NO_MORE_FILES 18
/* FILETIME ticks (100 ns) from 1601 to 1970 */
#define EPOCH_TICKS 116444736000000000LL
#define KIND_FIND 1
#define KIND_FIND_DATA 2

static jlong ticks(struct statx_timestamp t)
{
	return EPOCH_TICKS + (jlong)t.tv_sec * 10000000 + t.tv_nsec / 100;
}

static jlong creation_ticks(const struct statx *sx)
{
	return ticks(sx->stx_mask & STATX_BTIME ? sx->stx_btime : sx->stx_ctime);
}

static jint attributes(const char *path, const struct statx *sx)
{
	const char *name = strrchr(path, '/') ? strrchr(path, '/') + 1 : path;
	jint attr = 0;

	if (!(sx->stx_mode & S_IWUSR))
		attr |= FILE_ATTRIBUTE_READONLY;
	if (S_ISDIR(sx->stx_mode))
		attr |= FILE_ATTRIBUTE_DIRECTORY;
	if (name[0] == '.' && strcmp(name, ".") != 0 && strcmp(name, "..") != 0)
		attr |= FILE_ATTRIBUTE_HIDDEN;
	if (S_ISREG(sx->stx_mode))
		attr |= FILE_ATTRIBUTE_ARCHIVE;
	return attr ? attr : FILE_ATTRIBUTE_NORMAL;
}

/* the File's path, \ read as / */
static char *file_path(JNIEnv *env, jobject file)
{
	jclass cls = (*env)->GetObjectClass(env, file);
	jfieldID path = (*env)->GetFieldID(env, cls, "path", "Ljava/lang/String;");

	return sfc_path(env, (*env)->GetObjectField(env, file, path));
}

/* statx of the File's path; throws and returns -1 when it fails */
static int file_stat(JNIEnv *env, jobject file, struct statx *sx)
{
	char *path = file_path(env, file);
	int failed = path == NULL || statx(AT_FDCWD, path, 0, STATX_BASIC_STATS | STATX_BTIME, sx) != 0;

	if (failed)
		sfc_throw_errno(env, path == NULL ? ENOENT : errno, 0);
	free(path);
	return failed ? -1 : 0;
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_File_getLongPathName(JNIEnv *env, jobject file)
{
	char *path = file_path(env, file), full[PATH_MAX];
	jstring result = NULL;

	if (path != NULL && realpath(path, full) != NULL)
		result = sfc_string(env, full);
	else
		sfc_throw_errno(env, path == NULL ? ENOENT : errno, 0);
	free(path);
	return result;
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_File_getShortPathName(JNIEnv *env, jobject file)
{
	return Java_stec_sfc_Win32_File_getLongPathName(env, file);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_File_getAttributes(JNIEnv *env, jobject file)
{
	struct statx sx;
	char *path;
	jint attr;

	if (file_stat(env, file, &sx) != 0)
		return 0;
	path = file_path(env, file);
	attr = attributes(path, &sx);
	free(path);
	return attr;
}

/* READONLY clears the write bits, its absence gives the owner write again; the other attributes
   follow from what the file is and its name */
JNIEXPORT void JNICALL Java_stec_sfc_Win32_File_setAttributes(JNIEnv *env, jobject file, jint attr)
{
	struct statx sx;
	char *path;
	mode_t mode;

	if (file_stat(env, file, &sx) != 0)
		return;
	mode = sx.stx_mode & 07777;
	mode = attr & FILE_ATTRIBUTE_READONLY ? mode & ~(S_IWUSR | S_IWGRP | S_IWOTH) : mode | S_IWUSR;
	path = file_path(env, file);
	if (chmod(path, mode) != 0)
		sfc_throw_errno(env, errno, 0);
	free(path);
}

JNIEXPORT jboolean JNICALL Java_stec_sfc_Win32_File_exists(JNIEnv *env, jobject file)
{
	char *path = file_path(env, file);
	struct stat st;
	jboolean found = path != NULL && stat(path, &st) == 0;

	free(path);
	return found;
}

JNIEXPORT jlong JNICALL Java_stec_sfc_Win32_File_getCreationTime(JNIEnv *env, jobject file)
{
	struct statx sx;

	return file_stat(env, file, &sx) != 0 ? 0 : creation_ticks(&sx);
}

JNIEXPORT jlong JNICALL Java_stec_sfc_Win32_File_getLastModifiedTime(JNIEnv *env, jobject file)
{
	struct statx sx;

	return file_stat(env, file, &sx) != 0 ? 0 : ticks(sx.stx_mtime);
}

JNIEXPORT jlong JNICALL Java_stec_sfc_Win32_File_getLastAccessedTime(JNIEnv *env, jobject file)
{
	struct statx sx;

	return file_stat(env, file, &sx) != 0 ? 0 : ticks(sx.stx_atime);
}

/* Linux keeps no settable creation time */
JNIEXPORT void JNICALL Java_stec_sfc_Win32_File_setCreationTime(JNIEnv *env, jobject file, jlong timestamp)
{
	sfc_throw(env, ERROR_NOT_SUPPORTED, "the creation time can't be set on Linux");
}

/* utimensat with the time at index (0 accessed, 1 modified), the other left as it is; the seconds
   are rounded down so that the nanoseconds stay 0..999999999 */
static void set_time(JNIEnv *env, jobject file, int index, jlong timestamp)
{
	struct timespec times[2] = { { 0, UTIME_OMIT }, { 0, UTIME_OMIT } };
	char *path = file_path(env, file);
	jlong since = timestamp - EPOCH_TICKS;

	times[index].tv_sec = since / 10000000 - (since % 10000000 < 0);
	times[index].tv_nsec = (since % 10000000 + 10000000) % 10000000 * 100;
	if (path == NULL || utimensat(AT_FDCWD, path, times, 0) != 0)
		sfc_throw_errno(env, path == NULL ? ENOENT : errno, 0);
	free(path);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_File_setLastModifiedTime(JNIEnv *env, jobject file, jlong timestamp)
{
	set_time(env, file, 1, timestamp);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_File_setLastAccessedTime(JNIEnv *env, jobject file, jlong timestamp)
{
	set_time(env, file, 0, timestamp);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_File_getType(JNIEnv *env, jobject file)
{
	struct statx sx;

	if (file_stat(env, file, &sx) != 0)
		return 0;
	if (S_ISREG(sx.stx_mode) || S_ISDIR(sx.stx_mode))
		return 1;
	if (S_ISCHR(sx.stx_mode))
		return 2;
	return S_ISFIFO(sx.stx_mode) || S_ISSOCK(sx.stx_mode) ? 3 : 0;
}

JNIEXPORT jlong JNICALL Java_stec_sfc_Win32_File_length(JNIEnv *env, jobject file)
{
	struct statx sx;

	return file_stat(env, file, &sx) != 0 ? 0 : (jlong)sx.stx_size;
}

JNIEXPORT jlong JNICALL Java_stec_sfc_Win32_File_getCompressedLength(JNIEnv *env, jobject file)
{
	struct statx sx;

	if (file_stat(env, file, &sx) != 0)
		return 0;
	return sx.stx_blocks * 512 < sx.stx_size ? (jlong)sx.stx_blocks * 512 : (jlong)sx.stx_size;
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_File_getVolumeSerialNumber(JNIEnv *env, jobject file)
{
	struct statx sx;

	return file_stat(env, file, &sx) != 0 ? 0 : (jint)makedev(sx.stx_dev_major, sx.stx_dev_minor);
}

JNIEXPORT jlong JNICALL Java_stec_sfc_Win32_File_getID(JNIEnv *env, jobject file)
{
	struct statx sx;

	return file_stat(env, file, &sx) != 0 ? 0 : (jlong)sx.stx_ino;
}

/* a search: the open folder and the pattern of the path's last part */
struct find {
	DIR *dir;
	char folder[PATH_MAX];
	char pattern[NAME_MAX + 1];
};

/* the find-data buffer: the current entry */
struct find_data {
	char name[NAME_MAX + 1];
	struct statx sx;
};

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_FileEnumerator_allocFindData(JNIEnv *env, jclass cls)
{
	int handle = sfc_handle_new(KIND_FIND_DATA, calloc(1, sizeof(struct find_data)));

	if (handle == 0)
		sfc_throw_io(env, 8, "no handle left");
	return handle;
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_FileEnumerator_freeFindData(JNIEnv *env, jclass cls, jint handle)
{
	free(sfc_handle_take(env, handle, KIND_FIND_DATA, 1));
}

static void set_field(JNIEnv *env, jobject enumerator, const char *name, jlong value)
{
	(*env)->SetLongField(env, enumerator, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, enumerator),
		name, "J"), value);
}

/* Windows' matching: a pattern's final .* also matches a name without a dot */
static int matches(const char *pattern, const char *name)
{
	size_t length = strlen(pattern);
	char bare[NAME_MAX + 1];

	if (fnmatch(pattern, name, 0) == 0)
		return 1;
	if (length < 2 || strcmp(pattern + length - 2, ".*") != 0 || strchr(name, '.') != NULL)
		return 0;
	snprintf(bare, sizeof bare, "%.*s", (int)length - 2, pattern);
	return fnmatch(bare, name, 0) == 0;
}

/* reads on to the next entry matching the pattern into data and the enumerator's fields; 0 when
   there is none */
static int find_next(JNIEnv *env, jobject enumerator, struct find *find, struct find_data *data)
{
	char path[PATH_MAX + NAME_MAX + 2];
	struct dirent *entry;
	jclass cls = (*env)->GetObjectClass(env, enumerator);

	do
		entry = readdir(find->dir);
	while (entry != NULL && !matches(find->pattern, entry->d_name));
	if (entry == NULL)
		return 0;
	snprintf(data->name, sizeof data->name, "%s", entry->d_name);
	snprintf(path, sizeof path, "%s/%s", find->folder, entry->d_name);
	if (statx(AT_FDCWD, path, AT_SYMLINK_NOFOLLOW, STATX_BASIC_STATS | STATX_BTIME, &data->sx) != 0)
		memset(&data->sx, 0, sizeof data->sx);
	(*env)->SetObjectField(env, enumerator, (*env)->GetFieldID(env, cls, "filename", "Ljava/lang/String;"),
		sfc_string(env, data->name));
	set_field(env, enumerator, "file_size", (jlong)data->sx.stx_size);
	sfc_set_int(env, enumerator, "attributes", attributes(data->name, &data->sx));
	set_field(env, enumerator, "creation_time", creation_ticks(&data->sx));
	set_field(env, enumerator, "last_modified_time", ticks(data->sx.stx_mtime));
	set_field(env, enumerator, "last_accessed_time", ticks(data->sx.stx_atime));
	return 1;
}

/* a pattern that matches nothing ends the walk with 2, as Windows' find-first does; a missing
   folder fails with 3 */
JNIEXPORT jboolean JNICALL Java_stec_sfc_Win32_FileEnumerator_findFirstFile(JNIEnv *env, jobject enumerator, jstring path, jint data_handle)
{
	struct find_data *data = sfc_handle_use(env, data_handle, KIND_FIND_DATA, 1);
	struct find *find = calloc(1, sizeof *find);
	char *text = sfc_path(env, path), *slash = text ? strrchr(text, '/') : NULL;
	int found = 0;

	if (text == NULL && data != NULL) {
		sfc_throw_io(env, ERROR_INVALID_PARAMETER, "no path");
	} else if (data != NULL) {
		snprintf(find->folder, sizeof find->folder, "%s", slash == NULL ? "." : slash == text ? "/" : text);
		if (slash != NULL && slash != text)
			find->folder[slash - text] = 0;
		snprintf(find->pattern, sizeof find->pattern, "%s", slash == NULL ? text : slash + 1);
		find->dir = opendir(find->folder);
		if (find->dir == NULL)
			sfc_throw_io(env, errno == ENOENT ? ERROR_PATH_NOT_FOUND : sfc_error(errno, 1), strerror(errno));
		else if (!(found = find_next(env, enumerator, find, data)))
			sfc_set_last_error(ERROR_FILE_NOT_FOUND);
		else
			sfc_set_int(env, enumerator, "find_file_handle", sfc_handle_new(KIND_FIND, find));
	}
	if (!found) {
		if (find->dir != NULL)
			closedir(find->dir);
		free(find);
	}
	free(text);
	return found;
}

JNIEXPORT jboolean JNICALL Java_stec_sfc_Win32_FileEnumerator_findNextFile(JNIEnv *env, jobject enumerator, jint handle, jint data_handle)
{
	struct find *find = sfc_handle_use(env, handle, KIND_FIND, 1);
	struct find_data *data = find == NULL ? NULL : sfc_handle_use(env, data_handle, KIND_FIND_DATA, 1);

	if (data == NULL)
		return 0;
	if (find_next(env, enumerator, find, data))
		return 1;
	sfc_set_last_error(ERROR_NO_MORE_FILES);
	return 0;
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_FileEnumerator_findClose(JNIEnv *env, jobject enumerator, jint handle)
{
	struct find *find = sfc_handle_take(env, handle, KIND_FIND, 1);

	if (find != NULL)
		closedir(find->dir);
	free(find);
}
