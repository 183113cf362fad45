/*
 * Turns a sub-graph's data columns (indexed as data[dimension][row]) and its cases into plotted
 * geometry by mapping each value through a Scale into canonical coordinates. getPoints is the
 * core: each dimension takes a location pinned with setLocation, else the scaled data, else the
 * centre 0.5. getLines, getLinks, getSchema and mesh polygons are all built from those points,
 * while intervals pair each row's point with a twin moved to the y scale's origin. Polygons come
 * from the optional Mesh when one is set; otherwise rows with identical case arrays are grouped,
 * and single-point groups are widened into rectangles. The mesh, pinned locations and the cases
 * (replaceable through substituteCases) are shared by every later geometry call.
 */
package com.qualara.vis.model.subgraph;

import com.qualara.vis.model.CasedMultiPointArray;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.util.PointArray;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A SubGraph represents a single sub-graph of a more complex visualization.
 * Every sub-graph requires a set of cases, and potentially a set of data.
 * Locations usually depend on scaling performed on the corresponding data
 * columns. However, it is possible for a caller to pin a sub-graph to a
 * specific location such that it is independent of any of a graph's data.
 */
abstract public class SubGraph extends DataSubset {

    /**
     * When null, getAreaUnderCurve returns null and getPolygons falls back to grouping rows by
     * their cases.
     */
    private Mesh mesh;
    /**
     * Pinned coordinates for dimensions 0 to 2, where null means use the data. setLocation with a
     * dimension of 3 or more throws ArrayIndexOutOfBoundsException, and getDefaultLocation reports
     * null for such dimensions.
     */
    private Float[] defaultLocations = new Float[3];
    private Map description = new HashMap();
    private double[] computedStatisticData;


    protected SubGraph(double[][] data, double[] weights, Cases cases) {
        super(data, weights, cases);
    }

    protected SubGraph(double[][] data, String[][] strings, double[] weights,
                       Cases cases) {
        super(data, strings, weights, cases);
    }

    /**
     * The area is computed from the second data column and the weights, so it needs both a mesh
     * and at least two columns; otherwise the result is null.
     */
    public Double getAreaUnderCurve() {
        if (mesh == null || data.length < 2) {
            return null;
        }
        else {
            return mesh.calculateAreaUnderCurve(this.data[1],
                    getWeights());
        }
    }

    public double[] getComputedStatisticData() {
        return this.computedStatisticData;
    }

    public void setComputedStatisticData(double[] computedStatisticData) {
        this.computedStatisticData = computedStatisticData;
    }

    /**
     * Returns a map that describes this sub-graph's metadata.
     */
    public Map getDescription() {
        return this.description;
    }

    /**
     * Sets a map that describes this sub-graph's metadata.
     */
    public void setDescription(Map description) {
        this.description = description;
    }

    public Mesh getMesh() {
        return mesh;
    }

    public void setMesh(Mesh mesh) {
        this.mesh = mesh;
    }

    /**
     * The interval geometry is wrapped together with this sub-graph's current cases.
     */
    public CasedPointArray getIntervals(Scale[] scales) {
        PointArray base = getSimpleIntervals(scales);
        return new CasedPointArray(base, this.cases);
    }

    /**
     * Produces a single polyline that runs through every point in row order and keeps the point
     * cases.
     */
    public CasedMultiPointArray getLines(Scale[] scales) {
        CasedPointArray points = getPoints(scales);
        PointArray[] multiPoints = {points.getPoints()};
        return new CasedMultiPointArray(multiPoints, points.getCases());
    }

