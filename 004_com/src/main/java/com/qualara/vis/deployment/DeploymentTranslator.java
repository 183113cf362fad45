/*
 * Converts a deployment specification into a concrete definition by applying its actions to the
 * base text. The base is read as VizML when its first non-whitespace character is '<', and as GPL
 * otherwise. toVisualizationSpecification can start from either form and turns GPL into a
 * VisualizationSpecification when needed, while toGpl handles only a GPL base. All methods are
 * static and keep no state between calls.
 */
package com.qualara.vis.deployment;

import com.qualara.gpl.action.ActionFactory;
import com.qualara.gpl.action.GplAction;
import com.qualara.gpl.action.exception.GplActionException;
import com.qualara.gpl.parser.GplParser;
import com.qualara.gpl.parser.GplParsingException;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.translator.GplTranslationException;
import com.qualara.gpl.translator.GplTranslator;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.deployment.exception.ActionUnavailableTranslationException;
import com.qualara.vis.deployment.exception.DeploymentTranslationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.action.ActionSpecification;
import com.qualara.vis.util.Copyright;

import java.io.IOException;
import java.io.StringReader;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DeploymentTranslator { 
   
  /**
   * Returns null when the specification or its base is absent. Checked failures from parsing,
   * translation and actions are rethrown as DeploymentTranslationException.
   */
  public static VisualizationSpecification toVisualizationSpecification(DeploymentSpecification specification) throws DeploymentTranslationException {
    if (specification == null) {
      return null;
    }
    
    if (specification.getBase() == null) {
      return null;
    }
    
    // 0 means the work is still on the GPL tree, and 1 means it is on the
    // VisualizationSpecification. The mode only moves from 0 to 1 and never back.
    int mode = 0;
    VisualizationSpecification vizSpecification = null;
    Specification gplSpecification = null;
    try {
      if (isVizML(specification.getBase())) {
        mode = 1;        
        vizSpecification = new VisualizationSpecification(new StringReader(specification.getBase()));
      } else {
        mode = 0;        
        gplSpecification = new GplParser().parse(specification.getBase());
      }
      
      ActionSpecification[] actions = specification.getActionSpecifications();
      for (int k=0; k<actions.length; k++) {
        ActionSpecification action = actions[k];
        
        // The specification-level action is tried first, and the GPL action is used only while
        // still in GPL mode. For example, with a GPL base and actions A (GPL form only), B
        // (specification form) and C (GPL form only), A edits the GPL, B forces translation and
        // then edits the result, and C throws in the VIZML context.
        SpecificationAction vizAction = ActionFactory.createSpecificationAction(action);
        if (vizAction == null) {
          if (mode != 0) {
            throw new ActionUnavailableTranslationException(action, OrientationType.VIZML);
          } else {
            GplAction action2 = ActionFactory.createGplAction(action);
            if (action2 == null) {
              // Neither form of the action exists, so the context reported is ALL.
              throw new ActionUnavailableTranslationException(action, OrientationType.ALL);
            } else {
              action2.modify(gplSpecification);
            }
          }
        } else {
          // The GPL is translated only once, at the first action that needs the VizML form. Every
          // later action then edits the translated result.
          if (mode == 0) {
            mode = 1;
            vizSpecification = new GplTranslator().getVisualizationSpecification(gplSpecification);
          }
          
          vizAction.modify(vizSpecification);
        }
      } // for      
      
      // If no action forced a translation, a GPL base is translated here. In that case any GPL
      // actions have already been applied.
      if (mode != 0) {
        return vizSpecification;
      } else {
        return new GplTranslator().getVisualizationSpecification(gplSpecification);
      }
    } catch (GplTranslationException ex) {
      throw new DeploymentTranslationException(ex);
    } catch (GplActionException ex) {
      throw new DeploymentTranslationException(ex);
    } catch (GplParsingException ex) {
      throw new DeploymentTranslationException(ex);
    } catch (IOException ex) {
      throw new DeploymentTranslationException(ex);
    } catch (VisualizationException ex) {
      throw new DeploymentTranslationException(ex);
    }
    
  } // toVisualizationSpecification
  
  /**
   * Returns null for a missing or VizML base, because no conversion back to GPL exists here. Every
   * action must have a GPL form, or ActionUnavailableTranslationException is thrown in the GPL
   * context.
   */
  public static Specification toGpl(DeploymentSpecification specification) throws DeploymentTranslationException {
    if (specification == null) {
      return null;
    }
    
    GplParser parser = new GplParser();
    try {
      if (specification.getBase() == null) {
        return null;
      } else {
        if (isVizML(specification.getBase())) {
          return null;
        } else {
          Specification gplSpecification = parser.parse(specification.getBase());
          // A null parse result is replaced by an empty Specification, so the actions still have a
          // tree to modify.
          if (gplSpecification == null) {
            gplSpecification = new Specification();
          }
          
          ActionSpecification[] actions = specification.getActionSpecifications();
          for (int k=0; k<actions.length; k++) {
            ActionSpecification action = actions[k];
            
            GplAction gplAction = ActionFactory.createGplAction(action);
            if (gplAction == null) {
              throw new ActionUnavailableTranslationException(action, OrientationType.GPL);
            }
            
            gplAction.modify(gplSpecification);
          }
          return gplSpecification;
        }
      }      
    } catch (GplParsingException ex) {
      throw new DeploymentTranslationException(ex);
    } catch (GplActionException ex) {
      throw new DeploymentTranslationException(ex);
    }
  } // toGpl

  /**
   * Reports NONE when there is no base, and otherwise VIZML or GPL using the same test the
   * translation methods use.
   */
  public static OrientationType determineBaseOrientation(DeploymentSpecification specification) {
    if (specification.getBase() == null) {
      return OrientationType.NONE;
    } else {
      return isVizML(specification.getBase()) ? OrientationType.VIZML : OrientationType.GPL;
    }     
  }

  // VizML when the first non-whitespace character opens an XML tag
  private static boolean isVizML(String baseDefinition) {
    if (baseDefinition == null) {
      return false;
    }

    // Leading whitespace is skipped. For example, "  <visualization" gives true and "  SOURCE"
    // gives false, while an empty or all-whitespace string falls through to false.
    for (int k=0; k<baseDefinition.length(); k++) {
      char c = baseDefinition.charAt(k);
      if (c == '<') {
        return true;
      }

      if (!Character.isWhitespace(c)) {
        return false;
      }
    } // for

    return false;
  } // isVizML  
} // DeploymentTranslator
