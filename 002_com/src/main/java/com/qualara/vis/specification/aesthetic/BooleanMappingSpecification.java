/*
 * Mapping whose target is a Boolean, stored under the shared to key; the inherited String setter
 * can still write a string there.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;

/**
 * @model
 */
public class BooleanMappingSpecification extends AestheticMappingSpecification {

    public BooleanMappingSpecification() {
        super();
    }

    public BooleanMappingSpecification(DataValue category, Boolean value) {
        setFrom(category);
        // value is a Boolean, so this call resolves to the Boolean overload declared below, not
        // the parent's String one.
        setToAesthetic(value);
    }

    public void setToAesthetic(Boolean value) {
        setAttribute(AestheticMappingSpecification.TO_ATTRIBUTE, value);
    }

    /**
     * @model
     */
    public Boolean getToAesthetic() {
        return getAttributeAsBoolean(AestheticMappingSpecification.TO_ATTRIBUTE);
    }

}
