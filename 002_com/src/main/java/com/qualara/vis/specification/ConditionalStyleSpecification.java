/*
 * Pairs a style with a condition string, both kept as named attributes in the superclass.
 */
package com.qualara.vis.specification;

import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Collection;
import java.util.Collections;

public class ConditionalStyleSpecification extends AbstractSpecification {

    private static final String STYLE = "style";
    private static final String WHEN = "when";

    /**
     * Names the attributes handed to the superclass constructor; only style is listed, and
     * getStyle reads it back as a specification while the condition is read as a string.
     */
    private static final Collection referenceAttributes = Collections.singleton(STYLE);

    public ConditionalStyleSpecification(StyleSpecification style, String when) {
        super(referenceAttributes);
        setStyle(style);
        setWhen(when);
    }

    public void setStyle(StyleSpecification style) {
        setAttribute(STYLE, style);
    }

    public void setWhen(String when) {
        setAttribute(WHEN, when);
    }

    public StyleSpecification getStyle() {
        return (StyleSpecification) getAttributeAsSpecification(STYLE);
    }

    public String getWhen() {
        return getAttributeAsString(WHEN);
    }

}
