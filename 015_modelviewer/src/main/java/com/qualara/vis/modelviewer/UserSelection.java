package com.qualara.vis.modelviewer;

/**
 * The values, fields and sets currently selected by the user.
 */
public interface UserSelection {

    /**
     * Each getter returns one category of the user's current selection as strings.
     */
    String[] getDataValues();

    String[] getFields();

    String[] getSubsets();

    String[] getAllsets();
}
