package com.qualara.charteditor.datamodel;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.util.CETracer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Reads and writes the data sources of a resolver to/from a compressed
 * byte stream.
 */

public class DataStreamer {

	// Header key for streams using the short source names.
	public static final byte STREAM_HEADER_KEY = (byte) 0xaf;

	// Fixed size of a stored column name.
	public static final int VAR_NAME_SZ = 288;
	/**
	 * Fixed size of a stored source name for the older header key; each source header reserves
	 * bound4Bytes(28 + 1) = 32 bytes for it.
	 */
	public static final int SRC_NAME_SZ = 28;

	// Save the data in the new format using 64-byte strings for the
	// source names.
	public static final byte STREAM_HEADER_KEY_64 = (byte) 0xb0;
	/**
	 * With this key each source header reserves bound4Bytes(64 + 1) = 68 bytes for the name, so
	 * streams of the two keys have different header layouts.
	 */
	public static final int SRC_NAME_SZ_64 = 64;

	protected DataResolverEx mResolver = null;

	/**
	 * The key read from the last stream is kept and decides the name size used by the next write.
	 */
	protected byte mKey = STREAM_HEADER_KEY;

	/**
	 * Default constructor.
	 * @param dr The data source resolver.
	 */
	public DataStreamer(DataResolverEx dr) {
		mResolver = dr;
	}

	/**
	 * Reads the stream data from a buffer.
	 * @param bufStream The buffer to read from.
	 * @param osStream Passed on to the source reader; not used.
	 * @return false if the data could not be read.
	 */
	public boolean readStreamData(ByteBuffer bufStream, InputStream osStream) {

		// Any exception, including a read past the buffer limit, makes this method return false.
		try {
			// Existing sources are dropped before parsing, so a failed read leaves the resolver
			// with only the sources loaded so far.
			mResolver.releaseAllData();

			if( bufStream.remaining() == 0 )
				return true;		// No data.
	
			// The first 8 bytes of the inflated data are the overall header: byte order flag, key,
			// source count and total size.
			bufStream = decompressStream( bufStream );
			if( bufStream == null )
				return false;		// Bad data.

			int niPos = 0;
			// Absolute gets are used throughout, so the buffer's own position never changes.
			byte bE = bufStream.get(niPos++);
			// A nonzero first byte means the writer was big-endian; every multi-byte value after
			// it is read in that order.
			ByteOrder bo = (bE != 0) ? ByteOrder.BIG_ENDIAN
					: ByteOrder.LITTLE_ENDIAN; 
			bufStream.order( bo );

			mKey = bufStream.get( niPos++ );
			short nSrcCount = bufStream.getShort( niPos );
			niPos += 2;
			// The total size is read only to step past it; decompressStream has already used it to
			// limit inflation.
			@SuppressWarnings("unused")
			int nDataSize = bufStream.getInt( niPos );
			niPos += 4;

			int nSrcNameSize = SRC_NAME_SZ;
			if( mKey == STREAM_HEADER_KEY_64 ) {
				nSrcNameSize = SRC_NAME_SZ_64;
			}

			// One name buffer is reused for all sources; only the first n bytes are decoded, so
			// stale bytes from a longer earlier name are ignored.
			byte[] nameBytes = new byte[ nSrcNameSize ];
			for( int i = 0; i < nSrcCount; i++ ) {
				int nSrcDataSize = bufStream.getInt( niPos );
				niPos += 4;
				int nVarCols = bufStream.getInt( niPos );
				niPos += 4;
				int nSrcDataOffset = bufStream.getInt( niPos );
				niPos += 4;

				// Get the source name.
				int n;
				// A name that fills every byte has no terminator, and then all nSrcNameSize bytes
				// become the name.
				for( n = 0; n < nSrcNameSize; n++ ) {
					nameBytes[n] = bufStream.get(niPos + n);
					if( nameBytes[n] == 0 )
						break;				// Done.
				}
				// The step must match the writer: 12 bytes of ints plus the padded name, e.g. 12 +
				// 32 = 44 bytes per source for the older key.
				niPos += bound4Bytes( nSrcNameSize + 1 );
				String sName = new String( nameBytes, 0, n, "UTF-8" );

				// Get data source data.
				getSourceData( bufStream, sName, nSrcDataSize, nVarCols,
						nSrcDataOffset, osStream );
			}

			// ATTENTION:  Make sure the data is *NOT* dirty, but make
			// the flag indicate that the data is modified.
			mResolver.getEditorInfo().setDataDirty(false);
			// Dirty and modified are set apart on purpose: loaded data is not unsaved, yet it
			// counts as changed.
			mResolver.getEditorInfo().setDataModified(true);
		}
		catch(Exception e) {
			CETracer.printStackTrace( e, MyEditor.debug );
			return false;
		}

		return true;
	}
	
