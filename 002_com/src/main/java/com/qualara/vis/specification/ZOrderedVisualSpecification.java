/*
 * Adds a zOrder attribute, read back as a Double, to visual specifications; the constructors only
 * forward their arguments to AbstractVisualSpecification.
 */
package com.qualara.vis.specification;

import java.util.Collection;

public abstract class ZOrderedVisualSpecification extends AbstractVisualSpecification {

    private static final String Z_ORDER_ATTRIBUTE = "zOrder";

    protected ZOrderedVisualSpecification() {
        super();
    }

    protected ZOrderedVisualSpecification(String[] parts) {
        super(parts);
    }

    protected ZOrderedVisualSpecification(Collection referenceAttributes, String[] styleParts) {
        super(referenceAttributes, styleParts);
    }

    /**
     * @return Double
     */
    public Double getZOrder() {
        // The value is read through the Double accessor under the same key setZOrder writes.
        return getAttributeAsDouble(Z_ORDER_ATTRIBUTE);
    }

    public void setZOrder(Double drawOrder) {
        setAttribute(Z_ORDER_ATTRIBUTE, drawOrder);
    }

}
