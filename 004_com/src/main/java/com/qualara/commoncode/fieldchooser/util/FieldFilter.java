package com.qualara.commoncode.fieldchooser.util;

import com.qualara.commoncode.fieldchooser.component.Field;

/**
 * Decides which fields of a field set a field chooser offers.
 */
public abstract class FieldFilter {

    /**
     * @return true if the field is to be offered
     */
    public abstract boolean include(Field field);

    /**
     * @return a filter that offers every field
     */
    public static FieldFilter createAllFieldFilter() {
        // Makes a new filter on every call. It includes any field, null too.
        return new FieldFilter() {
            public boolean include(Field field) {
                return true;
            }
        };
    }
}
