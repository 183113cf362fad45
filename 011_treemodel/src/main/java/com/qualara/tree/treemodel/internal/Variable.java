/*
 * Describes one data dictionary field: name, optional label, measurement level and storage type
 * fixed at construction, plus the listed values the reader appends afterwards. Valid value names
 * and labels are derived from that list on each call.
 */
package com.qualara.tree.treemodel.internal;

import com.qualara.tree.treemodel.IValue;
import com.qualara.tree.treemodel.IVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * A mining field with the data dictionary description of its values.
 */
public class Variable implements IVariable {

    private final String mName;
    private final String mLabel;
    private final int mMeasurementLevel;
    private final short mStorageType;
    /**
     * getCategories hands out this same list, so callers see values added later.
     */
    private final List mCategories = new ArrayList();

    public Variable(String name, String label, int measurementLevel, short storageType) {
        mName = name;
        mLabel = label;
        mMeasurementLevel = measurementLevel;
        mStorageType = storageType;
    }

    public void addCategory(IValue value) {
        mCategories.add(value);
    }

    public String getName() {
        return mName;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getMeasurementLevel() {
        return mMeasurementLevel;
    }

    public short getStorageType() {
        return mStorageType;
    }

    public List getCategories() {
        return mCategories;
    }

    /**
     * Only values marked valid count; invalid and missing ones are skipped. A nominal or ordinal
     * field without valid values gives an empty array, while a scale field always gives null.
     */
    public String[] getValidValueNames() {
        if (mMeasurementLevel == MEASUREMENT_SCALE) {
            return null;
        }
        List names = new ArrayList();
        for (int i = 0; i < mCategories.size(); i++) {
            IValue value = (IValue) mCategories.get(i);
            if (value.getProperty() == IValue.PROPERTY_VALID) {
                names.add(value.getStringValue());
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * @param value a value as written in the model
     * @return its label in the data dictionary, or null
     */
    public String getValueLabel(String value) {
        // The first value whose text matches exactly decides; null means no such value or one
        // without a label.
        for (int i = 0; i < mCategories.size(); i++) {
            IValue category = (IValue) mCategories.get(i);
            if (category.getStringValue().equals(value)) {
                return category.getLabel();
            }
        }
        return null;
    }
}
