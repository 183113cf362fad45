package com.qualara.vis.specification.element;

/**
 * Base class for elements with a break representation, discontinuity handling and closure settings.
 */
public abstract class BoundarySpecification extends ElementSpecification {

    private static final String BREAK_REPRESENTATION = "breakRepresentation";

    private static final String SHOW_DISCONTINUITY = "showDiscontinuity";

    private static final String CLOSED = "closed";

	/**
	 * This constant is package visible so EdgeSpecification can store the same attribute name
	 * without extending this class.
	 */
	static final String PRESERVE_STRAIGHT_LINES = "preserveStraightLines";

    /**
     * Get the break representation
     * 
     * @return the break representation (may be null if not set)
     */
    public BreakRepresentationType getBreakRepresentation() {
        // Returns null when unset. The enumerated class argument tells the lookup which type to
        // resolve the stored name against.
        return getAttributeAsEnumerated(BREAK_REPRESENTATION, BreakRepresentationType.class);
    }

    /**
     * Set the break representation
     * 
     * @param breakRepresentation
     */
    public void setBreakRepresentation(BreakRepresentationType breakRepresentation) {
        setAttribute(BREAK_REPRESENTATION, breakRepresentation);
    }

    /**
     * Get the show discontinuity setting
     * 
     * @return the show discontinuity setting (may be null if not set)
     */
    public Boolean getShowDiscontinuity() {
        // This returns a Boolean rather than a boolean, so callers must handle null for unset.
        return getAttributeAsBoolean(SHOW_DISCONTINUITY);
    }

    /**
     * Set the show discontinuity setting
     * 
     * @param respectDiscontinuity
     */
    public void setShowDiscontinuity(Boolean respectDiscontinuity) {
        setAttribute(SHOW_DISCONTINUITY, respectDiscontinuity);
    }

    /**
     * Set whether this element is closed
     * 
     * @param value
     */
    public void setClosed(Boolean value) {
        setAttribute(CLOSED, value);
    }

    /**
     * Get whether this element is closed
     * 
     * @return the setting (may be null if not set)
     */
    public Boolean getClosed() {
        return getAttributeAsBoolean(CLOSED);
    }

	/**
	 * This uses the same attribute name as EdgeSpecification, so both element kinds write and read
	 * the same key.
	 */
	public void setPreserveStraightLines(Boolean value) {
        setAttribute(PRESERVE_STRAIGHT_LINES, value);
    }
    
    public Boolean getPreserveStraightLines() {
        return getAttributeAsBoolean(PRESERVE_STRAIGHT_LINES);
    }    
}
