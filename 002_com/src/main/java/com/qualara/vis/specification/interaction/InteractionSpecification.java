/*
 * Abstract base for interaction specifications. Subclasses pass the names of their reference
 * attributes up to AbstractSpecification, and they inherit an active flag stored as a Boolean
 * attribute.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.AbstractSpecification;

import java.util.Collection;

/**
 * Specifies the state of interactions applied to data within a FrameSpecification.
 */
public abstract class InteractionSpecification
extends AbstractSpecification
{
    private final String ACTIVE = "active";

    protected InteractionSpecification(Collection referenceAttributes)
    {
        super(referenceAttributes);
    }

    /**
     * Relies on the implicit no-argument superclass constructor, so no reference attributes are
     * passed.
     */
    protected InteractionSpecification()
    {

    }

    public Boolean isActive()
    {
        return getAttributeAsBoolean(ACTIVE);
    }

    public void setActive(Boolean isActive)
    {
        setAttribute(ACTIVE, isActive);
    }

}
