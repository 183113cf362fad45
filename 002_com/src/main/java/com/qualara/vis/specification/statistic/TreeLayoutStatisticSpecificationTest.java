/*
 * Checks that the method, spacing, padding and add-child-sizes attributes of a tree layout
 * statistic each start unset, read back what was set, and go back to null when set to null.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;

import junit.framework.TestCase;

public class TreeLayoutStatisticSpecificationTest extends TestCase {

    public void testNormalOperation() {
        TreeLayoutStatisticSpecification spec = new TreeLayoutStatisticSpecification();
        
        // The no-argument constructor sets only the item and parent variables, both to null, so
        // none of these attributes has a value yet.
        assertTrue(spec.getMethod() == null);
        spec.setMethod(TreeLayoutMethodType.SIMPLE);
        assertEquals(spec.getMethod(), TreeLayoutMethodType.SIMPLE);
        spec.setMethod(null);
        assertTrue(spec.getMethod() == null);
        
        assertTrue(spec.getSpacing() == null);
        spec.setSpacing(new Length(1.0f, UnitType.PX));
        // A new Length with the same size and unit is built for the check, so this passes through
        // equals rather than through identity.
        assertTrue(spec.getSpacing().equals(new Length (1.0f, UnitType.PX)));
        spec.setSpacing(null);
        assertTrue(spec.getSpacing() == null);
                
        assertTrue(spec.getPadding() == null);
        spec.setPadding(new Length(1.0f, UnitType.PX));
        assertTrue(spec.getPadding() .equals(new Length (1.0f, UnitType.PX)));
        spec.setPadding(null);
        assertTrue(spec.getPadding() == null);
        
        assertTrue(spec.getAddChildSizes() == null);
        spec.setAddChildSizes(Boolean.TRUE);
        assertTrue(spec.getAddChildSizes().equals(Boolean.TRUE));
        spec.setAddChildSizes(null);
        assertTrue(spec.getAddChildSizes() == null);
    }

}
