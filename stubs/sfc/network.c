/*
 * Stand-in for the Windows side of the sfc library: the natives of Network and
 * NetworkResourceEnumerator. Windows' network is the host's; the stand-in serves this machine
 * alone, with one provider of its own naming for the LanMan network type. The shares are the
 * "name=path" lines of the file shares in the state folder, the connections the lines
 * "local name<TAB>remote name<TAB>user" of the file connections there. Windows itself can't run
 * here; see the README.
 */
#define _GNU_SOURCE
#include "sfc.h"
#include "stec_sfc_Win32_Network.h"
#include "stec_sfc_Win32_NetworkResourceEnumerator.h"

#include <errno.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>

#define KIND_ENUMERATION 7
#define WNNC_NET_LANMAN 0x00020000
#define PROVIDER "sfc stand-in network"
#define ERROR_BAD_DEVICE 1200
#define ERROR_TIMEOUT 1460
#define SCOPE_CONNECTED 1
#define SCOPE_GLOBAL 2
#define SCOPE_CONTEXT 5
#define TYPE_ANY 0
#define TYPE_DISK 1
#define DISPLAY_GENERIC 0
#define DISPLAY_DOMAIN 1
#define DISPLAY_SERVER 2
#define DISPLAY_SHARE 3
#define USAGE_CONNECTABLE 0x1
#define USAGE_CONTAINER 0x2

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_NetworkResourceEnumerator_getErrorNetworkResourceEnumerator(
		JNIEnv *env, jclass cls)
{
	return -1;
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_NetworkResourceEnumerator_getNoErrorNetworkResourceEnumerator(
		JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_NetworkResourceEnumerator_getNoMoreItemsNetworkResourceEnumerator(
		JNIEnv *env, jclass cls)
{
	return ERROR_NO_MORE_ITEMS;
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_NetworkResourceEnumerator_getErrorTimeoutNetworkResourceEnumerator(
		JNIEnv *env, jclass cls)
{
	return ERROR_TIMEOUT;
}

/* the lines of a state file split at the separator into three columns (at '=' into two), each
   malloc'd; returns the number of lines */
static int read_table(const char *name, const char *separator, char *(**rows)[3])
{
	char path[PATH_MAX], *line = NULL, *p;
	size_t room = 0, length;
	int n = 0, c;
	FILE *f;

	*rows = NULL;
	if (sfc_state_path(path, sizeof path, name) != 0 || (f = fopen(path, "r")) == NULL)
		return 0;
	while (getline(&line, &room, f) > 0) {
		line[strcspn(line, "\r\n")] = 0;
		if (*separator == '=' && strchr(line, '=') == NULL)
			continue;
		*rows = realloc(*rows, (n + 1) * sizeof **rows);
		for (p = line, c = 0; c < 3; c++) {
			length = c == 2 || (c == 1 && *separator == '=') ? strlen(p) : strcspn(p, separator);
			(*rows)[n][c] = strndup(p, length);
			p += length;
			if (*p)
				p++;
		}
		n++;
	}
	free(line);
	fclose(f);
	return n;
}

static void free_table(char *(*rows)[3], int n)
{
	int i, c;

	for (i = 0; i < n; i++)
		for (c = 0; c < 3; c++)
			free(rows[i][c]);
	free(rows);
}

/* the connection whose local or remote name is name (case aside), or -1 */
static int connection(char *(*rows)[3], int n, const char *name)
{
	int i;

	for (i = 0; name != NULL && i < n; i++)
		if (strcasecmp(rows[i][0], name) == 0 || strcasecmp(rows[i][1], name) == 0)
			return i;
	return -1;
}

static jstring not_connected(JNIEnv *env)
{
	sfc_throw_io(env, ERROR_NOT_CONNECTED, "this network connection does not exist");
	return NULL;
}

/* the column of the connection named name; not connected: 2250 */
static jstring connection_column(JNIEnv *env, jstring name, int column)
{
	char *(*rows)[3], *chars = sfc_chars(env, name);
	int n = read_table("connections", "\t", &rows), i = connection(rows, n, chars);
	jstring result = i < 0 ? not_connected(env) : sfc_string(env, rows[i][column]);

	free_table(rows, n);
	free(chars);
	return result;
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_Network_getRemoteName(JNIEnv *env, jclass cls,
		jstring name)
{
	return connection_column(env, name, 1);
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_Network_getUserName(JNIEnv *env, jclass cls,
		jstring name)
{
	return name == NULL ? sfc_string(env, sfc_user_name()) : connection_column(env, name, 2);
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_Network_getUniversalName(JNIEnv *env, jclass cls,
		jstring name)
{
	char *(*rows)[3], *path = sfc_chars(env, name), *universal;
	int n = read_table("connections", "\t", &rows), i;
	size_t length;
	jstring result = NULL;

	for (i = 0; path != NULL && i < n && result == NULL; i++) {
		length = strlen(rows[i][0]);
		if (length > 0 && strncasecmp(path, rows[i][0], length) == 0 &&
				strchr("\\/", path[length]) != NULL &&
				asprintf(&universal, "%s%s", rows[i][1], path + length) > 0) {
			result = sfc_string(env, universal);
			free(universal);
		}
	}
	free_table(rows, n);
	free(path);
	return result == NULL ? not_connected(env) : result;
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_Network_getProvider(JNIEnv *env, jclass cls, jint type)
{
	if (type == WNNC_NET_LANMAN)
		return sfc_string(env, PROVIDER);
	sfc_throw_io(env, ERROR_BAD_DEVICE, "the specified device name is invalid");
	return NULL;
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_Network_getHostname(JNIEnv *env, jclass cls)
{
	char host[256];

	gethostname(host, sizeof host);
	return sfc_string(env, host);
}

/* writes the connections table; 0 on success */
static int write_connections(char *(*rows)[3], int n)
{
	char path[PATH_MAX];
	FILE *f;
	int i;

	if (sfc_state_path(path, sizeof path, "connections") != 0 || (f = fopen(path, "w")) == NULL)
		return -1;
	for (i = 0; i < n; i++)
		if (rows[i][0] != NULL)
			fprintf(f, "%s\t%s\t%s\n", rows[i][0], rows[i][1], rows[i][2]);
	return fclose(f);
}

/* the share part of \\host\share when host is this machine; NULL after throwing 53 */
static const char *share_of(JNIEnv *env, const char *remote)
{
	char host[256];
	const char *p = remote;

	while (p != NULL && (*p == '\\' || *p == '/'))
		p++;
	snprintf(host, sizeof host, "%.*s", p == NULL ? 0 : (int)strcspn(p, "\\/"), p == NULL ? "" : p);
	if (p == NULL || *host == 0 || !sfc_is_local(host)) {
		sfc_throw_io(env, ERROR_BAD_NETPATH, "the network path was not found");
		return NULL;
	}
	p += strlen(host);
	return *p ? p + 1 : p;
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_Network_addConnection(JNIEnv *env, jclass cls,
		jstring local_name, jstring remote_name, jstring password, jstring user_name,
		jboolean update_profile)
{
	char *local = sfc_chars(env, local_name), *remote = sfc_chars(env, remote_name);
	char *user = sfc_chars(env, user_name), *(*rows)[3], *(*shares)[3];
	int n = read_table("connections", "\t", &rows), count = read_table("shares", "=", &shares), i;
	const char *share = share_of(env, remote);

	for (i = 0; share != NULL && i < count && strcasecmp(shares[i][0], share) != 0; i++)
		;
	if (share == NULL)
		;
	else if (i == count)
		sfc_throw_io(env, ERROR_BAD_NET_NAME, "the network name cannot be found");
	else if (local != NULL && *local && connection(rows, n, local) >= 0)
		sfc_throw_io(env, ERROR_ALREADY_ASSIGNED, "the local device name is already in use");
	else {
		rows = realloc(rows, (n + 1) * sizeof *rows);
		rows[n][0] = strdup(local != NULL ? local : "");
		rows[n][1] = strdup(remote);
		rows[n][2] = strdup(user != NULL ? user : sfc_user_name());
		if (write_connections(rows, ++n) != 0)
			sfc_throw_errno_io(env, errno, 0);
	}
	free_table(rows, n);
	free_table(shares, count);
	free(local);
	free(remote);
	free(user);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_Network_deleteConnection(JNIEnv *env, jclass cls,
		jstring name, jboolean force, jboolean update_profile)
{
	char *chars = sfc_chars(env, name), *(*rows)[3];
	int n = read_table("connections", "\t", &rows), i = connection(rows, n, chars), c;

	if (i < 0)
		not_connected(env);
	else {
		for (c = 0; c < 3; c++) {
			free(rows[i][c]);
			rows[i][c] = NULL;
		}
		if (write_connections(rows, n) != 0)
			sfc_throw_errno_io(env, errno, 0);
	}
	free_table(rows, n);
	free(chars);
}

struct entry {
	int scope, type, display, usage;
	char *provider, *local, *remote, *comment;
};

struct enumeration {
	int count, next;
	struct entry *entries;
};

static void add(struct enumeration *e, int scope, int type, int display, int usage,
		const char *local, const char *remote, const char *comment)
{
	struct entry *entry;

	e->entries = realloc(e->entries, (e->count + 1) * sizeof *e->entries);
	entry = &e->entries[e->count++];
	entry->scope = scope;
	entry->type = type;
	entry->display = display;
	entry->usage = usage;
	entry->provider = strdup(PROVIDER);
	entry->local = local != NULL ? strdup(local) : NULL;
	entry->remote = remote != NULL ? strdup(remote) : NULL;
	entry->comment = comment != NULL ? strdup(comment) : NULL;
}

/* by scope: the connections, this machine, or in the global network this machine's shares (a
   remote name given), its domain (a provider given) or the provider */
JNIEXPORT jint JNICALL Java_stec_sfc_Win32_NetworkResourceEnumerator_NetEnumOpen(JNIEnv *env,
		jobject this, jint scope, jint resource_type, jint usage, jint display_type,
		jstring provider, jstring local_name, jstring remote_name)
{
	struct enumeration *e = calloc(1, sizeof *e);
	char host[256], server[260], domain[256], *(*rows)[3], *remote = sfc_chars(env, remote_name);
	const char *share = NULL;
	int n = 0, i;

	gethostname(host, sizeof host);
	snprintf(server, sizeof server, "\\\\%s", host);
	if (scope == SCOPE_CONNECTED)
		for (n = read_table("connections", "\t", &rows), i = 0; i < n; i++)
			add(e, scope, TYPE_DISK, DISPLAY_SHARE, USAGE_CONNECTABLE, rows[i][0], rows[i][1], NULL);
	else if (scope == SCOPE_CONTEXT)
		add(e, scope, TYPE_ANY, DISPLAY_SERVER, USAGE_CONTAINER, NULL, server, NULL);
	else if (remote != NULL && (share = share_of(env, remote)) != NULL)
		for (n = read_table("shares", "=", &rows), i = 0; i < n; i++) {
			snprintf(server, sizeof server, "\\\\%s\\%s", host, rows[i][0]);
			add(e, scope, TYPE_DISK, DISPLAY_SHARE, USAGE_CONNECTABLE, NULL, server, rows[i][1]);
		}
	else if (remote == NULL && provider != NULL) {
		if (getdomainname(domain, sizeof domain) != 0 || *domain == 0 || strcmp(domain, "(none)") == 0)
			strcpy(domain, "WORKGROUP");
		add(e, scope, TYPE_ANY, DISPLAY_DOMAIN, USAGE_CONTAINER, NULL, domain, NULL);
	} else if (remote == NULL)
		add(e, scope, TYPE_ANY, DISPLAY_GENERIC, USAGE_CONTAINER, NULL, PROVIDER, NULL);
	if (n > 0)
		free_table(rows, n);
	free(remote);
	if (remote_name != NULL && share == NULL) {
		free(e);
		return 0;
	}
	return sfc_handle_new(KIND_ENUMERATION, e);
}

static void set_string(JNIEnv *env, jobject this, const char *name, const char *value)
{
	(*env)->SetObjectField(env, this, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, this),
		name, "Ljava/lang/String;"), sfc_string(env, value));
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_NetworkResourceEnumerator_NetEnumNext(JNIEnv *env,
		jobject this, jint handle)
{
	struct enumeration *e = sfc_handle_use(env, handle, KIND_ENUMERATION, 1);
	struct entry *entry;

	if (e == NULL)
		return -1;
	if (e->next >= e->count)
		return ERROR_NO_MORE_ITEMS;
	entry = &e->entries[e->next++];
	sfc_set_int(env, this, "scope", entry->scope);
	sfc_set_int(env, this, "resource_type", entry->type);
	sfc_set_int(env, this, "display_type", entry->display);
	sfc_set_int(env, this, "usage", entry->usage);
	set_string(env, this, "provider", entry->provider);
	set_string(env, this, "local_name", entry->local);
	set_string(env, this, "remote_name", entry->remote);
	set_string(env, this, "comment", entry->comment);
	return 0;
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_NetworkResourceEnumerator_NetEnumClose(JNIEnv *env,
		jobject this, jint handle)
{
	struct enumeration *e = sfc_handle_take(env, handle, KIND_ENUMERATION, 1);
	int i;

	for (i = 0; e != NULL && i < e->count; i++) {
		free(e->entries[i].provider);
		free(e->entries[i].local);
		free(e->entries[i].remote);
		free(e->entries[i].comment);
	}
	if (e != NULL)
		free(e->entries);
	free(e);
}
