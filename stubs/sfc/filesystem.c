/*
 * Stand-in for the Windows side of the sfc library: FileSystem's natives on the Linux file system.
 * The drives are the mount points, copy and move work as Windows' CopyFile and MoveFileEx do, and
 * the Windows and system folders are the stand-in's own, in the state folder. Windows itself can't
 * run here; see the README.
 */
#define _GNU_SOURCE
#include "sfc.h"
#include "stec_sfc_Win32_FileSystem.h"

#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <mntent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define MOVEFILE_REPLACE_EXISTING 0x1
#define MOVEFILE_COPY_ALLOWED 0x2
#define MOVEFILE_DELAY_UNTIL_REBOOT 0x4

JNIEXPORT jobjectArray JNICALL Java_stec_sfc_Win32_FileSystem_drives(JNIEnv *env, jclass cls)
{
	FILE *mounts = setmntent("/proc/mounts", "r");
	struct mntent *mount;
	jobjectArray result;
	jsize count = 0;

	if (mounts == NULL) {
		sfc_throw_errno(env, errno, 0);
		return NULL;
	}
	while (getmntent(mounts) != NULL)
		count++;
	rewind(mounts);
	result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (count = 0; result != NULL && (mount = getmntent(mounts)) != NULL; count++)
		(*env)->SetObjectArrayElement(env, result, count, sfc_string(env, mount->mnt_dir));
	endmntent(mounts);
	return result;
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_FileSystem_getCurrentDirectory(JNIEnv *env, jclass cls)
{
	char path[PATH_MAX];

	if (getcwd(path, sizeof path) != NULL)
		return sfc_string(env, path);
	sfc_throw_errno(env, errno, 1);
	return NULL;
}

/* throws for errno when failed is true; frees the paths */
static void done(JNIEnv *env, int failed, int directory, char *path, char *other)
{
	if (failed)
		sfc_throw_errno(env, errno, directory);
	free(path);
	free(other);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_FileSystem_setCurrentDirectory(JNIEnv *env, jclass cls, jstring path)
{
	char *dir = sfc_path(env, path);

	done(env, dir == NULL ? (errno = EINVAL) : chdir(dir), 1, dir, NULL);
}

/* copies the file's bytes, mode and times; an existing target is replaced only with overwrite */
static int copy_file(const char *source, const char *target, int overwrite)
{
	char buffer[65536];
	struct stat st;
	ssize_t n = 0;
	int in = open(source, O_RDONLY), out = -1, saved;

	if (in >= 0 && fstat(in, &st) == 0)
		out = S_ISDIR(st.st_mode) ? (errno = EACCES, -1)
			: open(target, O_WRONLY | O_CREAT | (overwrite ? O_TRUNC : O_EXCL), st.st_mode & 07777);
	while (out >= 0 && (n = read(in, buffer, sizeof buffer)) > 0)
		if (write(out, buffer, n) != n)
			n = -1;
	saved = errno;
	if (out >= 0 && n == 0)
		n = futimens(out, (struct timespec[]) { st.st_atim, st.st_mtim });
	if (out >= 0)
		close(out);
	if (in >= 0)
		close(in);
	errno = saved;
	return in < 0 || out < 0 || n < 0 ? -1 : 0;
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_FileSystem_copy(JNIEnv *env, jclass cls, jstring source, jstring target, jboolean overwrite)
{
	char *from = sfc_path(env, source), *to = sfc_path(env, target);

	done(env, from == NULL || to == NULL ? (errno = EINVAL) : copy_file(from, to, overwrite), 0, from, to);
}

/* MoveFileEx: an existing target only with REPLACE_EXISTING, another file system only with
   COPY_ALLOWED (copy, then delete) */
static int move_file(const char *from, const char *to, int mode)
{
	struct stat st;

	if (from == NULL || to == NULL)
		return errno = EINVAL, -1;
	if (!(mode & MOVEFILE_REPLACE_EXISTING) && lstat(to, &st) == 0)
		return errno = EEXIST, -1;
	if (rename(from, to) == 0)
		return 0;
	if (errno != EXDEV || !(mode & MOVEFILE_COPY_ALLOWED) || copy_file(from, to, 1) != 0)
		return -1;
	return unlink(from);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_FileSystem_rename(JNIEnv *env, jclass cls, jstring source, jstring target, jboolean overwrite)
{
	char *from = sfc_path(env, source), *to = sfc_path(env, target);

	done(env, move_file(from, to, overwrite ? MOVEFILE_REPLACE_EXISTING : 0), 0, from, to);
}

/* a move at the next restart is the host's: it fails with 50 rather than pretend */
JNIEXPORT void JNICALL Java_stec_sfc_Win32_FileSystem_move(JNIEnv *env, jclass cls, jstring source, jstring target, jint mode)
{
	char *from = sfc_path(env, source), *to = sfc_path(env, target);

	if (mode & MOVEFILE_DELAY_UNTIL_REBOOT) {
		sfc_throw(env, ERROR_NOT_SUPPORTED, "a move at the next restart is the host's");
		free(from);
		free(to);
	} else {
		done(env, move_file(from, to, mode), 0, from, to);
	}
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_FileSystem_delete(JNIEnv *env, jclass cls, jstring path)
{
	char *file = sfc_path(env, path);

	done(env, file == NULL ? (errno = EINVAL) : unlink(file), 0, file, NULL);
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_FileSystem_getTempPath(JNIEnv *env, jclass cls)
{
	const char *dir = getenv("TMPDIR");
	char path[PATH_MAX];

	dir = dir == NULL || *dir == 0 ? "/tmp" : dir;
	snprintf(path, sizeof path, "%s%s", dir, dir[strlen(dir) - 1] == '/' ? "" : "/");
	return sfc_string(env, path);
}

/* the stand-in's own folder under the state folder, created when first asked for */
static jstring state_folder(JNIEnv *env, const char *name)
{
	char path[PATH_MAX];

	if (sfc_state_path(path, sizeof path, name) == 0 && sfc_mkdirs(path) == 0)
		return sfc_string(env, path);
	sfc_throw_errno(env, errno, 1);
	return NULL;
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_FileSystem_getWindowsDirectory(JNIEnv *env, jclass cls)
{
	return state_folder(env, "Windows");
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_FileSystem_getSystemDirectory(JNIEnv *env, jclass cls)
{
	return state_folder(env, "Windows/System32");
}

/* <path>/<prefix up to 3 chars><hex>.TMP; with unique 0 a number is tried until the file can be
   created, otherwise the name is only made */
JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_FileSystem_getTempFileName(JNIEnv *env, jclass cls, jstring path, jstring prefix, jint unique)
{
	char *dir = sfc_path(env, path), *start = sfc_chars(env, prefix), name[PATH_MAX];
	unsigned number = unique ? (unsigned)unique & 0xffff : ((unsigned)time(NULL) ^ getpid()) & 0xffff;
	unsigned tries = 0;
	jstring result = NULL;
	int fd = -1;

	if (dir == NULL || start == NULL) {
		errno = EINVAL;
	} else {
		do {
			number = number & 0xffff ? number & 0xffff : 1;
			snprintf(name, sizeof name, "%s%s%.3s%X.TMP", dir, *dir && dir[strlen(dir) - 1] != '/' ? "/" : "",
				start, number++);
			fd = unique ? 0 : open(name, O_WRONLY | O_CREAT | O_EXCL, 0666);
		} while (fd < 0 && errno == EEXIST && ++tries < 0xffff);
	}
	if (fd > 0)
		close(fd);
	if (fd >= 0)
		result = sfc_string(env, name);
	done(env, fd < 0, 0, dir, start);
	return result;
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_FileSystem_createDirectory(JNIEnv *env, jclass cls, jstring path)
{
	char *dir = sfc_path(env, path);

	done(env, dir == NULL ? (errno = EINVAL) : mkdir(dir, 0777), 1, dir, NULL);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_FileSystem_removeDirectory(JNIEnv *env, jclass cls, jstring path)
{
	char *dir = sfc_path(env, path);

	done(env, dir == NULL ? (errno = EINVAL) : rmdir(dir), 1, dir, NULL);
}
