/*
 * Kernel choices for DensityStatisticSpecification's kernel attribute, held as EnumeratedType
 * constants, each tied to a lowercase name. get and contains resolve those names through
 * EnumeratedType for this class.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

public class KernelType extends EnumeratedType 
{
    public static final KernelType UNIFORM = new KernelType("uniform");
    public static final KernelType EPANECHNIKOV = new KernelType("epanechnikov");
    public static final KernelType BIWEIGHT  = new KernelType("biweight");
    public static final KernelType TRIWEIGHT = new KernelType("triweight");
    public static final KernelType TRICUBE   = new KernelType("tricube");
    public static final KernelType GAUSSIAN  = new KernelType("gaussian");
    public static final KernelType CAUCHY    = new KernelType("cauchy");
    
    private KernelType(String name) {
        super(name);
    }

    /**
     * Takes a name such as "gaussian" and returns the matching constant.
     */
    public static KernelType get(String name) {
        return EnumeratedType.get(name, KernelType.class);
    }
    
    public static boolean contains(String name) {
        return EnumeratedType.contains(KernelType.class, name);
    }
}
