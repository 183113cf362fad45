/*
 * Simplifies the polygon outlines of every feature in a map tree over up to MAX_STEPS rounds, with
 * vertex tolerances that grow each round. Each round removes repeated vertices, drops the smallest
 * parts of multi-part features, and marks vertices for removal through a map keyed by point value,
 * so a vertex shared by neighbouring polygons is kept or removed in all of them at once. It then
 * discards polygons below an area floor, removes nearly straight vertices, closes each ring and
 * writes the coordinates back into the features. The angle and epsilon fields are reset each round
 * by process and read by thin and Polygon.isValid.
 */
package com.qualara.vis.maptool;

import com.qualara.vis.util.Log;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * The SQThin class converts a sequence of points which bound a polygon
 * (a Polygon object) into a graphically similar but constrained sequence.
 * Current constraints identify points that are less than epsilon from their
 * abutting points, nearly colinear or bound a small area.
 */
public class SQThin {
    /**
     * Turn threshold in degrees for the current round; thin removes a vertex whose turn has a sine
     * below sin(angle).
     */
    private float angle;
    /**
     * Length tolerance in map units for the current round; thin uses it directly for edge lengths
     * and squared for triangle areas, and isValid uses 4 * epsilon^2 as the smallest polygon area
     * kept.
     */
    private double epsilon;
    private final int startPixels;
    private final float multiFraction;
    private final float startAngle;
    /**
     * Rounds over which angle and epsilon ramp up to full size; before this round the loop never
     * stops early.
     */
    private final static int MIN_STEPS = 20;
    private final static int MAX_STEPS = 120;

    public SQThin(final float startAngle, final int startPixels, final float multiFraction, boolean loggit) {
        this.startAngle = startAngle;
        this.startPixels = startPixels;
        // Given as a percentage, so 90 becomes 0.9, the share of a feature's total area that
        // removeSmall must keep.
        this.multiFraction = multiFraction / 100f;
        assert (this.multiFraction >= 0f);
        assert (this.multiFraction <= 1f);
        if (loggit) {
            Log.setLogging(Level.ALL, Log.NO_DETAILS);
        }
    }

