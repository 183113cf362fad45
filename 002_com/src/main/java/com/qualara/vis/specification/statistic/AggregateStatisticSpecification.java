package com.qualara.vis.specification.statistic;

import com.qualara.vis.util.Copyright;

/**
 * Specification for aggregate statistics.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class AggregateStatisticSpecification extends StatisticSpecification {

}
