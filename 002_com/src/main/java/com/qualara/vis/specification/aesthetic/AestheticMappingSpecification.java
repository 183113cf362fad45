/*
 * Base for entries that map a source data value, the from attribute, to an aesthetic value, the to
 * attribute.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;

public abstract class AestheticMappingSpecification<T> extends AbstractSpecification {
    private static final String FROM_ATTRIBUTE = "from";
    /**
     * Package-visible so subclasses such as BooleanMappingSpecification write typed values under
     * the same key.
     */
    static final String TO_ATTRIBUTE = "to";

    protected AestheticMappingSpecification() {
    }

    public void setFrom(DataValue category) {
        setAttribute(FROM_ATTRIBUTE, category);
    }

    public DataValue getFrom() {
        return getAttributeAsDataValue(FROM_ATTRIBUTE);
    }

    /**
     * Stores the target as a string; subclasses add overloads for typed targets.
     */
    public void setToAesthetic(String value) {
        setAttribute(TO_ATTRIBUTE, value);
    }

}
