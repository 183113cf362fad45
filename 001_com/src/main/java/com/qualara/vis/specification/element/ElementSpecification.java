/*
 * Abstract base for the specification of one graph element, whose settings live in the
 * superclass's attribute store or among its child specifications. Each getter and setter pair maps
 * one property to a fixed attribute key, and the add methods append children that the array
 * getters later filter back out by type. On writing, addAttributes emits every attribute except x,
 * y and z, and addChildren appends the typed children followed by one child element per x, y or z
 * variable. On reading, handleChild turns those x, y and z elements back into attributes under the
 * same keys, so the variables survive a round trip.
 */
package com.qualara.vis.specification.element;

import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.ZOrderedVisualSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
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
    
    private static final String X_LOCATION = "xLocation";
    private static final String Y_LOCATION = "yLocation";
    private static final String Z_LOCATION = "zLocation";
    
    /**
     * Held in a plain field rather than set through setAttribute, so it stays outside the
     * attribute store that addAttributes iterates.
     */
    private String errorInfo;

    /**
     * Keys passed to the superclass as its references collection; every constructor routes through
     * the private one with this same list, so subclasses can add plain attribute names but never
     * change the references.
     */
    private static final Collection referenceAttributes = Arrays.asList(new String[] {X_DIMENSION, Y_DIMENSION, Z_DIMENSION, COORDINATES});

    protected ElementSpecification() {
        this(referenceAttributes, new String[0]);
    }

    /**
     * Subclasses pass their own extra attribute names here; the x, y, z and coordinates references
     * are added regardless.
     */
    protected ElementSpecification(String[] attributeNames) {
        this(referenceAttributes, attributeNames);
    }

    private ElementSpecification(Collection references, String[] attributeNames) {
        super(references, attributeNames);
    }

    /**
     * Children come back filtered by class from the shared child list, so the array holds only
     * what addAesthetic accepted.
     */
    public AestheticSpecification[] getAestheticSpecifications() {
        return (AestheticSpecification[])getChildrenAsArray(AestheticSpecification.class);
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(final String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public ClipType getClip() {
        return (ClipType)getAttributeAsEnumerated(CLIP, ClipType.class);
    }

    public void setClip(final ClipType clip) {
        setAttribute(CLIP, clip);
    }

    public CoordinatesSpecification getCoordinates() {
        return (CoordinatesSpecification)getAttributeAsSpecification(COORDINATES);
    }

    public void setCoordinates(final CoordinatesSpecification coordinates) {
        setAttribute(COORDINATES, coordinates);
    }

    public Boolean getDotAll() {
        return getAttributeAsBoolean(USE_DOT);
    }

    public void setDotAll(final Boolean dotAll) {
        setAttribute(USE_DOT, dotAll);
    }

    public ExtensionSpecification[] getExtensionSpecifications() {
        return (ExtensionSpecification[])getChildrenAsArray(ExtensionSpecification.class);
    }

    public void addExtension(final ExtensionSpecification extension) {
        add(extension);
    }

    /**
     * Facet styles are the ConditionalStyleSpecification children added through addFacetStyle.
     */
    public ConditionalStyleSpecification[] getFacetStyles() {
        return (ConditionalStyleSpecification[])getChildrenAsArray(ConditionalStyleSpecification.class);
    }

    public LabelCollisionHandlingType getLabelCollisionHandling() {
        return (LabelCollisionHandlingType)getAttributeAsEnumerated(LABEL_COLLISION_HANDLING, LabelCollisionHandlingType.class);
    }

    public void setLabelCollisionHandling(final LabelCollisionHandlingType handling) {
        setAttribute(LABEL_COLLISION_HANDLING, handling);
    }

    /**
     * Reads the same style that setStyle stores through setMainStyle.
     */
    @Override
    public StyleSpecification getMainStyle() {
        return super.getMainStyle();
    }

    public String getName() {
        return getAttributeAsString(NAME);
    }

    public void setName(final String name) {
        setAttribute(NAME, name);
    }

    /**
     * The key is a literal rather than a constant, so getter and setter must keep the identical
     * spelling or reads will miss the stored value.
     */
    public PositionModifierType getPositionModifier() {
        return (PositionModifierType)getAttributeAsEnumerated("positionModifier", PositionModifierType.class);
    }

    public void setPositionModifier(final PositionModifierType modifier) {
        setAttribute("positionModifier", modifier);
    }

    public Boolean getShowCollidingLabels() {
        return getAttributeAsBoolean(SHOW_COLLIDING_LABELS);
    }

    public void setShowCollidingLabels(final Boolean show) {
        setAttribute(SHOW_COLLIDING_LABELS, show);
    }

    /**
     * Builds the array from the matching-children list and sizes it to that list, so it keeps the
     * list's order and has length zero when no statistic was added.
     */
    public StatisticSpecification[] getStatistics() {
        final List result = getMatchingChildrenOfType(StatisticSpecification.class);
        return (StatisticSpecification[])result.toArray(new StatisticSpecification[result.size()]);
    }

    public void addStatistic(final StatisticSpecification stat) {
        add(stat);
    }

    public VariableSpecification getX() {
        return (VariableSpecification)getAttributeAsSpecification(X_DIMENSION);
    }

    public void setX(final VariableSpecification x) {
        setAttribute(X_DIMENSION, x);
    }

    public Double getXLocation() {
        return getAttributeAsDouble(X_LOCATION);
    }

    public void setXLocation(final Double x) {
        setAttribute(X_LOCATION, x);
    }

    public VariableSpecification getY() {
        return (VariableSpecification)getAttributeAsSpecification(Y_DIMENSION);
    }

    public void setY(final VariableSpecification y) {
        setAttribute(Y_DIMENSION, y);
    }

    public Double getYLocation() {
        return getAttributeAsDouble(Y_LOCATION);
    }

    public void setYLocation(final Double y) {
        setAttribute(Y_LOCATION, y);
    }

    public VariableSpecification getZ() {
        return (VariableSpecification)getAttributeAsSpecification(Z_DIMENSION);
    }

    public void setZ(final VariableSpecification z) {
        setAttribute(Z_DIMENSION, z);
    }

    public Double getZLocation() {
        return getAttributeAsDouble(Z_LOCATION);
    }

    public void setZLocation(final Double z) {
        setAttribute(Z_LOCATION, z);
    }

    public void setStyle(final StyleSpecification style) {
        setMainStyle(style);
    }

    /**
     * The type check runs before add, so a rejected format aesthetic leaves the child list
     * unchanged and the caller gets IllegalArgumentException.
     */
    public void addAesthetic(final AestheticSpecification aesthetic) {
        if (aesthetic instanceof FormatAestheticSpecification) {
            throw new IllegalArgumentException("FormatAesthetics are only allowed as a LabelingSpecification child");
        }
        add(aesthetic);
    }

    public void addFacetStyle(final ConditionalStyleSpecification facetStyle) {
        add(facetStyle);
    }

    // The x, y and z variables are written as child elements instead of attributes
    @Override
    protected void addAttributes(final Element el) {
        // Keys come from the stringified map, but each value is re-read through
        // getAttributeAsString; x, y and z are skipped because addVariable writes them as child
        // elements, and without the skip they would appear twice, while coordinates is not skipped
        // and stays an attribute.
        for (final Iterator it = this.getAttributesStringified().keySet().iterator(); it.hasNext();) {
            final String key = (String)it.next();
            if (!key.equals(X_DIMENSION) && !key.equals(Y_DIMENSION) && !key.equals(Z_DIMENSION)) {
                el.setAttribute(key, getAttributeAsString(key));
            }
        }
    }

    @Override
    protected void addChildren(final Element el, final Document doc) {
        // The call order fixes the child order in the output: extensions, facet styles,
        // statistics, aesthetics and positions, then the x, y and z variable elements last.
        addChildren(getMatchingChildrenOfType(ExtensionSpecification.class), el, doc);
        addChildren(getMatchingChildrenOfType(ConditionalStyleSpecification.class), el, doc);
        addChildren(getMatchingChildrenOfType(StatisticSpecification.class), el, doc);
        addChildren(getMatchingChildrenOfType(AestheticSpecification.class), el, doc);
        addChildren(getMatchingChildrenOfType(PositionSpecification.class), el, doc);
        addVariable(doc, el, X_DIMENSION);
        addVariable(doc, el, Y_DIMENSION);
        addVariable(doc, el, Z_DIMENSION);
    }

    /**
     * Writes nothing when the attribute is null; for example, an x attribute whose string form is
     * "a" becomes a child element named x carrying variable="a".
     */
    private void addVariable(final Document doc, final Element el, final String name) {
        final String variable = getAttributeAsString(name);
        if (variable != null) {
            final Element variableEl = doc.createElement(name);
            variableEl.setAttribute("variable", variable);
            el.appendChild(variableEl);
        }
    }

    @Override
    protected boolean handleChild(final Element el) {
        // Mirrors addVariable: an x, y or z child's variable attribute is stored back under the
        // same key; returning false leaves any other child for the caller to handle.
        if (el.getNodeName().equals(X_DIMENSION)) {
            setAttribute(X_DIMENSION, el.getAttribute("variable"));
        } else if (el.getNodeName().equals(Y_DIMENSION)) {
            setAttribute(Y_DIMENSION, el.getAttribute("variable"));
        } else if (el.getNodeName().equals(Z_DIMENSION)) {
            setAttribute(Z_DIMENSION, el.getAttribute("variable"));
        } else {
            return false;
        }
        return true;
    }

    public void addPosition(final PositionSpecification post) {
        add(post);
    }

    public PositionSpecification[] getPositions() {
        return (PositionSpecification[])getChildrenAsArray(PositionSpecification.class);
    }

}
