/*
 * Parses the attribute table (.dbf) and the geometry (.shp) of an ESRI shapefile, each read
 * through a PortableDataInputStream. loadDataFile reads the DBF header and field descriptors, then
 * decodes each record's fields as trimmed strings in the table's character set; for two header
 * codes, a sibling .cpg file can choose that charset. loadShapeFile walks the .shp records until
 * the stream ends and passes each one by shape type to readPointShape or readPolyShape, which add
 * coordinate rows to one MapDataBundle. Polyline and polygon parts are built through the private
 * Polygon class, which drops repeated and collinear vertices as points arrive.
 */
package com.qualara.vis.maptool;

import com.qualara.vis.map.model.SHPConstants;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Utilities;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InvalidObjectException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads shapefile types supported by VIS.
 *
 */
public class EsriShapefileReader {

  /**
   * Shape type codes read from each .shp record; the Z variants carry a third coordinate and the M
   * variants carry a measure.
   */
  protected static final int NULL_SHAPE = 0;
  protected static final int POINT = 1;
  protected static final int POLYLINE = 3;
  protected static final int POLYGON = 5;
  protected static final int MULTIPOINT = 8;

  /**
   * Length in bytes of a DBF field name within its 32-byte field descriptor.
   */
  private static final int FIELD_NAME_LENGTH = 11;
  protected static final int POINT_Z = 11;
  protected static final int POLYLINE_Z = 13;
  protected static final int POLYGON_Z = 15;
  protected static final int MULTIPOINT_Z = 18;

  protected static final int POINT_M = 21;
  protected static final int POLYLINE_M = 23;
  protected static final int POLYGON_M = 25;
  protected static final int MULTIPOINT_M = 28;

  protected static final int MULTIPOINT_PATCH = 31;

  private static final int FIXED_TRAILER_LENGTH = 1;

  /**
   * Both the fixed DBF header and each field descriptor are 32 bytes, so loadDataFile uses this
   * one constant for both, and loadShapeFile uses it to skip the start of the .shp header.
   */
  private static final int FIXED_HEADER_LENGTH = 32;
  /**
   * Record status bytes: a valid record starts with a space and a deleted one with an asterisk.
   */
  private static final int RECORD_IS_VALID = 0x20;
  private static final int CHARACTER_TYPE = 'C';
  private static final int LOGICAL_TYPE = 'L';
  private static final int RECORD_IS_DELETED = 0x2A;

  private static final int FLOATING_TYPE = 'F';
  private static final int NUMBER_TYPE = 'N';

  private EsriShapefileReader()
  {
    // Non-instantiable.
  }

