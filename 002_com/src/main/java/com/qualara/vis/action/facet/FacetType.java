package com.qualara.vis.action.facet;

import com.qualara.vis.util.Copyright;

/**
 * The FacetType enumerates all the available types of facet domains under the canonical
 * representation of the facet expression.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public enum FacetType {
    /**
     * Order matters: COLUMN comes first in facet numbering and in cross operands.
     */
    COLUMN, ROW, LAYER
}
