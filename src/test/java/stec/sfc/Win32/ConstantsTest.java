/*
 * Checks that the handle constants and the constant classes hold the Windows values.
 * FileAttribute, for one, fills its fields from native getters when the class loads, so this also
 * shows the native library loads.
 */
package stec.sfc.Win32;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConstantsTest {
	@Test
	public void handleConstantsAreWindowsValues() {
		assertEquals(-1, Win32Constants.INVALID_HANDLE_VALUE);
		assertEquals(0, Win32Constants.NULL_VALUE);
	}

	@Test
	public void constantClassesLoadWithWindowsValues() {
		assertEquals(0x10, FileAttribute.DIRECTORY);
		assertEquals(0x04000000, CreateFileAttribute.DELETE_ON_CLOSE);
		assertEquals(4, RegistryValueType.DWORD);
		assertEquals(0, BeepType.DEFAULT);
		// DEFAULT and BEEP are expected to differ, 0 against -1.
		assertEquals(-1, BeepType.BEEP);
		assertEquals(3, DriveType.FIXED);
		assertEquals(0x8000, ErrorMode.NO_OPEN_FILE_ERRORS);
		assertEquals(0x10, EventLogType.AUDIT_FAILURE);
		assertEquals(0x100, FileSystemChangeEvent.SECURITY_DESCRIPTOR);
		assertEquals(0x80000, FileSystemFlag.READ_ONLY_VOLUME);
		assertEquals(3, FileType.PIPE);
		assertEquals(0x8, HotKeyModifier.EXTENDED);
		assertEquals(3, NetworkResourceDisplayType.SHARE);
		assertEquals(5, NetworkResourceScope.CONTEXT);
		assertEquals(2, NetworkResourceType.PRINT);
		assertEquals(0x13, NetworkResourceUsage.ALL);
	}
}
