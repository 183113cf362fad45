package com.qualara.commoncode.fieldchooser.model;

import com.qualara.commoncode.fieldchooser.component.Field;
import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.util.FieldFilter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo box model over the fields of a field set that the filter lets through, in the field
 * set's order. A new field set or filter keeps the selected field only while it is still listed.
 * A change of selection is told to listeners with the indices -1, -1; a change of the fields with
 * 0 and the last index.
 */
public class FieldComboBoxModel extends AbstractListModel implements ComboBoxModel, FieldModel {
    private FieldSet fieldSet = new FieldSet();
    private FieldFilter filter = FieldFilter.createAllFieldFilter();
    private final List<Field> fields = new ArrayList<Field>();
    private Object selected;

    public FieldSet getFieldSet() {
        return fieldSet;
    }

    public void setFieldSet(FieldSet fieldSet) {
        this.fieldSet = fieldSet == null ? new FieldSet() : fieldSet;
        rebuild();
    }

    public void setFieldFilter(FieldFilter filter) {
        this.filter = filter == null ? FieldFilter.createAllFieldFilter() : filter;
        rebuild();
    }

    public void setSelectedItem(Object item) {
        // Fires only when the selection changes by equals. Any item is taken, whether it is listed
        // or not.
        if (item == null ? selected != null : !item.equals(selected)) {
            selected = item;
            fireContentsChanged(this, -1, -1);
        }
    }

    public Object getSelectedItem() {
        return selected;
    }

    public int getSize() {
        return fields.size();
    }

    public Object getElementAt(int index) {
        return fields.get(index);
    }

    private void rebuild() {
        fields.clear();
        for (Field field : fieldSet) {
            if (filter.include(field)) {
                fields.add(field);
            }
        }
        // Drops the selection once the new set or filter no longer lists it. Nothing is selected
        // in its place.
        if (selected != null && !fields.contains(selected)) {
            selected = null;
        }
        // Covers the whole list, since any item may have changed.
        fireContentsChanged(this, 0, fields.size() - 1);
    }
}
