/*
 * Closed set of distribution kinds for the distribution statistic's "distribution" attribute,
 * built as EnumeratedType constants. Each constant is created once from its lowercase string name,
 * and the private constructor stops any others being made. get and contains resolve names through
 * EnumeratedType's static helpers for this class.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

public class DistributionType extends EnumeratedType 
{
    public static final DistributionType UNIFORM = new DistributionType("uniform");
    public static final DistributionType NORMAL  = new DistributionType("normal");
    public static final DistributionType T   = new DistributionType("t");
    public static final DistributionType F  = new DistributionType("f");
    public static final DistributionType CHISQUARE = new DistributionType("chisquare");
    public static final DistributionType GAMMA = new DistributionType("gamma");
    public static final DistributionType BETA = new DistributionType("beta");
    public static final DistributionType EXPONENTIAL = new DistributionType("exponential");
    public static final DistributionType LOGISTIC = new DistributionType("logistic");
    public static final DistributionType STUDENTIZEDRANGE = new DistributionType("studentizedrange");
    public static final DistributionType WEIBULL = new DistributionType("weibull");
    public static final DistributionType POISSON = new DistributionType("poisson");
    
    /**
     * Private so that only the constants declared above exist.
     */
    private DistributionType(String name) {
        super(name);
    }

    /**
     * Maps a name such as "chisquare" to its constant through EnumeratedType for this class.
     */
    public static DistributionType get(String value) {
        return EnumeratedType.get(value, DistributionType.class);
    }
    
    /**
     * Checks whether a name matches one of these constants without fetching it.
     */
    public static boolean contains(String name) {
        return EnumeratedType.contains(DistributionType.class, name);
    }
}
