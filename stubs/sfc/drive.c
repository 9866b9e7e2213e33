/*
 * Stand-in for the Windows side of the sfc library: Drive's natives. A drive is a mount point of
 * /proc/mounts (the last one mounted there); its sizes come from statvfs, its serial number from
 * st_dev, and the volume labels that the stand-in keeps lie in the state folder, one file per
 * mount point. Windows itself can't run here; see the README.
 */
#include "sfc.h"
#include "stec_sfc_Win32_Drive.h"

#include <errno.h>
#include <limits.h>
#include <mntent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/statvfs.h>

#define DRIVE_UNKNOWN 0
#define DRIVE_NO_ROOT_DIR 1
#define DRIVE_FIXED 3
#define DRIVE_REMOTE 4
#define DRIVE_CDROM 5
#define DRIVE_RAMDISK 6
#define FILE_CASE_SENSITIVE_SEARCH 0x1
#define FILE_CASE_PRESERVED_NAMES 0x2
#define FILE_UNICODE_ON_DISK 0x4
#define FILE_SUPPORTS_SPARSE_FILES 0x40
#define FILE_READ_ONLY_VOLUME 0x80000
#define ERROR_DIR_NOT_ROOT 144

/* the mount point that the Drive names, with its file-system type and source; -1 (errno set)
   when the path is missing, -2 when it isn't a mount point */
static int drive_root(JNIEnv *env, jobject drive, char *root, char *type, char *source)
{
	jclass cls = (*env)->GetObjectClass(env, drive);
	char *path = sfc_path(env, (*env)->GetObjectField(env, drive, (*env)->GetFieldID(env, cls, "drive", "Ljava/lang/String;")));
	FILE *mounts = setmntent("/proc/mounts", "r");
	struct mntent *mount;
	int found = -2;

	if (path == NULL || realpath(path, root) == NULL || mounts == NULL)
		found = -1;
	while (found != -1 && (mount = getmntent(mounts)) != NULL)
		if (strcmp(mount->mnt_dir, root) == 0) {
			snprintf(type, NAME_MAX, "%s", mount->mnt_type);
			snprintf(source, PATH_MAX, "%s", mount->mnt_fsname);
			found = 0;
		}
	if (mounts != NULL)
		endmntent(mounts);
	free(path);
	return found;
}

/* drive_root that throws: the path's error, or 144 for a folder that isn't a mount point */
static int root_or_throw(JNIEnv *env, jobject drive, char *root, char *type)
{
	char source[PATH_MAX];
	int found = drive_root(env, drive, root, type, source);

	if (found == -1)
		sfc_throw_errno(env, errno, 1);
	else if (found == -2)
		sfc_throw(env, ERROR_DIR_NOT_ROOT, "not the root of a drive");
	return found;
}

static int one_of(const char *type, const char *const *types)
{
	for (; *types != NULL; types++)
		if (strcmp(type, *types) == 0)
			return 1;
	return 0;
}

static const char *const remote[] = { "nfs", "nfs4", "cifs", "smb3", "smbfs", "9p", "afs", "ceph", "fuse.sshfs", NULL };
static const char *const ram[] = { "tmpfs", "ramfs", NULL };
static const char *const cdrom[] = { "iso9660", "udf", NULL };
static const char *const fat[] = { "vfat", "msdos", "exfat", NULL };

/* fixed for a file system on a block device or an overlay of one */
JNIEXPORT jint JNICALL Java_stec_sfc_Win32_Drive_getType(JNIEnv *env, jobject drive)
{
	char root[PATH_MAX], type[NAME_MAX], source[PATH_MAX];
	struct stat st;

	if (drive_root(env, drive, root, type, source) != 0)
		return DRIVE_NO_ROOT_DIR;
	if (one_of(type, remote))
		return DRIVE_REMOTE;
	if (one_of(type, ram))
		return DRIVE_RAMDISK;
	if (one_of(type, cdrom))
		return DRIVE_CDROM;
	return strcmp(type, "overlay") == 0 || (stat(source, &st) == 0 && S_ISBLK(st.st_mode)) ? DRIVE_FIXED : DRIVE_UNKNOWN;
}

/* statvfs of the drive's root; throws and returns -1 when it fails */
static int drive_stat(JNIEnv *env, jobject drive, struct statvfs *vfs)
{
	char root[PATH_MAX], type[NAME_MAX];

	if (root_or_throw(env, drive, root, type) != 0)
		return -1;
	if (statvfs(root, vfs) == 0)
		return 0;
	sfc_throw_errno(env, errno, 1);
	return -1;
}

