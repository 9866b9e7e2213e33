/*
 * Checks that a FileSystemChangeListener calls the notification's handler when a file name changes
 * anywhere under a watched folder. It also checks that stop ends the listener thread and resets
 * the handle, and that watching a file instead of a folder fails.
 */
package stec.sfc.Win32;

import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class FileSystemChangeTest {
	@Test
	public void aHandlerSeesAFileCreatedInAWatchedFolder() throws Exception {
		Path folder = Files.createTempDirectory(Files.createDirectories(Path.of("target", "files")), "watched");
		LinkedBlockingQueue<FileSystemChangeNotification> seen = new LinkedBlockingQueue<>();
		FileSystemChangeNotification notification = new FileSystemChangeNotification(folder.toString(), true, FileSystemChangeEvent.FILE_NAME, seen::add);
		FileSystemChangeListener listener = new FileSystemChangeListener(notification, 100);
		// A new folder is not a file-name change, so no notification is expected within 500 ms.
		Files.createDirectory(folder.resolve("folders-are-not-file-names"));
		assertNull(seen.poll(500, TimeUnit.MILLISECONDS));
		Files.writeString(folder.resolve("folders-are-not-file-names").resolve("new.txt"), "new");
		// The file lies in a subfolder, and subfolders are watched because the notification was
		// built with true. The handler receives the very notification object it was registered
		// with.
		assertSame(notification, seen.poll(5, TimeUnit.SECONDS));
		listener.stop();
		listener.listener_thread.join(5000);
		assertFalse(listener.listener_thread.isAlive());
		// After stop, the thread ends and the notification's handle is reset to
		// INVALID_HANDLE_VALUE.
		assertEquals(Win32Constants.INVALID_HANDLE_VALUE, notification.change_notification_handle);
		try {
			// A path naming a file rather than a folder throws IOException ending in code 267.
			new FileSystemChangeNotification(Files.writeString(folder.resolve("file.txt"), "").toString(), false, FileSystemChangeEvent.FILE_NAME, seen::add);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(": 267"));
		}
	}
}
