/*
 * Three fixed constants name kinds of point estimate; the instances hold no fields, so they are
 * told apart only by reference identity.
 */
package com.qualara.vis.util.stats;

import com.qualara.vis.util.Copyright;

/**
 * Simple way of representing an enum through a typed class 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class PointEstimate {  
    /**
     * Each constant is its own instance, so comparing with == or equals picks out exactly one of
     * them.
     */
    public final static PointEstimate MEAN = new PointEstimate();
    public final static PointEstimate MEDIAN = new PointEstimate();
    public final static PointEstimate TRIM = new PointEstimate();   
}
