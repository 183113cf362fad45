/*
 * Holds polylines as PointArrays whose dimension 0 is x and dimension 1 is y, with any further
 * dimensions, such as index 2, treated as extra ordering keys. A polyline is built row by row with
 * addToSegment and closed with endSegment, or added whole with add, which also widens the x and y
 * extents that inside tests. getY interpolates a y at a row's position, getRowList joins all rows
 * with bridging rows, and getIntersectionXs walks both boundaries' rows together to find where
 * they cross. Only add widens the extents; rows from endSegment or addAll do not.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Boundary implements Iterable<PointArray> {
    private List<PointArray> points;
    /**
     * Rows collected since the last endSegment, kept by reference.
     */
    private List<float[]> currentSegment;
    /**
     * Last row accepted by addToSegment, used to drop consecutive repeats; it is not reset by
     * endSegment.
     */
    private float[] last;
     private Range x = Range.EMPTY;
    private Range y = Range.EMPTY;
    /**
     * Rows that differ only in y compare equal, so a TreeSet built with this keeps just one of
     * them.
     */
    static final Comparator<float[]> IgnoreYComparator = new Comparator<float[]>(){
            public int compare(float[] o1, float[] o2) {
                return compareRowsIgnoringY(o1, o2);
            }
     };
    
    public Boundary(){
        points = new LinkedList<PointArray>();
        currentSegment = new LinkedList<float[]>();
    }

    public void addToSegment(float[] row) {
        // Compares by content, so only consecutive equal rows are dropped; because last survives
        // endSegment, a new segment's first row equal to the previous segment's last row is
        // dropped too.
        if(!Arrays.equals(row,last)){
           currentSegment.add(row);
           last = row;
        }
    }

    /**
     * Does nothing for an empty segment; the dimension count comes from the first row, and a fresh
     * list starts the next segment.
     */
    public void endSegment() {
        if(currentSegment.size() > 0){
            float[] sample = currentSegment.get(0);
            PointArray p = new PointArray(sample.length,currentSegment.size());
            for(int i = 0; i < currentSegment.size(); i++){
                float[] row = currentSegment.get(i);
                p.setRow(i,row);
            }
            currentSegment = new LinkedList<float[]>();
            points.add(p);

        }
    }

    public float[] getLast() {
        return last;
    }

    public Iterator<PointArray> iterator() {
        return points.iterator();
    }

    /**
     * Widens the x and y extents with the first two dimensions of every row.
     */
    public void add(PointArray pointArray) {
        points.add(pointArray);
        for(int i = 0; i < pointArray.length();i++){
            x = x.union(pointArray.get(0,i));
            y = y.union(pointArray.get(1,i));
        }
    }

    public List getPoints() {
        return points;
    }


    @Override
    public boolean equals(Object obj) {
        return obj instanceof Boundary && points.equals(((Boundary) obj).points);
    }

    @Override
    public int hashCode() {
        return points != null ? points.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Boundary{" +
                points +
                '}';
    }


    public Boundary transform(Transform transform, boolean closed, boolean preserveStraightLines) {
        Boundary result = new Boundary();
        for (PointArray pointArray : points){
            // The transform gets the negation of preserveStraightLines and then closed; results go
            // through add, so the extents are in transformed space.
            result.add(transform.transform(pointArray,!preserveStraightLines,closed));
        }
        return result;
    }

    public void addAll(Collection<PointArray> c) {
        points.addAll(c);
    }

    /**
     * Returns the y of the first segment, across polylines in order, whose ends bracket the row by
     * its non-y coordinates in ascending order; an exact match returns that point's y. Example:
     * points (0,10) and (4,20) with row x 1 give v = 0.25, passed to SMath.interpolate with 10 and
     * 20. NaN when nothing brackets the row.
     */
    public float getY(float[] row) {
        for(PointArray pointArray : points){
            for(int i = 0; i < (pointArray.length()-1); i++){
                int at = pointArray.compareRowIgnoringY(i,row);
                if(at == 0) return pointArray.get(1,i); // fence post condition
                int next =  pointArray.compareRowIgnoringY(i+1,row);
                if(next == 0) return pointArray.get(1,i+1) ; // fence post condition
                if(at < 0 && next > 0){
                    float x1 = pointArray.get(0,i);
                    float x2 = pointArray.get(0,i+1);
                    float y1 = pointArray.get(1,i);
                    float y2 = pointArray.get(1,i+1);
                    float v = (row[0] - x1)/(x2 - x1);
                    return SMath.interpolate(v,y1,y2);
                }
            }
        }
        return Float.NaN;
    }

    /**
     * Between consecutive polylines it inserts a copy of the previous last row with x, and z when
     * there are more than two dimensions, averaged with the next first row; e.g. (2,5) then (4,9)
     * inserts (3,5).
     */
    public List<float[]> getRowList() {
        List<float[]> result =  new LinkedList<float[]>();
        float[] lastRow = null;
        for(PointArray pointArray : points){
            if(lastRow != null){
                float[] insert = lastRow.clone();
                insert[0] = (insert[0] + pointArray.get(0,0))/2;
                if(insert.length > 2) insert[2] = (insert[2] + pointArray.get(2,0))/2;
                result.add(insert);
            }
            for(int i = 0; i < pointArray.length(); i++){
                lastRow = pointArray.getRow(i);
                result.add(lastRow);
            }
        }
        return result;
    }

    /**
     * Walks the merged rows of both boundaries in x order, taking the other boundary's y as top
     * and this one's as bottom; when the top-over-bottom sign flips, the crossing of the two
     * previous-to-current segments is added. Equal or NaN y values leave the sign unchanged, and
     * lastRow is always set once the sign is known.
     */
    public List<float[]> getIntersectionXs(Boundary other) {
        List<float[]> result = new LinkedList<float[]>();
        Set<float[]> xList = new TreeSet<float[]>(IgnoreYComparator);
        xList.addAll(getRowList());
        xList.addAll(other.getRowList());
        Boolean positive = null;
        float[] lastRow = null;
        float lastTop = Float.NaN;
        float lastBottom = Float.NaN;
        for(float[] row : xList){
            float topY = other.getY(row);
            float bottomY = getY(row);
            if((positive == Boolean.TRUE && topY < bottomY)|| (positive == Boolean.FALSE && topY > bottomY)){
                Line2D topLine = new Line2D.Float(lastRow[0],lastTop,row[0],topY);
                float[] p1 =  {lastRow[0],lastBottom};
                float[] p2 =  {row[0],bottomY};
                float[] intersection = SMath.getIntersection(topLine, p1, p2);
                float[] intersectRow = row.clone();
                intersectRow[0] = intersection[0];
                intersectRow[1] = intersection[1];
                result.add(intersectRow);
                
            }
            if(topY > bottomY) positive = Boolean.TRUE;
            if(topY < bottomY) positive = Boolean.FALSE;
            lastTop = topY;
            lastRow = row;
            lastBottom = bottomY;
        }
        return result;
    }

    public int size() {
       return points.size();
    }

    /**
     * Polylines are joined with one all-NaN separator row between each pair, e.g. 3 and 2 rows
     * give 6 rows with row 3 NaN; the dimension count comes from the first polyline.
     */
    public PointArray getFlattenedPoints() {
        int count = points.size() - 1;
        if(points.size() == 0) return new PointArray(0,0);
        int dimensionCount = points.get(0).dimensionCount();
        for(PointArray pointArray : points){
                count += pointArray.length();
        }
         PointArray result = new PointArray(dimensionCount,count);
         int index = 0;
         for(int i = 0; i < points.size(); i++){
            if(i > 0){
                //insert a NaN separator row
                for(int d = 0; d < result.dimensionCount(); d++){
                    result.set(d,index,Float.NaN);
                }
                index++;
            }
             PointArray o = points.get(i);
             for(int row = 0; row < o.length(); row++){
                result.copyRow(index++ , o ,row);
             }
        }
         return  result;
    }

    /**
     * Compares lexicographically by x and then by dimensions beyond y, over b's length.
     */
    private static int compareRowsIgnoringY(float[] a, float[] b) {
        for(int i = 0; i < b.length;i++){
            if(i != 1){ //ignore y
                int comp = Float.compare(a[i],b[i]);
                if(comp != 0) return comp;
            }
        }
        return 0;
    }

    public boolean inside(Rectangle2D d) {
        // Rectangle2D.contains excludes the right and bottom edges, so extents reaching those
        // edges are not inside.
        return d.contains(x.getMin(),y.getMin()) && d.contains(x.getMax(),y.getMax());
    }
}
