/*
 * Checks File for facts about one file and changes to it, FileEnumerator for listing by pattern,
 * and FileSystem for creating, copying, moving, renaming and deleting inside a folder tree. Each
 * failure is expected to carry a specific Win32 error code.
 */
package stec.sfc.Win32;

import static org.junit.Assert.*;
import static stec.sfc.Win32.SystemTest.assertCode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class FileTest {
	final Path folder;

	/**
	 * JUnit builds a new instance for every test method, so each test gets its own fresh folder
	 * under target/files.
	 */
	public FileTest() throws IOException {
		folder = Files.createTempDirectory(Files.createDirectories(Path.of("target", "files")), "test");
	}

	@Test
	public void factsAndChangesOfAFile() throws Exception {
		Path written = Files.writeString(folder.resolve("facts.txt"), "twelve bytes");
		// A backslash path is accepted for the same file that was written through the '/' path.
		File file = new File(folder + "\\facts.txt");
		assertTrue(file.exists());
		assertEquals(12, file.length());
		assertEquals(12, file.getCompressedLength());
		assertEquals(Files.getLastModifiedTime(written).toMillis(), file.getLastModifiedTimeEx());
		assertEquals(FileType.DISK, file.getType());
		// The file ID is expected to equal the Unix inode number.
		assertEquals(Files.getAttribute(written, "unix:ino"), file.getID());
		assertEquals(written.toRealPath().toString(), file.getLongPathName());
		assertEquals(FileAttribute.ARCHIVE, file.getAttributes());

		file.setLastModifiedTimeEx(1_000_000_000_000L);
		assertEquals(1_000_000_000_000L, file.getLastModifiedTimeEx());
		assertEquals(1_000_000_000_000L, Files.getLastModifiedTime(written).toMillis());
		// -86_399_500 ms lies 86,399.5 s before 1970, just under one day. This checks that times
		// before the epoch and fractions of a second survive the round trip.
		file.setLastModifiedTimeEx(-86_399_500L);
		assertEquals(-86_399_500L, Files.getLastModifiedTime(written).toMillis());
		// READONLY is added to the existing ARCHIVE bit and removes the owner's write permission;
		// NORMAL then clears it again.
		file.setAttributes(FileAttribute.READONLY);
		assertEquals(FileAttribute.READONLY | FileAttribute.ARCHIVE, file.getAttributes());
		assertFalse(Files.getPosixFilePermissions(written).contains(PosixFilePermission.OWNER_WRITE));
		file.setAttributes(FileAttribute.NORMAL);
		assertEquals(FileAttribute.ARCHIVE, file.getAttributes());
		// Setting the creation time is expected to fail with code 50.
		assertCode(50, () -> file.setCreationTimeEx(0));

		// A folder whose name starts with a dot is reported as HIDDEN as well as DIRECTORY.
		assertEquals(FileAttribute.DIRECTORY | FileAttribute.HIDDEN, new File(Files.createDirectory(folder.resolve(".hidden")).toString()).getAttributes());
		File missing = new File(folder + "/missing");
		assertFalse(missing.exists());
		assertCode(2, missing::length);
		assertCode(2, missing::getShortPathName);
		assertCode(2, () -> missing.setLastAccessedTimeEx(0));
	}

	@Test
	public void listingWithAPattern() throws Exception {
		for (String name : new String[] {"a.txt", "b.txt", "c.log", "readme"})
			Files.writeString(folder.resolve(name), name);
		FileEnumerator files = new FileEnumerator(folder + "\\*.txt");
		List<String> names = new ArrayList<>();
		while (files.hasMoreFiles()) {
			// The attributes must equal ARCHIVE exactly, not just contain it.
			names.add(files.getName() + " " + files.getSize() + " " + (files.getAttributes() == FileAttribute.ARCHIVE));
			files.getNextFile();
		}
		files.close();
		// The enumerator's order is not fixed, so names are sorted before comparing.
		names.sort(null);
		assertEquals(List.of("a.txt 5 true", "b.txt 5 true"), names);
		FileEnumerator all = new FileEnumerator(folder + "\\*.*");
		List<String> every = new ArrayList<>();
		for (; all.hasMoreFiles(); all.getNextFile())
			every.add(all.getName());
		all.close();
		every.sort(null);
		// "*.*" also matches "readme", which has no dot, and includes the "." and ".." entries.
		assertEquals(List.of(".", "..", "a.txt", "b.txt", "c.log", "readme"), every);

		// No match is not an error: hasMoreFiles is false and the last error is 2. A missing
		// folder, by contrast, throws IOException ending in ": 3".
		assertFalse(new FileEnumerator(folder + "/*.none").hasMoreFiles());
		assertEquals(2, System.getLastError());
		try {
			new FileEnumerator(folder + "/missing/*");
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(": 3"));
		}
	}

	@Test
	public void operationsOnATree() throws Exception {
		String tree = folder + "\\tree";
		FileSystem.createDirectory(tree);
		FileSystem.createDirectory(tree + "\\sub");
		File first = FileSystem.createTempFile(tree + "\\sub", "data");
		// The temporary name is the first three characters of the prefix ("data" gives "dat"),
		// then hex digits, then ".TMP".
		assertTrue(new java.io.File(first.toString()).getName().matches("dat[0-9A-F]+\\.TMP"));
		Files.writeString(Path.of(first.toString()), "payload");
		first.copy(tree + "\\copy.txt", false);
		// With false, copy and rename both refuse an existing target with code 80, while move with
		// 1 replaces it.
		assertCode(80, () -> first.copy(tree + "\\copy.txt", false));
		assertCode(80, () -> first.rename(tree + "\\copy.txt", false));
		first.move(tree + "\\copy.txt", 1);
		assertFalse(first.exists());
		assertEquals("payload", Files.readString(Path.of(folder.toString(), "tree", "copy.txt")));
		FileSystem.rename(tree + "\\copy.txt", tree + "\\sub\\renamed.txt", false);
		assertCode(183, () -> FileSystem.createDirectory(tree));
		// Removing a folder that still holds a file fails with 145; deleting a folder as a file
		// fails with 5.
		assertCode(145, () -> FileSystem.removeDirectory(tree + "\\sub"));
		assertCode(5, () -> FileSystem.delete(tree + "\\sub"));
		// Move with 4 fails with 50; move with 0 to another file system fails with 17.
		assertCode(50, () -> FileSystem.move(tree + "\\sub\\renamed.txt", tree + "\\later.txt", 4));
		assertCode(17, () -> FileSystem.move(tree + "\\sub\\renamed.txt", "/dev/shm/renamed.txt", 0));
		new File(tree + "\\sub\\renamed.txt").delete();
		assertCode(2, () -> FileSystem.delete(tree + "\\sub\\renamed.txt"));
		FileSystem.removeDirectory(tree + "\\sub");
		FileSystem.removeDirectory(tree);
		assertFalse(Files.exists(folder.resolve("tree")));

		assertTrue(FileSystem.getTempPath().endsWith("/"));
		assertTrue(List.of(FileSystem.drives()).contains("/"));
		assertTrue(Files.isDirectory(Path.of(FileSystem.getSystemDirectory())));
		assertEquals(Path.of("").toAbsolutePath().toString(), FileSystem.getCurrentDirectory());
	}
}
