package com.qualara.vis.model.elementTable;

import com.qualara.vis.util.Copyright;

/**
 * For use in jittering, a series of random pairs with desired properties needs to
 * be generated. This interface represents a factory for returning n-tuples
 * with the desired properties.
 * As an example, see SphericalRandomSource in this package.
 */
@Copyright(
"\r\n\r\nLicensed Materials - Property of IBM\r\n"
+"\r\n"
+"IBM SPSS Products: Visualization Platform\r\n"
+"\r\n"
+"(C) Copyright IBM Corp. 2003, 2011\r\n"
+"\r\n"
+"US Government Users Restricted Rights - Use, duplication or\r\n"
+"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
+"\r\n")
public interface RandomPairSource {

    /**
     * Reset any pseudorandom state.
     */
    void initialize();

    /**
     * An n-tuple is an array of floats of length n.
     *
     * The size of the tuple is given by n.
     */
    float [] nextTuple( int n);
}
