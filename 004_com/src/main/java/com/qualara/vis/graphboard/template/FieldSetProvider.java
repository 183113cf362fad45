/*
 * Declares what a field source offers: its current field set, registration of listeners to be told
 * of changes, and the matching data specification.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.vis.specification.data.DataSpecification;

public interface FieldSetProvider {
    public FieldSet getFieldSet();
    public void addFieldSetListener(FieldSetListener listener);
    public DataSpecification getDataSpecifiation();
}
