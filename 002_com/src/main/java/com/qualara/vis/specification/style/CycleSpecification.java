package com.qualara.vis.specification.style;

import com.qualara.vis.specification.AbstractSpecification;

/**
 * Represents an ordered set of non-explicitly defined styles that can
 * be assigned to graphic elements.
 * 
 * 
 */

public class CycleSpecification extends AbstractSpecification {

    /**
     * Add a style that is applied after the current style is exhausted.
     *
     * @param spec the style to be added
     */
    public void addStyle(StyleSpecification spec) {
        // Styles are stored as children, so their order of addition is the cycle order.
        add(spec);
    }

    /**
     * Get the styles that are in this cycle.
     *
     * @return the styles
     */
    public StyleSpecification[] getStyles() {
        // Only children of type StyleSpecification are returned; other children are skipped.
        return getChildrenAsArray(StyleSpecification.class);
    }

}
