package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.MapType;
import com.qualara.vis.map.swing.ProjectionType;
import com.qualara.vis.maptool.PortableDataInputStream;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Utilities;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.Task;

import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.zip.GZIPInputStream;

/**
 * Loads the attributes of features in a saved map file without reading the geometry of the
 * features. This is more efficient when it is not then desired to edit the map, but just to view
 * attributes in a map view.
 */
@Copyright("Copyright Example Corp.")
public class LoadAttributesTask extends Task<VisMap> {

	private File file;

	public LoadAttributesTask(File file) {
		this.file = file;
		getProgress().setIndeterminate(false);
	}

	@Override
	public VisMap execute() throws IOException, CannotConvertException {
		Log.entering();
		getProgress()
				.setProgressString(
						ResourceBundle.getBundle("com.qualara.vis.map.model.ModelBundle").getString(
								"loadAttributesTask"));
		VisMap result = null; // if non-null, the data from the map file
		// check format and call appropriate approach.
		if (file.getName().toLowerCase().endsWith(".smz")) {
			result = loadSMZFileAttributes();
		}
		else if (file.getName().toLowerCase().endsWith(".shp")) {
			result = loadShapefileAttributes();
		}
		else {
			throw new CannotConvertException(file);
		}
		Log.exiting(result);
		return result;
	}

	private VisMap loadSMZFileAttributes() throws IOException {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new GZIPInputStream((new FileInputStream(file))));
			// we need some of the same code as the geometry version, but we
			// have to avoid the bits
			// that read the geometry itself wherever possible!
			double version = Double.parseDouble(in.readUTF()); // e.g.
			// 1.0

			// Generate correct coordinate type.
			String coordinatesString = in.readUTF(); // e.g. geographic

			String projectionString = "local";
			// The projection is stored only from version 1.2 on; older files default to local, and
			// the no-data marker means no projection.
			if (version >= 1.2) {
				projectionString = in.readUTF();
				if (projectionString.equals("_nO_dAtA_")) {
					projectionString = null;
				}
			}

			float minX = in.readFloat();
			float minY = in.readFloat();
			float width = in.readFloat();
			float height = in.readFloat();
			Rectangle2D bounds = new Rectangle2D.Float(minX, minY, width, height);
			int layerCount = in.readInt(); // e.g. 2
			// At least two layers are required, because layer 0 holds the geometry and layer 1 the
			// attributes.
			if (layerCount < 2) {
				throw new IOException("Invalid layer count in map file: " + layerCount);
			}
			String comment = "";
			// From version 1.4 on, a comment follows, then a length-prefixed block that is
			// skipped.
			if (version >= 1.4) {
				comment = in.readUTF();
				int l = in.readInt();
				in.skipBytes(l);
			}

			List<ReadSMZTask.Layer> layers = new ArrayList<ReadSMZTask.Layer>();
			for (int i = 0; i < layerCount; i++) {
				// read attribute info. But we don't bother to
				// read the attribute values as yet.
				layers.add(ReadSMZTask.Layer.readLayer(in, version));
			}
			// first layer in file.getLayers gives info about shape
			// types, 2nd lists
			// attributes.

			VisMap result = new VisMap(layers.get(1).getType());
			result.setCoordinatesUsed(CoordinateType.getCoordinateTypeFromSMZConstant(coordinatesString));
			if (projectionString != null) {
				result.setProjection(ProjectionType.valueOf(projectionString));
			}
			result.setBounds(bounds);
			result.setComment(comment);
			// Now we need to read all the geometry. We don't need the
			// geometry information, but
			// we do need to read the space it is taking up!
			for (int i = 0; i < layers.get(0).getFeatureCount(); i++) {
				in.readUTF(); // skip the shape type, which will restate the
								// layer-wide type
				in.skipBytes(16); // skip bounds of feature
				int dataCount = in.readInt();
				for (int j = 0; j < dataCount; j++) {
					in.readUTF();
				}
				// skip polygons
				int polygonCount = in.readInt();
				for (int j = 0; j < polygonCount; j++) {
					int pointCount = in.readInt();
					// Each point takes 8 bytes, two floats, so 100 points skip 800 bytes.
					in.skipBytes(pointCount * 8);
				}
				// The size of the fixed trailer per feature depends on the version: 17 bytes from
				// 1.2 on, otherwise 9.
				if (version >= 1.2) {
					in.skipBytes(17); // skip the remaining fixed-size feature data
				}
				else {
					// Older file format
					in.skipBytes(9); // skip primitives count and region
					// orientation (1 long,
					// 1 boolean)
				}

			}
			// Now we need to read the attributes.
			String[] attrNames = layers.get(1).getAttributeNames();