    /**
     * Each linked row pair becomes two consecutive points, at 2*at and 2*at+1, and the link takes
     * the case array of its first row. For example, rows with cases A, B, A, A give the pairs
     * (0,2) and (2,3), which yields four points and two links.
     */
    public CasedPointArray getLinks(Scale[] scales) {
        LinkedList linkReferences = makeLinkPairs();
        PointArray points = getPoints(scales).getPoints();
        PointArray result = new PointArray(points.dimensionCount(),
                linkReferences.size() * 2);
        int[][] linkCases = new int[linkReferences.size()][];

        int at = 0;
        for (Iterator iterator = linkReferences.iterator(); iterator.hasNext(); at++) {
            int[] linkIndices = (int[]) iterator.next();
            int from = linkIndices[0];
            int to = linkIndices[1];
            for (int d = 0; d < points.dimensionCount(); d++) {
                result.set(d, 2 * at, points.get(d, from));
                result.set(d, 2 * at + 1, points.get(d, to));
            }
            // makeLinkPairs pairs only rows whose case arrays are equal by content, so this holds
            // by construction.
            assert Arrays.equals(cases.getCases(from), cases.getCases(to));
            linkCases[at] = cases.getCases(from);
        }
        return new CasedPointArray(result,
                Cases.makeOneToManyCases(linkCases));
    }

    /**
     * Always builds at least two dimensions, even with zero or one scale. N comes from the cases,
     * so every data column must have at least that many rows for any dimension that is scaled.
     */
    public CasedPointArray getPoints(Scale[] scales) {
        int N = cases.getItemCount();
        int dims = Math.max(2, scales.length);
        float[][] points = new float[dims][N];

        for (int d = 0; d < points.length; d++) {
            if (getDefaultLocation(d) != null) {
                Arrays.fill(points[d], getDefaultLocation(d).floatValue());
            }
            else if (d < scales.length) {
                for (int i = 0; i < N; i++) {
                    points[d][i] = getScaledValue(scales, data, d, i);
                }
            }
            else {
                Arrays.fill(points[d], 0.5f);
            }
        }
        return new CasedPointArray(new PointArray(points), cases);
    }

    public CasedMultiPointArray getPolygons(Scale[] scales) {
        // With fewer than two scales, the result is an empty polygon set with null cases, whether
        // or not a mesh is set.
        if (scales.length < 2) {
            return new CasedMultiPointArray(new PointArray[0], 
                                            Cases.makeNull());
        }
        else if (mesh == null) {
            return getPolygonsWhenNoMesh(scales);
        }
        else {
            return mesh.getPolygons(getPoints(scales), data, scales);
        }
    }

    public CasedPointArray getSchema(Scale[] scales) {
        return getPoints(scales);
    }

    /**
     * Multiplies the second data column in place, so it needs at least two columns and changes
     * every later geometry and area result.
     */
    public void scaleBy(double factor) {
        for (int i = 0; i < data[1].length; i++) {
            data[1][i] *= factor;
        }
    }

    public void setLocation(int dimension, float v) {
        defaultLocations[dimension] = new Float(v);
    }

    /**
     * Every later geometry call uses the replacement cases, so they must cover the same number of
     * rows as the data.
     */
    public void substituteCases(Cases reconstructedCases) {
        this.cases = reconstructedCases;
    }

    /**
     * Builds a rectangle centred on (x, y) with half-extents width and height. Its corners run
     * (x-w,y-h), (x+w,y-h), (x+w,y+h), (x-w,y+h).
     */
    private PointArray expand(float x, float y, float width, float height) {
        return new PointArray(new float[][]{
                {x - width, x + width, x + width, x - width},
                {y - height, y - height, y + height, y + height}});
    }

    private void expandPointsToPolygons(Map polygonMap, Scale[] scales) {
        float width = 0.5f;
        float height = 0.5f;

        // The non-categorical half-size shrinks as groups grow; for example, 3 groups give 0.5 /
        // sqrt(4) = 0.25.
        double smallSize = .5 / Math.sqrt(polygonMap.size() + 1);
        if (scales.length > 0) {
            // On a categorical scale the box spans one category slot. For example, a range of 4
            // gives a half-width of 1/4/2 = 0.125, so each box is 0.25 wide.
            width = (float) ((scales[0].isCategorical() ?
                    1.0 / scales[0].getRange().getRange() / 2 :
                    smallSize));
        }
        if (scales.length > 1) {
            height = (float) ((scales[1].isCategorical() ?
                    1.0 / scales[1].getRange().getRange() / 2 :
                    smallSize));
        }

        for (Iterator it = polygonMap.keySet().iterator(); it.hasNext();) {
            int[] c = (int[]) it.next();
            PointArray p = (PointArray) polygonMap.get(c);
            // Only the group's first point is used as the centre. Replacing the value of an
            // existing key is not a structural change, so the keySet iteration stays valid.
            polygonMap.put(c, expand(p.get(0, 0), p.get(1, 0), width,
                    height));
        }
    }

