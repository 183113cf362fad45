/*
 * Checks that a scale origin reads back as set: null, a string and a number.
 */
package com.qualara.vis.specification.dimension;

import com.qualara.vis.specification.DataValue;

import junit.framework.TestCase;

public class ScaleSpecificationTest extends TestCase {

    public void testOrigin() {

        ScaleSpecification scaleSpec = new ScaleSpecification();
        scaleSpec.setOrigin(null);

        assertTrue(scaleSpec.getOrigin() == null);
        
        scaleSpec.setOrigin(new DataValue("First"));
        assertTrue(scaleSpec.getOrigin().toString().equals("First"));

        scaleSpec.setOrigin(new DataValue(4.0));
        assertTrue(scaleSpec.getOrigin().toDouble() == 4.0);
    }

}
