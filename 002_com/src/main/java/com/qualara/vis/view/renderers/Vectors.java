/*
 * Holds constant three-component float vectors that renderers share, and every user reads the same
 * array instances.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.util.Copyright;

/**
 * Shared constant vectors.
 */
@Copyright(
    "\r\n" +
    "\r\n" +
    "Licensed Materials - Property of Examplesoft\r\n" +
    "\r\n" +
    "Examplesoft Products: Visualization Platform\r\n" +
    "\r\n" +
    "(C) Copyright Examplesoft Ltd. 2003, 2011\r\n" +
    "\r\n" +
    "US Government Users Restricted Rights - Use, duplication or\r\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\r\n" +
    "\r\n"
)
public class Vectors {
    /** Unit vectors */
    public static final float[] UP = { 0, 1, 0 };

    /**
     * The middle of the unit square in the x-y plane: 0.5 is halfway between 0 and 1 on x and y,
     * with z at 0.
     */
    public static final float[] UNIT_CENTER = { .5f, .5f, 0 };
}
