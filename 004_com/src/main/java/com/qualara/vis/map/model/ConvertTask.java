/*
 * Builds a VisMap from a shape source and merges features that share a primary-key value. For an
 * SHP file, execute calls readSHP, which reads the header and walks the records. It passes each
 * record through readRecord to a reader for its shape type and attaches the geometry to the
 * features already in the incoming map. Those readers share one BoundaryPointFactory and use the
 * record's content length and checkRecordCounts to stay aligned with the stream. An SMZ file is
 * instead loaded whole by ReadSMZTask. mergeFeatures then runs on either result, and for polygon
 * maps it first calls splitBoundaries to mark corners, split regions and repair boundaries claimed
 * by more than two regions.
 */
package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.DefaultPoint;
import com.qualara.vis.map.swing.MapShape;
import com.qualara.vis.map.swing.MapType;
import com.qualara.vis.maptool.PortableDataInputStream;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.Task;

import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;

/**
 * The map comes from the task input named previousResult. For SHP files it must already hold one
 * feature per record, in record order, because geometry is attached to features by index rather
 * than creating new ones.
 */
public class ConvertTask extends Task<VisMap> {

    /**
     * Source file. Its lower-cased extension picks the reader in execute, and it is the argument
     * of every CannotConvertException this task throws.
     */
    private final File file;

    /**
     * Attribute whose value groups features for merging; all features with an equal value go to
     * one merge call.
     */
    private final String primaryKey;

    /**
     * Extra attributes copied from the first feature of each group onto the merged result. The
     * constructor copies the given set's elements into this list in the set's iteration order.
     */
    private final List<String> additionalKeys = new LinkedList<String>();

    /**
     * Passed unchanged to VisMap.merge for every group.
     */
    private final boolean removeInternalBoundaries;

    public ConvertTask(File file, String primaryKey, Set<String> additionalKeys, boolean removeInternalBoundaries) {

        this.file = file;
        this.primaryKey = primaryKey;
        this.additionalKeys.addAll(additionalKeys);
        this.removeInternalBoundaries = removeInternalBoundaries;
        // Progress is reported as a value against a maximum rather than as indeterminate.
        getProgress().setIndeterminate(false);

    }

    @Override
    protected VisMap execute() throws IOException, CannotConvertException, InterruptedException {

        // The label comes from the ModelBundle resource bundle; a missing bundle or key throws
        // MissingResourceException before any file is opened.
        getProgress().setProgressString(ResourceBundle.getBundle("com.qualara.vis.map.model.ModelBundle").getString("convertTask"));

        VisMap map = (VisMap) getInput("previousResult");
        Log.entering();
        Progress progress = getProgress();
        progress.setIndeterminate(false);

        Log.fine("Loading feature data.");
        // The extension match ignores case, so .SHP and .shp both take this path.
        if (file.getName().toLowerCase().endsWith(".shp")) {
            readSHP(map, progress);
        } else if (file.getName().toLowerCase().endsWith(".smz")) {
            // The SMZ reader returns a complete map that replaces the incoming one; merging below
            // still runs on it.
            map = ReadSMZTask.readSMZFile(file);
        } else {
            // Any other extension fails before anything is read.
            throw new CannotConvertException(file);
        }

        Log.fine("Merging features.");
        // Merging runs for both file types, after all geometry is loaded.
        mergeFeatures(map);

        // These totals over the merged features are only logged: F is the feature count, P the
        // shape count and N the point count summed over every shape.
        int nPoints = 0;
        int nShapes = 0;

        for (Feature f : map.getFeatures()) {
            for (MapShape shape : f.getShapes()) {
                nPoints += shape.getPointCount();
                nShapes++;
            }
        }

        Log.info("F=" + map.getFeatures().size());
        Log.info("P=" + nShapes);
        Log.info("N=" + nPoints);

        return map;
    }