			for (int i = 0; i < layers.get(1).getFeatureCount(); i++) {
				Feature feature = new Feature();
				result.addFeature(feature);
				in.readUTF(); // name of shape
				in.skipBytes(16); // bounds
				// attributes. First the list of attribute values
				int count = in.readInt();
				// A feature may have fewer values than there are attribute names, but never more;
				// unlisted attributes stay unset.
				if (count > attrNames.length) {
					throw new IOException("Invalid attribute count in map file: " + count);
				}
				for (int j = 0; j < count; j++) {
					String attributeValue = in.readUTF();
					if (attributeValue.equals("_nO_dAtA_")) {
						attributeValue = null;
					}
					feature.setAttribute(attrNames[j], attributeValue);
				}
				// skip polygons
				int polygonCount = in.readInt();
				for (int j = 0; j < polygonCount; j++) {
					int pointCount = in.readInt();
					in.skipBytes(pointCount * 8);
				}
				if (version >= 1.2) {
					in.skipBytes(17); // skip the remaining fixed-size feature data
				}
				else {
					// Older file format
					in.skipBytes(9); // skip primitives count and region
					// orientation (1 long,
					// 1 boolean)
				}
			}
			return result;
		}
		finally {
			if (in != null) {
				in.close();
			}
		}

	}

	private VisMap loadShapefileAttributes() throws IOException, CannotConvertException {

		VisMap result = makeMap();
		Progress progress = getProgress();
		progress.setIndeterminate(false);
		File folder = file.getParentFile();
		String dbfFileName = file.getName().substring(0, file.getName().length() - 4) + ".dbf";
		File dbfFile = new File(folder, dbfFileName);
		loadDBF(dbfFile, result, progress);
		Log.finer("DBF Read");
		return result;
	}

	private VisMap makeMap() throws IOException, CannotConvertException {
		PortableDataInputStream in = null;
		VisMap result;
		try {
			FileInputStream input = new FileInputStream(file);
			BufferedInputStream buffer = new BufferedInputStream(input);
			in = new PortableDataInputStream(buffer);
			int code = in.readInt(); // bytes 0 - 3
			// Integers in the header are big-endian, while the shape type and coordinates use the
			// swapped (little-endian) reads.
			if (code != SHPConstants.SHP_MAGIC_NUMBER) {
				throw new CannotConvertException(file);
			}
			in.skipBytes(20); // skip unused bytes 4 - 23
			int shapefileWordLength = in.readInt(); // bytes 24 - 27
			in.skipBytes(4); // skip unused bytes 28 - 31
			int shapeType = in.readSwappedInt(); // bytes 32 - 35
			switch (shapeType) {
			case SHPConstants.POINT:
			case SHPConstants.POINT_Z:
			case SHPConstants.POINT_M:
			case SHPConstants.MULTIPOINT: // note - we are map-dependent on these shape
					// types as we load all shapes of a given type
			case SHPConstants.MULTIPOINT_Z:
			case SHPConstants.MULTIPOINT_M:
				result = new VisMap(MapType.point);
				break;
			case SHPConstants.POLYGON:
			case SHPConstants.POLYGON_Z:
			case SHPConstants.POLYGON_M:
			case SHPConstants.MULTIPATCH:
				result = new VisMap(MapType.polygon);
				break;
			case SHPConstants.POLYLINE:
			case SHPConstants.POLYLINE_Z:
			case SHPConstants.POLYLINE_M:
				result = new VisMap(MapType.path);
				break;
			default:
				throw new CannotConvertException(file);
			}
			double xMin = in.readSwappedDouble(); // bytes 36 - 43
			double yMin = in.readSwappedDouble(); // bytes 44 - 51
			double xMax = in.readSwappedDouble(); // bytes 52 - 59
			double yMax = in.readSwappedDouble(); // bytes 60 - 67
			Rectangle2D bounds = new Rectangle2D.Double(xMin, yMin, (xMax - xMin), (yMax - yMin));
			// Bounds that fit within longitude -180..180 and latitude -90..90 are taken as
			// geographic; only then are records scanned for a shift.
			boolean userCoordinates = !(xMin >= -180 && xMax <= 180 && yMin >= -90 && yMax <= 90);

			in.skipBytes(32); // skip zMin, zMax, mMin and mMax
			if (!userCoordinates) {
				result.setCoordinatesUsed(CoordinateType.geographic);
				BoundsShifter shifter = new BoundsShifter();
				// Offsets are counted in 16-bit words; the 100-byte header is 50 words, so the
				// first record starts at 50.
				int i = 50; // current (part progress) record location in 16 bit words. Initialize
							// to first
				// record
				while (i < shapefileWordLength && !shifter.noShiftPossible()) {
					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedIOException();
					}
					getProgress().setValue(i);
					int byteLength = readRecord(in, shapeType, shifter);
					// A record takes its content length plus 4 words for the 8-byte header;
					// content of 10 words advances by 14.
					int wordLength = byteLength + 4; // content length in 16 bit words
					i += wordLength; // record length is excluding header of 8 bytes, in which 4 is
										// the record number and 4 is the record size
					result.setShift(shifter.getShift());
					result.setBounds(shifter.getAdjustedBounds(bounds));
				}
			}
			else {
				result.setCoordinatesUsed(CoordinateType.cartesian);
				result.setShift(Shift.none);
				result.setBounds(bounds);
			}

		}
		finally {
			if (in != null) {
				in.close();
			}
		}
		return result;
	}

	/**
	 * Reads one complete record, passing the x positions of its points to the shifter.
	 * 
	 * @param in
	 *            - input
	 * @param shapeType
	 *            - shape type expected for the record
	 * @param shifter
	 *            - checks the x range of the points read
	 * @return the content length of the record in 16 bit words
	 */
	private int readRecord(PortableDataInputStream in, int shapeType, BoundsShifter shifter)
			throws CannotConvertException, IOException {
		int recordNumber = in.readInt();
		int byteLength = in.readInt();
		int fileType = in.readSwappedInt(); // bytes 0 - 3 of record content
		// A null shape of type 0 may appear in any file; any other type must match the header
		// type.
		if (fileType != shapeType && fileType != SHPConstants.NULL) {
			String message =
					"Cannot mix shape types in ESRI SHP format - found "
							+ fileType
							+ " but expected + "
							+ shapeType
							+ " in record " + recordNumber;
			Log.warning(message);
			throw new CannotConvertException(file);
		}
		switch (fileType) {
		case SHPConstants.NULL:
			// do nothing
			break;
		case SHPConstants.POINT_Z:
		case SHPConstants.POINT_M:
		case SHPConstants.POINT:
			readPointFeature(in, byteLength, shifter);
			break;
		case SHPConstants.MULTIPOINT_Z:
		case SHPConstants.MULTIPOINT:
		case SHPConstants.MULTIPOINT_M:
			readMultipoint(in, byteLength, shifter);
			break;
		case SHPConstants.POLYLINE_Z:
		case SHPConstants.POLYLINE_M:
		case SHPConstants.POLYLINE:
		case SHPConstants.POLYGON_Z:
		case SHPConstants.POLYGON:
		case SHPConstants.POLYGON_M:
			readPoly(in, byteLength, shifter);
			break;
		case SHPConstants.MULTIPATCH:
			readMultipatch(in, byteLength, shifter);
			break;
		default:
			throw new CannotConvertException(file);
		}
		return byteLength;
	}

	private void readPointFeature(PortableDataInputStream in, int byteLength, BoundsShifter shifter)
			throws IOException {
		int bytesReadInRecord = 4; // bytes_read = 4 so far - the fileType
		shifter.checkXRange(in.readSwappedDouble());
		in.skipBytes(8); // skip y position for now
		bytesReadInRecord += 16;
		// TODO - use this for z info
		in.skipBytes((byteLength * 2) - bytesReadInRecord);
	}

	private void readMultipoint(PortableDataInputStream in, int byteLength, BoundsShifter shifter)
			throws IOException {
		int bytesReadInRecord = 4; // bytes read this record = 4 so far - the
		// fileType
		// Read bounding box
		in.skipBytes(32);
		bytesReadInRecord += 32; // note we have 32 bytes of bounding box
		// info to skip
		int pointCount = in.readSwappedInt();
		bytesReadInRecord += 4;
		for (int i = 0; i < pointCount; i++) {
			shifter.checkXRange(in.readSwappedDouble());
			in.skipBytes(8); // skip y position for now
		}
		// What is left after the points, such as Z or M ranges and values, is skipped; each point
		// took 16 bytes.
		in.skipBytes((byteLength * 2) - (bytesReadInRecord + (pointCount * 2 * 8)));
	}

	private void readPoly(PortableDataInputStream in, int byteLength, BoundsShifter shifter)
			throws IOException {
		int bytesReadInRecord = 4; // bytes_read = 4 so far - the fileType
		// Read bounding box // 32 bytes
		in.skipBytes(32);
		bytesReadInRecord += 32; // note we have 32 bytes of bounding box
		// info to skip
		int partCount = in.readSwappedInt();
		int pointCount = in.readSwappedInt();
		bytesReadInRecord += 8;
		in.skipBytes(partCount * 4); // skip part start points for now
		bytesReadInRecord += partCount * 4;
		for (int i = 0; i < pointCount; i++) {
			// take the x position and check it against the shifter
			shifter.checkXRange(in.readSwappedDouble());
			in.skipBytes(8); // skip y position for now
		}
		in.skipBytes((byteLength * 2) - (bytesReadInRecord + (pointCount * 2 * 8)));
	}

	private void readMultipatch(PortableDataInputStream in, int byteLength, BoundsShifter shifter)
			throws CannotConvertException, IOException {
		int bytesReadInRecord = 4; // bytes_read = 4 so far - the fileType
		// Read bounding box // 32 bytes
		in.skipBytes(32);
		bytesReadInRecord += 32; // note we have 32 bytes of bounding box info
		// to skip
		int partCount = in.readSwappedInt();
		int pointCount = in.readSwappedInt();
		bytesReadInRecord += 8;
		in.skipBytes(partCount * 4); // skip part start points for now
		bytesReadInRecord += partCount * 4;
		// Multipatch also stores a 4-byte part type for every part after the part starts.
		in.skipBytes(partCount * 4); // skip part types for now
		bytesReadInRecord += partCount * 4;
		for (int i = 0; i < pointCount; i++) {
			// take the x position and check it against the shifter
			shifter.checkXRange(in.readSwappedDouble());
			in.skipBytes(8); // skip y position for now
		}
		in.skipBytes((byteLength * 2) - (bytesReadInRecord + (pointCount * 2 * 8)));
	}

	private void loadDBF(File file, VisMap result, Progress progress) throws IOException {
		PortableDataInputStream in = null;
		try {
			FileInputStream input = new FileInputStream(file);
			BufferedInputStream buffer = new BufferedInputStream(input);
			in = new PortableDataInputStream(buffer);
			in.read(); // version byte
			in.readByte(); // the date YY portion of date DDMMYY (byte
			// 1)
			in.readByte(); // the MM portion of date DDMMYY (byte 2)
			in.readByte(); // the DD portion of date DDMMYY (byte 3)
			int numberOfRecords = in.readSwappedInt(); // 4 bytes
			int bytesInHeader = in.readSwappedUnsignedShort(); // 2 bytes
			int lengthOfEachRecord = in.readSwappedUnsignedShort(); // 2 bytes
			// next 17 bytes are reserved - skip over them
			in.skipBytes(17);
			byte languageDriverId = in.readByte();
			Charset encoding = SHPConstants.getEncoding((short) languageDriverId);
			// With no language driver set, or driver 87, a sibling .cpg file, if present, names
			// the encoding; if it cannot be read, the default stays.
			if (languageDriverId == 0 || languageDriverId == 87) {
				try {
					File folder = file.getParentFile();
					String cpgFileName = file.getName().replace(".dbf", ".cpg");
					File cpgFile = new File(folder, cpgFileName);

					// if CPG file exist, use that for the name instead of the LDID
					if (cpgFile.exists()) {
						String encodingName = Utilities.readFileContents(cpgFile).trim();
						encoding = SHPConstants.getEncoding(encodingName);
					}
				}
				catch (Exception ex) {
					Log.warning(
							"Could not interpret CPG file - using default interpretation.");
				}

			}
			in.skipBytes(2);
			// For every 32 bytes past the byte 32 mark till the start of
			// the records, we've got a new field:
			// (bytes 0-10) NULL-terminated string Field name in ASCII
			// (max 10 characters, including null byte)
			// {
			// 11 Field type (ASCII uppercase) 'N', 'C', etc.
			// 12-15} NULL int Field data address (ignore)
			// 16 Field Length (binary) e.g. 14
			// 17 Number of decimal places (binary)
			// 18-31 NULL - reserved.
			// }
			// So there will be (bytes_in_header - 33) / 32 fields.
			int numFields = (bytesInHeader - 33) / 32;
			String[] fieldNames = new String[numFields];
			int[] fieldLengths = new int[numFields];
			int[] fieldTypes = new int[numFields]; // type is one of N - number, C - char, D - date, F - float, L - logical etc.
			int[] fieldDecimalPlaces = new int[numFields];
			byte[] fieldNameArray = new byte[11];
			// Progress covers one step per field descriptor and one per record.
			progress.setMaximum(numFields + numberOfRecords); // For every record, a little
			progress.setIndeterminate(false);

			for (int i = 0; i < numFields; i++) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedIOException();
				}
				in.readFully(fieldNameArray);
				fieldNames[i] = new String(fieldNameArray, "US-ASCII").trim();
				fieldTypes[i] = in.readUnsignedByte();
				in.skipBytes(4); // skip original field address
				fieldLengths[i] = in.readUnsignedByte();
				fieldDecimalPlaces[i] = in.readUnsignedByte();
				// skip over reserved bytes
				in.skipBytes(14);
				progress.setValue(i + 1);
			}

			// Next byte will be 0Dh for the last field
			// and our input steam is one the first record
			in.skipBytes(1);

			for (int i = 0; i < numberOfRecords; i++) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedIOException();
				}
				int deletionFlag = in.readUnsignedByte(); // one byte flag;
				// a space (0x20) =
				// record not
				// deleted, an
				// asterisk (0x2A) =
				// deleted
				// Read the fields
				if (deletionFlag == 0x20) {
					Feature feature = new Feature();
					result.addFeature(feature);
					for (int j = 0; j < numFields; j++) {
						byte[] bytes = new byte[fieldLengths[j]];
						in.readFully(bytes);
						String string = new String(bytes, encoding.name());
						String valueString = string.trim();
						// character (C), logical (L), float (F) and numeric (N) fields are
						// stored as text; other field types are ignored
						switch (fieldTypes[j]) {
						case 'C':
						case 'L':
							feature.setAttribute(fieldNames[j], valueString);
							break;
						case 'F':
						case 'N':
							feature.setAttribute(fieldNames[j], valueString);
							break;
						}
					}
				}
				else if (deletionFlag == 0x2A) { // it's a deleted
					// record
					// read past the rest of the record, whose length includes the flag
					in.skipBytes(lengthOfEachRecord - 1);
				}
				progress.setValue(numFields + i + 1);
			}
		}
		finally {
			if (in != null) {
				in.close();
			}
		}
	}
}
