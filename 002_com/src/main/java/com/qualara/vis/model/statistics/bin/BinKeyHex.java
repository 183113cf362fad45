/*
 * Assigns rows to hexagonal cells, using the first two BinSpecs as x and y. build takes a
 * rectangular guess from the truncated scaled coordinates. getAdjustedIndex tries that cell and
 * then fixed neighbor offsets until withinHex accepts the point, and getLocationOf gives the cell
 * center stored as location. The per-dimension setter is bypassed by build and throws if called.
 */
package com.qualara.vis.model.statistics.bin;

import com.qualara.vis.util.SMath;

import java.awt.Point;
import java.awt.geom.Point2D;

class BinKeyHex extends BinKey {

    private static final int[][] neighbors =
        new int[][] {{0,1},{0,-1}, {1,0}, {-1,0},
                     {0,1},{0,-1}, {1,1}, {1,-1}, {-1,1}, {-1,-1}};

    BinKeyHex(double[][] data, int at, BinSpec[] binSpecs) {
        super(data, at, binSpecs);
    }

    @Override
    void setIndexAndLocation(int i, double value, BinSpec bin) {
        throw new IllegalStateException("This is a per-dimension method, not appropriate to hex binning");
    }

    @Override
    protected void build(BinSpec[] binSpecs, double[][] data, int at) {
        final BinSpec specX = binSpecs[0];
        final BinSpec specY = binSpecs[1];

        final double x = data[specX.dimension][at];
        final double y = data[specY.dimension][at];
        final int i = (int) ((x - specX.min) / specX.size);
        final int j = (int) ((y - specY.min) / specY.size);

        final Point idx = getAdjustedIndex(i, j, x, y, specX, specY);
        final Point2D loc = getLocationOf(idx.x, idx.y, specX, specY);
        index[0] = idx.x;
        index[1] = idx.y;
        location[0] = loc.getX();
        location[1] = loc.getY();
    }

    private Point getAdjustedIndex(int i, int j, double x, double y, BinSpec specX, BinSpec specY) {
        final Point result = new Point(i, j);
        if (withinHex(x, y, result, specX, specY))
            return result;

        for (int[] offsets : neighbors) {
            result.setLocation(i + offsets[0], j + offsets[1]);
            if (withinHex(x, y, result, specX, specY))
                return result;
        }
        throw new IllegalStateException();
    }

    /**
     * The hexagon has half-height b, widened by a tiny factor, and a flat top of half-width a =
     * size / 3. Between a and 2a the allowed height shrinks linearly, so at dx = 1.5a the point
     * fits only if dy <= 0.5b.
     */
    private boolean withinHex(double x, double y, Point c, BinSpec specX, BinSpec specY) {
        final Point2D center = getLocationOf(c.x, c.y, specX, specY);
        final double dx = Math.abs(center.getX() - x);
        final double dy = Math.abs(center.getY() - y);
        final double b = (specY.size / 2) * (1 + .000001);
        if (dy > b)
            return false;

        final double a = specX.size / 3;
        if (dx <= a)
            return true;
        else if (dx > 2 * a)
            return false;
        else
            return dy <= b * (2 - dx / a);
    }

    private Point2D getLocationOf(int i, int j, BinSpec specX, BinSpec specY) {
        double adjustedY;
        // Odd columns shift a quarter cell up and even columns a quarter down, staggering
        // neighboring columns by half a cell.
        if (SMath.isOdd(i))
            adjustedY = j + .25;
        else
            adjustedY = j - .25;

        final double x = (i + .5) * specX.size + specX.min;
        final double y = (adjustedY + .5) * specY.size + specY.min;
        return new Point2D.Double(x, y);
    }
}
