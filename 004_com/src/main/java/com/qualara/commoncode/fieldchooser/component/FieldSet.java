package com.qualara.commoncode.fieldchooser.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * An unchangeable, ordered set of fields. With a comparator the fields are kept in its order
 * (fields that compare equal stay in the order they were inserted); without one, in insertion
 * order. {@link #insert(Field)} returns a new set, so its result must be kept.
 */
public class FieldSet implements Iterable<Field> {
    private final Comparator comparator;
    private final List<Field> fields;

    public FieldSet() {
        this(null);
    }

    public FieldSet(Comparator comparator) {
        this(comparator, new ArrayList<Field>());
    }

    /**
     * Takes the list as it is, without copying, so callers hand over a fresh list that nothing
     * else changes.
     */
    private FieldSet(Comparator comparator, List<Field> fields) {
        this.comparator = comparator;
        this.fields = fields;
    }

    /**
     * Returns a new set that holds the fields of this one and the given field. A field already in
     * the set is not added twice.
     */
    @SuppressWarnings("unchecked")
    public FieldSet insert(Field field) {
        List<Field> newFields = new ArrayList<Field>(fields);
        // Membership is by equals.
        if (!newFields.contains(field)) {
            int index = newFields.size();
            if (comparator != null) {
                // Walks back from the end past every field that sorts after the new one, so it
                // lands after the fields equal to it. Inserting 3 into 1, 3, 5 stops at index 2,
                // giving 1, 3, new 3, 5.
                while (index > 0 && comparator.compare(newFields.get(index - 1), field) > 0) {
                    index--;
                }
            }
            newFields.add(index, field);
        }
        return new FieldSet(comparator, newFields);
    }

    /**
     * Returns a new set that holds the fields of this one with the given field at the given
     * position, whatever the comparator says. A field already in the set is not added twice.
     */
    public FieldSet insertAtPosition(Field field, int position) {
        List<Field> newFields = new ArrayList<Field>(fields);
        if (!newFields.contains(field)) {
            // A position past the end appends; a negative one throws IndexOutOfBoundsException.
            // insert only looks back from the end, so it does not reorder fields placed here.
            newFields.add(Math.min(position, newFields.size()), field);
        }
        return new FieldSet(comparator, newFields);
    }

    /**
     * @return the first field with the given name, or null
     */
    public Field get(String name) {
        for (Field field : fields) {
            if (field.getName() == null ? name == null : field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    public boolean contains(Field field) {
        return fields.contains(field);
    }

    public int size() {
        return fields.size();
    }

    public Iterator<Field> iterator() {
        // Through the unmodifiable view, the iterator's remove throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(fields).iterator();
    }
}
