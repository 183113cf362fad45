/*
 * A cell property that stores one key and one value as string attributes. Both are set together
 * through setMetaData.
 */
package com.qualara.vis.specification.style;

/**
 * Sets meta data associated with a frame.
 *
 */

public class SetMetaDataSpecification extends CellPropertySpecification {

    private final String KEY = "key";
    private final String VALUE = "value";

    /**
     * Implicitly calls the superclass constructor whose only reference attribute is target.
     */
    public SetMetaDataSpecification() {
    }

    public SetMetaDataSpecification(String key, String value) {
        setMetaData(key, value);
    }

    /**
     * Stores value before key, both taken as given.
     */
    public void setMetaData(String key, String value) {
        setAttribute(VALUE, value);
        setAttribute(KEY, key);
    }

    public String getKey() {
        return getAttributeAsString(KEY);
    }

    public String getValue() {
        return getAttributeAsString(VALUE);
    }

}