    /**
     * Rounds repeat until the thinning pass removes no vertex after MIN_STEPS rounds, or MAX_STEPS
     * rounds have run; an interrupted thread ends the run with InterruptedException at the start
     * of a round.
     */
    public void process(final MapTreeNode map) throws Exception {
        Log.info("Starting to thin");
        final Map<Polygon, MapTreeNode> poly2Node = getPolygons(map);

        // This key set is a view of poly2Node, so removing map entries in removeSmall and
        // removeInvalid also removes those polygons from it.
        final Set<Polygon> polygons = poly2Node.keySet();
        Log.finer("Read " + polygons.size() + " polygons");
        final Rectangle2D bounds = map.getBounds();
        double shortSide = (bounds.getWidth() < bounds.getHeight()) ? bounds.getWidth() : bounds.getHeight();

        // Full-size tolerance, shown in the log only; each round sets epsilon again before thin
        // reads it.
        epsilon = shortSide / startPixels;

        Log.finer("Epsilon is " + epsilon);

        // Starts with every feature that has a polygon; afterTrimFeatures is removed from it each
        // round, so it is left with the features that have lost all their polygons.
        final Set<MapTreeNode> validFeatures = new HashSet<MapTreeNode>(poly2Node.values());
        Log.finer("Read " + validFeatures.size() + " identifiers");

        final int startingVertices = countVertices(polygons);
        Log.info("Initial vertices = " + startingVertices);

        int lastVertexCount;
        for (int i = 1; i <= MAX_STEPS; i++) {
            Log.finest("Could interrupt here.");
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            //Simple dupes
            removeDupes(polygons);
            // removeDupes also drops the extra first point that close appended to each ring in the
            // previous round, because at index 0 that point is compared with the equal last point.
            Log.finer("Remove Simple Dupes: #vertices = " + reportVertices(polygons, startingVertices));
            removeSmall(poly2Node, polygons);
            Log.finer("Remove Small Polygons from multiples: #vertices = " + reportVertices(polygons, startingVertices));

            lastVertexCount = countVertices(polygons);

            //Thin
            float localNumSteps = Math.min(i, MIN_STEPS);
            // The ramp is quadratic up to MIN_STEPS: at round 5 percentSteps is 5/20 = 0.25, so
            // angle and epsilon are 0.0625 of their full values; from round 20 on both stay at
            // full size.
            float percentSteps = localNumSteps / MIN_STEPS;
// angle grows with the square of the step fraction
            angle = startAngle * percentSteps * percentSteps;
// epsilon grows likewise, scaled by the smaller side of the map bounds
      epsilon = (shortSide * percentSteps * percentSteps) / startPixels;

            thin(polygons);
            Log.finer("Thin: #vertices = " + reportVertices(polygons, startingVertices));

            // Stops early only after the ramp is complete and this round's thin removed nothing;
            // polygons dropped by removeSmall earlier in the round do not change this comparison.
            if (countVertices(polygons) == lastVertexCount && i > MIN_STEPS) {
                break;
            }

            //Ensure Valid
            removeInvalid(poly2Node);
            // Collected after removeInvalid, so a feature whose polygons have all been discarded
            // is not written back and keeps its previous coordinates.
            final Set<MapTreeNode> afterTrimFeatures = new HashSet<MapTreeNode>(poly2Node.values());
            validFeatures.removeAll(afterTrimFeatures);
            if (validFeatures.size() > 0) {
                Log.finer("Ensure Valid: Could not trim " + validFeatures.size() + " as too small");
            } else {
                Log.finer("Ensure Valid: All features were trimmed");
            }

            //Final Thinning
            finalThinning(polygons);
            Log.finer("Final Thinning: #vertices = " + reportVertices(polygons, startingVertices));

            //Close
            close(polygons);

            // Re inject the vertex info into the features
            for (final MapTreeNode feature : afterTrimFeatures) {
                final List<Polygon> matchingList = getMatchingLists(poly2Node, feature);
                final float[][][] vals = feature.getMapFeature().getMapData().getFeatureCoordinates();
                final int currentCount = vals.length;
                Log.finest(feature.getKey() + " was " + currentCount + " now " + matchingList.size() +
                        ", total vertices = " + countVertices(matchingList));
                // Replaces the feature's coordinates with its remaining polygons, in the map's
                // iteration order.
                feature.getMapFeature().getMapData().setFeatureCoordinates(convert(matchingList));
            }
            // Logs the round number and the vertex count as semicolon-separated fields.
            Log.info((i) + ";" + reportVertices(polygons, startingVertices));
        }
    }

    /**
     * Builds the [polygon][0 for x, 1 for y][point] layout that addFeaturesToMap reads, casting
     * coordinates back to float.
     */
    private float[][][] convert(final List<Polygon> in) {
        final float[][][] answer = new float[in.size()][][];
        int counter = 0;
        for (Polygon polys : in) {
            int pCount = 0;
            answer[counter] = new float[2][polys.size()];
            for (Point2D pt : polys) {
                answer[counter][0][pCount] = (float) pt.getX();
                answer[counter][1][pCount] = (float) pt.getY();
                pCount++;
            }
            counter++;
        }
        return answer;
    }

    /**
     * Scans every entry, so each call costs time in proportion to the number of polygons; nodes
     * are compared with equals.
     */
    private List<Polygon> getMatchingLists(final Map<Polygon, MapTreeNode> in, final MapTreeNode match) {
        final List<Polygon> answer = new LinkedList<Polygon>();
        for (final Map.Entry<Polygon, MapTreeNode> entry : in.entrySet()) {
            if (match.equals(entry.getValue())) {
                answer.add(entry.getKey());
            }
        }
        return answer;
    }

    /**
     * Returns the current count with a leading semicolon so it can be added to semicolon-separated
     * log lines.
     */
    private String reportVertices(final Collection<Polygon> polygons, final int startingVertices) {
        final int count = countVertices(polygons);
        return ";" + count;
    }