  /**
   * Returns one String column per field, each sized to the header's record count; entries for
   * deleted records and for fields of types other than C, F, L and N stay null. The stream is
   * closed on every exit, and an error while closing it is ignored.
   */
  public static DataBundle loadDataFile(File file) throws IOException {
    PortableDataInputStream stream = null;
    try {
      FileInputStream fis = new FileInputStream(file);
      BufferedInputStream bis = new BufferedInputStream(fis);
      stream = new PortableDataInputStream(bis);
      // Skips the first four header bytes to reach the little-endian record count, header size and
      // record size.
      stream.skipBytes(4);
      int dbfRecordCount = stream.readSwappedInt();
      int dbfHeaderSize = stream.readSwappedUnsignedShort();
      int dbfRecordSize = stream.readSwappedUnsignedShort();

      // Skips ahead to the byte at offset 29 (4 + 4 + 2 + 2 + 17), whose value picks the charset.
      stream.skipBytes(17);
      byte encByte = stream.readByte();
      Charset enc = SHPConstants.getEncoding((short) encByte);
      // For these two byte values, a .cpg file beside the .dbf overrides the charset when it
      // exists; any failure there falls back to the header's charset and logs a warning.
      if (encByte == 0 || encByte == 87)
      {
        try
        {
          File parentFile = file.getParentFile();
          // Only a ".dbf" suffix, in any letter case, maps to a .cpg name. Any other name is left
          // unchanged, so the file itself would be read as the code page.
          String cpgName = file.getName().replaceAll("(?i)\\.dbf$", ".cpg");
          File cpgFile = new File(parentFile, cpgName);
          if (cpgFile.exists())
            enc = SHPConstants.getEncoding(Utilities.readFileContents(cpgFile).trim());
        }
        catch (Exception exc)
        {
          Log.warning("Could not interpret CPG file - using default interpretation.");
        }
      }
      // Skips the last two fixed-header bytes, leaving the stream at offset 32, where the field
      // descriptors begin.
      stream.skipBytes(2);
      // The header is 32 fixed bytes, plus 32 bytes per field, plus one terminator byte; a header
      // size of 97 gives (97 - 33) / 32 = 2 fields.
      int dbfNumFields = (dbfHeaderSize - (FIXED_HEADER_LENGTH + 1))
          / FIXED_HEADER_LENGTH;
      if (dbfNumFields < 0) {
        throw new InvalidObjectException("Invalid DBF header size: "
            + dbfHeaderSize);
      }
      // Each record needs at least its status byte, so a count above the file length cannot be
      // real; rejecting it avoids allocating a huge array for every field.
      if (dbfRecordCount < 0 || dbfRecordCount > file.length()) {
        throw new InvalidObjectException("Invalid DBF record count: "
            + dbfRecordCount);
      }

      String[] dbfAttributeNames = new String[dbfNumFields];
      int[] dbfFieldTypes = new int[dbfNumFields];
      int[] dbfFieldLengths = new int[dbfNumFields];
      int[] dbfFieldPrecs = new int[dbfNumFields];
      Object[] dbfValues = new Object[dbfNumFields];
      boolean[] dbfCatFields = new boolean[dbfNumFields];

      // Read attribute information into arrays by attribute
      // index.
      byte[] fieldName = new byte[FIELD_NAME_LENGTH];
      // Each descriptor holds 11 name bytes, a type byte, 4 skipped bytes, the length, the
      // precision and 14 skipped bytes, for 32 bytes in all.
      for (int j = 0; j < dbfNumFields; j++) {
        // Checking the interrupt flag lets a caller cancel a long read; isInterrupted leaves the
        // flag set when the exception is thrown.
        if (Thread.currentThread().isInterrupted()) {
          throw new java.io.InterruptedIOException();
        }
        stream.read(fieldName);
        int fieldType = stream.readUnsignedByte();
        stream.skipBytes(4);
        int fieldLength = stream.readUnsignedByte();
        int fieldPrecision = stream.readUnsignedByte();
        stream.skipBytes(14);
        // String.trim strips every char up to U+0020, so both NUL padding and spaces are removed
        // from the name.
        dbfAttributeNames[j] = new String(fieldName, "US-ASCII").trim();
        dbfFieldTypes[j] = fieldType;
        dbfFieldLengths[j] = fieldLength;
        dbfFieldPrecs[j] = fieldPrecision;
        // Character and logical fields are marked categorical; numeric and floating fields are
        // not.
        dbfCatFields[j] = fieldType == CHARACTER_TYPE
            || fieldType == LOGICAL_TYPE;
        dbfValues[j] = new String[dbfRecordCount];
      }

      // Skips the header terminator byte so that the first record's status byte is read next.
      stream.skipBytes(1);

      for (int i = 0; i < dbfRecordCount; i++) {
        if (Thread.currentThread().isInterrupted()) {
          throw new java.io.InterruptedIOException();
        }
        int recordStatus = stream.readUnsignedByte();
        if (recordStatus == RECORD_IS_VALID) {
          for (int j = 0; j < dbfNumFields; j++) {
            int length = dbfFieldLengths[j];
            // Every field's bytes are read in full, even for types whose value is then dropped, so
            // the stream stays aligned with the next field.
            byte[] val = new byte[length];
            stream.readFully(val);
            // Values are decoded in the chosen charset and trimmed, so a blank field becomes an
            // empty string rather than null.
            String strValue = new String(val, enc.name()).trim();
            switch (dbfFieldTypes[j]) {
              case CHARACTER_TYPE:
              case FLOATING_TYPE:
              case LOGICAL_TYPE:
              case NUMBER_TYPE:
                ((String[]) dbfValues[j])[i] = strValue;
                break;
              default:
                break;
            }
          }
        } else if (recordStatus == RECORD_IS_DELETED) {
          // The record size includes the status byte, which has already been read.
          stream.skipBytes(dbfRecordSize - 1);
        }
      }

      DataBundle dataBundle = new DataBundle();

      dataBundle.attributeNames = dbfAttributeNames;
      dataBundle.isCategorical = dbfCatFields;
      dataBundle.data = dbfValues;
      // numCases includes deleted records, whose slots hold null in every column.
      dataBundle.numCases = dbfRecordCount;

      return dataBundle;
    } finally {
      try {
        if (stream != null) {
          stream.close();
        }
      } catch (IOException ioe) {
        // Ignore.
      }
    }
  }

