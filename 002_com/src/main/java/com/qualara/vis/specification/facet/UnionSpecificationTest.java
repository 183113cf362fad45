/*
 * Checks that a union returns its intersects in insertion order, both when it starts empty and
 * when its constructor has already added one intersect. setUp builds fresh fixtures before each
 * test: one intersect holding two where conditions on different variables, empty intersects, and a
 * separate where condition for the constructor.
 */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import junit.framework.TestCase;

public class UnionSpecificationTest extends TestCase {

    private IntersectSpecification intersectSpec1;
    private IntersectSpecification intersectSpec2;
    private IntersectSpecification intersectSpec3;
    private WhereSpecification whereSpec3;

    @Override
    protected void setUp() {
        DataSpecification sourceSpec = new DelimitedFileSourceSpecification("data.csv");
        VariableSpecification varSpec1 = new SourceVariableSpecification("var1", sourceSpec, true);
        VariableSpecification varSpec2 = new SourceVariableSpecification("var2", sourceSpec, true);
        VariableSpecification varSpec3 = new SourceVariableSpecification("var3", sourceSpec, true);
        String[] categories = {"cat1", "cat3", "cat5"};
        WhereSpecification whereSpec1 = new WhereSpecification(varSpec1, categories);
        WhereSpecification whereSpec2 = new WhereSpecification(varSpec2, categories);
        intersectSpec1 = new IntersectSpecification(whereSpec1);
        intersectSpec1.addWhere(whereSpec2);
        // An intersect with no where conditions, showing that a union accepts an empty child and
        // still counts it.
        intersectSpec2 = new IntersectSpecification();

        intersectSpec3 = new IntersectSpecification();
        whereSpec3 = new WhereSpecification(varSpec3, categories);
    }

    public void testAdd() {
        UnionSpecification unionSpec = new UnionSpecification();
        IntersectSpecification[] intersectSpecs = unionSpec.getIntersectSpecifications();
        // The no-argument constructor adds nothing, so the lookup yields an empty array rather
        // than null.
        assertEquals(0, intersectSpecs.length);
        unionSpec.addIntersect(intersectSpec1);
        intersectSpecs = unionSpec.getIntersectSpecifications();
        assertEquals(1, intersectSpecs.length);
        assertEquals(intersectSpec1, intersectSpecs[0]);
        unionSpec.addIntersect(intersectSpec2);
        intersectSpecs = unionSpec.getIntersectSpecifications();
        assertEquals(2, intersectSpecs.length);
        assertEquals(intersectSpec1, intersectSpecs[0]);
        // Order matters here: the second added intersect must come back at index 1, not merely
        // somewhere in the array.
        assertEquals(intersectSpec2, intersectSpecs[1]);
    }

    public void testConstructor() {
        UnionSpecification unionSpec = new UnionSpecification(whereSpec3);
        IntersectSpecification[] intersectSpecs = unionSpec.getIntersectSpecifications();
        // The constructor has already wrapped whereSpec3 in an intersect, so later additions shift
        // by one: intersectSpec1 lands at index 1 and the counts run 1, 2, 3.
        assertEquals(1, intersectSpecs.length);
        unionSpec.addIntersect(intersectSpec1);
        intersectSpecs = unionSpec.getIntersectSpecifications();
        assertEquals(2, intersectSpecs.length);
        assertEquals(intersectSpec1, intersectSpecs[1]);
        unionSpec.addIntersect(intersectSpec2);
        intersectSpecs = unionSpec.getIntersectSpecifications();
        assertEquals(3, intersectSpecs.length);
        assertEquals(intersectSpec1, intersectSpecs[1]);
        assertEquals(intersectSpec2, intersectSpecs[2]);
    }
}
