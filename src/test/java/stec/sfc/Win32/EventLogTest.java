/*
 * Checks that EventLog registers a source, writes events and reads them back by number or in
 * sequence in either direction. Each record yields its message text built from the message files,
 * and logs can be backed up, cleared and measured against their maximum size.
 */
package stec.sfc.Win32;

import static org.junit.Assert.*;
import static stec.sfc.Win32.SystemTest.assertCode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import org.junit.Test;

public class EventLogTest {
	/**
	 * A name unique to each run keeps a source or log left over from an earlier run from clashing.
	 */
	final String name = "SfcTest" + java.lang.System.nanoTime();
	final String sourceKey = "SYSTEM\\CurrentControlSet\\Services\\EventLog\\" + name + "\\" + name;

	@Test
	public void eventsOfAnAddedSourceReadBackWithTheirMessages() throws Exception {
		Path messages = Files.createDirectories(Path.of("target", "eventlog")).resolve(name + ".msg");
		// Message file lines take the form id=text, with %1 and %2 replaced by the event's
		// parameters; the id may be written in hex.
		Files.writeString(messages, "100=Copied %1 files to %2.\n0xC00007D0=Payment for order %1 failed (%2 tries).\n3=Disk\n");
		EventLog.addSource(null, name, name, 3, 7);
		RegistryKey source = new RegistryKey(RegistryKey.LOCAL_MACHINE, sourceKey);
		assertEquals(3, source.getInt("CategoryCount"));
		assertEquals(7, source.getInt("TypesSupported"));
		// EventMessageFile lists files separated by ';'. The first is missing, so the message is
		// expected to be found in the second.
		source.setString("EventMessageFile", "missing.msg;" + messages);
		source.setString("CategoryMessageFile", messages.toString());
		source.close();

		long before = java.lang.System.currentTimeMillis();
		EventLog log = new EventLog(name);
		log.log(EventLogType.WARNING, 3, 100, new String[] {"5", "backup"}, new byte[] {1, 2});
		log.log(EventLogType.INFORMATION, 3, 0xC00007D0, new String[] {"C-9", "3"}, null);
		log.log(EventLogType.ERROR, "no message for this one");
		assertEquals(3, log.size());

		// Records are numbered from 1, so get(1) is the first event written.
		EventLogRecord first = log.get(1);
		assertEquals(1, first.getRecordNumber());
		assertEquals(EventLogType.WARNING, first.getEventType());
		assertEquals(100, first.getEventID());
		assertEquals(3, first.getCategoryID());
		assertEquals(name, first.getSourceName());
		assertEquals(System.getComputerName(), first.getComputerName());
		assertEquals(java.lang.System.getProperty("user.name"), first.getUserName());
		assertArrayEquals(new String[] {"5", "backup"}, first.getParameters());
		assertArrayEquals(new byte[] {1, 2}, first.getData());
		assertTrue(first.getGeneratedTimestamp() >= before && first.getWrittenTimestamp() <= java.lang.System.currentTimeMillis());
		assertEquals("Copied 5 files to backup.", first.getMessage());
		// withMaps hands the record empty maps; the message must come out the same as without
		// them.
		assertEquals("Copied 5 files to backup.", withMaps(first).getMessage());
		assertEquals("Disk", first.getCategory());

		// The third event has id 0, which has no line in the file. Its message is expected to
		// start "Message was not found: 0", followed by its text parameter on the next line, with
		// category given as the bare number 1.
		EventLogRecord third = withMaps(log.get(3, EventLog.BACKWARDS_READ_DIRECTION));
		assertEquals("Message was not found: 0\nno message for this one", third.getMessage());
		assertEquals("1", third.getCategory());
		assertNull(log.get(4));
		// previous continues from the position left by get(3) read backwards, so it gives record
		// 2.
		assertEquals(2, log.previous().getRecordNumber());
		log.close();

		// A log opened with these arguments is read forwards from record 1, but writing to it
		// fails with code 6.
		EventLog forwards = new EventLog(null, name, false);
		assertEquals(1, forwards.next().getRecordNumber());
		assertEquals("Payment for order C-9 failed (3 tries).", withMaps(forwards.next()).getMessage());
		assertEquals(3, forwards.next().getRecordNumber());
		assertNull(forwards.next());
		assertCode(6, () -> forwards.log(EventLogType.ERROR, "not registered"));
		forwards.close();

		EventLog backwards = new EventLog(name);
		assertEquals(3, backwards.previous().getRecordNumber());
		assertEquals(2, backwards.previous().getRecordNumber());
		backwards.close();

		EventLog.removeSource(null, name);
		// Removing a source that is already gone fails with code 2.
		assertCode(2, () -> EventLog.removeSource(null, name));
	}

	static EventLogRecord withMaps(EventLogRecord record) {
		record.setDllsMap(new HashMap());
		record.setDllsNamesMap(new HashMap());
		return record;
	}

	@Test
	public void backupClearAndFullness() throws Exception {
		EventLog log = new EventLog(name);
		log.log(EventLogType.INFORMATION, "one");
		log.log(EventLogType.INFORMATION, "two");
		assertFalse(log.isFull());
		RegistryKey key = RegistryKey.LOCAL_MACHINE.createKey("SYSTEM\\CurrentControlSet\\Services\\EventLog\\" + name);
		// Setting MaxSize to exactly the log file's current size makes isFull report true.
		key.setInt("MaxSize", (int)Files.size(Path.of(java.lang.System.getenv("SFC_STUB_DIR"), "eventlog", name)));
		assertTrue(log.isFull());
		key.close();

		String backup = java.lang.System.getenv("SFC_STUB_DIR") + "/eventlog/" + name + "-backup";
		log.backup(backup);
		// A second backup to the same file fails with code 183, so backup does not overwrite.
		assertCode(183, () -> log.backup(backup));
		log.clear();
		assertEquals(0, log.size());
		assertNull(log.next());
		log.close();
		EventLog saved = new EventLog(name + "-backup");
		// After close the handle is gone, and size fails with code 6, while the backup opens as
		// its own log with both events.
		assertCode(6, log::size);
		assertEquals(2, saved.size());
		assertEquals("two", saved.get(2).getParameters()[0]);
		saved.close();

		// Naming a computer other than this one fails with code 53.
		assertCode(53, () -> new EventLog("elsewhere", name));
	}
}
