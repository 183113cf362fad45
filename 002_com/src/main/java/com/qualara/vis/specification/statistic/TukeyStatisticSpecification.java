/*
 * Declares an empty subclass of StatisticSpecification that adds no fields or methods, so it
 * inherits all of its parent's state and behavior.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.util.Copyright;

/**
 * The annotation's only argument is a fixed notice string.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class TukeyStatisticSpecification extends StatisticSpecification {

}
