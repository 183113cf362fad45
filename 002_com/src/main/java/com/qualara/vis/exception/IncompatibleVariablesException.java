/*
 * Reports an algebra operation applied to two variables from different sources without an explicit
 * join, keeping each variable with the name of its source.
 */
package com.qualara.vis.exception;

public class IncompatibleVariablesException extends VisualizationSpecificationException {
    private final String variable1;
    private final String source1;
    private final String variable2;
    private final String source2;

    public IncompatibleVariablesException( String variable1, String source1, String variable2, String source2) {
        this.variable1 = variable1;
        this.source1 = source1;
        this.variable2 = variable2;
        this.source2 = source2;
    }

    @Override
    public String getMessage() {
        // Each variable is printed next to its own source; for example ("a", "s1", "b", "s2")
        // gives "Cannot use algebra operation on a from s1 and b from s2 without an explicit
        // join".
        return "Cannot use algebra operation on "
                + variable1 + " from " + source1 + " and " 
                + variable2 + " from " + source2
                + " without an explicit join";
    }

    public String getSource1() {
        return source1;
    }

    public String getSource2() {
        return source2;
    }

    public String getVariable1() {
        return variable1;
    }

    public String getVariable2() {
        return variable2;
    }
}
