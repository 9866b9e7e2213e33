/*
 * Stand-in for the Windows side of the sfc library: the registry natives of RegistryKey. The
 * registry lives in the state folder's registry/ folder: each predefined root (Windows' own handle
 * number) is a folder there, a key is a folder, and a value is a file named "=" and the value's
 * name, holding its type on the first line and its bytes after it; names are found whatever their
 * case and keep the case of their creation. Strings are stored as Windows
 * stores them, in UTF-16LE, and read and written in the Java side's bytes as Windows' ANSI calls
 * do. Windows itself can't run here; see the README.
 */
#define _GNU_SOURCE
#include "sfc.h"
#include "stec_sfc_Win32_RegistryKey.h"

#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <ftw.h>
#include <iconv.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <unistd.h>

#define KIND_KEY 4
#define ROOT 0x80000000u
#define ERROR_MORE_DATA 234
#define REG_SZ 1
#define REG_EXPAND_SZ 2
#define REG_MULTI_SZ 7

/* in the order of Windows' handle numbers, from HKEY_CLASSES_ROOT (0x80000000) on */
static const char *roots[] = { "HKEY_CLASSES_ROOT", "HKEY_CURRENT_USER", "HKEY_LOCAL_MACHINE",
	"HKEY_USERS", "HKEY_PERFORMANCE_DATA", "HKEY_CURRENT_CONFIG", "HKEY_DYN_DATA" };

#define ROOT_GETTER(name, index) \
	JNIEXPORT jint JNICALL Java_stec_sfc_Win32_RegistryKey_##name(JNIEnv *env, jclass cls) \
	{ return (jint)(ROOT + index); }
ROOT_GETTER(getClassesRootRegistryKey, 0)
ROOT_GETTER(getCurrentUserRegistryKey, 1)
ROOT_GETTER(getLocalMachineRegistryKey, 2)
ROOT_GETTER(getUsersRegistryKey, 3)
ROOT_GETTER(getPerformanceDataRegistryKey, 4)
ROOT_GETTER(getCurrentConfigRegistryKey, 5)
ROOT_GETTER(getDynDataRegistryKey, 6)

/* appends to the folder path its entry of that name whatever the case, else the name as given */
static int append_named(char *path, size_t size, const char *name, size_t length)
{
	DIR *dir = opendir(path);
	struct dirent *d = NULL;
	size_t at = strlen(path);
	int result;

	while (dir != NULL && (d = readdir(dir)) != NULL &&
			(strlen(d->d_name) != length || strncasecmp(d->d_name, name, length) != 0))
		;
	result = snprintf(path + at, size - at, "/%.*s", (int)length, d != NULL ? d->d_name : name);
	if (dir != NULL)
		closedir(dir);
	return result < (int)(size - at) ? 0 : (errno = ENAMETOOLONG, -1);
}

static int seed(void);

/* the folder of a key, its existing parts found whatever the case asked with, as Windows does; a
   new registry is seeded first */
int sfc_registry_folder(char *out, size_t size, const char *key)
{
	char name[PATH_MAX];
	const char *part = key + strcspn(key, "/");
	size_t length;
	struct stat st;
	int fresh = sfc_state_path(name, sizeof name, "registry") == 0 && stat(name, &st) != 0;

	snprintf(name, sizeof name, "registry/%.*s", (int)(part - key), key);
	if (sfc_state_path(out, size, name) != 0 || sfc_mkdirs(out) != 0 || (fresh && seed() != 0))
		return -1;
	for (; *part == '/'; part += length) {
		length = strcspn(++part, "/");
		if (append_named(out, size, part, length) != 0)
			return -1;
	}
	return 0;
}

/* the key path of a key's folder, in the case of its creation, malloc'd */
static char *key_of(const char *folder)
{
	char base[PATH_MAX];

	sfc_state_path(base, sizeof base, "registry");
	return strdup(folder + strlen(base) + 1);
}

