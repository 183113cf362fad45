package com.qualara.commoncode.fieldchooser.model;

import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.util.FieldFilter;

import javax.swing.ListModel;

/**
 * A list model over the fields of a field set that a filter lets through.
 */
public interface FieldModel extends ListModel {

    public FieldSet getFieldSet();

    /**
     * FieldListModel and FieldComboBoxModel take null as an empty set and rebuild their items.
     */
    public void setFieldSet(FieldSet fieldSet);

    public void setFieldFilter(FieldFilter filter);
}
