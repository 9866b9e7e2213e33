/*
 * Stand-in for the Windows side of the sfc library: IOPort's natives. The ports are a device, so the
 * stand-in keeps a 64 KiB port space in the process, port numbers taken as unsigned 16-bit and
 * values little-endian, so that a value written reads back in the widths that overlap it. Windows
 * itself can't run here; see the README.
 */
#include "sfc.h"
#include "stec_sfc_Win32_IOPort.h"

static unsigned char ports[65536];

static jint out(int port, int data, int width)
{
	int i;

	for (i = 0; i < width; i++)
		ports[(port + i) & 0xFFFF] = (unsigned char)(data >> 8 * i);
	return width == 4 ? data : data & ((1 << 8 * width) - 1);
}

static jint in(int port, int width)
{
	unsigned int value = 0;
	int i;

	for (i = 0; i < width; i++)
		value |= (unsigned int)ports[(port + i) & 0xFFFF] << 8 * i;
	return (jint)value;
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_IOPort_outByte(JNIEnv *env, jclass cls, jint port, jint data)
{
	return out(port, data, 1);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_IOPort_outShort(JNIEnv *env, jclass cls, jint port, jint data)
{
	return out(port, data, 2);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_IOPort_outInt(JNIEnv *env, jclass cls, jint port, jint data)
{
	return out(port, data, 4);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_IOPort_inByte(JNIEnv *env, jclass cls, jint port)
{
	return in(port, 1);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_IOPort_inShort(JNIEnv *env, jclass cls, jint port)
{
	return in(port, 2);
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_IOPort_inInt(JNIEnv *env, jclass cls, jint port)
{
	return in(port, 4);
}
