package com.qualara.vis.specification.axis;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.ZOrderedVisualSpecification;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Collection;

/**
 * Specification representing a set of ticks along one or more axes. Mark
 * styling is provided by a 'mark' style.
 */
abstract public class TicksSpecification extends ZOrderedVisualSpecification {
    /**
     * Style part name under which the tick mark line style is stored and looked up; setMarkStyle
     * and getMarkStyle must use the same key.
     */
    static final String MARK_STYLE = "mark";

    /**
     * Attribute key for the tick position relative to its axis.
     */
    private static final String POSITION = "position";

    /**
     * Attribute key for the tick length.
     */
    private static final String LENGTH = "length";

    /**
     * Passes the reference attribute names and style part names straight to the z-ordered base
     * specification.
     */
    protected TicksSpecification(Collection referenceAttributes,
            String[] styleParts) {
        super(referenceAttributes, styleParts);
    }

    protected TicksSpecification(String[] styleParts) {
        super(styleParts);
    }

    /**
     * Provides a method for the user to stipulate that gridlines should or
     * should not be drawn.
     *
     * @param gridLines gridlines or null for none
     */
    public void setGridLinesChild(GridlineSpecification gridLines) {
        // The current gridline child is removed before the new one is added, so at most one
        // gridline child is left in place by this method; passing null only removes it.
        remove(getGridLinesChild());
        add(gridLines);
    }

    /**
     * Returns the child of this specification that controls gridlines, if any.
     *
     * @return child or null if no such specification exists
     */
    public GridlineSpecification getGridLinesChild() {
        // Looks up the child by class, so any GridlineSpecification child is returned regardless
        // of how it was added.
        return getChild(GridlineSpecification.class);
    }

    /**
     * Sets the specification that controls the appearance of the ticks. The mark
     * specification must be a style specification.
     *
     * @param style the style specification that will set the ticks style
     */
    public void setMarkStyle(LineStyle style) {
        // A null style is let through, so the mark style can be cleared; any other LineStyle must
        // also be a StyleSpecification or a SpecificationException is thrown before anything is
        // stored.
        if (style != null && !(style instanceof StyleSpecification)) {
            throw new SpecificationException("Given specification " + style
                    + " is not of the type"
                    + "StyleSpecification.");
        }
        setStyle(MARK_STYLE, (StyleSpecification) style);
    }

    /**
     * Returns the style that is used to control the ticks.
     *
     * @return style specification or null if not yet set
     */
    public LineStyle getMarkStyle() {
        return getStyle(MARK_STYLE);
    }

    /**
     * Sets the position of the ticks in relation to the axis they belong to
     *
     * @param position position of ticks
     */
    public void setPosition(TickPositionType position) {
        setAttribute(POSITION, position);
    }

    /**
     * Returns the position of the ticks
     *
     * @return TickPositionType
     */
    public TickPositionType getPosition() {
        // The stored attribute is read back as an enumerated value of TickPositionType.
        return getAttributeAsEnumerated(POSITION,
                TickPositionType.class);
    }

    /**
     * Sets the length of the ticks
     *
     * @param length length value
     */
    public void setLength(Length length) {
        setAttribute(LENGTH, length);
    }

    /**
     * Returns the length of the ticks
     *
     * @return Length value
     */
    public Length getLength() {
        // Read back through the length conversion, so the value round-trips as a Length rather
        // than as a raw attribute.
        return getAttributeAsLength(LENGTH);
    }

}
