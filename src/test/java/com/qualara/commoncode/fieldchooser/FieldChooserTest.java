/*
 * Exercises the field chooser's models and widgets. FieldSet is a sorted set whose insert returns
 * a new set. FieldListModel filters and orders fields, FieldSelectionList maps chosen values to
 * the listed fields, and FieldComboBoxModel keeps or drops its selection when its field set is
 * replaced. Two helpers build a set by chained inserts and read a list model back as one string of
 * names, so each order check is a single string comparison.
 */
package com.qualara.commoncode.fieldchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.qualara.commoncode.fieldchooser.component.CommonField;
import com.qualara.commoncode.fieldchooser.component.CommonFieldType;
import com.qualara.commoncode.fieldchooser.component.Field;
import com.qualara.commoncode.fieldchooser.component.FieldComboBox;
import com.qualara.commoncode.fieldchooser.component.FieldSelectionList;
import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.model.FieldComboBoxModel;
import com.qualara.commoncode.fieldchooser.model.FieldListModel;
import com.qualara.commoncode.fieldchooser.util.FieldFilter;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;

public class FieldChooserTest {

    /**
     * Each insert's result is kept, because insert leaves the set it is called on unchanged, as
     * insertMakesNewSortedSet shows.
     */
    private static FieldSet set(Field... fields) {
        FieldSet set = new FieldSet();
        for (Field field : fields) {
            set = set.insert(field);
        }
        return set;
    }

    /**
     * Names are joined with no separator. Every field here has a one-letter name, so "bca" reads
     * as b, c, a.
     */
    private static String names(FieldListModel model) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < model.getSize(); i++) {
            sb.append(((Field) model.getElementAt(i)).getName());
        }
        return sb.toString();
    }

    /** The list offers the fields the filter lets through, in the chosen order. */
    @Test
    public void listModelFiltersAndOrders() {
        FieldListModel model = new FieldListModel();
        model.setFieldFilter(new FieldFilter() {
            public boolean include(Field field) {
                return field.getFieldType() != CommonFieldType.FLAG;
            }
        });
        model.setFieldSet(set(new CommonField("b", CommonFieldType.RANGE), new CommonField("f", CommonFieldType.FLAG),
                new CommonField("c", CommonFieldType.SET), new CommonField("a", CommonFieldType.RANGE)));
        // Before any setOrder the expected order is b, c, a: the insertion order with the FLAG
        // field f removed by the filter.
        assertEquals("bca", names(model));
        model.setOrder(FieldListModel.NAME);
        assertEquals("abc", names(model));
        model.setOrder(FieldListModel.TYPE);
        // TYPE order puts the SET field c first, then the two RANGE fields as b, a.
        assertEquals("cba", names(model));
        model.setAscending(false);
        // Descending TYPE reverses the whole sequence, turning cba into abc.
        assertEquals("abc", names(model));
    }

    /** insert leaves the set it is called on as it was and keeps the comparator's order. */
    @Test
    public void insertMakesNewSortedSet() {
        // This comparator looks only at field type, so r1 and r2 compare as equal.
        FieldSet empty = new FieldSet(new Comparator<Field>() {
            public int compare(Field f1, Field f2) {
                return f1.getFieldType().compareTo(f2.getFieldType());
            }
        });
        FieldSet one = empty.insert(new CommonField("r1", CommonFieldType.RANGE));
        FieldSet three = one.insert(new CommonField("s", CommonFieldType.SET)).insert(new CommonField("r2", CommonFieldType.RANGE));
        assertEquals(0, empty.size());
        assertEquals(1, one.size());
        StringBuilder sb = new StringBuilder();
        for (Field field : three) {
            sb.append(field.getName()).append(' ');
        }
        // s sorts before both RANGE fields. r2 was inserted after r1 and has an equal type, and it
        // stays after r1.
        assertEquals("s r1 r2 ", sb.toString());
        // get looks a field up by name and gives null for a name the set lacks.
        assertEquals("r2", three.get("r2").getName());
        assertNull(three.get("x"));
    }

    /** Values equal to listed fields are chosen as the listed fields themselves. */
    @Test
    public void selectionListTakesListedFields() {
        CommonField listed = new CommonField("a", CommonFieldType.SET);
        FieldListModel model = new FieldListModel();
        model.setFieldSet(set(listed, new CommonField("b", CommonFieldType.RANGE)));
        FieldSelectionList list = new FieldSelectionList(model, "title", null);
        // The value passed is a new CommonField with the same name and type as listed, not the
        // listed instance itself.
        list.setSelectedValues(Arrays.asList(new CommonField("a", CommonFieldType.SET)));
        assertEquals(1, list.getSelectedValues().size());
        assertSame(listed, list.getSelectedValues().get(0));
        // The inner JList is expected to hold one entry even though the field set holds two
        // fields.
        assertEquals(1, list.getJList().getModel().getSize());
    }

    /** A new field set drops a selection it lacks; the combo box can pick the same name again. */
    @Test
    public void comboBoxSelectionFollowsFieldSet() {
        FieldComboBoxModel plain = new FieldComboBoxModel();
        plain.setFieldSet(set(new CommonField("a", CommonFieldType.SET)));
        // Selects a by taking it from the model, then replaces the set with one that has no a.
        plain.setSelectedItem(plain.getElementAt(0));
        plain.setFieldSet(set(new CommonField("b", CommonFieldType.SET)));
        // A model with no combo box attached drops the selection to null.
        assertNull(plain.getSelectedItem());

        FieldComboBoxModel model = new FieldComboBoxModel();
        // The FieldComboBox is built only for what it does to model; the reference is not kept.
        new FieldComboBox(model, true);
        model.setFieldSet(set(new CommonField("a", CommonFieldType.SET)));
        model.setSelectedItem(model.getElementAt(0));
        CommonField again = new CommonField("a", CommonFieldType.RANGE);
        model.setFieldSet(set(new CommonField("b", CommonFieldType.SET), again));
        // After the swap, the selection is the new field named a even though its type differs from
        // the first one chosen, so the match is by name.
        assertSame(again, model.getSelectedItem());
    }
}
