package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.syntax.function.FunctionCall;

/**
 * Base of the coordinate transforms that set up the coordinates themselves (rect, parallel,
 * wrap, zero), as opposed to those that change the coordinates of a nested transform.
 */
public abstract class MultipleCoordinatesTransform extends CoordinateTransform {

    protected MultipleCoordinatesTransform(final FunctionCall functionCall, final Pool pool,
                                           final CoordinateTransform nested) {
        // Adds no behaviour; the call, pool and nested transform go to CoordinateTransform
        // unchanged.
        super(functionCall, pool, nested);
    }
}
