/*
 * Calls each of the library's services once and prints what they return; the README gives the
 * command.
 */
import stec.lang.QuickSortStringArray;
import stec.sfc.Win32.Console;
import stec.sfc.Win32.Drive;
import stec.sfc.Win32.Env;
import stec.sfc.Win32.EventLog;
import stec.sfc.Win32.EventLogRecord;
import stec.sfc.Win32.EventLogType;
import stec.sfc.Win32.File;
import stec.sfc.Win32.FileEnumerator;
import stec.sfc.Win32.FileSystem;
import stec.sfc.Win32.FileSystemChangeEvent;
import stec.sfc.Win32.FileSystemChangeListener;
import stec.sfc.Win32.FileSystemChangeNotification;
import stec.sfc.Win32.IOPort;
import stec.sfc.Win32.Network;
import stec.sfc.Win32.NetworkResourceEnumerator;
import stec.sfc.Win32.OdbcDataSource;
import stec.sfc.Win32.OdbcDriver;
import stec.sfc.Win32.OdbcManager;
import stec.sfc.Win32.RegistryKey;
import stec.sfc.Win32.Shortcut;
import stec.sfc.Win32.System;

public class Example {
	public static void main(String[] args) throws Exception {
		// Falls back to the given text when no properties file was named with -Denv, or the file
		// lacks the key.
		java.lang.System.out.println("setting greeting: " + stec.lang.Env.get("greeting", "(no -Denv file)"));
		// sortIgnoreCase orders regardless of case, giving "Alpha Bravo charlie delta".
		String[] names = new QuickSortStringArray().sortIgnoreCase(new String[] {"delta", "Alpha", "charlie", "Bravo"});
		java.lang.System.out.println("sorted: " + String.join(" ", names));
		Env.putEnv("EXAMPLE_NAME", "world");
		// EXAMPLE_NAME was just set, so it expands to "world". %UNSET_NAME% names no variable and
		// is kept as written.
		java.lang.System.out.println("expanded: " + System.expandEnvironmentVariables("hello %EXAMPLE_NAME%, %UNSET_NAME% stays"));
		java.lang.System.out.println("computer: " + System.getComputerName());
		// The packed version is printed in hex next to its three parts for comparison.
		java.lang.System.out.println("version: " + System.getMajorVersion() + "." + System.getMinorVersion() + "." + System.getBuildNumber()
			+ " (packed " + Integer.toHexString(System.getVersion()) + ")");
		java.lang.System.out.println("account of S-1-5-0: " + System.getAccountName(null, "S-1-5-0"));
		System.reboot(null, "example", 30, false);
		// The reboot is aborted straight after it is requested.
		System.abortSystemShutdown(null);
		java.lang.System.out.println("reboot requested and aborted");
		System.beep(440, 100);
		Console.ungetch('k');
		// ungetch pushes 'k' back, so getch returns it at once instead of waiting for a key.
		java.lang.System.out.println("key pushed back and read: " + (char)Console.getch());
		IOPort.outInt(0x378, 0x12345678);
		// Ports behave as little-endian bytes: 0x378 holds 0x78, 0x379 holds 0x56 and 0x37A holds
		// 0x34. The short read at 0x379 is therefore 0x3456.
		java.lang.System.out.println("port 0x379 after writing 0x12345678 at 0x378: " + Integer.toHexString(IOPort.inShort(0x379)));
		File pom = new File("pom.xml");
		// getLastModifiedTimeEx returns milliseconds since 1970, which is what Date expects.
		java.lang.System.out.println("pom.xml: " + pom.length() + " bytes, attributes " + pom.getAttributes() + ", modified " + new java.util.Date(pom.getLastModifiedTimeEx()));
		FileEnumerator sources = new FileEnumerator("stubs\\sfc\\*.h");
		// hasMoreFiles tells whether a current entry exists; getName and getSize describe that
		// entry before getNextFile moves on.
		for (; sources.hasMoreFiles(); sources.getNextFile())
			java.lang.System.out.println("header: " + sources.getName() + " " + sources.getSize() + " bytes");
		sources.close();
		File temporary = FileSystem.createTempFile("sfc");
		// The copy's name is the temporary file's path plus ".copy". The copy is removed through
		// FileSystem.delete by path, the original through File.delete.
		temporary.copy(temporary + ".copy", false);
		temporary.delete();
		FileSystem.delete(temporary + ".copy");
		java.lang.System.out.println("temporary file made, copied and deleted: " + temporary + " in " + FileSystem.getCurrentDirectory()
			+ ", system folder " + FileSystem.getSystemDirectory());
		Drive root = new Drive("/", false);
		java.lang.System.out.println("drive " + root + ": type " + root.getType() + ", " + root.getFileSystemName() + ", "
			+ root.getTotalNumberOfFreeBytes() + " of " + root.getTotalNumberOfBytes() + " bytes free, flags " + Integer.toHexString(root.getFileSystemFlags()));
		// The handler counts the latch down, letting main wait for the first change.
		java.util.concurrent.CountDownLatch changed = new java.util.concurrent.CountDownLatch(1);
		FileSystemChangeListener listener = new FileSystemChangeListener(new FileSystemChangeNotification("target", false, FileSystemChangeEvent.FILE_NAME,
			notification -> { java.lang.System.out.println("change seen in target"); changed.countDown(); }));
		// getTempFileName with 0 as its last argument creates the file. That new name in target is
		// the change the listener reports.
		File made = new File(FileSystem.getTempFileName("target", "chg", 0));
		// The wait is capped at five seconds, so main goes on even if no change arrives.
		changed.await(5, java.util.concurrent.TimeUnit.SECONDS);
		listener.stop();
		made.delete();
		RegistryKey example = RegistryKey.CURRENT_USER.createKey("Software\\sfc example");
		example.setString("greeting", "hello");
		example.setInt("count", 3);
		// Values are read by index, from 0 up to getValueCount.
		for (int i = 0; i < example.getValueCount(); i++)
			java.lang.System.out.println("registry value " + example.getPath() + "\\" + example.getValueName(i) + " of type " + example.getValueDataType(i)
				+ ", " + example.getValueDataLength(i) + " bytes");
		example.close();
		RegistryKey.CURRENT_USER.deleteKey("Software\\sfc example", true);
		EventLog log = new EventLog(EventLog.APPLICATION);
		log.log(EventLogType.INFORMATION, "example ran");
		// Records are numbered from 1, so the record numbered size() is the one just logged.
		EventLogRecord last = log.get(log.size());
		java.lang.System.out.println("event " + last.getRecordNumber() + " from " + last.getSourceName() + " by " + last.getUserName()
			+ " at " + new java.util.Date(last.getWrittenTimestamp()) + ": " + last.getMessage().replace('\n', ' '));
		log.close();
		Shortcut shortcut = new Shortcut();
		shortcut.setTarget("/usr/bin/java");
		shortcut.setArguments("-version");
		shortcut.save("target/example.lnk");
		shortcut.reset();
		// reset clears the shortcut first, so the values printed next come from the saved file.
		shortcut.load("target/example.lnk");
		java.lang.System.out.println("shortcut loaded: " + shortcut.getTarget() + " " + shortcut.getArguments() + ", show window " + shortcut.getShowWindow());
		java.lang.System.out.println("network user " + Network.getUserName() + " on " + Network.getHostname());
		// next advances to each provider in turn and returns false when none remain.
		for (NetworkResourceEnumerator providers = Network.getProviders(); providers.next(); )
			java.lang.System.out.println("network provider: " + providers.getRemoteName());
		for (java.util.Enumeration drivers = OdbcManager.getDrivers(); drivers.hasMoreElements(); )
			java.lang.System.out.println("odbc driver: " + ((OdbcDriver) drivers.nextElement()).getName());
		// The data source is added, listed with the other user sources, then removed again.
		OdbcManager.addUserDataSource("sfc example", "sfc example driver", null);
		for (java.util.Enumeration userSources = OdbcManager.getUserDataSources(); userSources.hasMoreElements(); ) {
			OdbcDataSource source = (OdbcDataSource) userSources.nextElement();
			java.lang.System.out.println("odbc " + source.getType() + " data source " + source.getName() + " with driver " + source.getDriver());
		}
		OdbcManager.removeUserDataSource("sfc example", "sfc example driver");
	}
}
