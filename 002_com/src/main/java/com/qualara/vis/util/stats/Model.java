/*
 * Defines twelve named model constants, each a distinct stateless instance, so code tells models
 * apart only by reference identity.
 */
package com.qualara.vis.util.stats;

import com.qualara.vis.util.Copyright;

/**
 * An enum class to define the available models
 **/
@Copyright("\r\n" + "\r\n"
 + "Licensed Materials - Property of IBM\r\n"
 + "\r\n"
 + "IBM SPSS Products: Visualization Platform\r\n"
 + "\r\n"
 + "(C) Copyright IBM Corp. 2003, 2011\r\n"
 + "\r\n"
 + "US Government Users Restricted Rights - Use, duplication or\r\n"
 + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
 + "\r\n"
 + "")
public class Model
{
    /**
     * Each constant is built once at class initialization; since equals is not overridden, two
     * references match only when they are the same constant.
     */
    public static final Model MEAN = new Model();
    public static final Model MEDIAN = new Model();
    public static final Model TRIM = new Model();
    public static final Model LOG = new Model();
    public static final Model POWER = new Model();
    public static final Model POLYNOMIAL = new Model();
    public static final Model LOESS = new Model();
    public static final Model PIECEWISE = new Model();
    public static final Model MONOTONIC = new Model();
    /**
     * LINEAR, QUADRATIC and CUBIC are separate objects from POLYNOMIAL, so comparing against
     * POLYNOMIAL never matches them.
     */
    public static final Model LINEAR = new Model();
    public static final Model QUADRATIC = new Model();
    public static final Model CUBIC = new Model();
}
