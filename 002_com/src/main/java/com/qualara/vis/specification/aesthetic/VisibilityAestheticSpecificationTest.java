/*
 * Supplies the shared aesthetic-specification test with a visibility specification, its expected
 * id "visibility", the missing-value string "false", and two boolean category mappings plus a
 * false low value to exercise.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;

/**
 * Test Visibility Aesthetic Specifications
 */
public class VisibilityAestheticSpecificationTest extends AestheticSpecificationAbstractTest {
    @Override
    protected String getAllowableMissingValueAsString() {
        return "false";
    }

    public AestheticSpecification getInstance() {
        return new VisibilityAestheticSpecification();
    }

    public String getExpectedIdType() {
        return "visibility";
    }

    public void addAestheticMappingSpecification(AestheticSpecification aestheticSpecification) {
        DataValue dv1 = new DataValue("cat1");
        DataValue dv2 = new DataValue("cat2");
        // The cast assumes the argument is a VisibilityAestheticSpecification, such as the one
        // getInstance creates; any other specification type throws ClassCastException here.
        VisibilityAestheticSpecification v = (VisibilityAestheticSpecification)aestheticSpecification;
        v.addAestheticMapping(new BooleanMappingSpecification(dv1, Boolean.TRUE));
        v.addAestheticMapping(new BooleanMappingSpecification(dv2, Boolean.FALSE));
        v.setLow(Boolean.FALSE);
    }
}
