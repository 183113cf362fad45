package com.qualara.vis.specification.data;

import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;

/**
 * Represents a multiple combined variable.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Analytics Products: Visualization Platform\r\n\r\n(C) Copyright Acme Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class MultipleResponseVariableSpecification extends VariableSpecification {
    private static final String CATEGORICAL_COMPONENTS = "categoryComponents";

    /**
     * Create an empty MultipleResponseSpecification.
     */
    public MultipleResponseVariableSpecification() {
        // Passes no extra reference attributes; the base class still registers domain, source,
        // labelVariable, dependsOn and domainModifier as references.
        super(Collections.<String> emptyList());
        // A multiple response variable is marked categorical from construction; callers may still
        // overwrite it later.
        setCategorical(true);
    }

    /**
     * Create a MultipleResponseSpecification with the components given.
     * 
     * @param components the responses to add
     */
    public MultipleResponseVariableSpecification(SourceVariableSpecification[] components) {
        // Runs the no-argument constructor first so the categorical flag is set before any
        // response is added.
        this();
        for (SourceVariableSpecification component : components) {
            addResponse(component);
        }
    }

    /**
     * Add a response to a multiple response variable.
     * 
     * @param response the response to add
     */
    public void addResponse(SourceVariableSpecification response) {
        // Each response is held as a VariableReferenceSpecification child wrapping the source
        // variable, not as the variable itself.
        add(new VariableReferenceSpecification(response));
    }

    /**
     * Remove a response from the list of responses already available.
     * 
     * @param response the response to remove
     */
    public void removeResponse(SourceVariableSpecification response) {
        Lock writeLock = getLock().writeLock();
        writeLock.lock();

        try {
            for (VariableReferenceSpecification varRef : getChildrenAsArray(VariableReferenceSpecification.class)) {
                // Matches by identity, not equals, so an equal but distinct variable object is not
                // removed.
                if (varRef.getReference() == response) {
                    remove(varRef);
                    // Only the first matching reference is removed; if the same variable was added
                    // twice, one copy remains.
                    break;
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    public SourceVariableSpecification[] getResponses() {
        Lock writeLock = getLock().writeLock();
        writeLock.lock();

        try {
            VariableReferenceSpecification[] varRefs = getChildrenAsArray(VariableReferenceSpecification.class);
            List<SourceVariableSpecification> result = new ArrayList<SourceVariableSpecification>();

            for (VariableReferenceSpecification varRef : varRefs) {
                // Assumes every reference child points to a SourceVariableSpecification; any other
                // target throws ClassCastException.
                result.add((SourceVariableSpecification) varRef.getReference());
            }

            // Returns a fresh array in child order; an empty variable yields a zero-length array.
            return result.toArray(new SourceVariableSpecification[result.size()]);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * The categoryComponents attribute is a boolean value stating whether categories or
     * components are to be displayed.
     * 
     * @param categoryOrComponent Boolean object dictating whether category or component is to be
     *        displayed
     */

    public void setCategoryComponents(Boolean categoryOrComponent) {
        setAttribute(CATEGORICAL_COMPONENTS, categoryOrComponent);
    }

    /**
     * The categoryComponents attribute is a boolean value stating whether categories or
     * components are to be displayed.
     * 
     * @return Boolean object dictating whether category or component is to be displayed
     */
    public Boolean getCategoryComponents() {
        return getAttributeAsBoolean(CATEGORICAL_COMPONENTS);
    }

}
