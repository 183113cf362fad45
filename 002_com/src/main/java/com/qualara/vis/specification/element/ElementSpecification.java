package com.qualara.vis.specification.element;

import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.ZOrderedVisualSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class and utility class for those specifications describing an element.
 * 
 */
public abstract class ElementSpecification extends ZOrderedVisualSpecification {

    private static final String X_DIMENSION = "x";

    private static final String Y_DIMENSION = "y";

    private static final String Z_DIMENSION = "z";

    private static final String NAME = "name";

    private static final String USE_DOT = "dot";

    private static final String LABEL_COLLISION_HANDLING = "labelCollisionHandling";

    private static final String SHOW_COLLIDING_LABELS = "showCollidingLabels";

    private static final String CLIP = "clip";

    private static final String COORDINATES = "coordinates";

    private static final String XLOCATION = "xLocation";

    private static final String YLOCATION = "yLocation";

    private static final String ZLOCATION = "zLocation";

    /**
     * A description of an error met while building the element; it is not written to XML.
     */
    private String errorInfo;

    /**
     * x, y, z and coordinates hold references to other specifications. x, y and z are written as
     * child elements in addChildren and not as attributes.
     */
    private static final Collection referenceAttributes = Arrays.asList(new String[] { X_DIMENSION, Y_DIMENSION, Z_DIMENSION, COORDINATES });

    /**
     * Constructs an instance without style parts.
     */
    protected ElementSpecification() {
        // With no style names, no main style part is declared.
        this(referenceAttributes, new String[0]);
    }

    /**
     * Constructs an instance with the given style parts.
     * 
     * @param allowedMainStyles
     */
    protected ElementSpecification(String[] allowedMainStyles) {
        this(referenceAttributes, allowedMainStyles);
    }

    /**
     * Both public constructors route here so referenceAttributes is always passed up.
     */
    private ElementSpecification(Collection referenceAttributes, String[] allowedMainStyles) {
        super(referenceAttributes, allowedMainStyles);
    }

    /**
     * Convenience method to get all aesthetic specifications for this element
     * 
     * @return the array of aesthetic specifications
     */
    public AestheticSpecification[] getAestheticSpecifications() {
        return getChildrenAsArray(AestheticSpecification.class);
    }

