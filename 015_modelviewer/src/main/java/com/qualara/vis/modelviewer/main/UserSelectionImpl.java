/*
 * Holder for a user's selection, made up of brushed values, feature names, selected subsets and
 * all sets. getBrushedValues in the builder passes null for any part it cannot fill.
 */
package com.qualara.vis.modelviewer.main;

import com.qualara.vis.modelviewer.UserSelection;

public class UserSelectionImpl implements UserSelection {
    private final String[] dataValues;
    private final String[] fields;
    private final String[] subsets;
    private final String[] allsets;

    /**
     * Keeps the given arrays by reference without copying them, so each getter returns the
     * caller's own array.
     */
    public UserSelectionImpl(String[] dataValues, String[] fields, String[] subsets, String[] allsets) {
        this.dataValues = dataValues;
        this.fields = fields;
        this.subsets = subsets;
        this.allsets = allsets;
    }

    @Override
    public String[] getDataValues() {
        return dataValues;
    }

    @Override
    public String[] getFields() {
        return fields;
    }

    @Override
    public String[] getSubsets() {
        return subsets;
    }

    @Override
    public String[] getAllsets() {
        return allsets;
    }
}
