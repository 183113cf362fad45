/*
 * Builds a chart in VizML with a user source and a packed binary data block, renders the two with
 * VizImager to a BMP, and reads the same block through VizDataReader from a direct buffer.
 * packedData lays out a header, one source name and the named columns, then deflates the whole
 * block.
 */
package com.qualara.vizimager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class VizImagerTest {

	private static final String CHART = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<visualization version=\"2.4\" xmlns=\"http://xml.qualara.com/visualization\">"
		+ "<userSource id=\"host\"/>"
		+ "<sourceVariable id=\"x\" categorical=\"false\" source=\"host\" sourceName=\"x\"/>"
		+ "<sourceVariable id=\"y\" categorical=\"false\" source=\"host\" sourceName=\"y\"/>"
		+ "<graph><coordinates><dimension><axis><majorTicks/></axis></dimension>"
		+ "<dimension><axis><majorTicks/></axis></dimension></coordinates>"
		+ "<point><x variable=\"x\"/><y variable=\"y\"/></point></graph>"
		+ "</visualization>";

	/** One source "host" with the columns x and y, packed the way the host program sends it. */
	private static ByteBuffer packedData() throws Exception {
		double[][] columns = {{1, 2, 3}, {4, 1, 6}};
		String[] names = {"x", "y"};
		// dataOffset counts the bytes before the first column: 8 for the first put chain, 12 for
		// the three ints, then the fixed-width source name.
		int dataOffset = 8 + 12 + VizDataReader.SRC_NAME_SZ;
		// Each column takes a fixed-width name plus three doubles, one per row, so two columns add
		// 2 * (VAR_NAME_SZ + 24) bytes.
		int size = dataOffset + names.length * (VizDataReader.VAR_NAME_SZ + 3 * 8);
		ByteBuffer data = ByteBuffer.allocate(size);
		// The buffer is exactly size bytes and size is also written into the header, so writing
		// more than was counted throws BufferOverflowException.
		data.put((byte) 1).put(VizDataReader.STREAM_HEADER_KEY).putShort((short) 1).putInt(size);
		// The 3 matches the three values in each column and is followed by the column count and
		// the offset of the first column.
		data.putInt(3).putInt(names.length).putInt(dataOffset);
		data.put(name("host", VizDataReader.SRC_NAME_SZ));
		for (int i = 0; i < names.length; i++) {
			data.put(name(names[i], VizDataReader.VAR_NAME_SZ));
			for (double value : columns[i]) {
				data.putDouble(value);
			}
		}
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(packed);
		out.write(data.array());
		out.close();
		return ByteBuffer.wrap(packed.toByteArray());
	}

	private static byte[] name(String name, int width) {
		byte[] field = new byte[width];
		// Names are stored as UTF-8 bytes padded with zeros to the field width; a name longer than
		// the width makes arraycopy throw.
		byte[] text = name.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(text, 0, field, 0, text.length);
		return field;
	}

	@Test
	public void vizmlAndPackedDataBecomeABitmap() throws Exception {
		byte[] bmp = new VizImager().RenderXMLToBitmapByteArray(
			CHART.getBytes(StandardCharsets.UTF_8), packedData(), 120, 80, "");
		assertNotNull(bmp);
		// A BMP file starts with the bytes B and M.
		assertEquals('B', bmp[0]);
		assertEquals('M', bmp[1]);
	}

	@Test
	public void packedDataInADirectBufferIsRead() throws Exception {
		ByteBuffer packed = packedData();
		// A direct buffer has no accessible backing array, unlike the one packedData returns; the
		// 16 spare bytes stay past the limit that flip sets.
		ByteBuffer direct = ByteBuffer.allocateDirect(packed.remaining() + 16);
		direct.put(packed).flip();
		VizDataReader reader = new VizDataReader();
		assertTrue(reader.readStreamData(direct));
		assertEquals(1, reader.getSources().size());
	}
}
