/*
 * Declares two parameterless accessors, one returning a Style and one an Identifier, so any code
 * holding a FacetInfo can read both values without knowing the implementing class.
 */
package com.qualara.vis.model.facets;

import com.qualara.vis.Identifier;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.view.styles.Style;

/**
 * the style and identifier associated with a facet level.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface FacetInfo {

  public Style getStyle();


  public Identifier getIdentifier();
}
