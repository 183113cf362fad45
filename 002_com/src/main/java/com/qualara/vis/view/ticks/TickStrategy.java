/*
 * Describes one way to lay out axis tick labels: a label angle, whether alternate labels are
 * staggered, whether the angle is measured from the tick mark's direction, and whether upside-down
 * text is allowed. makeChoices builds an ordered list of these candidates from the user's stagger
 * and angle settings. Callers then set the frequency and font size on each candidate and ask it
 * for per-mark label angles and stagger extensions. equals and hashCode compare only the angle and
 * the stagger flag, so candidates that differ in font, frequency or relativity count as equal.
 */
package com.qualara.vis.view.ticks;

import java.awt.Font;
import java.awt.geom.Line2D;
import java.util.LinkedList;
import java.util.List;

/**
 * Details how to render the tick mark labels.
 */
class TickStrategy {

    private final double  angle;
    private final boolean stagger;

    private final boolean relativeToTick;
    //Allows the labels to go upside down.
    private final boolean allowInverted;
    private Font font;
    private int frequency ;

    /**
     * @param font The font to use
     * @return The strategies to render ticks with. choices[0] is the best, final
     * choice is the worst.
     */
    public static List makeChoices(Font font, Boolean userStagger, Double userAngle, boolean square) {
        List choices = new LinkedList();
        // An explicit TRUE stagger returns a single staggered candidate at a right angle to the
        // tick direction, and userAngle is ignored.
        if (Boolean.TRUE.equals(userStagger)) {
            choices.add(new TickStrategy(Math.PI / 2, true, true, false,font));
            return choices;
        }
        // A user angle, given in degrees, yields a single absolute candidate in radians that is
        // allowed to turn upside down.
        if (userAngle != null) {
            choices.add(new TickStrategy(Math.toRadians(userAngle.doubleValue()), false, false, true,  font));
            return choices;
        }
        // With no user settings the order is: a right angle to the tick, then parallel to it, then
        // staggered (only when stagger is unspecified), then 45 degrees absolute (only when square
        // is also true). So FALSE gives 2 candidates, and null gives 3, or 4 with square.
        choices.add(new TickStrategy(Math.PI / 2, false, true, false,  font));
        choices.add(new TickStrategy(0, false, true, false,  font));
        if (userStagger == null) {
            choices.add(new TickStrategy(Math.PI / 2, true, true, false,  font));
        }
        if (userStagger == null && square) {
            choices.add(new TickStrategy(Math.PI/4, false, false, false,  font));
        }
        return choices;
    }


    private TickStrategy(double angle, boolean stagger, boolean angleRelativeToTick, boolean allowInverted, Font font) {
        this.angle = angle;
        this.stagger = stagger;
        this.relativeToTick = angleRelativeToTick;
        this.allowInverted = allowInverted;
        this.font = font;
    }

    /**
     * Wrapping is allowed only for unstaggered strategies whose angle is a multiple of a right
     * angle, where sin*cos is essentially zero; PI/4 gives 0.5 and is refused.
     */
    boolean allowsWrap() {
        if (stagger) return false;
        return Math.abs(Math.cos(angle) * Math.sin(angle)) < 1e-6;
    }


    double getAngle() {
        return angle;
    }

    Font getFont() {
        return font;
    }

    boolean isStagger() {
        return stagger;
    }

    int getFrequency() {
        return frequency;
    }

    /**
     * Frequency stays 0 until set, and toString mentions it only when it is above 1.
     */
    void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * Replaces the font with a derived copy at the new size, which extendForStagger, getFontSize
     * and toString then use.
     */
    void setFontSize(float fontSize) {
        this.font = font.deriveFont(fontSize);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TickStrategy)) return false;

        final TickStrategy tickStrategy = (TickStrategy) o;

        // Only angle and stagger take part here, and hashCode mixes the same two fields so that
        // equal objects hash alike.
        if (angle != tickStrategy.angle) return false;
        if (stagger != tickStrategy.stagger) return false;

        return true;
    }

    public int hashCode() {
        long temp = Double.doubleToLongBits(angle);
        int result;
        result = (int) (temp ^ (temp >>> 32));
        result = 29 * result + (stagger ? 1 : 0);
        return result;
    }

    public String toString() {
        String base = font.getSize2D()+": ";
        if (stagger) {
            base += " Stagger";
        } else {
            base += " Angle=" + Math.toDegrees(angle) + (relativeToTick ? " relative" : " absolute");
        }
        if (frequency > 1) {
            base += " frequency="+frequency;
        }
        return allowInverted ? base + " (allow inverted)" : base;
    }

    /**
     * Extends the tick mark along its direction by the font size plus <code>extra</code>
     * @return the new line
     */
    Line2D extendForStagger(Line2D mark, double extra) {
        // The mark's direction runs from its first point to its second, and the second point is
        // pushed further along it by font size plus extra. For example, a mark from (0,0) to (0,5)
        // with size 10 and extra 2 ends at about (0,17).
        double angle = Math.atan2(mark.getY2()-mark.getY1(), mark.getX2()-mark.getX1());
        double extension = font. getSize2D() + extra;
        return new Line2D.Double(mark.getX1(), mark.getY1(), mark.getX2()+extension* Math.cos(angle), mark.getY2() + extension *  Math.sin(angle));
    }
    /**
     * The angle at which the labels should be placed.
     * If this strategy is relative, the angle is added to the tick
     */
    double getAngle(Line2D mark) {
        double effectiveAngle = angle;
        // Relative strategies add the tick's own direction, so PI/2 on a mark pointing along PI/2
        // gives PI.
        if (relativeToTick) {
            effectiveAngle += Math.atan2(mark.getY2() - mark.getY1(), mark.getX2() - mark.getX1());
        }
        // Unless inversion is allowed, angles whose cosine is below -0.2 are turned by half a turn
        // so the text reads upright; in the example above cos(PI) is -1, so the result becomes 0.
        if (!allowInverted && Math.cos(effectiveAngle)< -0.2) {
            effectiveAngle += -Math.PI;
        }
        return effectiveAngle;
    }

    float getFontSize() {
        return font.getSize2D();
    }
}