    /**
     * Get the clip setting for the graphic element
     * 
     * @return the clip setting
     */
    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(final String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public ClipType getClip() {
        return getAttributeAsEnumerated(CLIP, ClipType.class);
    }

    /**
     * Set the clip setting for the graphic element
     * 
     * @param clip
     */
    public void setClip(ClipType clip) {
        setAttribute(CLIP, clip);
    }

    /**
     * Get the coordinates of this element
     * 
     * @return the coordinates (may be null if not set)
     */
    public CoordinatesSpecification getCoordinates() {
        return (CoordinatesSpecification) getAttributeAsSpecification(COORDINATES);
    }

    /**
     * Set the coordinates of this element
     * 
     * @param coords
     */
    public void setCoordinates(CoordinatesSpecification coords) {
        setAttribute(COORDINATES, coords);
    }

    /**
     * Get the dot all setting
     * 
     * @return the dot all setting (may be null if not set)
     */
    public Boolean getDotAll() {
        return getAttributeAsBoolean(USE_DOT);
    }

    /**
     * Set the dot all setting
     * 
     * @param dotAll
     */
    public void setDotAll(Boolean dotAll) {
        setAttribute(USE_DOT, dotAll);
    }

    /**
     * Convenience method to get all extension specifications for this element
     * 
     * @return the array of extension specifications
     */
    public ExtensionSpecification[] getExtensionSpecifications() {
        return getChildrenAsArray(ExtensionSpecification.class);
    }

    /**
     * Adds the given extension specification to the element specifications
     * 
     * @param extensionSpec
     */
    public void addExtension(ExtensionSpecification extensionSpec) {
        add(extensionSpec);
    }

    /**
     * Convenience method to get all conditional style specifications for this element
     * 
     * @return the array of conditional style specifications
     */
    public ConditionalStyleSpecification[] getFacetStyles() {
        return getChildrenAsArray(ConditionalStyleSpecification.class);
    }

    /**
     * Get the handling of label collisions for this element
     * 
     * @return the label collision handling setting (may be null if not set)
     */
    public LabelCollisionHandlingType getLabelCollisionHandling() {
        return getAttributeAsEnumerated(LABEL_COLLISION_HANDLING,
                LabelCollisionHandlingType.class);
    }

    /**
     * Set the handling of label collisions for this element
     * 
     * @param handling
     */
    public void setLabelCollisionHandling(LabelCollisionHandlingType handling) {
        setAttribute(LABEL_COLLISION_HANDLING, handling);
    }

    /**
     * This overrides only to make the superclass accessor public.
     */
    public StyleSpecification getMainStyle() {
        return super.getMainStyle();
    }

    /**
     * Get the name of this element
     * 
     * @return the element name (may be null if not set)
     */
    public String getName() {
        return getAttributeAsString(NAME);
    }

    /**
     * Set the name of this element
     * 
     * @param name
     */
    public void setName(String name) {
        setAttribute(NAME, name);
    }

    /**
     * Get the position modifier of this element
     * 
     * @return the position modifier (may be null if not set)
     */
    public PositionModifierType getPositionModifier() {
        // The attribute name appears as a literal in both the getter and setter. Keep the two in
        // sync.
        return getAttributeAsEnumerated("positionModifier", PositionModifierType.class);
    }

    /**
     * Set the position modifier of this element
     * 
     * @param type
     */
    public void setPositionModifier(PositionModifierType type) {
        setAttribute("positionModifier", type);
    }

    /**
     * Get whether colliding labels are shown
     * 
     * @return true if colliding labels are shown, false if colliding labels are not shown, null if not set
     */
    public Boolean getShowCollidingLabels() {
        return getAttributeAsBoolean(SHOW_COLLIDING_LABELS);
    }

    /**
     * Set whether colliding labels are shown
     * 
     * @param show
     */
    public void setShowCollidingLabels(Boolean show) {
        setAttribute(SHOW_COLLIDING_LABELS, show);
    }

    /**
     * Convenience method to get all statistics for this element
     * 
     * @return the array of statistic specifications
     */
    public StatisticSpecification[] getStatistics() {
        // Returns an empty array, not null, when there are no statistics. The typed array keeps
        // the cast valid.
        List children = getMatchingChildren(StatisticSpecification.class);
        return (StatisticSpecification[]) children.toArray(new StatisticSpecification[children.size()]);
    }

    /**
     * Adds the given statistic specification to the element specifications
     * 
     * @param spec
     */
    public void addStatistic(StatisticSpecification spec) {
        add(spec);
    }

    /**
     * Get the x-dimension variable for this element
     * 
     * @return the x-dimension (may be null if not set)
     */
    public VariableSpecification getX() {
        return (VariableSpecification) getAttributeAsSpecification(X_DIMENSION);
    }

    /**
     * Set the x-dimension variable for this element
     * 
     * @param specification
     */
    public void setX(VariableSpecification specification) {
        setAttribute(X_DIMENSION, specification);
    }

    /**
     * Get the x location for this element
     * 
     * @return the x-location for the element (may be null if not set)
     */
    public Double getXLocation() {
        return getAttributeAsDouble(XLOCATION);
    }

    /**
     * Set the x location for this element
     * 
     * @param location
     */
    public void setXLocation(Double location) {
        setAttribute(XLOCATION, location);
    }

    /**
     * Get the y-dimension variable for this element
     * 
     * @return the y-dimension (may be null if not set)
     */
    public VariableSpecification getY() {
        return (VariableSpecification) getAttributeAsSpecification(Y_DIMENSION);
    }

    /**
     * Set the y-dimension variable for this element
     * 
     * @param specification
     */
    public void setY(VariableSpecification specification) {
        setAttribute(Y_DIMENSION, specification);
    }

    /**
     * Get the y location for this element
     * 
     * @return the y-location for the element (may be null if not set)
     */
    public Double getYLocation() {
        return getAttributeAsDouble(YLOCATION);
    }

    /**
     * Set the y location for this element
     * 
     * @param location
     */
    public void setYLocation(Double location) {
        setAttribute(YLOCATION, location);
    }

    /**
     * Get the z-dimension variable for this element
     * 
     * @return the z-dimension (may be null if not set)
     */
    public VariableSpecification getZ() {
        return (VariableSpecification) getAttributeAsSpecification(Z_DIMENSION);
    }

    /**
     * Set the z-dimension variable for this element
     * 
     * @param specification
     */
    public void setZ(VariableSpecification specification) {
        setAttribute(Z_DIMENSION, specification);
    }

    /**
     * Get the z location for this element
     * 
     * @return the z-location for the element (may be null if not set)
     */
    public Double getZLocation() {
        return getAttributeAsDouble(ZLOCATION);
    }

    /**
     * Set the z location for this element
     * 
     * @param location
     */
    public void setZLocation(Double location) {
        setAttribute(ZLOCATION, location);
    }

    /**
     * Sets the style specification for this element.
     * 
     * @param spec
     */
    public void setStyle(StyleSpecification spec) {
        setMainStyle(spec);
    }

    /**
     * Adds the given aesthetic specification to the element specifications
     * 
     * @param spec
     */
    public void addAesthetic(AestheticSpecification spec) {
        add(spec);
    }

    /**
     * Adds the given conditional style specification to the element specifications
     * 
     * @param conditionalStyleSpecification
     */
    public void addFacetStyle(ConditionalStyleSpecification conditionalStyleSpecification) {
        add(conditionalStyleSpecification);
    }

    /**
     * Adds all attributes except x, y and z, which are written as child elements.
     */
    protected void addAttributes(Element element) {
        // Iterates over the stringified attribute names, then reads each value again as a string.
        for (Iterator iterator = getAttributesStringified().keySet().iterator(); iterator.hasNext();) {
            final String attrName = (String) iterator.next();
            //Skip x, y and z attributes 
            if (!attrName.equals(X_DIMENSION) && !attrName.equals(Y_DIMENSION) && !attrName.equals(Z_DIMENSION)) {
                final String attrValue = getAttributeAsString(attrName);
                element.setAttribute(attrName, attrValue);
            }
        }
    }

    /**
     * Adds extension, facet style, statistic, aesthetic and position children, followed by the x, y and z variables.
     */
    protected void addChildren(Element element, Document document) {
        // The order below fixes the child element order in the output: extensions, facet styles,
        // statistics, aesthetics, positions, then x, y and z.
        addChildren(getMatchingChildren(ExtensionSpecification.class), element, document);
        addChildren(getMatchingChildren(ConditionalStyleSpecification.class), element, document);
        addChildren(getMatchingChildren(StatisticSpecification.class), element, document);
        addChildren(getMatchingChildren(AestheticSpecification.class), element, document);
        addChildren(getMatchingChildren(PositionSpecification.class), element, document);
        //Add variables
        addVariable(document, element, X_DIMENSION);
        addVariable(document, element, Y_DIMENSION);
        addVariable(document, element, Z_DIMENSION);
    }

    /**
     * Adds variable child for given element and variable type
     */
    private void addVariable(Document document, Element element, String dimension) {
        final String variableName = getAttributeAsString(dimension);
        // An unset dimension produces no child element.
        if (variableName != null) {
            // The child element is named after the dimension, for example "x", and handleChild
            // matches on that same name when reading.
            final Element variableElement = document.createElement(dimension);
            variableElement.setAttribute("variable", variableName);
            element.appendChild(variableElement);
        }
    }

    /**
     * This is the reverse of addVariable. It stores the variable name string as the attribute and
     * returns false for any other child so the caller can process it.
     */
    protected boolean handleChild(Element child) {
        boolean handled = false;
        if (child.getNodeName().equals(X_DIMENSION)) {
            // If the element has no variable attribute, getAttribute returns an empty string
            // rather than null.
            setAttribute(X_DIMENSION, child.getAttribute("variable"));
            handled = true;
        } else if (child.getNodeName().equals(Y_DIMENSION)) {
            setAttribute(Y_DIMENSION, child.getAttribute("variable"));
            handled = true;
        } else if (child.getNodeName().equals(Z_DIMENSION)) {
            setAttribute(Z_DIMENSION, child.getAttribute("variable"));
            handled = true;
        }
        return handled;
    }

    /**
     * Positions are kept as children in insertion order, and getPositions returns them in that
     * order.
     */
    public void addPosition(PositionSpecification position) {
        add(position);
    }

    public PositionSpecification[] getPositions() {
        return getChildrenAsArray(PositionSpecification.class);
    }

}
