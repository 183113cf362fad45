/*
 * Describes animated data as a base data specification plus a time variable and a key variable,
 * each held as an attribute under a fixed name. The three names are handed to the parent
 * constructor as a list. Each setter throws NullPointerException on null before storing, and each
 * getter reads its name back and casts the result.
 */
package com.qualara.vis.specification.data;

import java.util.Arrays;
import java.util.List;

public final class AnimatedSourceSpecification extends DataSpecification {

    /**
     * Holds the same three strings that the setters and getters use as attribute keys, so a
     * renamed key must change in both places.
     */
    private static final List REFERENCE_ATTRÝBUTES
            = Arrays.asList(new String[]{"base", "timeVariable", "keyVariable"});

    public AnimatedSourceSpecification() {
        super(REFERENCE_ATTRÝBUTES);
    }

    public void setBaseData(DataSpecification base) {
        if (base == null) {
            throw new NullPointerException("Base data specification is null");
        }
        setAttribute("base", base);
    }

    public void setKeyVariable(VariableSpecification key) {
        if (key == null) {
            throw new NullPointerException("Key variable specification is null");
        }
        setAttribute("keyVariable", key);
    }


    public void setTimeVariable(VariableSpecification time) {
        if (time == null) {
            throw new NullPointerException("Time variable specification is null");
        }
        setAttribute("timeVariable", time);
    }

    public DataSpecification getBaseData() {
        return (DataSpecification) getAttributeAsSpecification("base");
    }

    public SourceVariableSpecification getKeyVariable() {
        return (SourceVariableSpecification) getAttributeAsSpecification("keyVariable");
    }

    public SourceVariableSpecification getTimeVariable() {
        return (SourceVariableSpecification) getAttributeAsSpecification("timeVariable");
    }
}
