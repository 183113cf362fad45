package com.qualara.vis.specification;

import com.qualara.vis.specification.label.LabelSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>A label frame defines the text and layout of a label.  Each label frame has only one label child item,
 * which holds the label's text.</p>
 * 
 *
 */
public class LabelFrameSpecification extends FrameSpecification {
    
    public LabelFrameSpecification() {}
    
    public LabelFrameSpecification(String text) {
        this(new LabelSpecification(text));
    }
    
    public LabelFrameSpecification(LabelSpecification labelSpec) {
        // Goes through setLabelChild so that the single-label rule holds from construction.
        setLabelChild(labelSpec);
    }
    
    /**
     * Set the label which this frame defines the style and position for.
     */
    public void setLabelChild(LabelSpecification labelSpec) {
        // Removes the old label before adding, so the frame never holds more than one label child.
        remove(getLabelChild());
        add(labelSpec);
    }
    
    /**
     * Get the label which this frame defines the style and position for.
     */
    public LabelSpecification getLabelChild() {
        return getChild(LabelSpecification.class);
    }
    
    protected void addChildren(Element node, Document doc) {
        // The label is written after the extensions and locations written by the superclass.
        super.addChildren(node, doc);
        addChildren(getMatchingChildren(LabelSpecification.class), node, doc);
    }
}
