/*
 * Checks that the two-argument constructor keeps the category array in order and element by
 * element, and that the stored variable comes back equal to the one given.
 */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import junit.framework.TestCase;

public class WhereSpecificationTest extends TestCase {

    VariableSpecification varSpecContinuous;
    VariableSpecification varSpec;
    String[] categories;

    @Override
    protected void setUp() {
        DataSpecification sourceSpec = new DelimitedFileSourceSpecification("data.csv");
        varSpecContinuous = new SourceVariableSpecification("continuous", sourceSpec);
        varSpec = new SourceVariableSpecification("var1", sourceSpec, true);
        categories = new String[]{"cat1", "cat3", "cat5"};
    }

    public void testWhere() {
        WhereSpecification whereSpec = new WhereSpecification(varSpec, categories);
        String[] strings = whereSpec.getIncludeCategories();
        // Lengths are compared first, so a shorter result fails the assertion instead of throwing
        // from the loop's index.
        assertEquals(categories.length, strings.length);
        for (int i = 0; i < categories.length; i++) {
            assertEquals(categories[i], strings[i]);
        }
        assertEquals(varSpec, whereSpec.getVariableSpecification());
    }
}
