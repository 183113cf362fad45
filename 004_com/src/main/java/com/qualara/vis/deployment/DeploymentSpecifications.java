package com.qualara.vis.deployment;

import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.action.ActionSpecifications;
import com.qualara.vis.util.Copyright;

/**
 * The Deployment Specifications class is a connection to the Actions registry. This
 * makes up the proper specification for the stringified name given.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class DeploymentSpecifications {
  /**
   * Maps an element name to a specification through the action registry, passing null as the
   * second argument.
   */
  static public AbstractSpecification make(String base) throws VisualizationSpecificationException {
    return ActionSpecifications.getInstance().make(base, null);
  } // make  
} // DeploymentSpecifications
