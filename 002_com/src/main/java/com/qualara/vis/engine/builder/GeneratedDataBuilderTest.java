/*
 * Tests the iter generator: it builds a derived specification holding iter(0, 10, 0.15), an empty
 * data pool and a US-locale format builder, gets the variable from GeneratedDataBuilder, and
 * checks each column value against its index times the step.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.util.Locale;

public class GeneratedDataBuilderTest extends ExtendedTestCase {

    public void testIter() throws VisualizationException {
        {
            DerivedVariableSpecification derived = new DerivedVariableSpecification();
            derived.setValue("iter(0, 10, 0.15)");
            FormatBuilder formatBuilder = new FormatBuilder(Locale.US);
            DataPool pool = new DataPool(new VisualizationSpecification(), new Pool(), formatBuilder);
            Variable variable = GeneratedDataBuilder.makeGeneratedVariable(derived, pool, formatBuilder);
            Column column = variable.getColumn();
            double[] values = column.getValues();
            // Expects 67 values: 66 steps of 0.15 reach 9.9, and one more would give 10.05, past
            // the end value 10.
            assertEquals(67, values.length);
            for (int i=0; i<values.length; i++) {
                double value = values[i];
                assertEquals(i*0.15, value, 0.001);
            }
            assertEquals(9.9, values[values.length - 1], 0.001);
        }

    }

}