    /**
     * Yields one point per row in the collection's order, using exactly scales.length dimensions.
     * Pinned locations are ignored here, unlike in getPoints.
     */
    private PointArray extractRows(Collection rows, Scale[] scales) {
        PointArray p = new PointArray(scales.length, rows.size());
        int index = 0;
        for (Iterator it = rows.iterator(); it.hasNext(); index++) {
            Integer row = (Integer) it.next();
            for (int d = 0; d < scales.length; d++) {
                p.set(d, index, getScaledValue(scales, data, d, row.intValue()));
            }
        }
        return p;
    }

    /**
     * Collects all rows that share the same cases. The returned map has keys
     * that are the case arrays and values that are PointArrays of the scaled
     * points of those rows.
     *
     * @param scales The scales to use for positioning objects.
     * @return Map as laid out above.
     */
    private Map getCollectedPointsForUniqueCases(Scale[] scales) {
        if (scales.length < 2) {
            // getPolygons already rejects fewer than two scales, so this guard matters only for
            // other callers; the returned map is immutable.
            return Collections.EMPTY_MAP;
        }
        Map casesToRows = getRowsForUniqueCases();
        Map result = new LinkedHashMap();
        for (Iterator it = casesToRows.keySet().iterator(); it.hasNext();) {
            IntArray casesArray = (IntArray) it.next();
            Collection rows = (Collection) casesToRows.get(casesArray);
            // The keys are raw int arrays that hash by identity, but their uniqueness was settled
            // by IntArray content equality beforehand, so there is one entry per distinct case
            // array.
            result.put(casesArray.data, extractRows(rows, scales));
        }
        return result;
    }

    private Float getDefaultLocation(int d) {
        if (d < defaultLocations.length) {
            return defaultLocations[d];
        }
        return null;
    }

    private CasedMultiPointArray getPolygonsWhenNoMesh(Scale[] scales) {
        Map polygonMap = getCollectedPointsForUniqueCases(scales);
        // Groups become polygon outlines as they are, in row order, unless every group has at most
        // one point; only then are they expanded into rectangles. In a mixed result, single-point
        // groups stay single points.
        if (noPolygons(polygonMap)) {
            expandPointsToPolygons(polygonMap, scales);
        }

        // Build case array and multipointarray from the polygons.
        int[][] polyCases = new int[polygonMap.size()][];
        PointArray[] polygons = new PointArray[polygonMap.size()];
        int index = 0;
        for (Iterator it = polygonMap.keySet().iterator(); it.hasNext();) {
            int[] c = (int[]) it.next();
            polyCases[index] = c;
            polygons[index] = (PointArray) polygonMap.get(c);
            index++;
        }
        return new CasedMultiPointArray(polygons,
                Cases.makeOneToManyCases(polyCases));
    }

    private Map getRowsForUniqueCases() {
        // Insertion order keeps groups in order of each case array's first row, which fixes the
        // order of the output polygons.
        Map result = new LinkedHashMap();
        for (int i = 0; i < cases.getItemCount(); i++) {
            IntArray key = new IntArray(cases.getCases(i));
            Collection value = (Collection) result.get(key);
            if (value == null) {
                value = new LinkedList();
                result.put(key, value);
            }
            value.add(new Integer(i));
        }
        return result;
    }

    final float getScaledValue(Scale[] scales, double[][] data,
                               int dimension, int row) {
        double v = data[dimension][row];
        try {
            return scales[dimension].toCanonicalCoordinates(v);
        } catch (Exception e) {
            e.printStackTrace();
            return 1f;
        }
    }

