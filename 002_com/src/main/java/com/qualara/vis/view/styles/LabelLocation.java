/*
 * Describes where a label goes: a horizontal code, a vertical code, an inside/outside code, an
 * optional angle, and whether placement is relative to that angle, all fixed at construction. The
 * codes are turned into anchor points on a rectangle, a unit direction from an up vector,
 * PositionedText place values and readable text. equals and hashCode cover all five fields, and
 * inside() returns a changed copy rather than altering this one.
 */
package com.qualara.vis.view.styles;

import com.qualara.vis.util.PositionedText;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class LabelLocation {

    /**
     * 0, 1 and 2 serve both axes: on x they mean left, center, right; on y top, center, bottom.
     */
    public static final int LEFT_OR_TOP = 0;
    public static final int CENTER = 1;
    public static final int RIGHT_OR_BOTTOM = 2;
    /**
     * AUTO can fill any of the three codes; toString compares where against INSIDE, OUTSIDE and
     * AUTO.
     */
    public static final int AUTO = 400;

    public static final int INSIDE = 500;
    public static final int OUTSIDE = 600;
    public static final int PREFERRED = 700;

    /**
     * Centered on both axes, inside, with no angle and not relative to angle.
     */
    public static final LabelLocation CENTERED_INSIDE = new LabelLocation(CENTER, CENTER, INSIDE, null, false);

    private final int x;
    private final int y;
    private final int where;
    private final Double angle;
    private final boolean relativeToAngle;

    public LabelLocation(int xLocation, int yLocation, int where, Double angle, boolean relativeToAngle) {
        x = xLocation;
        y = yLocation;
        this.where = where;
        this.angle = angle;
        this.relativeToAngle = relativeToAngle;
    }

    /**
     * The shorter constructors default relativeToAngle to true and angle to null; the no-argument
     * one sets all three codes to AUTO.
     */
    public LabelLocation(int xLocation, int yLocation, int where, Double angle) {
        this(xLocation, yLocation, where, angle, true);
    }

    public LabelLocation(int x, int y, int where) {
        this(x, y, where, null);
    }

    public LabelLocation() {
        this(AUTO, AUTO, AUTO, null);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWhere() {
        return where;
    }

    public Double getAngle() {
        return angle;
    }

    /**
     * A null angle counts as 0 radians.
     */
    public double getAngleValue() {
        if (angle == null) {
            return 0;
        }
        return this.angle;
    }

    public boolean isRelativeToAngle() {
        return relativeToAngle;
    }

    public String toString() {
        // Codes matching none of the named constants print as "error".
        String xString = "error";
        String yString = "error";
        String whereString = "error";

        if (x == LEFT_OR_TOP) {
            xString = "left";
        } else if (x == CENTER) {
            xString = "center";
        } else if (x == RIGHT_OR_BOTTOM) {
            xString = "right";
        } else if (x == AUTO) {
            xString = "auto";
        }

        if (y == LEFT_OR_TOP) {
            yString = "top";
        } else if (y == CENTER) {
            yString = "center";
        } else if (y == RIGHT_OR_BOTTOM) {
            yString = "bottom";
        } else if (y == AUTO) {
            yString = "auto";
        }

        if (where == INSIDE) {
            whereString = "inside";
        } else if (where == OUTSIDE) {
            whereString = "outside";
        } else if (where == AUTO) {
            whereString = "auto";
        }

        return xString+", "+yString+" placed "+whereString+" at "+Math.toDegrees(getAngleValue())+" degrees. relative to angle="+relativeToAngle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LabelLocation)) return false;

        LabelLocation labelLocation = (LabelLocation) o;

        if (where != labelLocation.where) return false;
        if (x != labelLocation.x) return false;
        if (y != labelLocation.y) return false;
        if (relativeToAngle != labelLocation.relativeToAngle) return false;
        if (angle != null ? !angle.equals(labelLocation.angle) : labelLocation.angle != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes all five fields with multiplier 29, so objects equal under equals get equal
        // hashes; a null angle adds 0.
        int result = x;
        result = 29 * result + y;
        result = 29 * result + where;
        result = 29 * result + (angle != null ? angle.hashCode() : 0);
        result = 29 * result + (relativeToAngle ? 1 : 0);
        return result;
    }

    public Point2D transformUpVector(float[] v) {
        // Centered horizontally, the result is v with one axis flipped, or the origin when also
        // centered vertically; a top y flips the y part, and any other y, AUTO included, flips the
        // x part.
        if (x == CENTER) {
            if (y == CENTER) {
                return new Point(0, 0);
            }

            if (y == LEFT_OR_TOP) {
                return new Point2D.Float(v[0], -v[1]);
            }

            return new Point2D.Float(-v[0], v[1]);
        }

        // Other columns turn the direction of v, taken with its y negated, by a row offset: top
        // PI/4, center PI/2, anything else 3PI/4, negated for left. For v = (0, -1) the base angle
        // is PI/2, so right and top give 3PI/4 and a result of about (-0.707, 0.707).
        double angle;

        if (y == LEFT_OR_TOP) {
            angle = Math.PI / 4;
        }
        else if (y == CENTER) {
            angle = Math.PI / 2;
        }
        else {
            angle = 3 * Math.PI / 4;
        }

        if (x == LEFT_OR_TOP) {
            angle = -angle;
        }

        angle += Math.atan2(-v[1], v[0]);

        return new Point2D.Double(Math.cos(angle), Math.sin(angle));
    }

    /**
     * Top takes the larger y and bottom the smaller; AUTO falls to the center on either axis.
     */
    public Point2D getAnchorPoint(Rectangle2D bounds) {
        double anchorX;

        if (x == LEFT_OR_TOP) { // left justify
            anchorX = bounds.getMinX();
        }
        else if (x == RIGHT_OR_BOTTOM) { // right justify
            anchorX = bounds.getMaxX();
        }
        else {
            anchorX = bounds.getCenterX();
        }

        double anchorY;

        if (y == LEFT_OR_TOP) { // top justify
            anchorY = bounds.getMaxY();
        }
        else if (y == RIGHT_OR_BOTTOM) { // bottom justify
            anchorY = bounds.getMinY();
        }
        else {
            anchorY = bounds.getCenterY();
        }

        return new Point2D.Double(anchorX, anchorY);
    }

    /**
     * Same x choice as getAnchorPoint; only the y choice is mirrored, with top taking minY and
     * bottom maxY.
     */
    public Point2D getOppositeAnchorPoint(Rectangle2D bounds) {
        double anchorX;

        if (x == LEFT_OR_TOP) { // left justify
            anchorX = bounds.getMinX();
        }
        else if (x == RIGHT_OR_BOTTOM) { // right justify
            anchorX = bounds.getMaxX();
        }
        else {
            anchorX = bounds.getCenterX();
        }

        double anchorY;

        if (y == LEFT_OR_TOP) { // top justify
            anchorY = bounds.getMinY();
        }
        else if (y == RIGHT_OR_BOTTOM) { // bottom justify
            anchorY = bounds.getMaxY();
        }
        else {
            anchorY = bounds.getCenterY();
        }

        return new Point2D.Double(anchorX, anchorY);
    }

    /**
     * Maps the 3 by 3 grid of codes to compass places; AUTO, like any unnamed code, falls to the
     * centered branch, so x AUTO with y top gives PLACE_NORTH.
     */
    public Double makeLocationForPositionedText() {
        Double relativePosition;
        if (x == LEFT_OR_TOP) {
            if (y == LEFT_OR_TOP) {
                relativePosition = PositionedText.PLACE_NW;
            } else if (y == RIGHT_OR_BOTTOM) {
                relativePosition = PositionedText.PLACE_SW;
            } else {
                relativePosition = PositionedText.PLACE_WEST;
            }
        } else if (x == RIGHT_OR_BOTTOM) {
            if (y == LEFT_OR_TOP) {
                relativePosition = PositionedText.PLACE_NE;
            } else if (y == RIGHT_OR_BOTTOM) {
                relativePosition = PositionedText.PLACE_SE;
            } else {
                relativePosition = PositionedText.PLACE_EAST;
            }
        } else {
            if (y == LEFT_OR_TOP) {
                relativePosition = PositionedText.PLACE_NORTH;
            } else if (y == RIGHT_OR_BOTTOM) {
                relativePosition = PositionedText.PLACE_SOUTH;
            } else {
                relativePosition = PositionedText.PLACE_CENTER;
            }
        }
        return relativePosition;
    }

    /**
     * Returns a new location with where set to INSIDE and every other field copied.
     */
    public LabelLocation inside() {
        return new LabelLocation(x, y, INSIDE, angle, relativeToAngle);
    }
}
