package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;

/**
 * Within an expression an intersection is used to reduce the domain of a variable to only those values
 * represented in one or more data sources (or arrays of values). This specification defines the intersection
 * which will be applied to the variable. In most cases there will be a single intersection, however it is
 * possible that the data is coming from multiple sources that provide subsets of the domain, in which case
 * multiple intersections are needed.
 * 
 */
public class IntersectSpecification extends AbstractSpecification {
	
	 /**
     * Create empty instance
     */
    public IntersectSpecification() {
        /* Default constructor */
    }

    /**
     * Create instance with required component
     * 
     * @param whereSpec Subset specification
     */
    public IntersectSpecification( WhereSpecification whereSpec ) {
    	// Goes through addWhere, so the constructor and later additions are stored the same way.
    	addWhere( whereSpec );
    }
    
    /**
     * Adds a {@link WhereSpecification} clause to the intersection.
     * 
     * @param whereSpec Subset or filter to add to the intersection
     */
    public void addWhere( WhereSpecification whereSpec ) {
    	add( whereSpec );
    }

    /**
     * Return the {@link WhereSpecification} clauses in the intersection.
     * 
     * @return Subsets or filters in the intersection
     */
    public WhereSpecification[] getWhereSpecifications() {
    	// Clauses come back in the order they were added, which the tests rely on.
    	return getChildrenAsArray( WhereSpecification.class );
    }
}
