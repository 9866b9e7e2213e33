/*
 * Stand-in for the Windows side of the sfc library: Env's natives, the process environment, read and
 * set with Linux's own environ, getenv and setenv. Windows itself can't run here; see the README.
 */
#include "sfc.h"
#include "stec_sfc_Win32_Env.h"

#include <errno.h>
#include <stdlib.h>

extern char **environ;

JNIEXPORT jobjectArray JNICALL Java_stec_sfc_Win32_Env_getEnv__(JNIEnv *env, jclass cls)
{
	jsize count = 0, i;
	jobjectArray result;

	while (environ[count] != NULL)
		count++;
	result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (i = 0; result != NULL && i < count; i++)
		(*env)->SetObjectArrayElement(env, result, i, sfc_string(env, environ[i]));
	return result;
}

JNIEXPORT jstring JNICALL Java_stec_sfc_Win32_Env_getEnv__Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring name)
{
	char *key = sfc_chars(env, name);
	jstring value = key == NULL ? NULL : sfc_string(env, getenv(key));

	free(key);
	return value;
}

/* a null value removes the variable, as Windows' SetEnvironmentVariable does */
JNIEXPORT void JNICALL Java_stec_sfc_Win32_Env_putEnv(JNIEnv *env, jclass cls, jstring name, jstring value)
{
	char *key = sfc_chars(env, name), *text = sfc_chars(env, value);
	int failed = key == NULL ? (errno = EINVAL, -1) : text == NULL ? unsetenv(key) : setenv(key, text, 1);

	if (failed)
		sfc_throw_errno(env, errno, 0);
	free(key);
	free(text);
}