    /**
     * Compares each point with its cyclic predecessor and removes it when equal. The index stays
     * put after a removal, so the next point is compared with the same predecessor. A ring whose
     * points are all equal is emptied completely, since its last point is finally compared with
     * itself.
     */
    private void removeDupes(final Collection<Polygon> polygons) {
        for (Polygon poly : polygons) {
            int i = 0;
            while (i < poly.size()) {
                final Point2D pi = poly.get(i);
                final Point2D pimin1;
                if (i == 0) {
                    pimin1 = poly.get(poly.size() - 1);
                } else {
                    pimin1 = poly.get(i - 1);
                }
                if (pi.equals(pimin1)) {
                    poly.remove(i);
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * For each feature, sorts its polygons by area, smallest first, and removes them from both
     * collections while the area left still reaches multiFraction of the feature's total.
     */
    private void removeSmall(final Map<Polygon, MapTreeNode> poly2Node, final Set<Polygon> polygons) {
        for (final MapTreeNode node : new HashSet<MapTreeNode>(poly2Node.values())) {
            final List<Polygon> polys = new ArrayList<Polygon>();
            final Comparator<Polygon> byArea =
                    new Comparator<Polygon>() {
                        public int compare(Polygon o1, Polygon o2) {
                            // Compares by the sign of the area difference, so the sort order is
                            // ascending area.
                            double val = o1.getArea() - o2.getArea();
                            if (val == 0) {
                                return 0;
                            } else if (val > 0) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }
                    };
            double total = 0;
            for (Polygon feature : poly2Node.keySet()) {
                if (poly2Node.get(feature) == node) {
                    polys.add(feature);
                    total += feature.getArea();
                }
            }
            Collections.sort(polys, byArea);
            final Iterator<Polygon> iterator = polys.iterator();
            double partValue = total;
            // With multiFraction 0.9 and areas 1, 4 and 95 (total 100), the 1 leaves 0.99 and the
            // 4 leaves 0.95, so both are removed; taking out 95 would leave 0, so it stays and the
            // loop ends. When the total is 0, the ratio is NaN and nothing is removed.
            while (partValue / total >= multiFraction) {
                Polygon smallest = iterator.next();
                partValue -= smallest.getArea();
                if (partValue / total >= multiFraction) {
                    poly2Node.remove(smallest);
                    polygons.remove(smallest);
                }
            }

        }
    }

    /**
     * Marks vertices in three passes, checking edge length, then turn, then triangle area, and
     * then removes every marked vertex from every polygon. Later passes skip marked vertices and
     * measure against the nearest unmarked neighbours, so each test sees the outline as already
     * thinned. The order of HashMap iteration decides which of two nearby vertices is marked
     * first.
     */
    private void thin(final Set<Polygon> polygons) {

        final Map<Point2D, PointUsage> points2Usage = makeUsageMap(polygons);
        for (final Point2D point : points2Usage.keySet()) {
            final PointUsage use = points2Usage.get(point);
            // A point used by more than two polygon entries is a junction and is never marked.
            if (use.isRemovable()) {
                final PointInfo info = use.getPointInfo(points2Usage);
                // The distance is the longest neighbouring edge over all uses, so only points
                // whose edges are all shorter than epsilon are marked.
                if (info.getDistance() < epsilon) {
                    use.markForDeath();
                }
            }
        }

        // Compared with the sine of each vertex's turn, which is near zero both for nearly
        // straight runs and for sharp reversals.
        final double sinAvoid = Math.sin(Math.toRadians(angle));

        for (final Point2D point : points2Usage.keySet()) {
            final PointUsage use = points2Usage.get(point);
            if (use.isRemovable() && !use.isMarkedForDeath()) {
                final PointInfo info = use.getPointInfo(points2Usage);
                double sinAngle = info.getSinAngle();
                if (sinAngle < sinAvoid) {
                    use.markForDeath();
                }
            }
        }

        for (final Point2D point : points2Usage.keySet()) {
            final PointUsage use = points2Usage.get(point);
            if (use.isRemovable() && !use.isMarkedForDeath()) {
                final PointInfo info = use.getPointInfo(points2Usage);
                double area = info.getArea();
                // The triangle formed with the two unmarked neighbours must be smaller than
                // epsilon squared in every polygon that uses the point.
                if (area < (epsilon * epsilon)) {
                    use.markForDeath();
                }
            }
        }

        //removePoints
        for (final Polygon path : polygons) {
            // Removing through the iterator also clears the polygon's cached area.
            final Iterator<Point2D> iterator = path.iterator();
            while (iterator.hasNext()) {
                final Point2D point = iterator.next();
                final PointUsage info = points2Usage.get(point);
                if (info.isMarkedForDeath()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Point2D equality is by coordinates, so a vertex repeated in adjacent polygons, or twice in
     * one polygon, collects all its uses in a single PointUsage.
     */
    private Map<Point2D, PointUsage> makeUsageMap(final Set<Polygon> polygons) {
        final Map<Point2D, PointUsage> points2Usage = new HashMap<Point2D, PointUsage>();
        for (final Polygon path : polygons) {
            for (int i = 0; i < path.size(); i++) {
                final Point2D point = path.get(i);
                PointUsage info = points2Usage.get(point);
                if (info == null) {
                    info = new PointUsage();
                    points2Usage.put(point, info);
                }
                info.add(path, i);
            }
        }
        return points2Usage;
    }

    /**
     * Removes, in each polygon, vertices whose turn has a sine below sin(1 degree), without regard
     * to shared vertices.
     */
    private void finalThinning(final Set<Polygon> polygons) {
        for (Polygon polygon : polygons) {
            polygon.simpleThin();
        }
    }

    /**
     * Appends the first point to each non-empty ring that is not already closed; removeDupes takes
     * it away again at the start of the next round.
     */
    private void close(final Set<Polygon> polygons) {
        for (Polygon poly : polygons) {
            poly.close();
        }
    }

    /**
     * Removing through the entry-set iterator also removes the polygon from the key set that
     * process iterates.
     */
    private void removeInvalid(Map<Polygon, MapTreeNode> in) {
        for (final Iterator<Map.Entry<Polygon, MapTreeNode>> iterator = in.entrySet().iterator();
             iterator.hasNext();) {
            final Map.Entry<Polygon, MapTreeNode> check = iterator.next();
            if (!check.getKey().isValid(this)) {
                iterator.remove();
            }
        }
    }

    private int countVertices(final Collection<Polygon> polygons) {
        int count = 0;
        for (Polygon polygon : polygons) {
            count += polygon.size();
        }
        return count;
    }

    /**
     * Map layers come as an array of arrays, and every node of every layer is read.
     */
    private static Map<Polygon, MapTreeNode> getPolygons(final MapTreeNode map) {
        final HashMap<Polygon, MapTreeNode> answer = new HashMap<Polygon, MapTreeNode>();
        for (final MapLayer[] layers : map.getMapLayers()) {
            for (MapLayer layer : layers) {
                for (MapTreeNode leaf : layer.getNodes()) {
                    addFeaturesToMap(answer, leaf);
                }
            }
        }
        return answer;
    }


    private static void addFeaturesToMap(final Map<Polygon, MapTreeNode> map, final MapTreeNode leaf) {
        final float[][][] features = leaf.getMapFeature().getMapData().getFeatureCoordinates();
        String key = leaf.getKey();
        if (features != null && features.length > 0) {
            Log.finer(key + " has " + features.length + " polygons");

            for (final float[][] featureCoords : features) {
                assert (featureCoords.length == 2);
                // A ring needs at least three points to enclose an area; shorter ones are logged
                // and skipped.
                if (featureCoords[0].length > 2) {
                    final Polygon polygon = new Polygon(featureCoords[0].length);
                    for (int point = 0; point < featureCoords[0].length; point++) {
                        polygon.add(new Point2D.Float(featureCoords[0][point], featureCoords[1][point]));
                    }
                    // Polygon does not override equals or hashCode, so each ring is its own key
                    // even when two rings have the same points.
                    map.put(polygon, leaf);
                } else {
                    Log.warning("Ignoring polygon with < 3 points");
                }
            }


        }
    }

    /**
     * Half the cross product of p1 - p0 and p2 - p0; its sign gives the turn direction and its
     * absolute value is the triangle area.
     */
    private static double getSignedArea(final Point2D p0, final Point2D p1, final Point2D p2) {
        return ((p1.getX() - p0.getX()) * (p2.getY() - p0.getY())
                - (p1.getY() - p0.getY()) * (p2.getX() - p0.getX())) / 2;
    }

    @Override
    public String toString() {
        return "SQThin{" +
                "angle=" + angle +
                ", epsilon=" + epsilon +
                ", startPixels=" + startPixels +
                ", multiFraction=" + multiFraction +
                ", startAngle=" + startAngle +
                '}';
    }

    /**
     * Records every (polygon, index) use of one point value, together with the flags shared by all
     * of those uses.
     */
    private class PointUsage {
        private final LinkedList<Polygon> polygons;
        private final LinkedList<Integer> indices;
        private boolean markedForDeath;
        private boolean removable;

        private PointUsage() {
            polygons = new LinkedList<Polygon>();
            indices = new LinkedList<Integer>();
            markedForDeath = false;
            removable = true;
        }

        public void add(final Polygon path, final int i) {
            polygons.add(path);
            indices.add(i);
            // More than two uses makes the point a junction; a point on the border between two
            // polygons, with two uses, can still be removed.
            if (polygons.size() > 2) {
                removable = false;
            }
        }

        public int usedByCount() {
            return polygons.size();
        }

        /**
         * Combines the measures from each use by taking the maximum, so a point passes a threshold
         * only when it passes in every polygon; uses that return null are skipped.
         */
        public PointInfo getPointInfo(final Map<Point2D, PointUsage> points2Usage) {
            final Iterator<Integer> indexIterator = indices.iterator();
            double angle = 0;
            double area = 0;
            double distance = 0;
            for (final Polygon path : polygons) {
                final int i = indexIterator.next();
                final PointInfo info = getPointInfo(path, i, points2Usage);
                if (info != null) {
                    angle = Math.max(angle, info.getSinAngle());
                    area = Math.max(area, info.getArea());
                    distance = Math.max(distance, info.getDistance());
                }
            }
            return new PointInfo(distance, area, angle);
        }

        private PointInfo getPointInfo(final Polygon path, final int i, final Map<Point2D, PointUsage> points2Usage) {
            // A use in a ring of fewer than three points, or a point already marked, counts as
            // zero on every measure.
            if (path.size() < 3) {
                return new PointInfo(0, 0, 0);
            }
            final Point2D p = path.get(i);
            if (points2Usage.get(p).isMarkedForDeath()) {
                return new PointInfo(0, 0, 0);
            }
            final Point2D pmin1 = getPreviousAlivePoint(i, path, points2Usage);
            final Point2D pplus1 = getNextAlivePoint(i, path, points2Usage);

            // Null tells the caller to ignore this use.
            if (pmin1 == null || pplus1 == null) {
                return null;
            }

            double area = Math.abs(getSignedArea(pmin1, p, pplus1));

            double d0 = pmin1.distance(p);
            double d1 = pplus1.distance(p);

            // Twice the triangle area over the two edge lengths is the sine of the turn at p: for
            // (0,0), (1,0.01), (2,0) the area is 0.01 and both edges are about 1.00005, so the
            // sine is about 0.02, which is below sin(2 degrees), about 0.035.
            double angle = 2. * area / d0 / d1;

            double distance = Math.max(d0, d1);
            return new PointInfo(distance, area, angle);
        }

        /**
         * Steps backwards with wraparound past marked points; the probe count limits the walk to
         * about one lap of the ring before it returns null.
         */
        private Point2D getPreviousAlivePoint(int i, Polygon path, Map<Point2D, PointUsage> points2Usage) {
            int i2Health = i;
            int probes = path.size();
            if (i2Health == 0) {
                i2Health = path.size();
            }
            i2Health--;
            Point2D pmin1 = path.get(i2Health);
            while (points2Usage.get(pmin1).isMarkedForDeath()) {
                if (probes == 0) {
                    return null;
                }
                probes--;
                if (i2Health == 0) {
                    i2Health = path.size();
                }
                i2Health--;
                pmin1 = path.get(i2Health);
            }
            return pmin1;
        }

        private Point2D getNextAlivePoint(int i, Polygon path, Map<Point2D, PointUsage> points2Usage) {
            int i2Health = i;
            int probes = path.size();
            i2Health++;
            if (i2Health == path.size()) {
                i2Health = 0;
            }
            Point2D pplus1 = path.get(i2Health);
            while (points2Usage.get(pplus1).isMarkedForDeath()) {
                if (probes == 0) {
                    return null;
                }
                probes--;
                i2Health++;
                if (i2Health == path.size()) {
                    i2Health = 0;
                }
                pplus1 = path.get(i2Health);
            }
            return pplus1;
        }

        public void markForDeath() {
            markedForDeath = true;
        }

        public boolean isMarkedForDeath() {
            return markedForDeath;
        }

        public boolean isRemovable() {
            return removable;
        }
    }

    /**
     * Holds the longest adjacent edge, the triangle area and the turn sine computed for one
     * vertex.
     */
    private static class PointInfo {
        private final double distance;
        private final double area;
        private final double sinAngle;

        private PointInfo(final double distance, final double area, final double sinAngle) {
            this.distance = distance;
            this.area = area;
            this.sinAngle = sinAngle;
        }

        public double getDistance() {
            return distance;
        }

        public double getArea() {
            return area;
        }

        public double getSinAngle() {
            return sinAngle;
        }

        @Override
        public String toString() {
            return "{" +
                    "distance=" + distance +
                    ", area=" + area +
                    ", angle=" + sinAngle +
                    '}';
        }
    }

    /**
     * A ring of points with a lazily computed area; every change to the points clears the cached
     * value.
     */
    private static class Polygon implements Iterable<Point2D> {
        private ArrayList<Point2D> points;
        private Double area;

        private Polygon(final int size) {
            points = new ArrayList<Point2D>(size);
        }

        public int size() {
            return points.size();
        }

        /**
         * Clears the cache on every call because the returned iterator can remove points.
         */
        public Iterator<Point2D> iterator() {
            area = null;
            return points.iterator();
        }

        public Point2D get(int i) {
            return points.get(i);
        }

        public void remove(int i) {
            points.remove(i);
            area = null;
        }

        public void add(final Point2D point2D) {
            points.add(point2D);
            area = null;
        }

        /**
         * Sums signed triangles fanned out from the first point and takes the absolute value: for
         * (0,0), (1,0), (1,1), (0,1) the two triangles give 0.5 + 0.5 = 1.
         */
        private double getArea() {
            if (area == null) {
                if (size() < 3) {
                    area = 0d;
                } else {
                    double answer = 0;
                    final Point2D p0 = get(0);
                    Point2D p1 = get(1);
                    final Iterator<Point2D> iterator = points.listIterator(2);
                    while (iterator.hasNext()) {
                        final Point2D p2 = iterator.next();
                        answer += getSignedArea(p0, p1, p2);
                        p1 = p2;
                    }
                    area = Math.abs(answer);
                }
            }
            return area;
        }

        /**
         * Keeps polygons larger than a square with sides of 2 * epsilon.
         */
        private boolean isValid(final SQThin sqThin) {
            return getArea() > 4 * sqThin.epsilon * sqThin.epsilon;
        }

        private void close() {
            if (size() > 0 && !get(0).equals(get(size() - 1))) {
                add(get(0));
            }
        }

        private void simpleThin() {
            int i = 0;
            double avoid = Math.sin(Math.toRadians(1.0));
            while (i < size()) {
                final Point2D pmin1 = get((i > 0) ? i - 1 : size() - 1);
                final Point2D p = get(i);
                final Point2D pplus1 = get((i < size() - 1) ? i + 1 : 0);
                double area = 2 * Math.abs(getSignedArea(pmin1, p, pplus1));
                // The turn sine is computed as in getPointInfo. When p matches a neighbour, the
                // ratio is 0/0 = NaN, the comparison is false, and the point stays.
                if (area / pmin1.distance(p) / pplus1.distance(p) < avoid) {
                    remove(i);
                } else {
                    i++;
                }
            }

        }

    }
}
