/*
 * Lists the three interpolation choices, LINEAR, STEP and NONE; the behaviour of each lives in the
 * code that reads these constants.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n" +
        "\r\n" +
        "Licensed Materials - Property of IBM\r\n" +
        "\r\n" +
        "IBM SPSS Products: Visualization Platform\r\n" +
        "\r\n" +
        "(C) Copyright IBM Corp. 2003, 2011\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
        "\r\n")
public enum InterpolationType {

    LINEAR,
    STEP,
    /**
     * NONE is a real constant, so "no interpolation" can be passed explicitly rather than as null.
     */
    NONE

}
