/*
 * Describes one graph: coordinate systems, the data elements drawn in them, guides, an optional
 * faceting child and an optional facet-layout child. It also carries a "cell" style part, an
 * axesOutside flag and two alignment attributes that refer to other graphs. The constructor
 * registers the alignment names as reference attributes and "cell" as a style part before any
 * getter or setter uses them. When written out, addChildren emits the inherited extensions and
 * sizes first, then coordinates, faceting, facet layout, elements and guides, in that fixed order.
 */
package com.qualara.vis.specification;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Arrays;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>A graph containing at least one coordinate system, and the elements describing data plotted in that coordinate system.
 * The graph has its own spatial layout, style, facet definition, align setting and guide settings.</p>
 *
 */
public class GraphSpecification extends FrameSpecification {
    
    private static final String CELL_FRAME = "cell";
    private static final String AXES_OUTSIDE = "axesOutside";
    private static final String ALIGN_CELL_HORIZONTALLY_WITH = "alignCellHorizontallyWith";
    private static final String ALIGN_CELL_VERTICALLY_WITH = "alignCellVerticallyWith";
    /**
     * These two names are handed to the base as reference attributes; their getters read them back
     * with getAttributeAsSpecification and cast the result to GraphSpecification.
     */
    private final static Collection referenceAttributes = 
        Arrays.asList(new String[] {ALIGN_CELL_HORIZONTALLY_WITH, ALIGN_CELL_VERTICALLY_WITH});
    
    public GraphSpecification() {
        // The single style part "cell" is the key that getCellStyle and setCellStyle read and
        // write.
        super(referenceAttributes, new String [] {CELL_FRAME});
    }
    
    /**
     * Get the graph to align with horizontally.
     */
    public GraphSpecification getAlignWithHorizontally() {
        return (GraphSpecification)getAttributeAsSpecification(ALIGN_CELL_HORIZONTALLY_WITH);
    }
    /**
     * Set the graph to align with horizontally.
     */
    public void setAlignWithHorizontally(GraphSpecification g) {
        // Only direct self-alignment is rejected, by identity; null is passed on to setAttribute
        // unchanged.
        if (g == this) {
            throw new SpecificationException("Cannot align with self");
        }
        setAttribute(ALIGN_CELL_HORIZONTALLY_WITH, g);
    }
    /**
     * Get the graph to align with vertically.
     */
    public GraphSpecification getAlignWithVertically() {
        return (GraphSpecification)getAttributeAsSpecification(ALIGN_CELL_VERTICALLY_WITH);
    }
    /**
     * Set the graph to align with vertically.
     */
    public void setAlignWithVertically(GraphSpecification g) {
        // Same identity check as the horizontal setter.
        if (g == this) {
            throw new SpecificationException("Cannot align with self");
        }
        setAttribute(ALIGN_CELL_VERTICALLY_WITH, g);
    }
    public void addCoordinates(CoordinatesSpecification contained) {
        add(contained);
    }
    public CoordinatesSpecification[] getCoordinatesSpecifications() {
        return getChildrenAsArray(CoordinatesSpecification.class);
    }
    public void addElement(ElementSpecification contained) {
        add(contained);
    }
    public ElementSpecification[] getElementSpecifications() {
        return getChildrenAsArray(ElementSpecification.class);
    }
    public void addGuide(GuideSpecification contained) {
        add(contained);
    }
    public GuideSpecification[] getGuideSpecifications() {
        return getChildrenAsArray(GuideSpecification.class);
    }
    public void setFacetingChild(FacetingSpecification faceting) {
        // The current faceting child is removed before the new one is added, so repeated calls
        // replace the child rather than accumulate children.
        remove(getFacetingChild());
        add(faceting);
    }
    public FacetingSpecification getFacetingChild() {
        return getChild(FacetingSpecification.class);
    }
    public void setFacetLayoutChild(FacetLayoutSpecification facetLayout) {
        // The same remove-then-add pattern keeps at most the newest facet layout child.
        remove(getFacetLayoutChild());
        add(facetLayout);
    }
    public FacetLayoutSpecification getFacetLayoutChild() {
        return getChild(FacetLayoutSpecification.class);
    }
    
    public FrameStyle getCellStyle() { return getStyle(CELL_FRAME); }
    
    public void setCellStyle(FrameStyle cellStyle) {
        // Unlike FrameSpecification.setStyle, a null cell style fails this instanceof test and
        // throws.
        if (cellStyle instanceof StyleSpecification) {
            setStyle(CELL_FRAME, (StyleSpecification)cellStyle);
        }
        else {
            throw new SpecificationException("Given specification " +
                                             cellStyle +
                                             " is not of the type " +
                                             "StyleSpecification.");
        }
    }
    
    /**
     * Get the "axesOutside" attribute of this graph.
     */    
    public Boolean getAxesOutside() {
        return getAttributeAsBoolean(AXES_OUTSIDE);
    }
    public void setAxesOutside(Boolean axesOutside) {
        setAttribute(AXES_OUTSIDE, axesOutside);
    }
    protected void addChildren(Element node, Document doc) {
        // The order of these calls fixes the order of child elements in the serialized graph;
        // reordering them changes the XML output.
        super.addChildren(node, doc);
        addChildren(getMatchingChildren(CoordinatesSpecification.class), node, doc);
        addChildren(getMatchingChildren(FacetingSpecification.class), node, doc);
        addChildren(getMatchingChildren(FacetLayoutSpecification.class), node, doc);
        addChildren(getMatchingChildren(ElementSpecification.class), node, doc);
        addChildren(getMatchingChildren(GuideSpecification.class), node, doc);
    }
}
