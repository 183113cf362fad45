/*
 * Lists the kinds of facet dimension move, inner or outer in general or within the row, column or
 * layer domain, used to help pick the matching action.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.util.Copyright;

/** Type of move (to help determine correct action)
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public enum FacetMoveType {
    INNER, OUTER, INNERMOST_ROW, OUTER_ROW, INNERMOST_COLUMN, OUTER_COLUMN, INNERMOST_LAYER, OUTER_LAYER
}
