/*
 * Stand-in for the Windows side of the sfc library: Shortcut's load and save. Windows' shell link
 * is the host's; the stand-in keeps a shortcut as a plain text file, one "field=value" line per
 * field that is set, named as the Java fields are. Windows itself can't run here; see the README.
 */
#define _GNU_SOURCE
#include "sfc.h"
#include "stec_sfc_Win32_Shortcut.h"

#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const struct { const char *name; int number; } fields[] = {
	{ "target", 0 }, { "arguments", 0 }, { "working_directory", 0 }, { "description", 0 },
	{ "icon_path", 0 }, { "icon_index", 1 }, { "hot_key", 1 }, { "show_window", 1 } };
#define FIELDS (sizeof fields / sizeof *fields)

static jfieldID field_id(JNIEnv *env, jobject this, int i)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, this), fields[i].name,
		fields[i].number ? "I" : "Ljava/lang/String;");
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_Shortcut_save(JNIEnv *env, jobject this, jstring file_name)
{
	char *file = sfc_path(env, file_name), *value;
	FILE *out = fopen(file, "w");
	size_t i;

	free(file);
	if (out == NULL) {
		sfc_throw_errno(env, errno, 0);
		return;
	}
	for (i = 0; i < FIELDS; i++)
		if (fields[i].number)
			fprintf(out, "%s=%d\n", fields[i].name, (*env)->GetIntField(env, this, field_id(env, this, i)));
		else if ((value = sfc_chars(env, (*env)->GetObjectField(env, this, field_id(env, this, i)))) != NULL) {
			fprintf(out, "%s=%s\n", fields[i].name, value);
			free(value);
		}
	if (fclose(out) != 0)
		sfc_throw_errno(env, errno, 0);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_Shortcut_load(JNIEnv *env, jobject this, jstring file_name)
{
	char *file = sfc_path(env, file_name), *line = NULL, *value;
	FILE *in = fopen(file, "r");
	size_t i, room = 0;

	free(file);
	if (in == NULL) {
		sfc_throw_errno(env, errno, 0);
		return;
	}
	while (getline(&line, &room, in) > 0) {
		line[strcspn(line, "\n")] = 0;
		if ((value = strchr(line, '=')) == NULL)
			continue;
		*value++ = 0;
		for (i = 0; i < FIELDS; i++)
			if (strcmp(line, fields[i].name) != 0)
				continue;
			else if (fields[i].number)
				(*env)->SetIntField(env, this, field_id(env, this, i), atoi(value));
			else
				(*env)->SetObjectField(env, this, field_id(env, this, i), sfc_string(env, value));
	}
	free(line);
	fclose(in);
}
