/*
 * A frame that holds other frames as children and writes them into its XML element after its own
 * content.
 */
package com.qualara.vis.specification;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ContainerFrameSpecification extends FrameSpecification {


    protected String makeName() {
        return "container";
    }

    public void addFrame(FrameSpecification spec) {
        add(spec);
    }

    public FrameSpecification[] getFrameSpecifications() {
        List children = getMatchingChildren(FrameSpecification.class);
        return (FrameSpecification[])children.toArray(new FrameSpecification[children.size()]);
    }


    protected void addChildren(Element element, Document document) {
        // The superclass writes its children first, so nested frames always follow them in the
        // element.
        super.addChildren(element, document);
        addChildren(getMatchingChildren(FrameSpecification.class), element, document);

    }


}
