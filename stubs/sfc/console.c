/*
 * Stand-in for the Windows side of the sfc library: Console's natives, keys read from standard input
 * without echo and without waiting for a line (termios when it is a terminal, plain reads otherwise),
 * with one key of push-back. Windows itself can't run here; see the README.
 */
#include "sfc.h"
#include "stec_sfc_Win32_Console.h"

#include <poll.h>
#include <stdio.h>
#include <termios.h>
#include <unistd.h>

static int pushed_back = EOF;

/* a terminal on standard input without echo and without waiting for a line; 0 when it is no terminal */
static int unbuffered(struct termios *saved)
{
	struct termios raw;

	if (tcgetattr(STDIN_FILENO, saved) != 0)
		return 0;
	raw = *saved;
	raw.c_lflag &= ~(ICANON | ECHO);
	raw.c_cc[VMIN] = 1;
	raw.c_cc[VTIME] = 0;
	tcsetattr(STDIN_FILENO, TCSANOW, &raw);
	return 1;
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_Console_getch(JNIEnv *env, jclass cls)
{
	struct termios saved;
	unsigned char c;
	int terminal, key = pushed_back;

	if (key != EOF) {
		pushed_back = EOF;
		return key;
	}
	terminal = unbuffered(&saved);
	key = read(STDIN_FILENO, &c, 1) == 1 ? c : EOF;
	if (terminal)
		tcsetattr(STDIN_FILENO, TCSANOW, &saved);
	return key;
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_Console_putch(JNIEnv *env, jclass cls, jint c)
{
	unsigned char byte = (unsigned char)c;

	return write(STDOUT_FILENO, &byte, 1) == 1 ? byte : EOF;
}

JNIEXPORT jint JNICALL Java_stec_sfc_Win32_Console_kbhit(JNIEnv *env, jclass cls)
{
	struct pollfd input = { STDIN_FILENO, POLLIN, 0 };
	struct termios saved;
	int terminal, hit;

	if (pushed_back != EOF)
		return 1;
	terminal = unbuffered(&saved);
	hit = poll(&input, 1, 0) == 1 && (input.revents & POLLIN);
	if (terminal)
		tcsetattr(STDIN_FILENO, TCSANOW, &saved);
	return hit;
}

/* one key of push-back: a second ungetch before a getch fails with EOF */
JNIEXPORT jint JNICALL Java_stec_sfc_Win32_Console_ungetch(JNIEnv *env, jclass cls, jint c)
{
	if (pushed_back != EOF || c == EOF)
		return EOF;
	return pushed_back = (unsigned char)c;
}
