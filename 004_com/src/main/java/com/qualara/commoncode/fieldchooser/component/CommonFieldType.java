package com.qualara.commoncode.fieldchooser.component;

/**
 * The measurement type of a field offered by the field chooser.
 */
public enum CommonFieldType {
    /** Unordered categories. */
    SET,
    /** Ordered categories. */
    ORDERED_SET,
    /** Two-valued field. */
    FLAG,
    /** Continuous numbers. */
    RANGE,
    /** Unordered date categories. */
    DATE,
    /** Ordered date categories. */
    DATE_ORDERED_SET,
    /** Continuous dates. */
    DATE_RANGE,
    /** No type. */
    TYPELESS
}
