/*
 * Keeps an ordered list of IntersectSpecification children and returns them by type in the order
 * they were added. The one-argument constructor wraps a single where condition in a new intersect,
 * so such a union starts with one child.
 */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;

public class UnionSpecification extends AbstractSpecification {

    public UnionSpecification() {
    }

    public UnionSpecification(WhereSpecification whereSpec) {
        IntersectSpecification intersectSpec = new IntersectSpecification(whereSpec);
        addIntersect(intersectSpec);
    }

    public void addIntersect(IntersectSpecification intersectSpecification) {
        add(intersectSpecification);
    }

    public IntersectSpecification[] getIntersectSpecifications() {
        return getChildrenAsArray(IntersectSpecification.class);
    }
}
