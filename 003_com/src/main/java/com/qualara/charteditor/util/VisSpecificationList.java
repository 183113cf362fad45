package com.qualara.charteditor.util;

import com.qualara.vis.specification.AbstractSpecification;

import java.util.ArrayList;

/**
 * A list of specifications read like a DOM node list: getLength() and item(i).
 */
public class VisSpecificationList extends ArrayList {

    public int getLength() {
        return size();
    }

    /** The specification at the index, or null past the end. */
    public AbstractSpecification item(final int index) {
        // An index out of range gives null, as a DOM NodeList does. Elements must be
        // AbstractSpecifications or the cast throws.
        return (index >= 0 && index < size()) ? (AbstractSpecification) get(index) : null;
    }
}
