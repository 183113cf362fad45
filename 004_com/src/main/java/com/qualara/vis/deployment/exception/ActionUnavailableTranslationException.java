package com.qualara.vis.deployment.exception;

import com.qualara.vis.deployment.OrientationType;
import com.qualara.vis.specification.action.ActionSpecification;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class ActionUnavailableTranslationException extends DeploymentTranslationException {

  private final ActionSpecification actionSpec;
  private final OrientationType context;
  private final String message;

  /**
   * Providing the action specification and the context will help the application to show a more accurate and helpful error message
   *
   * @param as the erroring action
   * @param context the orientation that was going to be executed.
   */
  public ActionUnavailableTranslationException(ActionSpecification as, OrientationType context) {
    // The message is built once from the action and context at construction; getMessage returns it
    // rather than anything from the superclass.
    this.actionSpec = as;
    this.context = context;
    // The action and context are rendered with their string forms, so a null context prints as
    // "null".
    this.message = "Unable to translate because there is no translation for specification: " + actionSpec + ", in the " + context + " context";

  }

  public ActionSpecification getActionSpec() {
    return actionSpec;
  }

  public OrientationType getContext() {
    return context;
  }

  @Override
  public String getMessage() {
    return message;
  }
}
