/*
 * Checks that an intersection collects where clauses in the order they are added, starting from
 * none, and that the constructor taking a clause acts like an empty construction followed by one
 * addWhere.
 */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import junit.framework.TestCase;

/**
 * Unit tests for the intersect specification.
 */
public class IntersectSpecificationTest extends TestCase {

	private WhereSpecification whereSpec1;
	private WhereSpecification whereSpec2;
	    
    @Override
    protected void setUp() {
    	
        // Both clauses are built from the same variable and category list; each test adds them as
        // two separate objects.
        String[] categories = {"cat1", "cat3", "cat5"};
        VariableSpecification varSpec = new SourceVariableSpecification();
        whereSpec1 = new WhereSpecification( varSpec, categories );
        whereSpec2 = new WhereSpecification( varSpec, categories );
        
    }

    public void testAdd()
    {
    	IntersectSpecification intersectSpec = new IntersectSpecification();
    	
    	// A new intersection has no clauses, so an empty array rather than null is returned.
    	WhereSpecification[] whereSpecs = intersectSpec.getWhereSpecifications();
    	assertEquals( 0, whereSpecs.length );

        intersectSpec.addWhere( whereSpec1 );
        whereSpecs = intersectSpec.getWhereSpecifications();
        assertEquals( 1, whereSpecs.length );
        assertEquals( whereSpec1, whereSpecs[0] );
        
        // Adding null leaves the count at one, so the test expects the null to be dropped rather
        // than stored.
        intersectSpec.addWhere( null );
        whereSpecs = intersectSpec.getWhereSpecifications();
        assertEquals( 1, whereSpecs.length );
        assertEquals( whereSpec1, whereSpecs[0] );
        
        intersectSpec.addWhere( whereSpec2 );
        whereSpecs = intersectSpec.getWhereSpecifications();
        assertEquals( 2, whereSpecs.length );
        assertEquals( whereSpec1, whereSpecs[0] );
        // Clauses come back in insertion order.
        assertEquals( whereSpec2, whereSpecs[1] );

    }

    public void testConstructor()
    {
        // The constructor adds its clause through addWhere, so that clause is already the first
        // one.
        IntersectSpecification intersectSpec = new IntersectSpecification( whereSpec1 );
        
        WhereSpecification[] whereSpecs = intersectSpec.getWhereSpecifications();
        assertEquals( 1, whereSpecs.length );
        assertEquals( whereSpec1, whereSpecs[0] );
        
        intersectSpec.addWhere( whereSpec2 );
        whereSpecs = intersectSpec.getWhereSpecifications();
        assertEquals( 2, whereSpecs.length );
        assertEquals( whereSpec1, whereSpecs[0] );
        assertEquals( whereSpec2, whereSpecs[1] );

    }
}
