/*
 * Turns a PointArray into a Boundary of line segments, deciding where the line must break.
 * makeBoundary resets the shared flags and walks the rows. Each valid row goes through
 * addRowToLine, which starts a new segment when needMove is set, adds wings when needWings is set,
 * and otherwise appends. Missing rows set those flags through insertMissingValue according to the
 * chosen BreakRepresentationType. The flags live in fields, so makeBoundary is synchronized.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.SMath;

import java.util.Arrays;

/**
 * The LineMaker class is an engine for asking PointArrays to draw themselves
 *
 * 
 */
class LineMaker {
    private BreakRepresentationType missingOption;
    private boolean needMove;
    private boolean needWings;
    private boolean valid;
    private Boundary boundary;
    /**
     * In coordinate units; drawWings also caps each wing at a quarter of the step.
     */
    private final static int MAX_WING_LENGTH = 10;
    private final boolean respectDiscontinuities;
    private boolean closed;


    LineMaker(BreakRepresentationType missingOption, boolean respectDiscontinuities, boolean closed) {
		this.respectDiscontinuities = respectDiscontinuities;
		this.closed = closed;
		this.missingOption = missingOption == null ? BreakRepresentationType.GAP : missingOption;
    }
    
    /**
     * Computes a boundary describing the data supplied
     *
     * @param points
     * @return
     */
    public synchronized Boundary makeBoundary(PointArray points) {
        boundary = new Boundary();
        needMove = true;
        needWings = false;
        valid = false;

        for (int i = 0; i < points.length(); i++) {
            if (points.isValid(i)) {
                if (respectDiscontinuities && isDiscontinuity(points, i))
                    needMove = true;
                addRowToLine(points.getRow(i));
            } else {
                if (shouldInsertMissing(points, i))
                    insertMissingValue();
            }
        }
        
        // For a closed line, the first valid row is appended again after the loop, joining the end
        // back to the start.
        if (this.closed) {
        	boolean done = false;
        	for (int i = 0; i < points.length() && !done; i++) {
        		 if (points.isValid(i)) {
                     addRowToLine(points.getRow(i));
                     done = true;
                 }
        	}
        }
        
        boundary.endSegment();
        
        return boundary;
    }

    private boolean shouldInsertMissing(PointArray points, int i) {
        // Missing first or last rows never cause a break. An interior missing row causes one when
        // its x differs from both neighbours' x, which a NaN x always does. In 3D data, a z that
        // differs from both neighbours' z also causes one.
        if (i <= 0) return false;
        if (i >= points.length() - 1) return false;
        float x = points.get(0, i);
        float next = points.get(0, i + 1);
        float prev = points.get(0, i - 1);
        if (x != next && x != prev)
            return true;
        if (points.dimensionCount() < 3)
            return false;
        // The z values also do not match
        float z = points.get(2, i);
        next = points.get(2, i + 1);
        prev = points.get(2, i - 1);
        if (z != next && z != prev)
            return true;
        return false;
    }


    /**
     * Checks for a discontinuity in the rows index of points.  If
     * the last point is the same X but we move a significant amount
     * then we want a move operation.  Ignore if we have no motion between rows,
     * or if there is a lot of motion  in X.
     *
     * @param points
     * @param i
     * @return
     */
    private boolean isDiscontinuity(PointArray points, int i) {
        if (i == 0)
            return false;
        if (!points.isValid(i - 1))
            return false;
        double distanceSq = 0;
        // Example: (1, 0) to (1, 3) moves 3 in y and 0 in x, so it is a discontinuity and starts a
        // new segment; (1, 0) to (2, 3) is not.
        if (Math.abs(points.get(1,i) - points.get(1,i-1)) < 1e-5)
            return false; // no motion
        for (int d = 0; d < points.dimensionCount(); d++) {
            if (d == 1) continue; // ignore y values
            float p0 = points.get(d, i - 1);
            float p1 = points.get(d, i);
            distanceSq += (p0 - p1) * (p0 - p1);
        }
        return Math.sqrt(distanceSq) < 1e-5;
    }




    private void insertMissingValue() {
        if (missingOption == BreakRepresentationType.GAP) {
            needMove = true;
        } else if (missingOption == BreakRepresentationType.WINGS) {
            // Wings are requested only after some valid row has been added, since they need a
            // previous point.
            if (valid)
                needWings = true;
        } else if (missingOption == BreakRepresentationType.INTERPOLATE) {
            needMove = false;
        }
    }

    private void addRowToLine(float[] row) {
        valid = true;
        // Wings take precedence over a move; a row equal in every coordinate to the last added
        // point is dropped.
        if (needWings) {
            drawWings(row, boundary.getLast());
            needWings = false;
        } else if (needMove) {
            boundary.endSegment();
            boundary.addToSegment(row);
            needMove = false;
        } else if (!Arrays.equals(boundary.getLast(), row)) {
            boundary.addToSegment(row);
        }
    }

    private void drawWings(float[] row, float[] last) {
        float x = row[0];
        float y = row[1];
        float lastY = last[1];
        float lastX = last[0];

        float length = (float) SMath.hypot(x - lastX, y - lastY);
        // Each wing covers the fraction p of the step, measured from its own end. With last (1, 2)
        // and row (2, 0), the length is about 2.24 and 10 / 2.24 exceeds 0.25, so p = 0.25. The
        // wings then end at (1.25, 1.5) and (1.75, 0.5).
        float p = Math.min(MAX_WING_LENGTH / length, 0.25f);

        float xWing1 = (1 - p) * lastX + p * x;
        float yWing1 = (1 - p) * lastY + p * y;

        float xWing2 = p * lastX + (1 - p) * x;
        float yWing2 = p * lastY + (1 - p) * y;

        // preserve the remaining dimensions
        float[] wingA = row.clone();
        float[] wingB = row.clone();

        wingA[0] = xWing1;
        wingA[1] = yWing1;
        wingB[0] = xWing2;
        wingB[1] = yWing2;

        // wingA closes the old segment and wingB starts a new one, so only the middle of the step
        // stays undrawn.
        boundary.addToSegment(wingA);
        boundary.endSegment();
        boundary.addToSegment(wingB);
        boundary.addToSegment(row);
    }

}
