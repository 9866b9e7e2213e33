/*
 * Stand-in for the Windows side of the sfc library: the change-notification natives of
 * FileSystemChangeNotification and FileSystemChangeListener, over inotify. A notification is
 * signalled once an event that its change events select arrives, and stays so until next rearms
 * it, as a Windows change handle does. Windows itself can't run here; see the README.
 */
#define _GNU_SOURCE
#include "sfc.h"
#include "stec_sfc_Win32_FileSystemChangeNotification.h"
#include "stec_sfc_Win32_FileSystemChangeListener.h"

#include <errno.h>
#include <ftw.h>
#include <limits.h>
#include <poll.h>
#include <stdlib.h>
#include <string.h>
#include <sys/inotify.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define KIND_CHANGE 3
#define FILE_NOTIFY_CHANGE_FILE_NAME 0x1
#define FILE_NOTIFY_CHANGE_DIR_NAME 0x2
#define FILE_NOTIFY_CHANGE_ATTRIBUTES 0x4
#define FILE_NOTIFY_CHANGE_SIZE 0x8
#define FILE_NOTIFY_CHANGE_LAST_WRITE 0x10
#define FILE_NOTIFY_CHANGE_SECURITY 0x100
#define NAME_EVENTS (IN_CREATE | IN_DELETE | IN_MOVED_FROM | IN_MOVED_TO)
#define ERROR_DIRECTORY 267

struct change {
	int fd;
	int events;
	int subdirectories;
	int signalled;
	char path[PATH_MAX];
};

static __thread struct change *walking;

static int watch_folder(const char *path, const struct stat *st, int type, struct FTW *ftw)
{
	uint32_t mask = 0;

	if (type != FTW_D)
		return 0;
	if (walking->events & (FILE_NOTIFY_CHANGE_FILE_NAME | FILE_NOTIFY_CHANGE_DIR_NAME))
		mask |= NAME_EVENTS;
	if (walking->events & (FILE_NOTIFY_CHANGE_ATTRIBUTES | FILE_NOTIFY_CHANGE_SECURITY))
		mask |= IN_ATTRIB;
	if (walking->events & (FILE_NOTIFY_CHANGE_SIZE | FILE_NOTIFY_CHANGE_LAST_WRITE))
		mask |= IN_MODIFY;
	if (walking->subdirectories)
		mask |= IN_CREATE | IN_MOVED_TO;
	if (inotify_add_watch(walking->fd, path, mask) < 0)
		return -1;
	return walking->subdirectories ? 0 : FTW_STOP;
}

/* watches the folder, and with subdirectories each folder below it as it is now (whatever the
   change events, a folder's creation is read so that it joins the watch) */
static int watch(struct change *change)
{
	walking = change;
	return nftw(change->path, watch_folder, 16, FTW_PHYS | FTW_ACTIONRETVAL) == -1 ? -1 : 0;
}

/* a path that is no folder fails with 267, as on Windows */
JNIEXPORT jint JNICALL Java_stec_sfc_Win32_FileSystemChangeNotification_first(JNIEnv *env, jobject notification, jstring path, jboolean subdirectories, jint events)
{
	struct change *change = calloc(1, sizeof *change);
	struct stat st;
	char *folder = sfc_path(env, path);
	int handle = 0;

	change->fd = inotify_init1(IN_NONBLOCK | IN_CLOEXEC);
	change->events = events;
	change->subdirectories = subdirectories;
	snprintf(change->path, sizeof change->path, "%s", folder == NULL ? "" : folder);
	if (change->fd < 0 || watch(change) != 0)
		sfc_throw_errno_io(env, errno, 1);
	else if (stat(change->path, &st) != 0 || !S_ISDIR(st.st_mode))
		sfc_throw_io(env, ERROR_DIRECTORY, "The directory name is invalid");
	else
		handle = sfc_handle_new(KIND_CHANGE, change);
	if (handle == 0) {
		if (change->fd >= 0)
			close(change->fd);
		free(change);
	}
	free(folder);
	return handle;
}

/* reads what has arrived; an event that the change events select signals the notification, and
   with subdirectories a folder made or moved in is watched at once */
static void drain(struct change *change)
{
	char buffer[4096] __attribute__((aligned(__alignof__(struct inotify_event))));
	const struct inotify_event *event;
	ssize_t n;
	char *p;
	int made = 0;

	while ((n = read(change->fd, buffer, sizeof buffer)) > 0)
		for (p = buffer; p < buffer + n; p += sizeof *event + event->len) {
			event = (const struct inotify_event *)p;
			made |= change->subdirectories && event->mask & IN_ISDIR && event->mask & (IN_CREATE | IN_MOVED_TO);
			if (!(event->mask & NAME_EVENTS) || change->events & (event->mask & IN_ISDIR
				? FILE_NOTIFY_CHANGE_DIR_NAME : FILE_NOTIFY_CHANGE_FILE_NAME))
				change->signalled |= !(event->mask & (IN_IGNORED | IN_Q_OVERFLOW));
		}
	if (made)
		watch(change);
}

/* rearms: what arrived so far is spent */
JNIEXPORT void JNICALL Java_stec_sfc_Win32_FileSystemChangeNotification_next(JNIEnv *env, jobject notification, jint handle)
{
	struct change *change = sfc_handle_use(env, handle, KIND_CHANGE, 1);

	if (change == NULL)
		return;
	drain(change);
	change->signalled = 0;
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_FileSystemChangeNotification_close(JNIEnv *env, jobject notification, jint handle)
{
	struct change *change = sfc_handle_take(env, handle, KIND_CHANGE, 1);

	if (change != NULL)
		close(change->fd);
	free(change);
}

/* waits up to timeout milliseconds for one of the notifications to be signalled; its index, or
   -1 when the time ran out */
JNIEXPORT jint JNICALL Java_stec_sfc_Win32_FileSystemChangeListener_monitor(JNIEnv *env, jobject listener, jintArray handles, jint timeout)
{
	jsize count = (*env)->GetArrayLength(env, handles), i;
	jint *numbers = (*env)->GetIntArrayElements(env, handles, NULL);
	struct change **changes = calloc(count, sizeof *changes);
	struct pollfd *fds = calloc(count, sizeof *fds);
	struct timespec now;
	long long end;
	int fired = -1, waited = 0;

	clock_gettime(CLOCK_MONOTONIC, &now);
	end = now.tv_sec * 1000LL + now.tv_nsec / 1000000 + timeout;
	for (i = 0; i < count && fired == -1; i++) {
		changes[i] = sfc_handle_use(env, numbers[i], KIND_CHANGE, 0);
		if (changes[i] == NULL) {
			fired = -2;
		} else {
			fds[i].fd = changes[i]->fd;
			fds[i].events = POLLIN;
		}
	}
	while (fired == -1 && waited >= 0) {
		for (i = 0; i < count && fired == -1; i++) {
			drain(changes[i]);
			if (changes[i]->signalled)
				fired = i;
		}
		clock_gettime(CLOCK_MONOTONIC, &now);
		waited = (int)(end - (now.tv_sec * 1000LL + now.tv_nsec / 1000000));
		if (fired == -1 && waited >= 0 && poll(fds, count, waited) <= 0)
			waited = -1;
	}
	(*env)->ReleaseIntArrayElements(env, handles, numbers, JNI_ABORT);
	free(changes);
	free(fds);
	return fired < 0 ? -1 : fired;
}