	/**
	 * Writes the stream data into a new compressed buffer.
	 */
	public ByteBuffer writeStreamData() {
		
		ByteBuffer dataStream = null;

		try {
			// Get the total size.  Each data point is stored as an
			// 8-byte double.
			int nTotalSize = 8;	// For the overall header.
			// A short count wraps past 32767 sources, and the stored count would then disagree
			// with the number of headers written.
			short nSrcCount = 0;
			Collection cl = mResolver.getSources();
			for( Iterator i = cl.iterator(); i.hasNext(); ) {
				nSrcCount++;
				DataSourceEx ds = (DataSourceEx) i.next();
	
				// Each column costs a fixed 288-byte name plus 8 bytes per row, e.g. 3 columns of
				// 10 rows take 3 * (288 + 80) = 1104 bytes.
				String[] sColNames = ds.getSourceNames();
				// Allow for source and column name space:
				nTotalSize += (ds.size() * sColNames.length * 8) // Data
						+ (VAR_NAME_SZ * sColNames.length);
			}

			// Make a room for each source name, source size,
			// the number of used columns in the source, and
			// internal size offset used for storing the actual
			// source data:
			int nSrcHeaderSize = 4+4+4 + bound4Bytes(
					((mKey == STREAM_HEADER_KEY_64) ? SRC_NAME_SZ_64 : SRC_NAME_SZ) + 1 );
			// Source headers come right after the 8-byte overall header, and all source data
			// follows the last header.
			nTotalSize += nSrcCount*nSrcHeaderSize;

			// Place the data in the stream.  Note that the data is
			// always stored in native-endian.
			//
			ByteBuffer bufStream = ByteBuffer.allocate( nTotalSize );
			// The order flag written below must match this order, since readers take byte order
			// from that flag alone.
			bufStream.order( ByteOrder.nativeOrder() );

			int niPos = 0;
			byte bE = 0;
			ByteOrder bo = ByteOrder.nativeOrder();
			if( bo.equals( ByteOrder.BIG_ENDIAN ) )
				bE = 1;
			bufStream.put(niPos++,bE);

			if( mKey == STREAM_HEADER_KEY_64 ) {
				bufStream.put( niPos++, STREAM_HEADER_KEY_64 );
			}
			else {
				bufStream.put( niPos++, STREAM_HEADER_KEY );
			}

			bufStream.putShort( niPos, nSrcCount );
			niPos += 2;
			// The stored size covers the whole uncompressed buffer, headers included, and bounds
			// how much the reader inflates.
			bufStream.putInt( niPos, nTotalSize );
			niPos += 4;

			int nSrcNameSize = SRC_NAME_SZ;
			if( mKey == STREAM_HEADER_KEY_64 ) {
				nSrcNameSize = SRC_NAME_SZ_64;
			}
			// The first source's data begins right after the last source header; each later offset
			// advances by the previous source's data size.
			int nSrcDataOffset = niPos + nSrcCount*nSrcHeaderSize; 
			nSrcCount = 0;
			for( Iterator i = cl.iterator(); i.hasNext(); ) {
				DataSourceEx ds = (DataSourceEx) i.next();
	
				String[] sColNames = ds.getSourceNames();
				// Get the data source internal header.
				bufStream.putInt( niPos, ds.size() );	// Source size.
				niPos += 4;
				bufStream.putInt( niPos, sColNames.length );
				niPos += 4;

				bufStream.putInt( niPos, nSrcDataOffset );
				niPos += 4;

				// Source name:
				byte[] baName = ds.getID().getBytes("UTF-8");
				int k;
				// Names longer than the reserved size are cut at a byte count, which can split a
				// multi-byte UTF-8 character.
				for( k = 0; k < baName.length && k < nSrcNameSize; k++ ) {
					bufStream.put(
							niPos+k, baName[k]);
				}
				// A full-length name gets no terminator; the reader then stops at the size limit.
				if( k < nSrcNameSize ) {
					bufStream.put(niPos+k,(byte) 0); // Terminate the string.
				}
				niPos += bound4Bytes( nSrcNameSize + 1 );

				putSourceData( bufStream, ds, nSrcDataOffset );
				nSrcCount++;
				nSrcDataOffset += 
						(ds.size() * sColNames.length * 8) // Data
						+ (VAR_NAME_SZ * sColNames.length);
			}
			// If compression fails, compressStream returns null and so does this method.
			dataStream = compressStream( bufStream );
		}
		catch(Exception e) {
			dataStream = null;
			CETracer.printStackTrace( e, MyEditor.debug );
		} 
		
		return dataStream;
	}

