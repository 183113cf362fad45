package com.qualara.vis.view.ticks;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.axis.TickPositionType;
import com.qualara.vis.util.AString;
import com.qualara.vis.view.styles.Style;

/**
 * Represents the specifications for rendering the ticks on the screen. The title of the ticks, the font and spacing of the tick labels, and the
 * length and style and visibility of the tick marks is all defined here
 */
public interface TickModel {
    /**
     * Type-safe constant naming major or minor ticks; only the two instances below exist.
     */
    public static final class TickType {
        private final String name;

        private TickType(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    public static final TickType MAJOR = new TickType("major");
    public static final TickType MINOR = new TickType("minor");

    /**
     * @return the frequency for labels and marks.
     */
    public int getMajorTickFrequency();

    public Double getMajorTickLabelAngle();

    public Boolean getMajorTickStagger();

    /**
     * A null return can mean the model sets no minor divisions.
     */
    public Integer getMinorTicDivisions();

    public Style getTickLabelStyle();

    Length getTickLength(TickType type);

    public Style getTickMarkStyle(TickType type);

    public TickPositionType getTickPlacement(TickType type);

    /**
     * @return the model for the title of the axis
     */
    public AString getTitle();

    /**
     * @return the style for the title of the axis
     */
    public Style getTitleStyle();

    boolean hasTicks(TickType type);
    boolean areLabelsCombined();


    /**
     * @return true if ticks set by facet.
     */
    boolean isForFacet();
}
