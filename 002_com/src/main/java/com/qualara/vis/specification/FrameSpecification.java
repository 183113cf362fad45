/*
 * Defines the shared behaviour of frame specifications: a "clip" attribute, a main style, and two
 * kinds of children, extension specifications and location specifications (the frame's size). When
 * the frame is written to a DOM element, addChildren writes the extensions under an " Extension "
 * comment and then the locations under a " Size " comment, each child followed by a newline text
 * node. Subclasses such as GraphSpecification and LabelFrameSpecification override addChildren,
 * call this version first and then append their own children, so extensions and sizes always come
 * before subclass content.
 */
package com.qualara.vis.specification;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Base class for all frame specifications.</p>
 *
 */
public abstract class FrameSpecification extends AbstractVisualSpecification {
    
    /**
     * Passes no reference attributes and no style parts to the base.
     */
    protected FrameSpecification() {
        this(null, new String[0]);
    }
    
    protected FrameSpecification(Collection refAttributes) {
        this(refAttributes, new String[0]);
    }
    
    protected FrameSpecification(Collection referenceAttributes, String[] styleParts) {
        super(referenceAttributes, styleParts);
    }
    /**
         * Get the "clip" attribute of this frame.
         */
    public Boolean getClipping() {
        return getAttributeAsBoolean("clip");
    }
    public void setClipping(Boolean clip) {
        setAttribute("clip", clip);
    }

    /**
         * Get any extensions children.
         */
    public ExtensionSpecification[] getExtensionSpecifications() {
        return getChildrenAsArray(ExtensionSpecification.class);
    }
    /**
         * Add one child, an ExtensionSpecification, to the specification.
         */    
    public void addExtension(ExtensionSpecification contained) {
        add(contained);
    }
    protected void addChildren(Element node, Document doc) {
        ExtensionSpecification[] children = getExtensionSpecifications();
        // Extensions are written only when the array is non-null, non-empty and its first entry is
        // non-null; the location array goes straight to addChildSpecs, which handles the empty
        // case itself.
        if (children != null && children.length > 0 && children[0] != null) {
            addChildSpecs(children, node, doc, "Extension");
        }
        addChildSpecs(getLocations(), node, doc, "Size");
    }

    /*
         * If children exist, add comment identifying their purpose and then add them to the document.
         */
    private void addChildSpecs(AbstractSpecification[] children, Element parentNode, Document doc,
            String comment) {
        // Returning before the comment is written means an empty group leaves no stray comment
        // marker in the output.
        if (children.length == 0) {
            return;
        }
        if (comment != null) {
            // The label is padded with spaces, so "Size" is written as the comment " Size ".
            parentNode.appendChild(doc.createComment(" " + comment + " "));
            parentNode.appendChild(doc.createTextNode("\n"));
        }
        for (int i = 0; i < children.length; i++) {
            children[i].addToParent(parentNode, doc);
            parentNode.appendChild(doc.createTextNode("\n"));
        }
    }
    /**
         * Get the location children, which define the size of the frame.
         */
    public LocationSpecification[] getLocations() {
        return getChildrenAsArray(LocationSpecification.class);
    }
    public FrameStyle getStyle() {
        return getMainStyle();
    }
    public void setStyle(FrameStyle style) {
        // A null style passes this check and reaches setMainStyle(null); any non-null FrameStyle
        // that is not a StyleSpecification raises SpecificationException.
        if (style != null && !(style instanceof StyleSpecification)) {
            throw new SpecificationException("Given specification " + style + " is not of the type " + "StyleSpecification.");
        }
        setMainStyle((StyleSpecification)style);
    }
    public void addLocation(LocationSpecification contained) {
        add(contained);
    }
    /**
     * Scans the location children in order and returns the first one whose part is the given type,
     * or null if none matches.
     */
    public LocationSpecification getLocation(LocationPartType dir) {
        LocationSpecification [] childLocs = this.getLocations();
        for (int i = 0; i < childLocs.length; i++) {
            LocationSpecification loc = childLocs[i];
            // Compares part types by reference (==), not with equals.
            if (loc.getPart() == dir) {
              return loc;
            }
        }
        return null;
    }
}