  /**
   * Reads records until the stream ends and returns every shape in file order; an EOFException
   * anywhere, even partway through a record, ends the loop. Unlike loadDataFile, errors while
   * closing the stream propagate.
   */
  public static MapDataBundle loadShapeFile(File file) throws IOException {
    MapDataBundle bundle = new MapDataBundle();
    PortableDataInputStream stream = null;
    try {
      FileInputStream fis = new FileInputStream(file);
      BufferedInputStream bis = new BufferedInputStream(fis);
      stream = new PortableDataInputStream(bis);

      // Skips the first 32 main-header bytes, reads and discards the file's shape type, then skips
      // the remaining 64 bytes, so reading resumes at byte 100 with the first record header.
      stream.skipBytes(FIXED_HEADER_LENGTH);
      stream.readSwappedInt();

      stream.skipBytes(64);

      boolean isEOFReached = false;
      while (!isEOFReached) {
        try {
          // Record header ints are read without byte swapping and content with it, matching the
          // shapefile layout of big-endian record headers and little-endian content. The first int
          // is kept as the feature id; the second is the content length in 16-bit words.
          int featureCount = stream.readInt();
          int contentWordLength = stream.readInt();

          // Resetting the counter here makes getBytesRead count from the shape type onward;
          // readPointShape compares that count with the content length to find optional M values.
          stream.resetBytesRead();
          int shapeType = stream.readSwappedInt();

          switch (shapeType) {
            // Point types keep their own code so that readPointShape can tell the Z, M and
            // multipoint layouts apart; line and polygon codes are reduced to the bundle's line or
            // polygon type.
            case POINT, MULTIPOINT, POINT_Z, MULTIPOINT_Z ->
                readPointShape(stream,
                    shapeType, bundle, featureCount, contentWordLength);
            case POINT_M, MULTIPOINT_M ->
                readPointShape(stream, shapeType,
                    bundle, featureCount, contentWordLength);
            case POLYLINE, POLYLINE_Z ->
                readPolyShape(stream, MapDataBundle.LINE_TYPE,
                    bundle, featureCount, contentWordLength);
            case POLYLINE_M -> readPolyShape(stream, MapDataBundle.LINE_TYPE,
                bundle, featureCount, contentWordLength);
            case POLYGON, POLYGON_Z ->
                readPolyShape(stream, MapDataBundle.POLYGON_TYPE,
                    bundle, featureCount, contentWordLength);
            case POLYGON_M ->
                readPolyShape(stream, MapDataBundle.POLYGON_TYPE,
                    bundle, featureCount, contentWordLength);
            case MULTIPOINT_PATCH ->
                throw new UnsupportedOperationException("ESRI Multipatch format not supported");
            // A null shape is still added, with null coordinates, so it takes a slot in the
            // bundle's lists.
            case NULL_SHAPE ->
                bundle.add(MapDataBundle.NULL_FEATURE, featureCount, null);
            default -> throw new InvalidObjectException("Invalid shape type: "
                + shapeType);
          }

        } catch (EOFException eofe) {
          isEOFReached = true;
        }
      }

    } finally {
      if (stream != null) {
        stream.close();
      }
    }
    return bundle;
  }

