/*
 * Describes a text affix as named attributes: its value, a suffix flag, a TextPositionType
 * position and an optional reference name. The full constructor sets the first three in turn,
 * while the no-argument constructor leaves every attribute unset for the setters or
 * deserialization to fill.
 */
package com.qualara.vis.specification.format;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.label.TextPositionType;

public class AffixSpecification extends AbstractSpecification {
    private static final String POSITION = "position";
    private static final String SUFFIX = "suffix";
    private static final String VALUE = "value";
    private static final String DEFINES_REFERENCE = "definesReference";

    public AffixSpecification() {
    }

    /**
     * The primitive flag is boxed because the suffix attribute is set and read as a Boolean
     * object.
     */
    public AffixSpecification(String value, boolean isSuffix, TextPositionType position) {
        setValue(value);
        setSuffix(new Boolean(isSuffix));
        setPosition(position);
    }

    public TextPositionType getPosition() {
        // Passing the enumerated class lets the stored value come back as a TextPositionType.
        return getAttributeAsEnumerated(POSITION, TextPositionType.class);
    }

    public void setPosition(TextPositionType affixPosition) {
        setAttribute(POSITION, affixPosition);
    }

    public String getValue() {
        return getAttributeAsString(VALUE);
    }

    public void setValue(String value) {
        setAttribute(VALUE, value);
    }

    public Boolean isSuffix() {
        return getAttributeAsBoolean(SUFFIX);
    }

    public void setSuffix(Boolean suffix) {
        setAttribute(SUFFIX, suffix);
    }

    /**
     * Set independently of the constructor; DateTimeFormatSpecificationTest sets it before
     * attaching the affix.
     */
    public void setDefinesReference(String reference) {
        setAttribute(DEFINES_REFERENCE, reference);
    }

    public String getDefinesReference() {
        return getAttributeAsString(DEFINES_REFERENCE);
    }
}
