/*
 * Checks that Drive's figures for the root folder agree with each other and with what Linux
 * reports for "/": mount table, device number and free space.
 */
package stec.sfc.Win32;

import static org.junit.Assert.*;
import static stec.sfc.Win32.SystemTest.assertCode;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

public class DriveTest {
	@Test
	public void theRootDrive() throws Exception {
		Drive root = new Drive("/", false);
		// Bytes per cluster; the cast to long keeps the product from overflowing int.
		long cluster = (long)root.getSectorsPerCluster() * root.getBytesPerSector();
		// The int cluster count is masked with 0xffffffffL to read it as unsigned, so an int of -1
		// counts as 4294967295 clusters rather than a negative number.
		assertEquals(root.getTotalNumberOfBytes(), (root.getTotalNumberOfClusters() & 0xffffffffL) * cluster);
		// other processes write to the disk meanwhile: a reading counts when the free clusters didn't move around it
		long freeClusters, freeBytes;
		do {
			freeClusters = root.getNumberOfFreeClusters() & 0xffffffffL;
			freeBytes = root.getTotalNumberOfFreeBytes();
		} while (freeClusters != (root.getNumberOfFreeClusters() & 0xffffffffL));
		assertEquals(freeBytes, freeClusters * cluster);
		assertTrue(root.getTotalNumberOfFreeBytes() <= root.getTotalNumberOfBytes());
		String type = null;
		// Each /proc/mounts line is space-separated: field 1 is the mount point and field 2 the
		// file system type. If "/" appears more than once, the last line wins.
		for (String line : Files.readAllLines(Path.of("/proc/mounts")))
			if (line.split(" ")[1].equals("/"))
				type = line.split(" ")[2];
		assertEquals(type, root.getFileSystemName());
		assertEquals(Files.getAttribute(Path.of("/"), "unix:dev"), (long)root.getVolumeSerialNumber());
		assertTrue(root.getMaximumPathComponentLength() >= 255);
		assertTrue((root.getFileSystemFlags() & FileSystemFlag.CASE_IS_PRESERVED) != 0);
		root.setVolumeLabel("SYSTEM");
		assertEquals("SYSTEM", root.getVolumeLabel());
		// A folder that is not a volume root, or does not exist, is expected to report
		// NO_ROOT_DIR, and asking it for a file system name fails with code 144.
		assertEquals("", new Drive("/proc", false).getVolumeLabel());
		assertEquals(DriveType.NO_ROOT_DIR, new Drive("/no/such/folder", false).getType());
		assertEquals(DriveType.NO_ROOT_DIR, new Drive("target", false).getType());
		assertCode(144, () -> new Drive("target", false).getFileSystemName());
	}
}