/* a cluster is a fragment of statvfs, counted in 512-byte sectors where it divides */
static jint bytes_per_sector(const struct statvfs *vfs)
{
	return vfs->f_frsize % 512 == 0 ? 512 : (jint)vfs->f_frsize;
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_Drive_getSectorsPerCluster(JNIEnv *env, jobject drive)
{
	struct statvfs vfs;

	return drive_stat(env, drive, &vfs) != 0 ? 0 : (jint)(vfs.f_frsize / bytes_per_sector(&vfs));
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_Drive_getBytesPerSector(JNIEnv *env, jobject drive)
{
	struct statvfs vfs;

	return drive_stat(env, drive, &vfs) != 0 ? 0 : bytes_per_sector(&vfs);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_Drive_getNumberOfFreeClusters(JNIEnv *env, jobject drive)
{
	struct statvfs vfs;

	return drive_stat(env, drive, &vfs) != 0 ? 0 : (jint)vfs.f_bfree;
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_Drive_getTotalNumberOfClusters(JNIEnv *env, jobject drive)
{
	struct statvfs vfs;

	return drive_stat(env, drive, &vfs) != 0 ? 0 : (jint)vfs.f_blocks;
}

JNIEXPORT jlong JNICALL Java_stec_sfc_Win32_Drive_getTotalNumberOfBytes(JNIEnv *env, jobject drive)
{
	struct statvfs vfs;

	return drive_stat(env, drive, &vfs) != 0 ? 0 : (jlong)vfs.f_blocks * vfs.f_frsize;
}

JNIEXPORT jlong JNICALL Java_stec_sfc_Win32_Drive_getTotalNumberOfFreeBytes(JNIEnv *env, jobject drive)
{
	struct statvfs vfs;

	return drive_stat(env, drive, &vfs) != 0 ? 0 : (jlong)vfs.f_bfree * vfs.f_frsize;
}

/* the file that keeps the label of the drive's root: labels/<root with / as \> */
static int label_path(JNIEnv *env, jobject drive, char *path, size_t size)
{
	char root[PATH_MAX], type[NAME_MAX], name[PATH_MAX + 8], *p;

	if (root_or_throw(env, drive, root, type) != 0)
		return -1;
	for (p = root; *p; p++)
		if (*p == '/')
			*p = '\\';
	snprintf(name, sizeof name, "labels/%s", root);
	if (sfc_state_path(path, size, "labels") == 0 && sfc_mkdirs(path) == 0 && sfc_state_path(path, size, name) == 0)
		return 0;
	sfc_throw_errno(env, errno, 1);
	return -1;
}

/* a drive without a label has the empty one */
JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_Drive_getVolumeLabel(JNIEnv *env, jobject drive)
{
	char path[PATH_MAX], label[PATH_MAX] = "";
	FILE *file;

	if (label_path(env, drive, path, sizeof path) != 0)
		return NULL;
	file = fopen(path, "r");
	if (file != NULL) {
		if (fgets(label, sizeof label, file) == NULL)
			label[0] = 0;
		fclose(file);
	}
	return sfc_string(env, label);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_Drive_setVolumeLabel(JNIEnv *env, jobject drive, jstring label)
{
	char path[PATH_MAX], *text = sfc_chars(env, label);
	FILE *file;

	if (label_path(env, drive, path, sizeof path) == 0) {
		file = fopen(path, "w");
		if (file == NULL || fputs(text == NULL ? "" : text, file) < 0 || fclose(file) != 0)
			sfc_throw_errno(env, errno, 0);
	}
	free(text);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_Drive_getVolumeSerialNumber(JNIEnv *env, jobject drive)
{
	char root[PATH_MAX], type[NAME_MAX];
	struct stat st;

	if (root_or_throw(env, drive, root, type) != 0)
		return 0;
	if (stat(root, &st) == 0)
		return (jint)st.st_dev;
	sfc_throw_errno(env, errno, 1);
	return 0;
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_Drive_getMaximumPathComponentLength(JNIEnv *env, jobject drive)
{
	struct statvfs vfs;

	return drive_stat(env, drive, &vfs) != 0 ? 0 : (jint)vfs.f_namemax;
}

/* FAT file systems keep names without case; the others are case-sensitive and sparse; every name
   is stored as UTF-8; a read-only mount is a read-only volume */
JNIEXPORT jint JNICALL Java_stec_sfc_Win32_Drive_getFileSystemFlags(JNIEnv *env, jobject drive)
{
	char root[PATH_MAX], type[NAME_MAX];
	struct statvfs vfs;
	jint flags = FILE_UNICODE_ON_DISK;

	if (drive_stat(env, drive, &vfs) != 0 || root_or_throw(env, drive, root, type) != 0)
		return 0;
	if (!one_of(type, fat))
		flags |= FILE_CASE_SENSITIVE_SEARCH | FILE_CASE_PRESERVED_NAMES | FILE_SUPPORTS_SPARSE_FILES;
	else if (strcmp(type, "msdos") != 0)
		flags |= FILE_CASE_PRESERVED_NAMES;
	if (vfs.f_flag & ST_RDONLY)
		flags |= FILE_READ_ONLY_VOLUME;
	return flags;
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_Drive_getFileSystemName(JNIEnv *env, jobject drive)
{
	char root[PATH_MAX], type[NAME_MAX];

	return root_or_throw(env, drive, root, type) != 0 ? NULL : sfc_string(env, type);
}
