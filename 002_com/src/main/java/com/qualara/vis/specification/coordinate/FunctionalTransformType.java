/*
 * Closed set of functional transform kinds, each a shared constant passing its name to
 * EnumeratedType. get and contains do lookup by name through EnumeratedType, scoped to this class.
 */
package com.qualara.vis.specification.coordinate;

import com.qualara.vis.specification.EnumeratedType;

/**
 * The FunctionalTransformType represents the various types of functional
 * transformation.
 *
 */
public class FunctionalTransformType extends EnumeratedType {

	public static final FunctionalTransformType LOG = new FunctionalTransformType("log");

    public static final FunctionalTransformType COSINE = new FunctionalTransformType("cosine");

    public static final FunctionalTransformType POWER = new FunctionalTransformType("power");

    /**
     * Private, so this class itself creates no instances beyond its three constants.
     */
    private FunctionalTransformType(String name) {
	super(name);
    }

    public static FunctionalTransformType get(String name) {
    	return EnumeratedType.get(name, FunctionalTransformType.class);
    }
    
    public static boolean contains(String name) {
    	return EnumeratedType.contains(FunctionalTransformType.class, name);
    }
}
