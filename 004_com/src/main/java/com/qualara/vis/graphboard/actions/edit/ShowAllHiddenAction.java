/*
 * Scans the base and working style sheets for statements that set visible to false and appends an
 * overriding visible:true statement for each such target. It then applies
 * ShowHiddenSubElementAction. actionPerformed drives the flow: extractHiddenKeys parses the
 * combined text and collects targets, using containsHidden to test each statement's attributes.
 * Any failure in parsing, updating the style sheet or applying the action goes to the graphboard's
 * error handler.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.action.filter.ShowHiddenSubElementAction;
import com.qualara.vis.action.stylesheet.AestheticAttribute;
import com.qualara.vis.action.stylesheet.StyleParser;
import com.qualara.vis.action.stylesheet.StyleSheetException;
import com.qualara.vis.action.stylesheet.StyleStatement;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModel;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;

/**
 *  Action that makes all hidden elements visible again, both those hidden
 *  through the style sheet and hidden sub-elements.
 */
public class ShowAllHiddenAction extends AbstractAction {
   
   private final Graphboard graphboard;
   
   public ShowAllHiddenAction(Graphboard graphboard) {
      super(ActionInternationalization.getLocalizedMessage("showAllHidden"));
      this.graphboard = graphboard;
   }

   public void actionPerformed(ActionEvent e) {
      try {
         NviznModel model = graphboard.getModel();
         // Both sheets are parsed as one text, so a target hidden in either one is found, and the
         // set keeps a target hidden in both from being added twice.
         Collection hiddenStyleSelectors =
            extractHiddenKeys(
                  model.getBaseStyleSheet() +
                  model.getWorkingStyleSheet());
         // When there are no hidden targets the style sheet is left alone, but hidden sub-elements
         // are still shown below.
         if (hiddenStyleSelectors.size() > 0) {
            StringBuilder newStyle = new StringBuilder();
            for ( Iterator iter = hiddenStyleSelectors.iterator(); iter.hasNext(); ) {
               String key = (String) iter.next();
               newStyle.append(key);
               // For a target X this appends the line X{visible:true}. Lines follow the HashSet's
               // iteration order, which is unspecified.
               newStyle.append("{visible:true}\n");
            }
            model.addtoStyleSheet(newStyle.toString());
         }
         model.apply(new ShowHiddenSubElementAction());
      }
      catch (Exception ex) {
         graphboard.getErrorHandler().handleThrowable(ex);
      }
   }
   
   private Collection extractHiddenKeys(String styleSheet) throws StyleSheetException {
      Set keys = new HashSet();
      // The map's keys are ignored, and each value is a List of StyleStatement.
      Map parse = StyleParser.parseStatements(styleSheet);
      for ( Iterator statements = parse.values().iterator(); statements.hasNext(); ) {
         for ( Iterator iter = ((List) statements.next()).iterator(); iter.hasNext(); ) {
            StyleStatement statement = (StyleStatement) iter.next();
            if (containsHidden(statement.getAttributes())) {
               keys.add(statement.getTarget());
            }
         }
      }
      return keys;
   }

   private boolean containsHidden(List statements) {
      for ( Iterator iter = statements.iterator(); iter.hasNext(); ) {
         AestheticAttribute aestheticAttribute = (AestheticAttribute) iter.next();
         // Name and value are both compared ignoring case, so VISIBLE with False also counts. An
         // empty list returns false.
         if (aestheticAttribute.getAesthetic().equalsIgnoreCase("visible") && 
             aestheticAttribute.getValue().equalsIgnoreCase("false")) {
            return true;
         }
      }
      return false;
   }

}
