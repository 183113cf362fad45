package com.qualara.commoncode.fieldchooser.model;

import com.qualara.commoncode.fieldchooser.component.Field;
import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.util.FieldFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListSelectionModel;

/**
 * The fields of a field set that the filter lets through, in one of three orders: the field
 * set's own order ({@link #NATURAL}), by name ({@link #NAME}) or by type ({@link #TYPE}), each
 * ascending or descending.
 */
public class FieldListModel extends AbstractListModel implements FieldModel {
    public static final int NATURAL = 0;
    public static final int NAME = 1;
    public static final int TYPE = 2;

    private FieldSet fieldSet = new FieldSet();
    private FieldFilter filter = FieldFilter.createAllFieldFilter();
    /**
     * Any value other than NAME or TYPE lists the fields in the field set's order.
     */
    private int order = NATURAL;
    private boolean ascending = true;
    private final List<Object> delegate = new ArrayList<Object>();
    private ListSelectionModel selectionModel;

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

    public int getOrder() {
        return order;
    }

    /**
     * @param order {@link #NATURAL}, {@link #NAME} or {@link #TYPE}
     */
    public void setOrder(int order) {
        this.order = order;
        rebuild();
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
        rebuild();
    }

    /**
     * @return the listed items themselves; a caller that changes them must refresh its view
     */
    public List<Object> getDelegate() {
        return delegate;
    }

    /**
     * The selection of the list that shows this model, used by {@link #setSelectedItems(List)}.
     */
    public void setListSelectionModel(ListSelectionModel selectionModel) {
        this.selectionModel = selectionModel;
    }

    /**
     * Selects the given fields in the list showing this model. Fields that are not listed are
     * added at the end first.
     */
    public void setSelectedItems(List<? extends Field> items) {
        // The list must not be null. Unlisted items are appended without asking the filter and
        // stay until the next rebuild.
        for (Field item : items) {
            if (!delegate.contains(item)) {
                delegate.add(item);
            }
        }
        // The max keeps the range at 0 to 0 when the list is still empty.
        fireContentsChanged(this, 0, Math.max(0, delegate.size() - 1));
        if (selectionModel != null) {
            selectionModel.clearSelection();
            // Every item is in the list by now, so indexOf never gives -1 here.
            for (Field item : items) {
                int index = delegate.indexOf(item);
                selectionModel.addSelectionInterval(index, index);
            }
        }
    }

    public int getSize() {
        return delegate.size();
    }

    public Object getElementAt(int index) {
        return delegate.get(index);
    }

    private void rebuild() {
        // The removal is fired for the old size before anything is added back, so its indices
        // match what the list held.
        int oldSize = delegate.size();
        delegate.clear();
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        List<Field> fields = new ArrayList<Field>();
        for (Field field : fieldSet) {
            if (filter.include(field)) {
                fields.add(field);
            }
        }
        if (order == NAME) {
            Collections.sort(fields, new Comparator<Field>() {
                public int compare(Field f1, Field f2) {
                    // String.valueOf turns a null name into the text "null", which then sorts
                    // among the names.
                    return String.valueOf(f1.getName()).compareToIgnoreCase(String.valueOf(f2.getName()));
                }
            });
        } else if (order == TYPE) {
            Collections.sort(fields, new Comparator<Field>() {
                public int compare(Field f1, Field f2) {
                    // A field with no type sorts after all typed fields, or before them when
                    // descending.
                    int t1 = f1.getFieldType() == null ? Integer.MAX_VALUE : f1.getFieldType().ordinal();
                    int t2 = f2.getFieldType() == null ? Integer.MAX_VALUE : f2.getFieldType().ordinal();
                    return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
                }
            });
        }
        // Reversing after the stable sort also reverses the order of ties. A descending NATURAL
        // order is the field set's order backwards.
        if (!ascending) {
            Collections.reverse(fields);
        }
        delegate.addAll(fields);
        if (!delegate.isEmpty()) {
            fireIntervalAdded(this, 0, delegate.size() - 1);
        }
    }
}