static int value_file(char *out, size_t size, const char *key, const char *name)
{
	char entry[PATH_MAX];

	if (sfc_registry_folder(out, size, key) != 0)
		return -1;
	snprintf(entry, sizeof entry, "=%s", name ? name : "");
	return append_named(out, size, entry, strlen(entry));
}

static int read_file(const char *path, int *type, char **data, size_t *length)
{
	FILE *f = fopen(path, "rb");
	long start, end;

	if (f == NULL)
		return -1;
	if (fscanf(f, "%d", type) != 1 || fgetc(f) != '\n') {
		fclose(f);
		errno = EINVAL;
		return -1;
	}
	start = ftell(f);
	fseek(f, 0, SEEK_END);
	end = ftell(f);
	fseek(f, start, SEEK_SET);
	*data = malloc(end - start + 1);
	*length = fread(*data, 1, end - start, f);
	fclose(f);
	return 0;
}

int sfc_registry_get(const char *key, const char *name, int *type, char **data, size_t *length)
{
	char path[PATH_MAX];

	return value_file(path, sizeof path, key, name) != 0 ? -1 : read_file(path, type, data, length);
}

int sfc_registry_set(const char *key, const char *name, int type, const void *data, size_t length)
{
	char path[PATH_MAX];
	FILE *f;

	if (value_file(path, sizeof path, key, name) != 0 || (f = fopen(path, "wb")) == NULL)
		return -1;
	fprintf(f, "%d\n", type);
	fwrite(data, 1, length, f);
	return fclose(f);
}

/* a string value's bytes turned from one charset into the other; other types stay */
static int convert(int type, char **data, size_t *length, const char *to, const char *from)
{
	size_t left = *length, room = *length * 2 + 2;
	char *in = *data, *out, *o;
	iconv_t cd;

	if (type != REG_SZ && type != REG_EXPAND_SZ && type != REG_MULTI_SZ)
		return 0;
	o = out = malloc(room);
	cd = iconv_open(to, from);
	if (iconv(cd, &in, &left, &o, &room) == (size_t)-1) {
		iconv_close(cd);
		free(out);
		return -1;
	}
	iconv_close(cd);
	free(*data);
	*data = out;
	*length = o - out;
	return 0;
}

/* the key path ("HKEY_CURRENT_USER/Software") of a handle; NULL after throwing 6 */
static const char *handle_path(JNIEnv *env, jint hkey)
{
	unsigned int root = (unsigned int)hkey - ROOT;

	if (root < sizeof roots / sizeof *roots)
		return roots[root];
	return sfc_handle_use(env, hkey, KIND_KEY, 0);
}

static jfieldID hkey_field(JNIEnv *env, jobject this)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, this), "hkey", "I");
}

static const char *this_path(JNIEnv *env, jobject this)
{
	return handle_path(env, (*env)->GetIntField(env, this, hkey_field(env, this)));
}

/* what Windows' setup leaves in a new registry: the folder of ODBC's file data sources, which
   exists, as the state folder's ODBC/Data Sources */
static int seed(void)
{
	char folder[PATH_MAX], key[PATH_MAX], *data;
	const char *name = "HKEY_LOCAL_MACHINE/SOFTWARE/ODBC/ODBC.INI/ODBC File DSN";
	size_t length;
	int result;

	if (sfc_state_path(folder, sizeof folder, "ODBC/Data Sources") != 0 || sfc_mkdirs(folder) != 0 ||
			sfc_registry_folder(key, sizeof key, name) != 0 || sfc_mkdirs(key) != 0)
		return -1;
	data = strdup(folder);
	length = strlen(folder) + 1;
	result = convert(REG_SZ, &data, &length, "UTF-16LE", "UTF-8") ||
		sfc_registry_set(name, "DefaultDSNDir", REG_SZ, data, length);
	free(data);
	return result ? -1 : 0;
}

/* the key path of subkey under path, malloc'd */
static char *join(const char *path, JNIEnv *env, jstring subkey)
{
	char *name = sfc_path(env, subkey), *p = name, *out;
	size_t n;

	while (p != NULL && *p == '/')
		p++;
	if (p == NULL || *p == 0)
		out = strdup(path);
	else if (asprintf(&out, "%s/%s", path, p) < 0)
		out = NULL;
	for (n = strlen(out); n > 0 && out[n - 1] == '/'; n--)
		out[n - 1] = 0;
	free(name);
	return out;
}

