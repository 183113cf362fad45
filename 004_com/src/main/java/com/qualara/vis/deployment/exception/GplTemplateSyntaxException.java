package com.qualara.vis.deployment.exception;

import com.qualara.vis.util.Copyright;

/**
 * This rather generic exception is thrown when there is a problem in the Template
 * GPL Statement.
 *  
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GplTemplateSyntaxException extends GplTemplateException {

  public GplTemplateSyntaxException() {
    super();
  } // GplTemplateSyntaxException
  
  public GplTemplateSyntaxException(String message) {
    super(message);
  }

  /**
   * @param throwable the encapsulated throwable
   */
  public GplTemplateSyntaxException(Throwable throwable) {
    super(throwable);
  } // GplTemplateSyntaxException
  
  @Override
  public String getMessage() {
    // A message given at construction wins; otherwise, including when only a cause was given, a
    // fixed default is used.
    String message = super.getMessage();
    if (message == null) {
      message = "There was a problem with the GPL template syntax";
    }

    return message;
  }
  
} // GplTemplateSyntaxException