    /**
     * Reads the SHP header and then every record into the map's existing features, and finally
     * drops features that received no shapes.
     */
    private void readSHP(VisMap map, Progress progress) throws IOException, CannotConvertException {

        // One factory built from the map shift serves the whole file; the polygon, line and
        // multipatch readers all get their points from it.
        BoundaryPointFactory factory = new BoundaryPointFactory(map.getShift(), null);
        PortableDataInputStream in = null;

        try {

            var inputStream = new FileInputStream(file);
            BufferedInputStream bufferedIn = new BufferedInputStream(inputStream);
            in = new PortableDataInputStream(bufferedIn);

            // read SHP File Header
            int head = in.readInt(); // 4 bytes
            // The file code is read with readInt while later header fields use the swapped
            // readers. This matches the shapefile layout, in which the file code and file length
            // are big-endian and the remaining header fields little-endian.
            if (head != SHPConstants.SHP_MAGIC_NUMBER) {
                throw new CannotConvertException(file);
            }
            // Skips the five header ints that follow the file code, 20 bytes.
            in.skipBytes(5 * 4);
            // file length in 16-bit words
            int totalSize = in.readInt();
            // totalSize counts 16-bit words, so doubling it gives the file length in bytes; a
            // 1000-word file sets the maximum to 2000.
            progress.setMaximum(totalSize * 2);
            in.skipBytes(4); // version - not used
            // Every record must carry this type or the null type; readRecord enforces it.
            int shapeType = in.readSwappedInt();

            double shpXmin = in.readSwappedDouble();
            double shpYmin = in.readSwappedDouble();
            double shpXmax = in.readSwappedDouble();
            double shpYmax = in.readSwappedDouble();
            Rectangle2D shpBox = new Rectangle2D.Double(shpXmin, shpYmin, shpXmax - shpXmin, shpYmax - shpYmin);

            // Header bytes so far are 4 + 20 + 4 + 4 + 4 + 32 = 68; these 32 bytes complete the
            // 100-byte header.
            in.skipBytes(4 * 8); // zMin, zMax, mMin, mMax - unused

            // the 100-byte header is 50 16-bit words
            int readSoFar = 50;

            int currentFeature = 0;
            Feature feature = null;

            List<Feature> features = map.getFeatures();

            // readSoFar and totalSize are both in 16-bit words. Each pass adds the 4-word record
            // header plus the content length that readRecord returns, so a point record of 10
            // words moves readSoFar from 50 to 64.
            while (readSoFar < totalSize) {
                // Interruption is raised as InterruptedIOException so it passes through the
                // IOException signature.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException();
                }

                // one feature per record for shp files
                progress.setValue(readSoFar);
                // Record n fills the n-th feature of the map. The list is indexed, not appended
                // to, so it must hold at least as many features as the file has records, or get
                // throws IndexOutOfBoundsException.
                feature = features.get(currentFeature);
                ++currentFeature;
                readSoFar += (4 + readRecord(in, feature, shapeType, factory)); // 4 words for the record header

            }

            // Features that received no shapes, for example from null records or zero-part
            // records, are removed from the map's own feature list through the iterator.
            Iterator<Feature> ff = features.iterator();

            while (ff.hasNext()) {

                feature = ff.next();

                if (feature.getShapes().size() == 0) {
                    ff.remove();
                }
            }

        } finally {

            // in stays null when opening the file fails, so in that case there is nothing to
            // close.
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Groups features by their primary-key value and hands each group to VisMap.merge, with
     * attributes taken from the group's first feature.
     */
    private void mergeFeatures(VisMap map) throws CannotConvertException, InterruptedException {
        getProgress().setProgressString(ResourceBundle.getBundle("com.qualara.vis.map.model.ModelBundle").getString("convertTaskMergeStep"));

        List<Feature> features = map.getFeatures();

        // Only polygon maps get their boundaries split and repaired, since splitBoundaries casts
        // every shape to Region.
        if (map.getType() == MapType.polygon) {
            Log.fine("Beginning Splitting boundaries");
            splitBoundaries(map);
            Log.fine("Done Splitting boundaries");
        }

        Log.fine("Finding features to merge");
        // Groups keep the order of the feature list, so the first feature read for an id supplies
        // the attributes. A feature that is alone with its id still forms a group of one and is
        // passed to merge.
        Map<String, List<Feature>> id2Polys = new HashMap<String, List<Feature>>();

        for (Feature outline : features) {
            String id = outline.getAttribute(primaryKey);
            List<Feature> poly = id2Polys.get(id);

            if (poly == null) {
                poly = new LinkedList<Feature>();
                id2Polys.put(id, poly);
            }

            poly.add(outline);

        }

        int i = 1;
        // Used only for the progress log line.
        int length = id2Polys.keySet().size();

        Log.fine("Merging Features");
        // HashMap key order is unspecified, so groups are merged in no particular order.
        for (String id : id2Polys.keySet()) {

            List<Feature> poly = id2Polys.get(id);

            // merge if an id is encompassed by multiple outlines
            Map<String, String> attributes = new HashMap<String, String>();

            // Only the first feature's values are kept; differing values of the same keys in the
            // group's other features do not reach the attribute map.
            Feature poly1 = poly.get(0);
            attributes.put(primaryKey, poly1.getAttribute(primaryKey));

            Iterator<String> keyIterator = additionalKeys.iterator();

            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                attributes.put(key, poly1.getAttribute(key));
            }

            // merge receives the whole group, even a single feature, together with the attribute
            // map built above.
            map.merge(poly, attributes, removeInternalBoundaries);
            Log.fine("Merged feature " + i + " of " + length);
            i++;
        }
    }

