/*
 * A shortcut file with every field set is saved, loaded into a second reset Shortcut, and compared
 * field by field. Loading a missing file must fail with error code 2.
 */
package stec.sfc.Win32;

import static org.junit.Assert.*;
import static stec.sfc.Win32.SystemTest.assertCode;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

public class ShortcutTest {
	@Test
	public void aSavedShortcutLoadsBackFieldByField() throws Exception {
		String file = Files.createDirectories(Path.of("target", "shortcuts")).resolve(java.lang.System.nanoTime() + ".lnk").toString();
		Shortcut saved = new Shortcut();
		saved.setTarget("/usr/bin/editor");
		saved.setArguments("--new notes.txt");
		saved.setWorkingDirectory("/tmp");
		saved.setDescription("Edit the notes = today");
		saved.setIconPath("/usr/share/icons/editor.ico");
		saved.setIconIndex(2);
		// Modifier flags go in the high byte and the key character in the low byte.
		saved.setHotKey((HotKeyModifier.CTRL | HotKeyModifier.ALT) << 8 | 'E');
		saved.setShowWindow(Shortcut.MAXIMIZED);
		saved.save(file);

		Shortcut loaded = new Shortcut();
		loaded.reset();
		loaded.load(file);
		assertEquals(saved.getTarget(), loaded.getTarget());
		assertEquals(saved.getArguments(), loaded.getArguments());
		assertEquals(saved.getWorkingDirectory(), loaded.getWorkingDirectory());
		assertEquals(saved.getDescription(), loaded.getDescription());
		assertEquals(saved.getIconPath(), loaded.getIconPath());
		assertEquals(2, loaded.getIconIndex());
		assertEquals(saved.getHotKey(), loaded.getHotKey());
		assertEquals(Shortcut.MAXIMIZED, loaded.getShowWindow());

		assertCode(2, () -> loaded.load(file + ".missing"));
	}
}
