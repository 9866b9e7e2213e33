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

	/** run with standard input from a pipe: echoes two keys with putch, then prints what getch gives at the end */
	public static void main(String[] args) {
		Console.putch(Console.getch());
		Console.putch(Console.getch());
		java.lang.System.out.println(Console.getch());
	}

	@Test
	public void keysFromAPipe() throws Exception {
		Process child = new ProcessBuilder(java.lang.System.getProperty("java.home") + "/bin/java",
			"-cp", java.lang.System.getProperty("java.class.path"),
			"-Djava.library.path=" + java.lang.System.getProperty("java.library.path"),
			ConsoleTest.class.getName()).redirectErrorStream(true).start();
		try (OutputStream input = child.getOutputStream()) {
			input.write("ab".getBytes());
		}
		assertEquals("ab-1", new String(child.getInputStream().readAllBytes()).trim());
		assertEquals(0, child.waitFor());
	}
}
