/*
 * Stand-in for the Windows side of the sfc library: the natives of OdbcManager. Windows' ODBC
 * installer and driver manager are the host's; the stand-in hands the user and system data
 * sources and the drivers on to unixODBC (odbcinst and the driver manager), which keeps them in
 * the odbc.ini and odbcinst.ini files that ODBCINI and ODBCSYSINI name. Windows itself can't run
 * here; see the README.
 */
#include "sfc.h"
#include "stec_sfc_Win32_OdbcManager.h"

#include <stdlib.h>
#include <string.h>
#include <sql.h>
#include <sqlext.h>
#include <odbcinst.h>

#define KIND_ENVIRONMENT 8

/* throws odbcinst's first error, with its code and text */
static void throw_installer(JNIEnv *env)
{
	DWORD code = 0;
	char message[SQL_MAX_MESSAGE_LENGTH] = "ODBC installer request failed";
	WORD length;

	SQLInstallerError(1, &code, message, sizeof message, &length);
	sfc_throw(env, code, message);
}

/* 1 when a fetch gave an entry; 0 at the end, or after throwing the driver manager's first
   diagnostic of the environment */
static int fetched(JNIEnv *env, SQLHENV environment, SQLRETURN result)
{
	SQLINTEGER code = 0;
	SQLCHAR state[6], message[SQL_MAX_MESSAGE_LENGTH] = "ODBC request failed";
	SQLSMALLINT length;

	if (SQL_SUCCEEDED(result))
		return 1;
	if (result != SQL_NO_DATA) {
		SQLGetDiagRec(SQL_HANDLE_ENV, environment, 1, state, &code, message, sizeof message, &length);
		sfc_throw(env, code, (char *)message);
	}
	return 0;
}

/* the block is "DSN=name", 0, then "key=value", 0 for each attribute, then 0 */
JNIEXPORT void JNICALL Java_stec_sfc_Win32_OdbcManager_configDataSource(JNIEnv *env, jclass class,
		jstring driver_name, jbyteArray attributes, jint mode, jboolean system)
{
	jsize size = (*env)->GetArrayLength(env, attributes);
	char *block = calloc(size + 2, 1), *driver = sfc_chars(env, driver_name), *dsn, *entry, *value;
	BOOL done;

	(*env)->GetByteArrayRegion(env, attributes, 0, size, (jbyte *)block);
	dsn = strchr(block, '=');
	dsn = dsn != NULL ? dsn + 1 : block;
	SQLSetConfigMode(system ? ODBC_SYSTEM_DSN : ODBC_USER_DSN);
	if (mode < 0)
		done = SQLRemoveDSNFromIni(dsn);
	else
		done = SQLWriteDSNToIni(dsn, driver);
	for (entry = dsn + strlen(dsn) + 1; done && mode > 0 && *entry != 0; entry += strlen(entry) + 1)
		if ((value = strchr(entry, '=')) != NULL) {
			*value = 0;
			done = SQLWritePrivateProfileString(dsn, entry, value + 1, "ODBC.INI");
			*value = '=';
		}
	if (!done)
		throw_installer(env);
	SQLSetConfigMode(ODBC_BOTH_DSN);
	free(block);
	free(driver);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_OdbcManager_allocEnumeration(JNIEnv *env, jclass class)
{
	SQLHENV environment;

	if (!SQL_SUCCEEDED(SQLAllocHandle(SQL_HANDLE_ENV, SQL_NULL_HANDLE, &environment))) {
		sfc_throw(env, ERROR_NOT_SUPPORTED, "ODBC environment not allocated");
		return 0;
	}
	SQLSetEnvAttr(environment, SQL_ATTR_ODBC_VERSION, (SQLPOINTER)SQL_OV_ODBC3, 0);
	return sfc_handle_new(KIND_ENVIRONMENT, environment);
}

JNIEXPORT void JNICALL Java_stec_sfc_Win32_OdbcManager_freeEnumeration(JNIEnv *env, jclass class,
		jint handle)
{
	SQLHENV environment = sfc_handle_take(env, handle, KIND_ENVIRONMENT, 0);

	if (environment != NULL)
		SQLFreeHandle(SQL_HANDLE_ENV, environment);
}

JNIEXPORT jobject JNICALL Java_stec_sfc_Win32_OdbcManager_nextDataSource(JNIEnv *env, jclass class,
		jint handle, jboolean system, jboolean first)
{
	SQLHENV environment = sfc_handle_use(env, handle, KIND_ENVIRONMENT, 0);
	SQLCHAR name[SQL_MAX_DSN_LENGTH + 1], driver[1024];
	SQLSMALLINT name_length, driver_length;
	jclass data_source;

	if (environment == NULL)
		return NULL;
	if (!fetched(env, environment, SQLDataSources(environment, !first ? SQL_FETCH_NEXT : system ?
			SQL_FETCH_FIRST_SYSTEM : SQL_FETCH_FIRST_USER, name, sizeof name, &name_length, driver,
			sizeof driver, &driver_length)))
		return NULL;
	data_source = (*env)->FindClass(env, "stec/sfc/Win32/OdbcDataSource");
	return (*env)->NewObject(env, data_source, (*env)->GetMethodID(env, data_source, "<init>",
		"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"), sfc_string(env, (char *)name),
		sfc_string(env, (char *)driver), (*env)->GetStaticObjectField(env, data_source,
		(*env)->GetStaticFieldID(env, data_source, system ? "SYSTEM" : "USER", "Ljava/lang/String;")));
}

/* the attributes come as "key=value", 0 for each, then 0 */
JNIEXPORT jobject JNICALL Java_stec_sfc_Win32_OdbcManager_nextDriver(JNIEnv *env, jclass class,
		jint handle, jboolean first)
{
	SQLHENV environment = sfc_handle_use(env, handle, KIND_ENVIRONMENT, 0);
	SQLCHAR name[1024], attributes[4096];
	SQLSMALLINT name_length, attributes_length;
	jbyteArray array;
	jsize length = 0;
	jclass driver;

	if (environment == NULL)
		return NULL;
	memset(attributes, 0, sizeof attributes);
	if (!fetched(env, environment, SQLDrivers(environment, first ? SQL_FETCH_FIRST : SQL_FETCH_NEXT,
			name, sizeof name, &name_length, attributes, sizeof attributes - 1, &attributes_length)))
		return NULL;
	while (attributes[length] != 0)
		length += strlen((char *)attributes + length) + 1;
	array = (*env)->NewByteArray(env, length);
	(*env)->SetByteArrayRegion(env, array, 0, length, (jbyte *)attributes);
	driver = (*env)->FindClass(env, "stec/sfc/Win32/OdbcDriver");
	return (*env)->NewObject(env, driver, (*env)->GetMethodID(env, driver, "<init>",
		"(Ljava/lang/String;[B)V"), sfc_string(env, (char *)name), array);
}
