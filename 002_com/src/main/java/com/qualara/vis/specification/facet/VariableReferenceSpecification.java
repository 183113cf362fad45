/*
 * Represents one variable used in a facet expression, either directly through the "ref" attribute
 * or through child element references that each pair an element with a variable.
 * getReferenceForElement picks the variable that applies: a direct reference wins, a single child
 * answers for a null element, and otherwise the child whose element matches by identity. Holding
 * both forms at once is rejected when the variable is looked up.
 */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collections;

/**
 * A VariableReferenceSpecification refers to a single variable
 * as it participates in a facet as part of an expression.
 *
 */
@SuppressWarnings("serial")
@Copyright
public class VariableReferenceSpecification extends AbstractSpecification{

    /**
     * Attribute key holding the direct variable reference; it is the only name given to the
     * superclass constructor.
     */
    private static final String VARIABLE   = "ref";

    public VariableReferenceSpecification(){
        super(Collections.singleton(VARIABLE));
        // No ID required for this specification.
        removeAttribute("id");
    }

    public VariableReferenceSpecification(final VariableSpecification var){
        this();
        this.setReference(var);
    }

    /**
     * Set the reference for this VariableReferenceSpecification.
     * @param var
     */
    public void setReference(final VariableSpecification var) {
        setAttribute(VARIABLE, var);
    }


    /**
     * @return VariableSpecification referred to by this VariableReferenceSpecification.
     */
    public VariableSpecification getReference() {
        return (VariableSpecification) getAttributeAsSpecification(VARIABLE);
    }

    public void addElementReference(final ElementVariableReferenceSpecification ref) {
        add(ref);
    }

    public void removeElementRef(final ElementVariableReferenceSpecification ref) {
        remove(ref);
    }

    /**
     * Returns null when nothing matches, for example when there are no references at all, or
     * several children and none for the given element.
     */
    public VariableSpecification getReferenceForElement(final ElementSpecification element) {
        ElementVariableReferenceSpecification[] refSpecs = this.getElementReferences();
        VariableSpecification attributeReference = this.getReference();

        // The direct reference and the child references must not coexist, so mixing them throws
        // here instead of quietly preferring one.
        if ((refSpecs.length > 0) && (attributeReference != null)) {
                throw new IllegalStateException("It is illegal for a VariableReferenceSpecification to have"
                        + " both an attribute reference and ElementVariableReferenceSpecification");
        }
        if (attributeReference != null) {
            return attributeReference;
        } else if ((element == null) && (refSpecs.length == 1)) {
            return refSpecs[0].getVariable();
        } else {
            for (ElementVariableReferenceSpecification refSpec : refSpecs) {
                // Elements are compared by identity, so an equal but separate ElementSpecification
                // instance does not match.
                if (refSpec.getElement() == element) {
                    return refSpec.getVariable();
                }
            }
        }
        return null;
    }

    /**
     * @return ElementVariableReferenceSpec for this VariableReferenceSpecification.
     */
    public ElementVariableReferenceSpecification[] getElementReferences(){
        return getChildrenAsArray(ElementVariableReferenceSpecification.class);
    }


}
