/*
 * Checks that ports act as byte-addressed memory in little-endian order: 0x12345678 written at
 * 0x378 reads back as 0x78 at 0x378 and 0x12 at 0x37B. Writing 0x1AB to 0x10378 keeps only 0xAB,
 * stored at 0x378.
 */
package stec.sfc.Win32;

import static org.junit.Assert.*;

import org.junit.Test;

public class IOPortTest {
	@Test
	public void anIntReadsBackAsItsBytesAndShorts() {
		assertEquals(0x12345678, IOPort.outInt(0x378, 0x12345678));
		assertEquals(0x78, IOPort.inByte(0x378));
		assertEquals(0x12, IOPort.inByte(0x37B));
		assertEquals(0x5678, IOPort.inShort(0x378));
		assertEquals(0x1234, IOPort.inShort(0x37A));
		assertEquals(0x12345678, IOPort.inInt(0x378));
		assertEquals(0xAB, IOPort.outByte(0x10378, 0x1AB));
		assertEquals(0x123456AB, IOPort.inInt(0x378));
	}
}
