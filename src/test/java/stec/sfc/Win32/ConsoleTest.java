package stec.sfc.Win32;

import static org.junit.Assert.*;

import java.io.OutputStream;
import org.junit.Test;

public class ConsoleTest {
	@Test
	public void aPushedBackKeyIsReadNext() {
		assertEquals('x', Console.ungetch('x'));
		assertTrue(Console.kbhit() != 0);
		assertEquals('x', Console.getch());
	}

	private static final String[] JAVA = {java.lang.System.getProperty("java.home") + "/bin/java",
		"-cp", java.lang.System.getProperty("java.class.path"),
		"-Djava.library.path=" + java.lang.System.getProperty("java.library.path"), ConsoleTest.class.getName()};

	/**
	 * run with standard input from a pipe: echoes two keys with putch, then prints what getch gives at the end;
	 * with an argument, on a terminal: waits up to 3 s for kbhit, then prints it and the key that getch reads
	 */
	public static void main(String[] args) throws InterruptedException {
		if (args.length > 0) {
			for (int i = 0; i < 300 && Console.kbhit() == 0; i++)
				Thread.sleep(10);
			java.lang.System.out.println(Console.kbhit() + " " + Console.getch());
			return;
		}
		Console.putch(Console.getch());
		Console.putch(Console.getch());
		java.lang.System.out.println(Console.getch());
	}

	@Test
	public void keysFromAPipe() throws Exception {
		Process child = new ProcessBuilder(JAVA).redirectErrorStream(true).start();
		try (OutputStream input = child.getOutputStream()) {
			input.write("ab".getBytes());
		}
		assertEquals("ab-1", new String(child.getInputStream().readAllBytes()).trim());
		assertEquals(0, child.waitFor());
	}

	@Test
	public void aKeyOnATerminalIsSeenBeforeEnter() throws Exception {
		Process child = new ProcessBuilder("script", "-qec", String.join(" ", JAVA) + " terminal", "/dev/null").start();
		OutputStream input = child.getOutputStream();
		input.write('q');
		input.flush();
		assertTrue(new String(child.getInputStream().readAllBytes()).trim().endsWith("1 113"));
		input.close();
	}
}