/* the folder of subkey under this key; -1 after throwing */
static int subkey_folder(JNIEnv *env, jobject this, jstring subkey, char *out, size_t size)
{
	const char *path = this_path(env, this);
	char *key;
	int result;

	if (path == NULL)
		return -1;
	key = join(path, env, subkey);
	result = sfc_registry_folder(out, size, key);
	free(key);
	if (result != 0)
		sfc_throw_errno(env, errno, 1);
	return result;
}

static int is_value(const struct dirent *d)
{
	return d->d_name[0] == '=';
}

static int is_key(const struct dirent *d)
{
	return d->d_type == DT_DIR && strcmp(d->d_name, ".") != 0 && strcmp(d->d_name, "..") != 0;
}

static int scan(const char *folder, int values, struct dirent ***names)
{
	return scandir(folder, names, values ? is_value : is_key, alphasort);
}

static void free_names(struct dirent **names, int n)
{
	while (n > 0)
		free(names[--n]);
	free(names);
}

/* the subkeys or values of this key: their count, or with name the index-th one's name, malloc'd
   (past the end: 259); -1 after throwing */
static int entries(JNIEnv *env, jobject this, int values, jint index, char **name)
{
	char folder[PATH_MAX];
	struct dirent **names;
	int n, result;

	if (subkey_folder(env, this, NULL, folder, sizeof folder) != 0)
		return -1;
	if ((n = scan(folder, values, &names)) < 0) {
		sfc_throw_errno(env, errno, 1);
		return -1;
	}
	result = n;
	if (name != NULL && (index < 0 || index >= n)) {
		sfc_throw(env, ERROR_NO_MORE_ITEMS, "no more data is available");
		result = -1;
	} else if (name != NULL)
		*name = strdup(names[index]->d_name + values);
	free_names(names, n);
	return result;
}

/* a value of this key, strings in the Java side's bytes when ansi; -1 after throwing */
static int value(JNIEnv *env, jobject this, const char *name, int ansi,
		int *type, char **data, size_t *length)
{
	const char *path = this_path(env, this);

	if (path == NULL)
		return -1;
	if (sfc_registry_get(path, name, type, data, length) != 0 ||
			(ansi && convert(*type, data, length, "UTF-8", "UTF-16LE") != 0)) {
		sfc_throw_errno(env, errno, 0);
		return -1;
	}
	return 0;
}

static char *indexed(JNIEnv *env, jobject this, jint index)
{
	char *name = NULL;

	entries(env, this, 1, index, &name);
	return name;
}

static jint value_type(JNIEnv *env, jobject this, const char *name, int length)
{
	int type;
	size_t size;
	char *data;

	if (value(env, this, name, 1, &type, &data, &size) != 0)
		return 0;
	free(data);
	return length ? (jint)size : type;
}

/* 0, or -1 after throwing ArrayIndexOutOfBoundsException when offset and length leave array */
static int check_range(JNIEnv *env, jbyteArray array, jint offset, jint length)
{
	if (offset >= 0 && length >= 0 && offset <= (*env)->GetArrayLength(env, array) - length)
		return 0;
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException"),
		"offset and length pass the end of the array");
	return -1;
}

/* copies the bytes into array at offset, at most length of them (more data: 234) */
static jint copy_out(JNIEnv *env, const char *data, size_t size, jbyteArray array, jint offset,
		jint length)
{
	if (check_range(env, array, offset, length) != 0)
		return 0;
	if (size > (size_t)length) {
		sfc_throw(env, ERROR_MORE_DATA, "more data is available");
		return 0;
	}
	(*env)->SetByteArrayRegion(env, array, offset, size, (const jbyte *)data);
	return size;
}

