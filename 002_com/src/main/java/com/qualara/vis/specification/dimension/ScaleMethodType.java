package com.qualara.vis.specification.dimension;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Enumerated scale methods; each name is the text stored in the method attribute of a scale
 * specification.
 */
public class ScaleMethodType extends EnumeratedType {
    public static final ScaleMethodType LINEAR = new ScaleMethodType("linear");
    public static final ScaleMethodType LOG = new ScaleMethodType("log");
    public static final ScaleMethodType POWER = new ScaleMethodType("power");
    /**
     * The dotted name is part of the serialized value, so renaming it changes what older documents
     * parse to.
     */
    public static final ScaleMethodType LOG_SAFE = new ScaleMethodType("log.safe");
    public static final ScaleMethodType POWER_SAFE = new ScaleMethodType("power.safe");
    public static final ScaleMethodType ASN = new ScaleMethodType("asn");
    public static final ScaleMethodType PROB = new ScaleMethodType("prob");
    public static final ScaleMethodType PROBIT = new ScaleMethodType("probit");
    public static final ScaleMethodType LOGIT = new ScaleMethodType("logit");
    public static final ScaleMethodType ATANH = new ScaleMethodType("atanh");
    public static final ScaleMethodType CLOGLOG = new ScaleMethodType("cloglog");

    /**
     * Constructor
     *
     * @param name of enum field
     */
    private ScaleMethodType(String name) {
        // The constructor is private so that only the instances declared here can exist.
        super(name);
    }

    /**
     * Test if name is included in this enumeration.
     *
     * @param name a typename
     * @return returns true if name is in this enumeration
     */
    public static boolean contains(String name) {
        return EnumeratedType.contains(ScaleMethodType.class, name);
    }

    /**
     * Retrieves the enumerated type
     *
     * @param name string name
     * @return an enumeration
     */
    public static ScaleMethodType get(String name) {
        return EnumeratedType.get(name, ScaleMethodType.class);
    }
}
