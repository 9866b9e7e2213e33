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
		assertEquals(System.getMajorVersion() | System.getMinorVersion() << 8 | System.getBuildNumber() << 16, System.getVersion());
		assertTrue(System.getCommandLine().contains("java"));
		System.setErrorMode(ErrorMode.NO_OPEN_FILE_ERRORS);
		assertEquals(ErrorMode.NO_OPEN_FILE_ERRORS, System.setErrorMode(ErrorMode.DEFAULT));
	}
}