static jint value_bytes(JNIEnv *env, jobject this, const char *name, int ansi, jbyteArray array,
		jint offset, jint length)
{
	int type;
	size_t size;
	char *data;
	jint copied;

	if (value(env, this, name, ansi, &type, &data, &size) != 0)
		return 0;
	copied = copy_out(env, data, size, array, offset, length);
	free(data);
	return copied;
}

static jobject new_key(JNIEnv *env, char *key)
{
	jclass cls = (*env)->FindClass(env, "stec/sfc/Win32/RegistryKey");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(I)V");

	return (*env)->NewObject(env, cls, init, sfc_handle_new(KIND_KEY, key));
}

/* opens the key at path + subkey as this object's handle; missing: 2 */
static void open_as(JNIEnv *env, jobject this, const char *path, jstring subkey)
{
	char folder[PATH_MAX], *key;
	struct stat st;

	if (path == NULL)
		return;
	key = join(path, env, subkey);
	if (sfc_registry_folder(folder, sizeof folder, key) != 0 || stat(folder, &st) != 0) {
		sfc_throw_errno(env, errno, 1);
		free(key);
		return;
	}
	free(key);
	(*env)->SetIntField(env, this, hkey_field(env, this), sfc_handle_new(KIND_KEY, key_of(folder)));
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_RegistryKey_connect(JNIEnv *env, jobject this,
		jstring hostname, jint hkey)
{
	char *host = sfc_chars(env, hostname);

	if (sfc_check_local(env, host))
		open_as(env, this, handle_path(env, hkey), NULL);
	free(host);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_RegistryKey_open(JNIEnv *env, jobject this, jint hkey,
		jstring subkey)
{
	open_as(env, this, handle_path(env, hkey), subkey);
}

/* the handle is reset, so that a second close fails with 6 and touches no other key */
JNIEXPORT void JNICALL Java_stec_sfc_Win32_RegistryKey__1close(JNIEnv *env, jobject this)
{
	jint hkey = (*env)->GetIntField(env, this, hkey_field(env, this));

	if ((unsigned int)hkey - ROOT >= sizeof roots / sizeof *roots)
		free(sfc_handle_take(env, hkey, KIND_KEY, 0));
	(*env)->SetIntField(env, this, hkey_field(env, this), 0);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_RegistryKey_flush(JNIEnv *env, jobject this)
{
	char folder[PATH_MAX];
	int fd;

	if (subkey_folder(env, this, NULL, folder, sizeof folder) != 0)
		return;
	if ((fd = open(folder, O_RDONLY | O_DIRECTORY)) < 0 || fsync(fd) != 0)
		sfc_throw_errno(env, errno, 1);
	if (fd >= 0)
		close(fd);
}

/* writes a key's values, then its subkeys, as "K <path>" and "V <type> <length> <name>" records */
static int save_key(FILE *out, const char *folder, const char *relative)
{
	struct dirent **names;
	char path[PATH_MAX], below[PATH_MAX], *data;
	int n, i, type, result = 0;
	size_t length;

	fprintf(out, "K %s\n", relative);
	if ((n = scan(folder, 1, &names)) < 0)
		return -1;
	for (i = 0; i < n && result == 0; i++) {
		snprintf(path, sizeof path, "%s/%s", folder, names[i]->d_name);
		if ((result = read_file(path, &type, &data, &length)) == 0) {
			fprintf(out, "V %d %zu %s\n", type, length, names[i]->d_name + 1);
			fwrite(data, 1, length, out);
			fputc('\n', out);
			free(data);
		}
	}
	free_names(names, n);
	if (result != 0 || (n = scan(folder, 0, &names)) < 0)
		return -1;
	for (i = 0; i < n && result == 0; i++) {
		snprintf(path, sizeof path, "%s/%s", folder, names[i]->d_name);
		snprintf(below, sizeof below, "%s%s%s", relative, *relative ? "/" : "", names[i]->d_name);
		result = save_key(out, path, below);
	}
	free_names(names, n);
	return result;
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_RegistryKey_save(JNIEnv *env, jobject this,
		jstring file_name)
{
	char folder[PATH_MAX], *file = sfc_path(env, file_name);
	int fd;
	FILE *out;

	if (subkey_folder(env, this, NULL, folder, sizeof folder) != 0)
		;
	else if ((fd = open(file, O_WRONLY | O_CREAT | O_EXCL, 0666)) < 0)
		sfc_throw_errno(env, errno, 1);
	else {
		out = fdopen(fd, "wb");
		if ((save_key(out, folder, "") != 0) | (fclose(out) != 0))
			sfc_throw_errno(env, errno, 0);
	}
	free(file);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_RegistryKey_load(JNIEnv *env, jobject this,
		jstring file_name, jstring key_name)
{
	const char *path = this_path(env, this);
	char *file = sfc_path(env, file_name), *base, *data, line[PATH_MAX], key[PATH_MAX];
	char folder[PATH_MAX];
	FILE *in;
	int type, name, result = 0;
	size_t length;

	if (path == NULL || (in = fopen(file, "rb")) == NULL) {
		if (path != NULL)
			sfc_throw_errno(env, errno, 0);
		free(file);
		return;
	}
	base = join(path, env, key_name);
	snprintf(key, sizeof key, "%s", base);
	while (result == 0 && fgets(line, sizeof line, in) != NULL) {
		line[strcspn(line, "\n")] = 0;
		if (line[0] == 'K') {
			snprintf(key, sizeof key, "%s%s%s", base, line[2] ? "/" : "", line + 2);
			result = sfc_registry_folder(folder, sizeof folder, key) || sfc_mkdirs(folder);
		} else if (sscanf(line, "V %d %zu %n", &type, &length, &name) == 2) {
			data = malloc(length + 1);
			result = fread(data, 1, length, in) != length || fgetc(in) != '\n' ||
				sfc_registry_set(key, line + name, type, data, length);
			free(data);
		}
	}
	if (result != 0)
		sfc_throw_errno(env, errno ? errno : EINVAL, 0);
	fclose(in);
	free(base);
	free(file);
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_RegistryKey_getPath(JNIEnv *env, jobject this)
{
	const char *path = this_path(env, this);
	char *copy, *p;
	jstring result;

	if (path == NULL)
		return NULL;
	copy = strdup(path);
	for (p = copy; *p; p++)
		if (*p == '/')
			*p = '\\';
	result = sfc_string(env, copy);
	free(copy);
	return result;
}

JNIEXPORT jobject JNICALL Java_stec_sfc_Win32_RegistryKey_createKey(JNIEnv *env, jobject this,
		jstring subkey)
{
	const char *path = this_path(env, this);
	char folder[PATH_MAX], *key;

	if (path == NULL)
		return NULL;
	key = join(path, env, subkey);
	if (sfc_registry_folder(folder, sizeof folder, key) != 0 || sfc_mkdirs(folder) != 0) {
		sfc_throw_errno(env, errno, 1);
		free(key);
		return NULL;
	}
	free(key);
	return new_key(env, key_of(folder));
}

static int remove_entry(const char *path, const struct stat *st, int type, struct FTW *ftw)
{
	return remove(path);
}

int sfc_remove_tree(const char *folder)
{
	return nftw(folder, remove_entry, 16, FTW_DEPTH | FTW_PHYS);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_RegistryKey_deleteKey__Ljava_lang_String_2Z(
		JNIEnv *env, jobject this, jstring subkey, jboolean recursive)
{
	char folder[PATH_MAX];
	struct dirent **names;
	int n;

	if (subkey_folder(env, this, subkey, folder, sizeof folder) != 0)
		return;
	if ((n = scan(folder, 0, &names)) < 0) {
		sfc_throw_errno(env, errno, 1);
		return;
	}
	free_names(names, n);
	if (n > 0 && !recursive)
		sfc_throw(env, ERROR_ACCESS_DENIED, "the key has subkeys");
	else if (sfc_remove_tree(folder) != 0)
		sfc_throw_errno(env, errno, 1);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_RegistryKey_deleteKey__Ljava_lang_String_2(
		JNIEnv *env, jobject this, jstring subkey)
{
	Java_stec_sfc_Win32_RegistryKey_deleteKey__Ljava_lang_String_2Z(env, this, subkey, 0);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_RegistryKey_deleteValue(JNIEnv *env, jobject this,
		jstring name)
{
	const char *path = this_path(env, this);
	char file[PATH_MAX], *value_name = sfc_chars(env, name);

	if (path != NULL && (value_file(file, sizeof file, path, value_name) != 0 || unlink(file) != 0))
		sfc_throw_errno(env, errno, 0);
	free(value_name);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_RegistryKey_getSubKeyCount(JNIEnv *env, jobject this)
{
	return entries(env, this, 0, 0, NULL);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_RegistryKey_getValueCount(JNIEnv *env, jobject this)
{
	return entries(env, this, 1, 0, NULL);
}

static jstring entry_name(JNIEnv *env, jobject this, int values, jint index)
{
	char *name = NULL;
	jstring result;

	if (entries(env, this, values, index, &name) < 0)
		return NULL;
	result = sfc_string(env, name);
	free(name);
	return result;
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_RegistryKey_getSubKeyName(JNIEnv *env, jobject this,
		jint index)
{
	return entry_name(env, this, 0, index);
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_RegistryKey_getValueName(JNIEnv *env, jobject this,
		jint index)
{
	return entry_name(env, this, 1, index);
}

/* the natives by name and by index over one function of (this, value name) */
#define BY_NAME_AND_INDEX(type, method, params, call, ...) \
	JNIEXPORT type JNICALL Java_stec_sfc_Win32_RegistryKey_##method##__Ljava_lang_String_2##params( \
		JNIEnv *env, jobject this, jstring name, ##__VA_ARGS__) \
	{ \
		char *value_name = sfc_chars(env, name); \
		type result = call; \
		free(value_name); \
		return result; \
	} \
	JNIEXPORT type JNICALL Java_stec_sfc_Win32_RegistryKey_##method##__I##params( \
		JNIEnv *env, jobject this, jint index, ##__VA_ARGS__) \
	{ \
		char *value_name = indexed(env, this, index); \
		type result = value_name == NULL ? 0 : call; \
		free(value_name); \
		return result; \
	}

BY_NAME_AND_INDEX(jint, getValueDataType, , value_type(env, this, value_name, 0))
BY_NAME_AND_INDEX(jint, getValueDataLength, , value_type(env, this, value_name, 1))
BY_NAME_AND_INDEX(jint, getValueDataBytes, _3BII,
	value_bytes(env, this, value_name, 1, data, offset, length),
	jbyteArray data, jint offset, jint length)

JNIEXPORT void JNICALL Java_stec_sfc_Win32_RegistryKey_setValueBytes(JNIEnv *env, jobject this,
		jstring name, jint type, jbyteArray array, jint offset, jint length)
{
	const char *path = this_path(env, this);
	char *value_name, *data;
	size_t size = length;

	if (path == NULL || check_range(env, array, offset, length) != 0)
		return;
	data = malloc(size + 1);
	(*env)->GetByteArrayRegion(env, array, offset, length, (jbyte *)data);
	value_name = sfc_chars(env, name);
	if (convert(type, &data, &size, "UTF-16LE", "UTF-8") != 0 ||
			sfc_registry_set(path, value_name, type, data, size) != 0)
		sfc_throw_errno(env, errno, 0);
	free(value_name);
	free(data);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_RegistryKey_getRawData___3B(JNIEnv *env, jobject this,
		jbyteArray data)
{
	return value_bytes(env, this, "", 0, data, 0, (*env)->GetArrayLength(env, data));
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_RegistryKey_getRawData__Ljava_lang_String_2_3B(
		JNIEnv *env, jobject this, jstring name, jbyteArray data)
{
	char *value_name = sfc_chars(env, name);
	jint result = value_bytes(env, this, value_name, 0, data, 0, (*env)->GetArrayLength(env, data));

	free(value_name);
	return result;
}
