/*
 * System queries are checked against facts read from the host: the hostname file, the os.version
 * property and the JVM's command line. Further tests resolve textual SIDs to account names, run a
 * pending reboot through abort, and time a beep. assertCode is shared with the other test classes
 * for checking Win32 error codes.
 */
package stec.sfc.Win32;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

public class SystemTest {
	@Test
	public void systemFacts() throws Exception {
		assertEquals(Files.readString(Path.of("/proc/sys/kernel/hostname")).trim(), System.getComputerName());
		String release = java.lang.System.getProperty("os.version");
		assertTrue(release.startsWith(System.getMajorVersion() + "." + System.getMinorVersion() + "." + System.getBuildNumber()));
		// getVersion packs major, minor and build into bytes 0, 1 and 2 upward; for 5.15.0 that is
		// 5 | 15 << 8 | 0 << 16 = 3845.
		assertEquals(System.getMajorVersion() | System.getMinorVersion() << 8 | System.getBuildNumber() << 16, System.getVersion());
		assertTrue(System.getCommandLine().contains("java"));
		System.setErrorMode(ErrorMode.NO_OPEN_FILE_ERRORS);
		// setErrorMode returns the previous mode, so restoring DEFAULT yields the mode set just
		// before.
		assertEquals(ErrorMode.NO_OPEN_FILE_ERRORS, System.setErrorMode(ErrorMode.DEFAULT));
	}

	@Test
	public void accountNameOfATextualSid() throws Exception {
		assertEquals("root", System.getAccountName(null, "S-1-5-0"));
		assertEquals("root", System.getAccountName(null, "S-1-5-21-3623811015-3361044348-30300820-0"));
		// An empty machine name is treated like the local one here, so the unmapped SID gives 1332
		// rather than 53.
		assertCode(1332, () -> System.getAccountName("", "S-1-5-21-2147480000"));
		assertCode(53, () -> System.getAccountName("no-such-machine", "S-1-5-0"));
		// A wrong prefix, too few parts and a sub-authority of 2^32 are rejected as malformed, not
		// as Win32 errors.
		for (String sid : new String[] {"X-1-5", "S-1", "S-1-5-4294967296"}) {
			try {
				System.getAccountName(null, sid);
				fail(sid);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void aPowerRequestIsPendingUntilAborted() throws Exception {
		System.reboot(null, "maintenance", 30, false);
		// While the 30-second reboot is pending, another shutdown request fails with 1115.
		assertCode(1115, () -> System.shutdown(true));
		System.abortSystemShutdown(null);
		// Once aborted, nothing is pending, so a second abort gives 1116.
		assertCode(1116, () -> System.abortSystemShutdown(null));
		assertCode(53, () -> System.shutdown("no-such-machine", "bye", 0, false));
	}

	@Test
	public void beeps() throws Exception {
		for (int type : new int[] {BeepType.BEEP, BeepType.ASTERISK, BeepType.EXCLAMATION, BeepType.HAND, BeepType.QUESTION, BeepType.DEFAULT})
			System.beep(type);
		long start = java.lang.System.nanoTime();
		System.beep(440, 200);
		// A timed beep blocks for at least its duration: 200 ms is 200,000,000 ns.
		assertTrue(java.lang.System.nanoTime() - start >= 200_000_000L);
		assertCode(87, () -> System.beep(10, 100));
	}

	interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only if call throws a Win32Exception carrying code; other exceptions, and the
	 * AssertionError from fail, propagate.
	 */
	static void assertCode(int code, Call call) throws Exception {
		try {
			call.run();
			fail("no Win32Exception " + code);
		} catch (Win32Exception e) {
			assertEquals(code, e.getErrorCode());
		}
	}
}