    private PointArray getSimpleIntervals(Scale[] scales) {
        int N;

        // The row count comes from the first data column when data exists, and otherwise from the
        // cases.
        if (data.length > 0) {
            N = data[0].length;
        }
        else {
            N = cases.getItemCount();
        }
        // With no scales, each row becomes a vertical interval at x = 0.5 running from y = 0 to y
        // = 1.
        if (scales.length == 0) {
            float[][] points = new float[2][2 * N];
            Arrays.fill(points[0], 0.5f);
            for (int i = 0; i < N; i++) {
                points[1][2 * i + 1] = 1;
            }
            return new PointArray(points);
        }

        int dimensions = Math.max((scales.length), 2);
        float[][] points = new float[dimensions][2*N];
        for (int d = 0; d < points.length; d++) {
            if (getDefaultLocation(d) != null) {
                Arrays.fill(points[d], getDefaultLocation(d).floatValue());
            }
            else if (d < scales.length) {
                for (int i = 0; i < N; i++) {
                    float scaledValue = getScaledValue(scales, data, d, i);
                    points[d][2*i] = scaledValue;
                    points[d][2*i+1] = scaledValue;
                }
            }
            else {
                Arrays.fill(points[d], 0.5f);
            }
        }
        // Each row's first point is then moved to the y scale's canonical origin, so the interval
        // runs from the origin to the value.
        int yDim = ScaleSystem.getYDimension(scales);
        float origin = scales[yDim].getCanonicalOrigin();
        // The origin is limited to the range -1000 to 1000, so the start coordinate stays bounded
        // however far the origin lies outside the scale.
        if (origin < -1000) {
            origin = -1000;
        }
        if (origin > 1000) {
            origin = 1000;
        }
        for (int r = 0; r < N; r++) {
            // A NaN value keeps NaN at both ends, so a missing value still yields no drawable
            // interval.
            if (Float.isNaN(points[yDim][2*r+1])) {
                points[yDim][2*r] = Float.NaN;
            }
            else {
                points[yDim][2*r] = origin;
            }
        }
        return new PointArray(points);
    }

    /**
     * pairStarts keeps the latest row seen for each case array, so each new row links to the
     * previous one. k rows sharing cases form a chain of k-1 links; for example, cases A, A, B, A
     * give the pairs (0,1) and (1,3).
     */
    private LinkedList makeLinkPairs() {
        Map pairStarts = new HashMap();
        LinkedList pairs = new LinkedList();
        for (int i = 0; i < cases.getItemCount(); i++) {
            IntArray index = new IntArray(cases.getCases(i));
            Integer firstInPair = (Integer) pairStarts.get(index);
            if (firstInPair != null) {
                pairs.add(new int[]{firstInPair.intValue(), i});
            }
            pairStarts.put(index, new Integer(i));
        }
        return pairs;
    }

    /**
     * Returns true when every group holds at most one point, including for an empty map.
     */
    private boolean noPolygons(Map polygonMap) {
        for (Iterator it = polygonMap.values().iterator(); it.hasNext();) {
            PointArray p = (PointArray) it.next();
            if (p.length() > 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps an int array so it can be used as a map key compared by content.
     */
    private class IntArray {

        /**
         * The array is held as given, not copied, so changing it after insertion would break map
         * lookups.
         */
        private final int[] data;

        private IntArray(int[] data) {
            this.data = data;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            else if (!(o instanceof IntArray)) {
                return false;
            }
            IntArray intArray = (IntArray) o;
            return (Arrays.equals(this.data, intArray.data));
        }

        /**
         * The hash uses only the first element, or 2003 for null or empty arrays. This is
         * consistent with equals because equal arrays share their first element.
         */
        public int hashCode() {
            if (this.data == null || this.data.length == 0) {
                return 2003;
            }
            else {
                return this.data[0];
            }
        }
    }
}
