package com.qualara.charteditor.util;

import java.util.Arrays;
import java.util.Vector;

/**
 * Variables that go together (a pair of a scatterplot matrix, the variables of a layer).
 */
public class VariableObjectVector extends Vector {

    public VariableObjectVector() {
    }

    public VariableObjectVector(final Object[] content) {
        // The vector gets the array's elements in order. Later changes to the array do not reach
        // it.
        super(Arrays.asList(content));
    }
}