  /**
   * Adds one point feature whose coordinate array has rows x and y, then z for Z types, then M
   * when the record still has bytes for it; each row holds one entry per point.
   */
  public static void readPointShape(PortableDataInputStream stream, int type,
                                        MapDataBundle bundle, int featureCount, int contentWordLength) throws IOException {
    int numParts = 1;
    if (type == MULTIPOINT || type == MULTIPOINT_M || type == MULTIPOINT_Z) {
      // A multipoint record starts with a 32-byte bounding box, which is skipped, followed by the
      // point count.
      stream.skipBytes(32);
      numParts = stream.readSwappedInt();
      // Type, box and count take 40 bytes and each point 16 more, and the total must fit in the
      // content length (words times 2); 3 points need 88 bytes, so a content length under 44 words
      // is rejected. Long arithmetic keeps a huge count from overflowing the check.
      if (numParts < 0
          || 40L + (long) numParts * 2 * Double.BYTES > 2L * contentWordLength) {
        throw new InvalidObjectException("Invalid point count: " + numParts);
      }
    }

    double[] xCoord = new double[numParts];
    double[] yCoord = new double[numParts];

    readCoords(stream, numParts, xCoord, yCoord);

    if (type == POINT_Z || type == MULTIPOINT_Z) {
      double[] zCoord = new double[numParts];
      // Only multipoint Z and M sections begin with a 16-byte min/max range; a single point's
      // sections do not.
      boolean getRange = type == MULTIPOINT_Z;
      readCoords(stream, numParts, zCoord, getRange);
      // The M section is optional, so it is read only while the bytes counted since the shape
      // type, halved to words, are still below the content length.
      if (stream.getBytesRead() / 2 < contentWordLength) {
        double[] mMeasures = new double[numParts];
        readCoords(stream, numParts, mMeasures, getRange);
        bundle.add(MapDataBundle.POINT_TYPE, featureCount, new double[][] {
            xCoord, yCoord, zCoord, mMeasures });
      }
      else {
        bundle.add(MapDataBundle.POINT_TYPE, featureCount, new double[][] {
            xCoord, yCoord, zCoord });
      }
    }
    else if (type == POINT_M || type == MULTIPOINT_M) {
      boolean getRange = type == MULTIPOINT_M;
      if (stream.getBytesRead() / 2 < contentWordLength) {
        double[] mMeasures = new double[numParts];
        readCoords(stream, numParts, mMeasures, getRange);
        bundle.add(MapDataBundle.POINT_TYPE, featureCount, new double[][] {
            xCoord, yCoord, mMeasures });
      }
      else {
        bundle.add(MapDataBundle.POINT_TYPE, featureCount, new double[][] {
            xCoord, yCoord });
      }
    }
    else {
      bundle.add(MapDataBundle.POINT_TYPE, featureCount, new double[][] {
          xCoord, yCoord });
    }
  }

  /**
   * Adds one line or polygon feature whose x and y rows hold all parts in order, with a single NaN
   * column between consecutive parts.
   */
  public static void readPolyShape(PortableDataInputStream stream, int type,
                                              MapDataBundle bundle, int featureCount, int contentWordLength) throws IOException {
    int byteCount = 0;
    stream.skipBytes(32);
    int numParts = stream.readSwappedInt();
    int numPoints = stream.readSwappedInt();
    int[] partStarts;

    // A record with zero parts adds no feature and only logs a warning.
    if (numParts == 0) {
      Log.warning("Shapefile with 0 parts detected.  Ignoring feature, but" +
          " this is not a legal SHP file.");
      return;
    }

    // Type, box and the two counts take 44 bytes, plus 4 per part index and 16 per point; one part
    // of 5 points needs 44 + 4 + 80 = 128 bytes, which is a content length of 64 words.
    if (numParts < 0 || numPoints < 0
        || 44L + (long) numParts * Integer.BYTES
            + (long) numPoints * 2 * Double.BYTES > 2L * contentWordLength) {
      throw new InvalidObjectException("Invalid part or point count: "
          + numParts + ", " + numPoints);
    }

    partStarts = new int[numParts];
    for (int i = 0; i < numParts; i++) {
      partStarts[i] = stream.readSwappedInt();
    }

    // Shape type, bounding box, part and point counts, then the part indices
    byteCount += 44 + numParts * Integer.BYTES;

    int partStartIdx = 0;
    List<Polygon> polygons = new LinkedList<Polygon>();
    Polygon current = new Polygon();
    for (int i = 0; i < numPoints; i++) {
      // A new Polygon starts when the point index reaches the next listed part start; starts are
      // matched in order, so each one opens a part only if they are ascending.
      if (partStartIdx < partStarts.length && partStarts[partStartIdx] == i) {
        current = new Polygon();
        polygons.add(current);
        partStartIdx++;
      }

      double x = stream.readSwappedDouble();
      double y = stream.readSwappedDouble();
      // addPoint can drop or replace points, so a part may keep fewer points than the file lists.
      current.addPoint(x, y);

      byteCount += 2 * Double.BYTES;
    }

    // Whatever content is left after the XY points, such as Z or M sections, is skipped so that
    // the next record header is read from the right place.
    int remainingContentBytes = 2 * contentWordLength - byteCount;

    if (type == MapDataBundle.LINE_TYPE) {
      if (remainingContentBytes > 0) {
        stream.skipBytes(remainingContentBytes);
      }
    }

    else {
      if (remainingContentBytes > 0) {
        stream.skipBytes(remainingContentBytes);
      }
    }

    int pointCount = 0;
    for (Polygon polygon : polygons) {
      pointCount += polygon.getPoints().size();
    }
    // One NaN separator between consecutive polygons
    double[][] featureCoordinates = new double[2][Math.max(0, pointCount + polygons.size() - 1)];

    int i = 0;
    for (Polygon polygon : polygons) {
      for (PolygonPoint p : polygon.getPoints()) {
        featureCoordinates[0][i] = p.getX();
        featureCoordinates[1][i] = p.getY();
        i++;
      }
      // The bounds check stops a NaN from being written after the last part.
      if (i < featureCoordinates[0].length) {
        featureCoordinates[0][i] = Double.NaN;
        featureCoordinates[1][i] = Double.NaN;
        i++;
      }
    }

    bundle.add(type, featureCount, featureCoordinates);
  }

