/*
 * Each test gets a fresh key under the current-user root, created in the constructor and closed
 * and then deleted recursively after the test. Values are written through the typed setters or as
 * raw bytes, reopened through a second handle, and read back by name and by index. Other tests
 * save a subtree to a file and load it back as a new subkey, and connect to the local machine's
 * root. Failures are checked by their Win32 error code through SystemTest.assertCode.
 */
package stec.sfc.Win32;

import static org.junit.Assert.*;
import static stec.sfc.Win32.SystemTest.assertCode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Test;

public class RegistryKeyTest {
	/**
	 * The nanoTime suffix keeps each run from reusing a key left behind by another run.
	 */
	final String name = "Software\\sfc-test-" + java.lang.System.nanoTime();
	final RegistryKey key;

	public RegistryKeyTest() throws Exception {
		key = RegistryKey.CURRENT_USER.createKey(name);
	}

	@After
	public void deleteKey() throws Exception {
		key.close();
		// The handle is closed before the delete; passing true also removes subkeys such as
		// tree\leaf made by saveAndLoadCopyTheTree.
		RegistryKey.CURRENT_USER.deleteKey(name, true);
	}

	@Test
	public void valuesReadBackWithTheirTypes() throws Exception {
		key.setString("text", "grüße");
		key.setInt("number", 0x12345678);
		key.setBinary("bytes", new byte[] {1, 2, 3});
		key.setStringArray("list", new String[] {"a", "bc"});

		// The key is found under the upper-cased name, yet getPath reports it as created, so key
		// names match without regard to case but keep their case.
		RegistryKey opened = new RegistryKey(RegistryKey.CURRENT_USER, name.toUpperCase());
		assertEquals("HKEY_CURRENT_USER\\" + name, opened.getPath());
		assertEquals(RegistryValueType.STRING, opened.getValueDataType("text"));
		assertEquals("grüße", opened.getString("text"));
		assertEquals(RegistryValueType.DWORD, opened.getValueDataType("number"));
		// Value names also match without regard to case: NUMBER finds number.
		assertEquals(0x12345678, opened.getInt("NUMBER"));
		assertArrayEquals(new byte[] {1, 2, 3}, opened.getBinary("bytes"));
		assertArrayEquals(new String[] {"a", "bc"}, opened.getStringArray("list"));
		byte[] raw = new byte[20];
		// "grüße" is 5 UTF-16 characters plus a terminating null, so 6 × 2 = 12 bytes; the count
		// includes the terminator.
		assertEquals(12, opened.getRawData("text", raw));
		assertEquals("grüße\0", new String(raw, 0, 12, StandardCharsets.UTF_16LE));
		// A 4-byte buffer cannot hold those 12 bytes, so the read fails with 234 instead of
		// truncating.
		assertCode(234, () -> opened.getValueData("text", new byte[4]));

		assertEquals(4, opened.getValueCount());
		assertEquals(0, opened.getSubKeyCount());
		String[] names = new String[4];
		for (int i = 0; i < 4; i++)
			names[i] = opened.getValueName(i);
		// Enumeration yields names in this sorted order rather than the order they were set, so
		// index 0 below is the 3-byte binary value.
		assertArrayEquals(new String[] {"bytes", "list", "number", "text"}, names);
		assertEquals(RegistryValueType.BINARY, opened.getValueDataType(0));
		assertEquals(3, opened.getValueDataLength(0));
		// An index one past the last value gives 259, as does index 0 on a key with no subkeys.
		assertCode(259, () -> opened.getValueName(4));
		assertCode(259, () -> opened.getSubKeyName(0));
		opened.deleteValue("number");
		assertFalse(opened.valueExists("number"));
		assertCode(2, () -> opened.deleteValue("number"));
		opened.close();
	}

	@Test
	public void valuesInTheRegistrysOwnLayoutAndLengthsPastTheArray() throws Exception {
		// Raw layout: each string ends with a null and the list ends with one more.
		key.setValue("list", RegistryValueType.STRING_ARRAY, "a\0bc\0\0".getBytes());
		assertArrayEquals(new String[] {"a", "bc"}, key.getStringArray("list"));
		// QWORD data is little-endian: byte 1 set to 1 gives 1 << 8 = 256.
		key.setValue("quad", RegistryValueType.QWORD, new byte[] {0, 1, 0, 0, 0, 0, 0, 0});
		assertEquals(256, key.getLong("quad"));
		key.setLong("quad", 0x0102030405060708L);
		byte[] quad = new byte[8];
		key.getValueData("quad", quad);
		assertArrayEquals(new byte[] {8, 7, 6, 5, 4, 3, 2, 1}, quad);

		byte[] data = new byte[4];
		// Offset 2 plus length 3 reaches byte 5 of a 4-byte array, so each overload rejects the
		// range.
		assertThrows(IllegalArgumentException.class, () -> key.getValueData("quad", data, 2, 3));
		assertThrows(IllegalArgumentException.class, () -> key.getValueData(0, data, 2, 3));
		assertThrows(IllegalArgumentException.class, () -> key.setValue("quad", RegistryValueType.BINARY, data, 2, 3));
	}

	@Test
	public void saveAndLoadCopyTheTree() throws Exception {
		// The intermediate key tree is created along with leaf.
		RegistryKey sub = key.createKey("tree\\leaf");
		// The empty name is the default value, read back with null below.
		sub.setString("", "default");
		sub.setInt("count", 7);
		sub.close();
		RegistryKey tree = new RegistryKey(key, "tree");
		Path file = Files.createDirectories(Path.of("target", "registry")).resolve(java.lang.System.nanoTime() + ".reg");
		tree.save(file.toString());
		// Saving onto an existing file fails with 183 instead of overwriting it.
		assertCode(183, () -> tree.save(file.toString()));
		tree.close();

		key.load(file.toString(), "copy");
		assertTrue(key.subKeyExists("copy\\leaf"));
		RegistryKey copy = new RegistryKey(key, "copy\\leaf");
		assertEquals(7, copy.getInt("count"));
		assertEquals("default", copy.getString(null));
		copy.close();
		// copy sorts before tree, so it is subkey 0.
		assertEquals("copy", key.getSubKeyName(0));
		// TREE opens the existing tree, so the count stays 2.
		key.createKey("TREE").close();
		assertEquals(2, key.getSubKeyCount());

		// Without the recursive flag, a key that still has subkeys is refused with 5.
		assertCode(5, () -> key.deleteKey("copy"));
		key.deleteKey("copy", true);
		assertFalse(key.subKeyExists("copy"));
		assertFalse(key.valueExists("missing"));
		assertCode(2, () -> key.deleteKey("missing"));
		assertCode(2, () -> new RegistryKey(key, "missing"));
		assertCode(2, () -> key.load(file + ".missing", "other"));
	}

	@Test
	public void connectOpensTheLocalRootOnly() throws Exception {
		RegistryKey local = new RegistryKey(System.getComputerName(), RegistryKey.CURRENT_USER);
		assertTrue(local.subKeyExists(name));
		local.close();
		RegistryKey reopened = new RegistryKey(RegistryKey.CURRENT_USER, name);
		// Any name but the local computer's fails with 53.
		assertCode(53, () -> new RegistryKey("elsewhere", RegistryKey.CURRENT_USER));
		// The closed handle is invalid, so both the query and a second close give 6.
		assertCode(6, local::getSubKeyCount);
		assertCode(6, local::close);
		reopened.close();
	}
}
