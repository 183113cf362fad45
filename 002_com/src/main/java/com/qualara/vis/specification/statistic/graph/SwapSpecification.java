/*
 * Declares an empty subclass of ImproveSpecification, like PolarizeSpecification, that adds no
 * fields or methods and inherits everything unchanged.
 */
package com.qualara.vis.specification.statistic.graph;

import com.qualara.vis.util.Copyright;

/**
 * The annotation's only argument is a fixed notice string.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class SwapSpecification extends ImproveSpecification {
}
