package com.qualara.commoncode.fieldchooser.component;

/**
 * A field that the field chooser lists: it has a name, shown as its text, and a type.
 */
public interface Field {

    /**
     * @return the name of the field
     */
    public String getName();

    /**
     * @return the type of the field, or null when it has none
     */
    public CommonFieldType getFieldType();
}