    /**
     * Runs three passes over all features: it marks corners, splits every region on its corners,
     * and collects boundaries that still list more than two neighboring regions. It then
     * repeatedly narrows those boundaries' neighbor sets and throws CannotConvertException when a
     * pass fixes none.
     */
    private void splitBoundaries(VisMap map) throws CannotConvertException, InterruptedException {

        final Progress progress = getProgress();
        List<Feature> features = map.getFeatures();

        // This step covers the upper half of the progress range, and each of the three passes adds
        // one per feature. With 100 features the value moves from 300 to 600 against a maximum of
        // 600.
        progress.setValue(features.size() * 3);
        progress.setMaximum(features.size() * 6);

        // mark the corner points of every feature
        Log.info("Setting corners");
        // Corners are set for every feature before any region is split in the next loop.
        for (Feature f : features) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            f.setCorners();
            progress.setValue(progress.getValue() + 1);
        }

        // split on all corner points
        for (Feature f : features) {

            // The Region cast holds only because this method runs for polygon maps.
            for (MapShape r : f.getShapes()) {

                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }

                ((Region) r).splitOnCorners();
            }

            progress.setValue(progress.getValue() + 1);
        }

        // find bad boundaries
        Set<Boundary> failedBoundaries = new HashSet<Boundary>();
        // A boundary listed with more than two neighbors is checked against each neighbor's own
        // boundary list.
        for (Feature f : features) {
            for (MapShape r : f.getShapes()) {
                for (Boundary b : ((Region) r).getBoundaries()) {
                    Set<Region> neighbors = b.getNeighbors();
                    if (neighbors.size() > 2) {

                        // fix bad boundaries
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }

                        // Neighbors that no longer include b among their boundaries are dropped
                        // from b.
                        for (Region neighbor : neighbors) {

                            List<Boundary> neighborsBoundaries = neighbor.getBoundaries();

                            if (!neighborsBoundaries.contains(b)) {
                                b.removeNeighbor(neighbor);
                            }
                        }

                        // A boundary still over two after that cleanup is kept in a set, so one
                        // reached from several regions is recorded once.
                        if (b.getNeighbors().size() > 2) {
                            failedBoundaries.add(b);
                        }
                    }
                }
            }

            progress.setValue(progress.getValue() + 1);
        }

        // Each pass that does not throw removes at least one boundary, so this many passes are
        // enough to empty the set.
        int maxAttempts = failedBoundaries.size();

        Log.info("Fixing " + maxAttempts + " boundaries.");
        for (int i = 0; i < maxAttempts && !failedBoundaries.isEmpty(); i++) {

            int before = failedBoundaries.size();

            Iterator<Boundary> iter = failedBoundaries.iterator();
            while (iter.hasNext()) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }

                Boundary b = iter.next();
                // Intersects the neighbor sets of every boundary meeting at b's first point,
                // leaving the regions that border all of them. The first point must belong to at
                // least one boundary, or next throws NoSuchElementException.
                Iterator<Boundary> p = b.getFirstPoint().getBoundaries().iterator();
                HashSet<Region> common = new HashSet<Region>();
                Boundary otherBoundary = p.next();
                common.addAll(otherBoundary.getNeighbors());

                while (p.hasNext()) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }

                    otherBoundary = p.next();
                    common.retainAll(otherBoundary.getNeighbors());
                }

                // Neighbors of b that are not common to the whole junction stay. For example,
                // neighbors {A, B, C} with common {C} leave {A, B}; that is fewer than three, so b
                // takes {A, B} and leaves the failed set.
                HashSet<Region> difference = new HashSet<Region>(b.getNeighbors());
                difference.removeAll(common);
                if (difference.size() < 3) {

                    b.setNeighbors(difference);
                    iter.remove();
                }
            }

            int after = failedBoundaries.size();

            // no boundaries were fixed in this pass
            if (after - before == 0) {

                // Severe diagnostics are built only when the logger level lets severe messages
                // through; a level such as OFF, whose int value is above SEVERE, skips them.
                if (Log.getLevel().intValue() <= Level.SEVERE.intValue()) {
                    for (Boundary b : failedBoundaries) {

                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }

                        logRegionsNeighboring(b);
                    }
                }

                throw new CannotConvertException(file);
            }
        }
    }

    /**
     * Reads one record header and dispatches on the shape type. It returns the content length in
     * 16-bit words so readSHP can advance its counter. That length includes the 4-byte shape type
     * read here, which is why every reader starts bytesRead at 4.
     */
    private int readRecord(PortableDataInputStream in, Feature feature,
            int featureType, BoundaryPointFactory factory) throws IOException, CannotConvertException {

        // Record number and content length are big-endian; the shape type is little-endian.
        int recordNumber = in.readInt();
        int contentLength = in.readInt();
        int typeID = in.readSwappedInt();

        // All shape records must have the file's shape type; null shapes (type 0) are tolerated and skipped
        if ((typeID != featureType) && !(typeID == SHPConstants.NULL)) {
            Log.warning("Cannot mix shape types in ESRI SHP format - found " + typeID + " but expected + " + featureType + " in record " + recordNumber);
            throw new CannotConvertException(file);
        }

        switch (typeID) {

            case SHPConstants.NULL:
                // null shape - nothing to read
                break;

            // Z and M variants share the XY readers; their extra values are passed over by each
            // reader's final skip to the record end.
            case SHPConstants.POINT:
            case SHPConstants.POINT_Z:
            case SHPConstants.POINT_M:
                readPointFeature(in, feature, contentLength);
                break;
            case SHPConstants.POLYLINE:
            case SHPConstants.POLYLINE_Z:
            case SHPConstants.POLYLINE_M:
                readPolyLine(in, feature, contentLength, factory);
                break;
            case SHPConstants.POLYGON:
            case SHPConstants.POLYGON_Z:
            case SHPConstants.POLYGON_M:
                readPolygon(in, feature, contentLength, factory);
                break;
            case SHPConstants.MULTIPOINT:
            case SHPConstants.MULTIPOINT_Z:
            case SHPConstants.MULTIPOINT_M:
                readMultipoint(in, feature, contentLength);
                break;
            // Multipatch parts become regions, with strip and fan patches rebuilt by
            // fixBoundaryForType.
            case SHPConstants.MULTIPATCH:
                readMultipatch(in, feature, contentLength, factory);
                break;

            // Any other type code fails the conversion, even one that matched the file's shape
            // type.
            default:
                throw new CannotConvertException(file);

        }

        return contentLength;
    }

    /**
     * Adds one PointShape from the first two doubles and skips the rest of the record. A PointZ
     * record of 18 words (36 bytes) leaves 36 - 20 = 16 bytes to skip.
     */
    private void readPointFeature(PortableDataInputStream in, Feature feature, int contentLength) throws IOException {

        int bytesRead = 4;
        double x = in.readSwappedDouble();
        double y = in.readSwappedDouble();
        feature.addShape(new PointShape(feature, new DefaultPoint(x, y)));
        bytesRead += 16;
        in.skipBytes((contentLength * 2) - bytesRead);
    }

    /**
     * Skips the 32-byte box and adds one PointShape per point to the same feature. The point count
     * is validated with zero parts before any point is read, and any bytes after the points are
     * skipped.
     */
    private void readMultipoint(PortableDataInputStream in, Feature feature, int contentLength) throws IOException {

        int bytesRead = 4;

        in.skipBytes(32); // box - unused
        bytesRead += 32;

        int p = in.readSwappedInt();
        bytesRead += 4;
        checkRecordCounts(0, 0, p, contentLength, bytesRead);

        for (int i = 0; i < p; i++) {

            double x = in.readSwappedDouble();
            double y = in.readSwappedDouble();
            feature.addShape(new PointShape(feature, new DefaultPoint(x, y)));
        }

        bytesRead += (p * 2 * 8);

        // just in case something is wrong, skip to the end of the region
        in.skipBytes((contentLength * 2) - bytesRead);

    }

    /**
     * Turns each part into its own Region holding one closed Boundary. Part start indices are read
     * first, and while reading points, reaching the next part's start closes the current boundary.
     * With part starts {0, 5} and 9 points, points 0 to 4 form the first region and 5 to 8 the
     * second, which is added after the loop.
     */
    private void readPolygon(PortableDataInputStream in, Feature feature,
            int contentLength, BoundaryPointFactory factory) throws IOException {

        int bytesRead = 4;

        // read bounding box
        double xMin = in.readSwappedDouble();
        double yMin = in.readSwappedDouble();
        double xMax = in.readSwappedDouble();
        double yMax = in.readSwappedDouble();
        bytesRead += (4 * 8);
        Rectangle2D box = new Rectangle2D.Double(xMin, yMin, xMax - xMin, yMax - yMin);

        // number of parts
        bytesRead += 4;
        int parts = in.readSwappedInt();

        // A zero-part record adds no shape, so readSHP later removes its feature if it has no
        // other shapes.
        if (parts == 0) {
            Log.warning("Shapefile with 0 parts detected.  Ignoring feature, but this is not a legal SHP file.");

            // just in case something is wrong, skip to the end of the region
            in.skipBytes((contentLength * 2) - bytesRead);
            return;
        }

        // number of points
        int numberOfPoints = in.readSwappedInt();
        bytesRead += 4;
        // Each part index takes 4 bytes and each point 16; both are checked against the bytes left
        // in the record before the index array is allocated.
        checkRecordCounts(parts, 4, numberOfPoints, contentLength, bytesRead);

        // parts occupy a multiple of four bytes since they are ints
        int[] p = new int[parts];

        for (int i = 0; i < parts; ++i) {
            p[i] = in.readSwappedInt();
        }

        bytesRead += (parts * 4);
        int i = 0;
        // p[0] is not consulted; the first boundary simply starts at point 0, and matching begins
        // with the second part's start.
        int nextFeature = 1;
        Boundary boundary = new Boundary();

        while (i < numberOfPoints) {

            if (nextFeature < p.length) {

                // see if it's the end of a region
                if (p[nextFeature] == i) {
                    boundary.close();
                    Region r = new Region(feature);
                    r.addBoundary(boundary);
                    feature.addShape(r);
                    boundary = new Boundary();
                    ++nextFeature;
                }
            }

            double x = in.readSwappedDouble();
            double y = in.readSwappedDouble();

            boundary.addPoint(factory.getPoint(x, y));
            ++ i;

        }

        // add in the final part of the region
        boundary.close();
        Region r = new Region(feature);
        r.addBoundary(boundary);
        feature.addShape(r);

        bytesRead += (numberOfPoints * 2 * 8);

        // just in case something is wrong, skip to the end of the region
        in.skipBytes((contentLength * 2) - bytesRead);
    }

    /**
     * Uses the same layout and part splitting as readPolygon, but each part becomes a LineShape
     * over a Boundary that is never closed.
     */
    private void readPolyLine(PortableDataInputStream in, Feature feature,
            int contentLength, BoundaryPointFactory factory) throws IOException {

        int bytesRead = 4;

        // skip bounding box
        double xMin = in.readSwappedDouble();
        double yMin = in.readSwappedDouble();
        double xMax = in.readSwappedDouble();
        double yMax = in.readSwappedDouble();
        bytesRead += (4 * 8);

        // number of parts
        int parts = in.readSwappedInt();
        bytesRead += 4;

        if (parts == 0) {
            Log.warning("Shapefile with 0 parts detected.  Ignoring feature, but this is not a legal SHP file.");

            // just in case something is wrong, skip to the end of the region
            in.skipBytes((contentLength * 2) - bytesRead);
            return;
        }

        // number of points
        int numberOfPoints = in.readSwappedInt();
        bytesRead += 4;
        checkRecordCounts(parts, 4, numberOfPoints, contentLength, bytesRead);

        // parts occupy a multiple of four bytes since they are ints
        int[] p = new int[parts];

        for (int i = 0; i < parts; ++i) {
            p[i] = in.readSwappedInt();
        }

        bytesRead += (parts * 4);
        int i = 0;
        int nextFeature = 1;
        Boundary boundary = new Boundary();

        while (i < numberOfPoints) {

            if (nextFeature < p.length) {

                // see if it's the end of a region
                if (p[nextFeature] == i) {

                    feature.addShape(new LineShape(feature, boundary));
                    boundary = new Boundary();
                    ++nextFeature;
                }
            }

            double x = in.readSwappedDouble();
            double y = in.readSwappedDouble();

            boundary.addPoint(factory.getPoint(x, y));
            ++ i;
        }

        // add in the final part of the region
        feature.addShape(new LineShape(feature, boundary));
        bytesRead += (numberOfPoints * 2 * 8);

        // just in case something is wrong, skip to the end of the region
        in.skipBytes((contentLength * 2) - bytesRead);
    }

    /**
     * Works like readPolygon, except that the part indices are followed by one patch-type int per
     * part, so each part costs 8 bytes in the count check. Before a part becomes a Region, its
     * boundary goes through fixBoundaryForType with that part's patch type.
     */
    private void readMultipatch(PortableDataInputStream in, Feature feature,
            int contentLength, BoundaryPointFactory factory) throws CannotConvertException, IOException {

        int bytesRead = 4;

        // read bounding box
        double xMin = in.readSwappedDouble();
        double yMin = in.readSwappedDouble();
        double xMax = in.readSwappedDouble();
        double yMax = in.readSwappedDouble();
        bytesRead += (4 * 8);

        Rectangle2D box = new Rectangle2D.Double(xMin, yMin, xMax - xMin, yMax - yMin);

        // number of parts
        int parts = in.readSwappedInt();
        bytesRead += 4;

        if (parts == 0) {
            Log.warning("Shapefile with 0 parts detected.  Ignoring feature, but this is not a legal SHP file.");

            // just in case something is wrong, skip to the end of the region
            in.skipBytes((contentLength * 2) - bytesRead);
            return;
        }

        // number of points
        int numberOfPoints = in.readSwappedInt();
        bytesRead += 4;
        checkRecordCounts(parts, 8, numberOfPoints, contentLength, bytesRead);

        // parts occupy a multiple of four bytes since they are ints
        int[] p = new int[parts];

        for (int i = 0; i < parts; ++i) {
            p[i] = in.readSwappedInt();
        }

        bytesRead += (parts * 4);

        // parse patch types into an array.
        int[] patchTypes = new int[parts];

        for (int i = 0; i < parts; ++i) {
            patchTypes[i] = in.readSwappedInt();
        }
        bytesRead += (parts * 4);
        int i = 0;
        int nextFeature = 1;
        Boundary boundary = new Boundary();

        while (i < numberOfPoints) {

            if (nextFeature < p.length) {

                // see if it's the end of a region
                if (p[nextFeature] == i) {

                    // nextFeature - 1 is the index of the part that has just ended, so when the
                    // second part starts, patchTypes[0] applies.
                    boundary = fixBoundaryForType(boundary, patchTypes[nextFeature - 1]);
                    boundary.close();
                    Region r = new Region(feature);
                    r.addBoundary(boundary);
                    feature.addShape(r);
                    boundary = new Boundary();
                    ++nextFeature;
                }
            }

            double x = in.readSwappedDouble();
            double y = in.readSwappedDouble();

            boundary.addPoint(factory.getPoint(x, y));
            ++ i;

        }

        // add in the final part of the region
        boundary = fixBoundaryForType(boundary, patchTypes[nextFeature - 1]);
        boundary.close();
        Region r = new Region(feature);
        r.addBoundary(boundary);
        feature.addShape(r);

        bytesRead += (numberOfPoints * 2 * 8);

        // just in case something is wrong, skip to the end of the region
        in.skipBytes((contentLength * 2) - bytesRead);
    }

    /**
     * Throws IOException when a count is negative or when the parts and points would need more
     * bytes than remain in the record; the sum is computed in long so large counts cannot overflow
     * int. For example, a polygon with 1 part and 4 points has content length 56 words (112
     * bytes). After 44 bytes are read, 68 remain, and 4 + 4 × 16 = 68 fits exactly.
     */
    private void checkRecordCounts(int parts, int bytesPerPart, int numberOfPoints,
            int contentLength, int bytesRead) throws IOException {

        long available = (long) contentLength * 2 - bytesRead;
        if (parts < 0 || numberOfPoints < 0
                || (long) parts * bytesPerPart + (long) numberOfPoints * 16 > available) {
            throw new IOException("Invalid part or point count in " + file);
        }
    }

    /**
     * Returns the boundary to use for a multipatch part. Strips and fans are replaced by a rebuilt
     * outline, ring types are returned as given, and an unknown type fails the conversion.
     */
    private Boundary fixBoundaryForType(Boundary boundary, int typeId) throws CannotConvertException {

        switch (typeId) {

            case 0: // TriangleStrip:
                boundary = convertTriangleStrip(boundary);
                break;
            case 1: // TriangleFan:
                boundary = convertTriangleFan(boundary);
                break;
            case 2: // OuterRing:
            case 3: // InnerRing:
            case 4: // FirstRing:
            case 5: // Ring:
                // do nothing
                break;

            default:
                throw new CannotConvertException(file);
        }

        return boundary;
    }

    /**
     * Changes only a fan whose last point is the same object as its second point: the centre point
     * is dropped and the rest is closed, so [C, P1, P2, P3, P1] becomes P1, P2, P3, P1. The check
     * uses reference equality, not coordinates, and any other fan is returned unchanged.
     */
    private Boundary convertTriangleFan(Boundary boundary) {

        List<BoundaryPoint> points = boundary.getPoints();

        // degenerate case - the second point was listed again in order to close the polygon
        if (points.get(1) == boundary.getLastPoint()) {
            // rebuild the polygon without the first (centre) point
            Boundary newBoundary = new Boundary();
            boundary.delete();

            for (int point = 1; point < points.size(); ++point) {
                newBoundary.addPoint(points.get(point));
            }

            newBoundary.close();
            boundary = newBoundary;
        }

        return boundary;

    }

    /**
     * Traces the strip outline by walking its even indices upward and its odd indices downward.
     * Six points give 0, 2, 4, 5, 3, 1, and five points give 0, 2, 4, 3, 1.
     */
    private Boundary convertTriangleStrip(Boundary boundary) {

        // start with the first vertex and add the even ones going up,
        // then backtrack over the odd ones, two at a time, until you hit 1.
        Boundary newBoundary = new Boundary();
        List<BoundaryPoint> points = boundary.getPoints();

        // destroy the old boundary
        boundary.delete();

        // even indices first
        for (int point = 0; point < points.size(); point += 2) {
            newBoundary.addPoint(points.get(point));
        }

        // the last point
        int nextPoint = points.size() - 1;

        // start the backtrack at the last odd index
        if ((nextPoint % 2) != 1) {
            // With a single point, nextPoint becomes -1 and the backward loop adds nothing.
            nextPoint -= 1;
        }

        // odds only
        for (int point = nextPoint; point >= 1; point -= 2) {
            newBoundary.addPoint(points.get(point));
        }

        newBoundary.close();
        return newBoundary;

    }

    /**
     * Logs at severe level each neighboring region's owner attributes, then a comma-separated
     * table with one row per point of each neighbor. Each row gives the coordinates, the corner
     * flag and how many boundaries share the point.
     */
    private void logRegionsNeighboring(Boundary b) {
        Set<Region> neighbors = b.getNeighbors();
        for (Region r : neighbors) {
            Log.severe(r.getOwner().getAttributes().toString());
        }

        Log.severe("region,x,y,isCorner,numBoundaries");
        for (Region r : neighbors) {
            for (BoundaryPoint p : r.getPoints()) {
                Log.severe(r + "," + p.getX() + "," + p.getY() + "," + p.isCorner() + "," + p.getBoundaries().size());
            }
        }
    }

    @Override
    public String toString() {
        // Identifies the task by its source file only.
        return "ConvertTask{"
                + "shpFile=" + file
                + '}';
    }
}
