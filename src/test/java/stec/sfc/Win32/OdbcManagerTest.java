/*
 * Before any test, registers a test driver in target/odbc. The tests then check that user, system
 * and file data sources can be added, listed as OdbcDataSource objects of the matching type with
 * their driver, and removed. They also check that the driver is listed with its attributes, and
 * that a bad name fails with the installer's code and text.
 */
package stec.sfc.Win32;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/* ODBCSYSINI and ODBCINI (set by the pom) point unixODBC at target/odbc, where this registers its own driver
   and makes the system odbc.ini, which unixODBC only writes to when it exists. */
public class OdbcManagerTest {
	static final String DRIVER = "sfc test driver";

	@BeforeClass
	public static void registerDriver() throws Exception {
		Path folder = Files.createDirectories(Path.of("target", "odbc"));
		Files.writeString(folder.resolve("odbcinst.ini"), "[" + DRIVER + "]\nDescription=for the tests\nDriver=/usr/lib/sfc-test-driver.so\n");
		Files.writeString(folder.resolve("odbc.ini"), "");
		// Deleting user.ini makes each run start with no user data sources, so the lists below
		// hold only what the tests add.
		Files.deleteIfExists(folder.resolve("user.ini"));
	}

	/**
	 * Drains the enumeration, asserts that every source has the expected type, and returns
	 * "name:driver" strings.
	 */
	static List<String> names(Enumeration sources, String type) {
		List<String> names = new ArrayList<>();
		while (sources.hasMoreElements()) {
			OdbcDataSource source = (OdbcDataSource) sources.nextElement();
			assertEquals(type, source.getType());
			names.add(source.getName() + ":" + source.getDriver());
		}
		return names;
	}

	@Test
	public void userAndSystemSourcesAreAddedListedWithTheirDriverAndRemoved() throws Exception {
		Hashtable attributes = new Hashtable();
		attributes.put("Database", "sales");
		OdbcManager.addUserDataSource("Sales", DRIVER, attributes);
		OdbcManager.addSystemDataSource("Stock", DRIVER, null);
		assertEquals(List.of("Sales:" + DRIVER), names(OdbcManager.getUserDataSources(), OdbcDataSource.USER));
		assertEquals(List.of("Stock:" + DRIVER), names(OdbcManager.getSystemDataSources(), OdbcDataSource.SYSTEM));
		// The attribute passed with the user source is expected to be written into user.ini.
		assertTrue(Files.readString(Path.of("target", "odbc", "user.ini")).contains("Database"));

		OdbcManager.removeUserDataSource("Sales", DRIVER);
		OdbcManager.removeSystemDataSource("Stock", DRIVER);
		assertFalse(OdbcManager.getUserDataSources().hasMoreElements());
		assertFalse(OdbcManager.getSystemDataSources().hasMoreElements());
	}

	@Test
	public void anInvalidNameFailsWithTheInstallersError() throws Exception {
		try {
			OdbcManager.addUserDataSource("Bad[name]", DRIVER, null);
			fail();
		} catch (Win32Exception expected) {
			// The installer's code 9 and its text "Invalid DSN" are both expected to reach the
			// Win32Exception.
			assertEquals(9, expected.getErrorCode());
			assertTrue(expected.getMessage().contains("Invalid DSN"));
		}
	}

	@Test
	public void aFileSourceIsAddedListedAndRemoved() throws Exception {
		// The file data source folder is expected to be "ODBC/Data Sources" under SFC_STUB_DIR.
		assertEquals(java.lang.System.getenv("SFC_STUB_DIR") + "/ODBC/Data Sources", OdbcManager.getFileDataSourceDirectory());
		Hashtable attributes = new Hashtable();
		// A file source names its driver through the DRIVER attribute, since addFileDataSource
		// takes no separate driver argument.
		attributes.put("DRIVER", DRIVER);
		OdbcManager.addFileDataSource("Orders", attributes);
		assertTrue(OdbcManager.existsFileDataSource("Orders"));
		assertEquals(List.of("Orders:" + DRIVER), names(OdbcManager.getFileDataSources(), OdbcDataSource.FILE));
		// removeFileDataSource reports success by returning true.
		assertTrue(OdbcManager.removeFileDataSource("Orders"));
		assertFalse(OdbcManager.getFileDataSources().hasMoreElements());

		String folder = OdbcManager.getFileDataSourceDirectory();
		Path gone = Files.createDirectories(Path.of("target", "odbc", "gone"));
		OdbcManager.setFileDataSourceDirectory(gone.toString());
		// With the folder deleted after being set, listing is expected to yield nothing rather
		// than fail. The original folder is restored afterwards so other tests see the usual one.
		Files.delete(gone);
		assertFalse(OdbcManager.getFileDataSources().hasMoreElements());
		OdbcManager.setFileDataSourceDirectory(folder);
	}

	@Test
	public void theRegisteredDriverIsListedWithItsAttributes() throws Exception {
		OdbcDriver found = null;
		// Every driver is scanned, since other registered drivers may be listed too.
		for (Enumeration drivers = OdbcManager.getDrivers(); drivers.hasMoreElements(); ) {
			OdbcDriver driver = (OdbcDriver) drivers.nextElement();
			if (driver.getName().equals(DRIVER))
				found = driver;
		}
		assertNotNull(found);
		// The attribute value is read back as written in odbcinst.ini by registerDriver.
		assertEquals("/usr/lib/sfc-test-driver.so", found.getAttributeValue("Driver"));
	}
}
