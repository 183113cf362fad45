package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.EnumeratedType;

public class ExpressionType extends EnumeratedType {

    /**
     * The symbol used for this operator, such as "*" for cross.
     */
    private final String operator;


    private ExpressionType(String name, String operator) {
        super(name);
        this.operator = operator;
    }


    public String getOperator() {
        return operator;
    }

    /**
     * Cross uses "*", nest uses "/" and dot uses ".". These are the only three values.
     */
    public static final ExpressionType CROSS = new ExpressionType("cross", "*");
    public static final ExpressionType NEST = new ExpressionType("nest", "/");
    public static final ExpressionType DOT = new ExpressionType("dot", ".");


    /**
     * @param name
     *            A String representing the ExpressionType such as "cross"
     * @return true if the type is supported
     */
    public static boolean contains(String name) {
        return EnumeratedType.contains(ExpressionType.class, name);
    }


    /**
     * Instantiate ExpressionType given a string
     * 
     * @param name
     *            A String representing the ExpressionType such as "cross"
     * @return an ExpressionType object
     */
    public static ExpressionType get(String name) {
        // Lookup is by the registered name, such as "nest", not by the operator symbol.
        return EnumeratedType.get(name, ExpressionType.class);
    }


}
