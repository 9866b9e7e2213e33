/*
 * Stand-in for the Windows side of the sfc library: the shared frame of the Linux stand-in that
 * implements the project's native methods (errors and last error, handle table, state folder, path
 * separators). Windows itself can't run here; see the README.
 */
#ifndef SFC_H
#define SFC_H

#include <jni.h>
#include <stddef.h>

/* Windows error numbers that the stand-in reports itself */
#define ERROR_FILE_NOT_FOUND 2
#define ERROR_PATH_NOT_FOUND 3
#define ERROR_ACCESS_DENIED 5
#define ERROR_INVALID_HANDLE 6
#define ERROR_NOT_SUPPORTED 50
#define ERROR_BAD_NETPATH 53
#define ERROR_BAD_NET_NAME 67
#define ERROR_FILE_EXISTS 80
#define ERROR_ALREADY_ASSIGNED 85
#define ERROR_INVALID_PARAMETER 87
#define ERROR_DIR_NOT_EMPTY 145
#define ERROR_ALREADY_EXISTS 183
#define ERROR_NO_MORE_ITEMS 259
#define ERROR_SHUTDOWN_IN_PROGRESS 1115
#define ERROR_NO_SHUTDOWN_IN_PROGRESS 1116
#define ERROR_BAD_PROVIDER 1204
#define ERROR_NONE_MAPPED 1332
#define ERROR_NOT_CONNECTED 2250

/* errno as Windows' error number; directory tells EEXIST of a directory (183) from a file's (80) */
int sfc_error(int err, int directory);
int sfc_get_last_error(void);
void sfc_set_last_error(int code);
/* throw Win32Exception(code, message), or IOException, setting the last error */
void sfc_throw(JNIEnv *env, int code, const char *message);
void sfc_throw_io(JNIEnv *env, int code, const char *message);
/* throw for errno */
void sfc_throw_errno(JNIEnv *env, int err, int directory);
void sfc_throw_errno_io(JNIEnv *env, int err, int directory);

/* a Java string as a malloc'd C string, NULL for null; sfc_path also turns \ into / */
char *sfc_chars(JNIEnv *env, jstring s);
char *sfc_path(JNIEnv *env, jstring s);
jstring sfc_string(JNIEnv *env, const char *s);
/* sets the int field of that name on an object */
void sfc_set_int(JNIEnv *env, jobject object, const char *name, jint value);

/* the state folder ($SFC_STUB_DIR, else $HOME/.sfc), created when first needed; out gets
   <state folder>/<name>, 0 on success */
int sfc_state_path(char *out, size_t size, const char *name);
/* mkdir -p */
int sfc_mkdirs(const char *path);
/* 1 when machine is null, empty or this machine's name */
int sfc_is_local(const char *machine);
/* sfc_is_local that throws 53 for another machine */
int sfc_check_local(JNIEnv *env, const char *machine);
/* the name of the user this process runs as */
const char *sfc_user_name(void);

/* handle table: a new handle for ptr, the pointer of a handle of that kind (NULL: unknown), free */
int sfc_handle_new(int kind, void *ptr);
void *sfc_handle_get(int handle, int kind);
void sfc_handle_free(int handle);
/* the pointer of a handle of that kind; for an unknown one throws 6 (IOException when io) and
   gives NULL */
void *sfc_handle_use(JNIEnv *env, int handle, int kind, int io);
/* sfc_handle_use that also frees the handle, for a close */
void *sfc_handle_take(JNIEnv *env, int handle, int kind, int io);

/* the registry (registry.c): the folder of a key path ("HKEY_LOCAL_MACHINE/SYSTEM"), and a value's
   stored type and bytes (strings in UTF-16LE) read, malloc'd, or written; 0, or -1 with errno */
int sfc_registry_folder(char *out, size_t size, const char *key);
int sfc_registry_get(const char *key, const char *name, int *type, char **data, size_t *length);
int sfc_registry_set(const char *key, const char *name, int type, const void *data, size_t length);
/* rm -r of a folder */
int sfc_remove_tree(const char *folder);

#endif
