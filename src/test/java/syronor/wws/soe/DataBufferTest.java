/*
 * Round-trips each write and read pair through one DataBuffer. It checks the first two bytes to
 * show the highest byte comes first, then reads a fixed byte array with the variable-length and
 * little-endian readers, and finally sums the skip sizes.
 */
package syronor.wws.soe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBufferTest {
	@Test
	public void eachWrittenTypeReadsBackHighestByteFirst() {
		DataBuffer data = new DataBuffer(32);
		data.writeShort(0x1234);
		data.writeInt(-2);
		data.writeShort(-255);
		data.writeByte(0xff);
		data.writeBoolean(true);
		data.writeBoolean(false);
		data.writeString("a\u00e9");
		data.writeString("");
		assertEquals(0x12, data.getBuffer()[0]);
		assertEquals(0x34, data.getBuffer()[1]);
		int end = data.getPtr();

		data.resetPtr();
		assertEquals(0x1234, data.readShort());
		assertEquals(-2, data.readInt());
		assertEquals(-255, data.readShort());
		// The byte 0xff reads as -1 signed; skipping back one byte and reading it unsigned gives
		// 255.
		assertEquals(-1, data.readByte());
		data.skip(-1);
		assertEquals(255, data.readUByte());
		assertTrue(data.readBoolean());
		assertFalse(data.readBoolean());
		assertEquals("a\u00e9", data.readString());
		assertNull(data.readString());
		assertEquals(end, data.getPtr());
	}

	@Test
	public void variableLengthAndLittleEndianReaders() {
		DataBuffer data = new DataBuffer(new byte[] { (byte) 0x81, 0x00, 0x7f, 0x02, 'h', 'i',
				0x01, (byte) 0xff, 0x04, 0x03, 0x02, 0x01, 0x02, 0x00, 'o', 'k' });
		// The two bytes 0x81 0x00 read as one value of 128, while 0x7f alone reads as 127.
		assertEquals(128, data.readVariable());
		assertEquals(127, data.readVariable());
		assertEquals("hi", data.readStringVariable());
		// The low byte comes first, so 0x01 0xff is 0xff01, which is -255 as a short.
		assertEquals(-255, data.readShortL());
		assertEquals(0x01020304, data.readIntL());
		assertEquals("ok", data.readStringL());
	}

	@Test
	public void skipsMoveThePointerBySizeTimesCount() {
		DataBuffer data = new DataBuffer(64);
		data.skipInt();
		data.skipInt(2);
		data.skipShort();
		data.skipShort(3);
		data.skipByte();
		data.skipByte(4);
		data.skipBoolean();
		// Sizes are int 4, short 2, byte 1 and boolean 1, so the pointer ends at 26.
		assertEquals(4 + 8 + 2 + 6 + 1 + 4 + 1, data.getPtr());
	}
}
