package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.element.ElementSpecification;

import java.util.Collections;

/**
 * The specification for an ability to drag elements on screen.
 * The possible targets for drag moves are elements.
 */
public class DragElementSpecification
extends InteractionSpecification
{
    /** The target that will be dragged.*/
    private static final String TARGET = "target";

    /** Constructor. */
    public DragElementSpecification()
    {
        // The single attribute is a reference to an element specification.
        super(Collections.singleton(TARGET));
    }

    /**
     * Set the target element to be moved.
     *
     * @param targetElement The ElementSpecification of the element that is to be moved.
     */
    public void setTarget(ElementSpecification targetElement)
    {
        setAttribute(TARGET, targetElement);
    }

    /** Get the target element to be moved. */
    public ElementSpecification getTarget()
    {
        return (ElementSpecification) getAttributeAsSpecification(TARGET);
    }

}
