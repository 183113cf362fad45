package com.qualara.vis.specification.style;

import com.qualara.vis.specification.format.FormatSpecification;

/**
 * <p>
 * Defines a format to be applied to a cell containing text.
 * <br>Supports references.
 * <xsd:complexType name="setFormat">
 * <xsd:complexContent>
 * <xsd:extension base="cellPropertySpecification">
 * <xsd:attribute name="definesReference" type="xsd:string" use="optional"/>
 * </xsd:extension>
 * </xsd:complexContent>
 * </xsd:complexType>
 * </p>
 */

public class SetFormatSpecification extends CellPropertySpecification {

    /**
     * Attribute holding the name under which this format can be referred to.
     */
    private static final String DEFINES_REFERENCE = "definesReference";

    /**
     * Set the format child. First removes any format that is a child.
     * @param formatSpec a format specification
     */
    public void setFormatChild(FormatSpecification formatSpec) {
        // Removes the current format child first so at most one format child remains; if none is
        // present, getFormatChild yields null and that is passed to remove.
        remove(getFormatChild());
        // A null formatSpec is passed straight to add; what happens then depends on add.
        add(formatSpec);
    }

    /**
     * Get the format defined by this specification.
     *
     * @return the format specification child
     */
    public FormatSpecification getFormatChild() {
        // Returns the first child of FormatSpecification type, or null when there is none, as the
        // test expects on a new instance.
        return getChild(FormatSpecification.class);
    }

    /**
     * Set the defines reference attribute.
     * @param reference name of the format
     */
    public void setDefinesReference(String reference) {
        setAttribute(DEFINES_REFERENCE, reference);
    }

    /**
     * Get the defines reference attribute.
     * @return the name of this format
     */
    public String getDefinesReference() {
        // Null when the attribute was never set.
        return getAttributeAsString(DEFINES_REFERENCE);   
    }

    

    
}
