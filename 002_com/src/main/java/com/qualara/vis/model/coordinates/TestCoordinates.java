/*
 * Checks how many wrapping units a coordinate chain reports. Plain two-dimensional base
 * coordinates report one, and a Y reflection reports one when not alternating and two when
 * alternating. A transpose placed over the reflection reports the same count as the reflection
 * beneath it.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.util.ExtendedTestCase;

/**
 * Tests for coordinates.
 */
public class TestCoordinates extends ExtendedTestCase {

    /** Test for getWrappingUnits(). */
    public void testWrappingUnits() throws Exception {
        final BaseCoordinates base = new BaseCoordinates(2);
        assertEquals(1, base.getWrappingUnits());
        final ReflectionCoordinateSpecification spec = new ReflectionCoordinateSpecification();
        spec.setAlternating(Boolean.FALSE);
        spec.setDimension(DimensionType.Y);
        // The false third argument is the same in both tests, so only the alternating flag differs
        // between them.
        final ReflectCoordinates reflect = new ReflectCoordinates(base, spec, false);
        final TransposeCoordinates transpose = new TransposeCoordinates(reflect);

        assertEquals(1, reflect.getWrappingUnits());
        assertEquals(1, transpose.getWrappingUnits());
    }

    /** Test that alternating reflection gives 2 wrapping units. */
    public void testAlternatingWrappingUnits() throws Exception {
        final BaseCoordinates base = new BaseCoordinates(2);
        assertEquals(1, base.getWrappingUnits());
        final ReflectionCoordinateSpecification spec = new ReflectionCoordinateSpecification();
        spec.setAlternating(Boolean.TRUE);
        spec.setDimension(DimensionType.Y);
        final ReflectCoordinates reflect = new ReflectCoordinates(base, spec, false);
        final TransposeCoordinates transpose = new TransposeCoordinates(reflect);

        // Alternation doubles the count to two, and wrapping the reflection in a transpose keeps
        // that value.
        assertEquals(2, reflect.getWrappingUnits());
        assertEquals(2, transpose.getWrappingUnits());
    }
}
