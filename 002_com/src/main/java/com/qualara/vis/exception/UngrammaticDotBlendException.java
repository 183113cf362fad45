/*
 * Signals that two blended expressions did not have matching component counts, as a kind of
 * visualization specification error. The constructor stores both counts without checking them. The
 * getters expose the counts, and getMessage builds its text from them each time it is called.
 */
package com.qualara.vis.exception;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of ExampleCo\r\n" + "\r\n"
    + "ExampleCo Products: Visualization Platform\r\n" + "\r\n"
    + "(C) Copyright ExampleCo Corp. 2003, 2011\r\n" + "\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n"
    + "disclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp.\r\n"
    + "\r\n")
public class UngrammaticDotBlendException extends VisualizationSpecificationException {
    private final int components1;
    private final int components2;

    public UngrammaticDotBlendException(int components1, int components2) {
        this.components1 = components1;
        this.components2 = components2;
    }

    public int getComponents1() {
        return components1;
    }

    public int getComponents2() {
        return components2;
    }

    @Override
    public String getMessage() {
        // Counts 3 and 2 give "...One expression had 3 components, the other 2", with no closing
        // period added.
        return "Size mismatch for two blended expressions. One expression had " + components1 + " components, the other " + components2;
    }
}
