package com.qualara.vis.view.primitives;

import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.SMath;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Builds area polygons from pairs of top and bottom points.
 */
class AreaMaker {

    private boolean allowNegativeIntervals;
    private LineMaker lineMaker;

    /**
     * Constructs this AreaMaker and its underlying LineMaker.
     * @param allowNegativeIntervals : allows areas to be included where the bottom is higher than the top?
     * @param interpolate : interpolation type for the LineMaker
     * @param respectDiscontinuities : passed on to the LineMaker
     */
    public AreaMaker(boolean allowNegativeIntervals, BreakRepresentationType interpolate, boolean respectDiscontinuities) {
        lineMaker = new LineMaker(interpolate, respectDiscontinuities, false);
        this.allowNegativeIntervals = allowNegativeIntervals;
    }

    /**
     * Separates the series of points into top and bottom arrays, and passes them to the LineMaker in turn.  Creates
     * a closed ring for each stretch where both top and bottom are valid.
     *
     * @param points is a point array to make into a geometric shape
     * @return a Boundary holding the polygon rings
     */
    public Boundary makeBoundaries(PointArray points) {
        if (!validityCheck(points))
            return new Boundary();

        // Points come in pairs, with the even rows as the bottom and the odd rows as the top.
        PointArray topPoints = points.getOdd();
        PointArray bottomPoints = points.getEven();

        Boundary top = lineMaker.makeBoundary(topPoints);
        Boundary bottom = lineMaker.makeBoundary(bottomPoints);

        // These will hold the parts of top and bottom where both are valid.
        Boundary newTop = new Boundary();
        Boundary newBottom = new Boundary();

        // All x values at which either line has a point, plus the crossings of the two lines.
        Set xList = new TreeSet( Boundary.IgnoreYComparator );

        xList.addAll(top.getRowList());
        xList.addAll(bottom.getRowList());

        List intersectionXs = new LinkedList();
        if (!allowNegativeIntervals) {
            intersectionXs = bottom.getIntersectionXs(top);
            xList.addAll(intersectionXs);
        }

        for(Iterator iter = xList.iterator(); iter.hasNext();) {
            float[] x = (float[])iter.next();
            float topY = top.getY(x);
            float bottomY = bottom.getY(x);
            // At a crossing the two lines meet, so the top takes the bottom's value. This keeps
            // round-off from making the interval look negative.
            if(intersectionXs.contains(x))
                topY = bottomY;
            // Break both segments where either value is missing or the sign is not allowed.
            boolean isValid = validSegment(topY, bottomY);
            boolean isAllowed = allowForSign(topY, bottomY);
            if(isValid && isAllowed) {
                newTop.addToSegment( replaceY(x, topY) );
                newBottom.addToSegment( replaceY(x, bottomY) );
            } else {
                newTop.endSegment();
                newBottom.endSegment();
            }
        }

        newTop.endSegment();
        newBottom.endSegment();

        Boundary result = new Boundary();
        Iterator outerIter = newTop.iterator();
        Iterator innerIter = newBottom.iterator();
        // Segments of top and bottom were started and ended together, so the nth top segment pairs
        // with the nth bottom segment.
        List topList = getNextSegment(outerIter);
        List bottomList = getNextSegment(innerIter);
        while (topList.size() > 0 && bottomList.size() > 0) {
            // make ring
            int i = 0;
            // top points, then bottom points reversed, then the first point again to close the ring
            PointArray pointArray = new PointArray( points.dimensionCount() , topList.size() + bottomList.size() + 1);
            Iterator pointIter = topList.iterator();
            float[] first = (float[])pointIter.next();
            pointArray.setRow(i++, first);
            while(pointIter.hasNext()) {
                pointArray.setRow(i++, (float[])pointIter.next());
            }
            // Reversing the bottom lets the ring run right along the top and back left along the
            // bottom without crossing itself.
            Collections.reverse(bottomList);
            for( Iterator iter = bottomList.iterator(); iter.hasNext(); ) {
                pointArray.setRow(i++, (float[])iter.next());
            }
            pointArray.setRow(i++, first);
            topList = getNextSegment(outerIter);
            bottomList = getNextSegment(innerIter);
            result.add(pointArray);
        }
        return result;
    }

    private float[] replaceY(float[] x, float y) {
        float[] result = x.clone();
        result[1] = y;
        return result;
    }

    // Ensure passed points has even length, that the two rows of each pair compare equal, and that the pairs
    // are in non-decreasing order.
    private boolean validityCheck(PointArray points) {
        // An odd count cannot be split into top/bottom pairs, so no boundary is made.
        if (points.length() % 2 == 1)
            return false;

        Comparator c = new PointArray.PointComparator(points, false);
        for(int i = 0; i < points.length(); i+=2) {
            // Both rows of a pair must compare equal, so they share a position. Each pair must
            // also not come before the one ahead of it.
            if (c.compare(new Integer(i), new Integer(i+1)) != 0) return false;
            if (i > 0 && c.compare(new Integer(i-2), new Integer(i)) > 0) return false;
        }
        return true;
    }

    private boolean validSegment(float topY, float bottomY) {
        return !Float.isNaN(topY) && !Float.isNaN(bottomY);
    }

    private boolean allowForSign(float topY, float bottomY) {
        // Unless negative intervals are allowed, the top must be at least the bottom, within SMath
        // tolerance.
        return this.allowNegativeIntervals || SMath.greaterThanEqual(topY,bottomY);
    }

    private List getNextSegment(Iterator iterator) {
        List result =  new LinkedList();
        if(!iterator.hasNext())
            return result;
        PointArray ptSegment = (PointArray)(iterator.next());
        result.add( ptSegment.getRow(0) );
        for(int i = 1; i < ptSegment.length(); i++)
            result.add(ptSegment.getRow(i));
        return result;
    }
}