	/**
	 * Loads source data from the stream for this data source.
	 * @param bufStream The buffer to read from.
	 * @param sName The source name.
	 * @param nSrcSize The source size.
	 * @param nSrcCols The number of columns in the source.
	 * @param nSrcDataOffset The data offset in the stream for this source.
	 * @param osStream Not used.
	 */
	private void getSourceData(ByteBuffer bufStream, String sName, int nSrcSize,
			int nSrcCols, int nSrcDataOffset, InputStream osStream) {

		// Errors here are traced and passed on, so readStreamData returns false.
		try {
			// The columns and data of this source must fit in the stream.
			if( nSrcSize < 0 || nSrcCols < 0 || nSrcDataOffset < 0
					|| ( nSrcCols > 0 && (long) nSrcCols * ( VAR_NAME_SZ + 8L * nSrcSize )
							> (long) bufStream.limit() - nSrcDataOffset ) ) {
				// The check is done in long so a large column count or size cannot overflow before
				// the compare.
				throw new IndexOutOfBoundsException(
						"Source data exceeds the stream size in getSourceData()" );
			}

			// Create all the datasources, columns, etc.
			DataSourceEx datSrc = new DataSourceEx(mResolver.getEditorInfo());
			datSrc.setID(sName);
			datSrc.setSize( nSrcSize );
			// The source is added before its columns are read, so a failure partway leaves it in
			// the resolver with fewer columns.
			mResolver.add( datSrc );

			// Get the data source columns and data.
			int niPos = nSrcDataOffset;
			for(int iCols = 0; iCols < nSrcCols; iCols++ ) {
				byte[] colByte = new byte[VAR_NAME_SZ]; 
				int k;
				for( k = 0; k < VAR_NAME_SZ; k++ ) {
					colByte[k] = bufStream.get(niPos+k);
					if( colByte[k] == 0 )
						break;
				}
				// The name field always takes the full 288 bytes, whatever the name's length.
				niPos += VAR_NAME_SZ;

				String sColName = new String( colByte, 0, k , "UTF-8");

				// Get the data for this column.  The values are stored
				// as doubles.
				double[] fVals = new double[ nSrcSize ];
				for( int iVal = 0; iVal < nSrcSize; iVal++ ) {
					fVals[iVal] = bufStream.getDouble( niPos );
					niPos += 8;
				}

				// The column wraps the fresh array, so later changes to it show through the
				// column.
				datSrc.setColumn( sColName, DoubleBuffer.wrap( fVals ) );
			}
		}
		catch(Exception e) {
			CETracer.printStackTrace( e, MyEditor.debug );
			throw new IllegalStateException( e );
		}

	}

	/**
	 * Places the data source data into the stream.
	 * @param bufStream The buffer to write to.
	 * @param ds The data source to write the data from.
	 * @param nSrcDataOffset The offset in the stream for this data source
	 * 	data.
	 */
	private void putSourceData(ByteBuffer bufStream, DataSourceEx ds, int nSrcDataOffset)
				throws Exception {

		// The header data is already in the outputs stream.  So,
		// we need to add the actual data to this stream.
		int niPos = nSrcDataOffset;

		// Write each column.  Limit the column name length.  If required,
		// trim the column names.
		String[] colNames = ds.getSourceNames();
		for(int i = 0; i < colNames.length; i++ ) {
			byte[] baName = colNames[i].getBytes("UTF-8");
			int k;
			for( k = 0; k < baName.length && k < VAR_NAME_SZ; k++ ) {
				bufStream.put(niPos+k,	baName[k]);
			}
			if( k < VAR_NAME_SZ ) {
				bufStream.put(niPos+k,(byte) 0); // Terminate the string.
			}
			niPos += VAR_NAME_SZ;

			// Put the data.  We use doubles.
			double[] fVals = ds.getDoubleColumn( colNames[i] );
			// Every column must hold exactly size() values, or the offsets computed by the caller
			// would no longer match the data.
			if( ds.size() != fVals.length ) {
				throw new Exception("Bad data size in putSourceData()");
			}

			for(int iVal = 0; iVal < ds.size() && iVal < fVals.length; iVal++ ) {
				bufStream.putDouble(niPos, fVals[iVal]);
				niPos += 8;
			}
		}

	}

