/*
 * Wraps one Data as a single-input group whose only output field is built once, at construction,
 * from that data and a stem taken from Utilities. Equality and hashing come from Group's input
 * list, so two SimpleGroups over equal data are equal, and the output field plays no part in the
 * comparison.
 */
package com.qualara.vis.accelerator.query.group;

import com.qualara.vis.accelerator.Utilities;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.accelerator.query.data.Field;
import com.qualara.vis.accelerator.query.data.Fields;
import com.qualara.vis.util.Copyright;

import java.util.Collections;
import java.util.List;

/**
 * Groups the values of a single {@link Data} directly, producing one
 * output field.
 */
@Copyright
public final class SimpleGroup extends Group {
    private final Field outputField;

    public SimpleGroup(Data data) {
        // Group copies this list, so getInputs always holds exactly one element.
        super(Collections.singletonList(data));
        outputField = Fields.buildOutputField(data, Utilities.getSimpleGroupStem(data));
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.accelerator.query.group.Group#getOutputFields()
     */
    @Override
    public List<Field> getOutputFields() {
        // Each call returns an immutable one-element list.
        return Collections.singletonList(outputField);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hashCode = super.hashCode();
        // Adding 41 offsets this hash from that of a plain Group with the same inputs.
        hashCode += 41;
        return hashCode;
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.accelerator.query.group.Group#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Without this check, any Group subclass with equal inputs would count as equal.
        if (!(obj instanceof SimpleGroup)) {
            return false;
        }
        SimpleGroup simpleGroup = (SimpleGroup) obj; 
        return super.equals(simpleGroup);  
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.accelerator.query.group.Group#toString()
     */
    @Override
    public String toString() {
        // The output field's text alone stands for the group.
        return outputField.toString();
    }
        
}
