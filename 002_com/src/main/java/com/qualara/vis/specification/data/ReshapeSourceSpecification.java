/*
 * Describes a data source derived from another DataSpecification, which is held in the "base"
 * reference attribute. Its input and output name lists are each stored as one ';'-joined string
 * attribute and split again by the getters.
 */
package com.qualara.vis.specification.data;

import com.qualara.vis.util.StringUtilities;

import java.util.Arrays;

/**
 * Note this class does not support "inputDateFormatPattern" and "inputTimeZone".
 *
 */
public final  class ReshapeSourceSpecification extends DataSpecification {
    public ReshapeSourceSpecification() {
        // Declares "base" as the only attribute that refers to another specification.
        super(Arrays.asList(new String[]{"base"}));
    }

    public DataSpecification getBase() {
        return (DataSpecification) getAttributeAsSpecification("base");
    }

    public void setBase(DataSpecification base) {
    	if (base == null) {
            // A null base is refused here rather than stored.
            throw new NullPointerException("Base data specification is null");
        }
        setAttribute("base", base);
    }

    // Input and output names are stored as a single ';'-separated attribute
    public String[] getInput() {
        return StringUtilities.toArray(getAttributeAsString("input"), ';', true);
    }

    public void setInput(String[] input) {
        setAttribute("input", StringUtilities.fromArray(input, ';'));
    }

    public String[] getOutput() {
        return StringUtilities.toArray(getAttributeAsString("output"), ';', true);
    }

    public void setOutput(String[] output) {
        setAttribute("output", StringUtilities.fromArray(output, ';'));
    }
}