	/**
	 * Compresses a stream into a new buffer for smaller storage.
	 */
	private ByteBuffer compressStream( ByteBuffer bogStream ) {

		ByteBuffer bufStream = null;
		try {
			OutputStream ops = null;
			ByteArrayOutputStream baOutStream = null;

			// Get the byte array to read from.
			byte[] abTotalBytes;
			// The backing array is used whole, from index 0, ignoring position and limit.
			if( bogStream.hasArray() )
				abTotalBytes = bogStream.array();	// Use the backing array.
			else {
				abTotalBytes = new byte[ bogStream.capacity() ];
				bogStream.get( abTotalBytes, 0, bogStream.capacity() );
			}

			baOutStream = new ByteArrayOutputStream();

			ops = new DeflaterOutputStream( baOutStream );

			ops.write( abTotalBytes );
			// Closing finishes the deflate stream; without it the output would be incomplete.
			ops.close();
			bufStream = ByteBuffer.wrap( baOutStream.toByteArray() );
		}
		catch(Exception e) {
			CETracer.printStackTrace( e, MyEditor.debug );
		}
		return( bufStream );
	}

	/**
	 * Decompresses a stream into a new buffer.
	 */
	private ByteBuffer decompressStream( ByteBuffer bogStream ) {

		ByteBuffer decompressedStream = null;

		try {
			InputStream ipts = null;

			byte[] abTotalBytes;

			// Get the byte array to read from.
			if( bogStream.hasArray() )
				abTotalBytes = bogStream.array();	// Use the backing array.
			else {
				abTotalBytes = new byte[ bogStream.remaining() ];
				bogStream.get( abTotalBytes, 0, abTotalBytes.length );
			}

			InputStream baInStream;
			baInStream = new ByteArrayInputStream( abTotalBytes );  

			// Read the header.  We are most interested in the
			// total size and also the byte order.

			byte[] b64Header = new byte[ 8 ];
			// This first inflater reads only the 8-byte header; one read call may return fewer
			// bytes.
			ipts = new InflaterInputStream( baInStream );

			ipts.read( b64Header );
			ByteBuffer header = ByteBuffer.wrap( b64Header );
			byte bE = header.get(0);
			ByteOrder bo = (bE != 0) ? ByteOrder.BIG_ENDIAN
					: ByteOrder.LITTLE_ENDIAN; 
			header.order( bo );

			int nTotalSize = header.getInt(4);
			// Only negative sizes are refused; any other size is read as far as the data allows.
			if( nTotalSize < 0 )
				return null;

			// Now get the rest of the data.  This time, do an explict
			// read.  The buffer grows with the data actually inflated.
			ByteArrayOutputStream totalStream = new ByteArrayOutputStream();
			byte[] readBuf = new byte[ 8192 ];

			// A fresh stream inflates from the start again, so the header bytes are part of the
			// result.
			baInStream = new ByteArrayInputStream( abTotalBytes );  
			ipts = new InflaterInputStream( baInStream, new Inflater() );

			int nRead;
			int nStillToRead = nTotalSize;
			while( nStillToRead > 0 ) {
				nRead = ipts.read( readBuf, 0,
						Math.min( readBuf.length, nStillToRead ) );
				// Inflation ending early gives a shorter buffer rather than an error; later reads
				// past its end throw.
				if( nRead <= 0 )
					break;
				totalStream.write( readBuf, 0, nRead );
				nStillToRead -= nRead;

			}

			decompressedStream = ByteBuffer.wrap(totalStream.toByteArray());
		}
		catch(Exception e) {
			CETracer.printStackTrace( e, MyEditor.debug );
			
		}

		return decompressedStream;
	}

	/**
	 * Rounds up to a multiple of 4, e.g. 29 becomes 32 and 65 becomes 68; multiples of 4 stay
	 * unchanged.
	 */
	protected int bound4Bytes(int nOffset) {
		if(nOffset%4 > 0) nOffset = 4*(nOffset/4 + 1);
		return(nOffset);
	}
}