  /**
   * Reads numParts interleaved x, y pairs into the two arrays, which must each hold at least
   * numParts entries.
   */
  public static void readCoords(PortableDataInputStream stream, int numParts,
                                        double[] xCoords, double[] yCoords) throws IOException {

    for (int i = 0; i < numParts; i++) {
      double xCoord = stream.readSwappedDouble();
      double yCoord = stream.readSwappedDouble();
      xCoords[i] = xCoord;
      yCoords[i] = yCoord;
    }

  }

  /**
   * Reads one double per point for a Z or M section, first skipping its 16-byte min/max range when
   * readRange is set.
   */
  public static void readCoords(PortableDataInputStream stream, int numParts,
                                        double[] moreCoords, boolean readRange) throws IOException {

    if (readRange) {
      stream.skipBytes(16);
    }

    for (int i = 0; i < numParts; i++) {
      moreCoords[i] = stream.readSwappedDouble();
    }

  }

  /**
   * Immutable vertex stored by Polygon.
   */
  private static class PolygonPoint {
    private final double x;
    private final double y;

    PolygonPoint(double x, double y) {
      this.x = x;
      this.y = y;
    }

    public double getX() {
      return x;
    }

    public double getY() {
      return y;
    }

    @Override
    public String toString() {
      return "(" + x + ", " + y + ')';
    }
  }

  /**
   * Vertex list for one part, simplified as each point is added.
   */
  private static class Polygon {
    private List<PolygonPoint> points = new LinkedList<PolygonPoint>();

    public void addPoint(double x, double y) {
      // The first point is always kept; a later point equal to the last one is dropped, and a
      // point collinear with the last two replaces the last one, so straight runs shrink to their
      // two ends.
      if (points.size() == 0)
        points.add(new PolygonPoint(x, y));
      else {
        PolygonPoint old = points.get(points.size() - 1);
        if (old.getX() != x || old.getY() != y) {
          if (lastPointsColinear(x, y)) {
            points.remove(points.size() - 1);
            points.add(new PolygonPoint(x, y));
          }
          else
            points.add(new PolygonPoint(x, y));
        }
      }
    }

    private boolean lastPointsColinear(double x, double y) {
      if (points.size() < 2)
        return false;

      PolygonPoint p0 = points.get(points.size() - 2);
      PolygonPoint p1 = points.get(points.size() - 1);
      double x0 = p0.getX();
      double y0 = p0.getY();
      double x1 = p1.getX();
      double y1 = p1.getY();
      // Cross product of (new - p0) and (p1 - p0), compared exactly with zero; for p0 (0,0), p1
      // (1,1) and new (2,2) it is 2*1 + 2*(-1) = 0, so (1,1) is removed.
      double factor = (x - x0) * (y1 - y0) + (y - y0) * (x0 - x1);
      return factor == 0;
    }

    public List<PolygonPoint> getPoints() {
      return points;
    }

    @Override
    public String toString() {
      return "Polygon{" +
          "points=" + points +
          '}';
    }
  }
}
