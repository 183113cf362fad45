/*
 * Reports that a template's parameters were not all defined. The message is the same no matter
 * which constructor is used.
 */
package com.qualara.vis.deployment.exception;

import com.qualara.vis.util.Copyright;

/**
 * Thrown when not all template parameters were defined.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class IncompleteMappingGPLTemplateException extends GplTemplateException {

  public IncompleteMappingGPLTemplateException() {
    super();
  } // IncompleteMappingGPLTemplateException

  /**
   * @param throwable the encapsulated throwable
   */
  public IncompleteMappingGPLTemplateException(Throwable throwable) {
    super(throwable);
  } // IncompleteMappingGPLTemplateException

  /**
   * Overriding getMessage hides any message from a wrapped cause. The cause itself is still kept
   * and can be read through getCause.
   */
  @Override
  public String getMessage() {
    return "Not all template parameters were defined";

  }
}
