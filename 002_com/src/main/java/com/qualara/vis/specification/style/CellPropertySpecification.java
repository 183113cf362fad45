package com.qualara.vis.specification.style;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;

import java.util.Arrays;
import java.util.Collection;

/**
 * <p/>
 * The superclass of all cell property (SetCellProperties) specifications.
 * Subclasses that add references pass the full collection of reference
 * attributes to the constructor.
 * </p>
 */

public abstract class CellPropertySpecification extends AbstractSpecification {

    /**
     * Protected so subclasses can include it in their own reference-attribute lists.
     */
    protected static final String TARGET = "target";
    /**
     * Default reference-attribute list holding only the target.
     */
    private static final Collection referenceAttributes = Arrays.asList(new String[]{TARGET});


    /**
     * Create a cell property specification with the given reference attributes.
     *
     * @param refAttributes the names of the attributes that hold references
     */
    protected CellPropertySpecification(Collection refAttributes) {
        // Subclasses passing their own list must include TARGET, or the target attribute will not
        // be handled as a reference.
        super(refAttributes);
    }

    /**
     * Used by subclasses that add no reference attributes of their own.
     */
    protected CellPropertySpecification() {
        super(referenceAttributes);
    }

    /**
     * Set the target reference.
     * @param target reference to a cell
     */
    public void setTarget(Specification target) {
        setAttribute(TARGET, target);
    }

    /**
     * Get the target reference.
     *
     * @return the cell that is the target of this property
     */
    public Specification getTarget() {
        // The target is stored as a specification reference, not by name.
        return getAttributeAsSpecification(TARGET);
    }

}
