/*
 * Parses a zlib-compressed binary stream into VizDataSource objects. readStreamData clears earlier
 * sources and inflates the buffer through decompressStream. It then reads an 8-byte header: a
 * byte-order flag, one ignored byte, a short source count and an ignored int size. For each source
 * it reads a fixed-width descriptor and passes the row count, column count and data offset to
 * getSourceData, which reads each column's name and doubles from that offset. Parsed sources build
 * up in mSources, which getSources exposes and releaseAllData empties.
 */
package com.qualara.vizimager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.util.Collection;
import java.util.Vector;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class VizDataReader {
    /**
     * Holds the sources from the last readStreamData call, in stream order. getSources hands out
     * this same list, so releaseAllData also empties what callers hold.
     */
    protected Vector mSources;

    public Collection getSources() {
        return mSources;
    }

    public void releaseAllData() {
        mSources.clear();
    }

    /**
     * Returns false when inflation fails or any read runs past the buffer, and sources parsed
     * before the failure stay in mSources. Descriptors are fixed 40-byte records (rows, columns,
     * data offset, 28-byte name) starting at byte 8, so the record for source 2 begins at 8 + 2 *
     * 40 = 88.
     */
    public boolean readStreamData(ByteBuffer data) {
        try {
            // Clearing first keeps sources from an earlier stream from mixing with the new ones.
            this.releaseAllData();

            // Decompress packed data
            data = decompressStream(data);

            if (data == null) {
                return false;
            }

            int offset = 0;
            // Byte 0 sets the byte order for every multi-byte read that follows: nonzero means
            // big-endian.
            data.order(data.get(offset++) != 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            // Byte 1 is read and ignored; the source count follows at byte 2.
            data.get(offset++);
            // A count that reads as negative makes the loop below run zero times.
            short numSources = data.getShort(offset);
            offset += 2;
            data.getInt(offset); // stream data size (skip it)
            offset += 4;

            byte[] sourceNameBytes = new byte[SRC_NAME_SZ];

            for (int i = 0; i < numSources; i++) {
                // Source descriptor data
                int numSrcRows = data.getInt(offset);
                offset += 4;
                int numSrcColumns = data.getInt(offset);
                offset += 4;
                int dataOffset = data.getInt(offset);
                offset += 4;

                int nameLen = 0;
                // Copies up to SRC_NAME_SZ bytes and stops at the first zero byte. A name that
                // fills all 28 bytes has no terminator and is used whole.
                for (nameLen = 0; nameLen < SRC_NAME_SZ; nameLen++) {
                    sourceNameBytes[nameLen] = data.get(offset + nameLen);
                    if (sourceNameBytes[nameLen] == 0) {
                        break;
                    }
                }
                String srcName = new String(sourceNameBytes, 0, nameLen, "UTF-8");
                // Advances by the full field width, not the name length, so the next descriptor
                // stays aligned.
                offset += SRC_NAME_SZ;

                // Obtain and save data source.
                getSourceData(data, srcName, numSrcRows, numSrcColumns, dataOffset);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void getSourceData(ByteBuffer data, String srcName, int numSrcRows, int numSrcColumns, int dataOffset) {
        try {
            // Create data source
            VizDataSource source = new VizDataSource();
            source.setID(srcName);
            source.setSize(numSrcRows);
            // The source is added before its columns are read, so a column that fails later leaves
            // it in the list with only the columns read so far.
            mSources.add(source);

            int offset = dataOffset;

            // Columns lie back to back from dataOffset, each a VAR_NAME_SZ-byte name followed by
            // numSrcRows doubles. With 10 rows, column j starts at dataOffset + j * (288 + 80).
            for (int j = 0; j < numSrcColumns; j++) {
                // Get variable name
                byte[] varNameBytes = new byte[VAR_NAME_SZ];
                int nameLen = 0;
                for (nameLen = 0; nameLen < VAR_NAME_SZ; nameLen++) {
                    varNameBytes[nameLen] = data.get(offset + nameLen);
                    if (varNameBytes[nameLen] == 0) {
                        break;
                    }
                }
                offset += VAR_NAME_SZ;
                String varName = new String(varNameBytes, 0, nameLen, "UTF-8");

                // Column data must lie within the stream
                if (numSrcRows < 0 || (long) numSrcRows * 8 > (long) data.limit() - offset) {
                    // Reached when rows are negative or the doubles would run past the limit. The
                    // long arithmetic keeps a value such as 300,000,000 rows * 8 from wrapping to
                    // a negative int and passing the check.
                    throw new IndexOutOfBoundsException("Column data exceeds stream size: " + varName);
                }

                // Get column data
                double[] varData = new double[numSrcRows];
                for (int k = 0; k < numSrcRows; k++) {
                    varData[k] = data.getDouble(offset);
                    offset += 8;
                }

                // Pass data to DS
                source.setColumn(varName, DoubleBuffer.wrap(varData));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrows unchecked so that the catch in readStreamData turns the failure into a
            // false result.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Inflates twice: first only the 8-byte header, to learn the size, then again from the start,
     * keeping exactly that many bytes with the header included. Returns null if any step throws. A
     * stream that ends early gives fewer bytes than the header states.
     */
    private ByteBuffer decompressStream(ByteBuffer packedData) {
        ByteBuffer unpackedData = null;
        try {
            byte[] packed = null;
            // For a buffer with a backing array, that whole array is inflated. Otherwise the
            // remaining bytes are copied out, which advances the buffer's position.
            if (packedData.hasArray()) {
                packed = packedData.array();
            } else {
                packed = new byte[packedData.remaining()];
                packedData.get(packed, 0, packed.length);
            }

            // first step - decompress header
            InflaterInputStream inputStream = new InflaterInputStream(new ByteArrayInputStream(packed));
            byte[] hdrbuf = new byte[8];

            inputStream.read(hdrbuf);

            ByteBuffer headerbuf = ByteBuffer.wrap(hdrbuf);
            // Uses the same rule as readStreamData: byte 0 nonzero means big-endian, and the size
            // sits at byte 4.
            headerbuf.order(headerbuf.get(0) != 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            int datasize = headerbuf.getInt(4);
            if (datasize < 0) {
                throw new IllegalArgumentException("Invalid stream data size: " + datasize);
            }

            ByteArrayOutputStream uncomp = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];

            // A new stream restarts inflation at byte 0, so the output keeps the header that
            // readStreamData parses.
            inputStream = new InflaterInputStream(new ByteArrayInputStream(packed), new Inflater());

            int retval = 0;
            int remaining = datasize;
            while (remaining > 0) {
                // Each read is capped at the bytes still owed, so the output never exceeds
                // datasize. For example, 20,000 bytes takes reads of at most 8192, 8192 and then
                // 3616.
                retval = inputStream.read(chunk, 0, Math.min(chunk.length, remaining));
                if (retval <= 0) {
                    break;
                }
                uncomp.write(chunk, 0, retval);
                remaining -= retval;
            }
            unpackedData = ByteBuffer.wrap(uncomp.toByteArray());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return unpackedData;
    }

    public static final byte STREAM_HEADER_KEY = (byte) 0xAF;
    /**
     * These are the fixed widths, in bytes, of the column-name field and the source-name field in
     * the stream.
     */
    public static final int VAR_NAME_SZ = 288;
    public static final int SRC_NAME_SZ = 28;

    public VizDataReader() {
        mSources = new Vector();
    }
}
