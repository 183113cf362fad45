/*
 * A Swing action that hides whatever the model's hit item points at, and is enabled exactly while
 * a hit item exists. When the selection is finer than ALL and the hit is an element, it applies a
 * HideSubElementAction, either for the hit's individual cases or for one group of a splitting
 * aesthetic. Otherwise it adds a stylesheet entry that sets visible to false for the hit class.
 * Any exception along the way goes to the graphboard's error handler.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.action.filter.HideSubElementAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HideTargetAction extends AbstractAction implements NviznModelEventListener {
   private final Graphboard graphboard;

   public HideTargetAction(Graphboard graphboard) {
      super(ActionInternationalization.UiBundle.getString("hide"));
      this.graphboard = graphboard;
      graphboard.getModel().addListener(this);
      // Calling the listener directly sets the initial enabled state from the current hit item.
      // The event argument is never read, so passing null is accepted.
      modelChanged(null);
   }

   public void modelChanged(NviznModelEvent evt) {
      setEnabled(graphboard.getModel().getHitItem() != null);
   }

   public void actionPerformed(ActionEvent e) {
      NviznModel model = graphboard.getModel();
      HitInfo hitItem = model.getHitItem();
      ElementSelectionLevel level = model.getElementSelectionLevel();
      try {
         if (level != ElementSelectionLevel.ALL && hitItem.isElement()) {
            if (level == ElementSelectionLevel.INDIVIDUAL) {
               ElementSpecification eSpec = (ElementSpecification) hitItem.getSpecification();
               doAction(new HideSubElementAction(eSpec, hitItem.getCases())); // individual element

            } else // aesthetic group
            {
               ElementSpecification eSpec = (ElementSpecification) hitItem.getSpecification();
               int aestheticIndex = level.getAestheticIndex();
               String aesGroup = hitItem.getAestheticGroups()[aestheticIndex];
               AestheticSpecification[] specs = eSpec.getAestheticSpecifications();
               // The level's aesthetic index is turned into one of the element's aesthetic
               // specifications through getSplittingAesthetic. When none matches, nothing is
               // hidden and no error is raised.
               AestheticSpecification split = getSplittingAesthetic(specs, aestheticIndex);
               if (split != null) {
                  VariableSpecification v = split.getVariable();
                  doAction(new HideSubElementAction(eSpec, v, new String[]{aesGroup})); // only applies to single variable
               }
            }
         } else {
            String elementClass = hitItem.getHitClass().getStyleSheetEntry(hitItem, "visible", "false");
            // The selection is cleared before the style entry is added, in the same order that
            // doAction uses.
            graphboard.clearSelection();
            model.addtoStyleSheet(elementClass);
         }
      } catch (Exception ex) {
         graphboard.getErrorHandler().handleThrowable(ex);
      }
   }

   private void doAction(HideSubElementAction action) throws NviznModelException, VisualizationException {
      graphboard.clearSelection();
      graphboard.getModel().apply(action);

   }

   /**
    * Returns the aestheticIndex-th aesthetic, counting from zero, among those that are not
    * explicitly marked non-splitting, are not labeling, have a categorical variable and have no
    * summary child. A null splitting value still counts. Example: for a categorical A, a labeling
    * and a categorical B, index 1 skips the labeling, counts A down to 0 and returns B.
    */
   private AestheticSpecification getSplittingAesthetic(
         AestheticSpecification[] specs, int aestheticIndex) {
      for (int i = 0; i < specs.length; i++) {
         AestheticSpecification as = specs[i];
         if (Boolean.FALSE.equals(as.getSplitting())) {
            continue;
         }
         if (as instanceof LabelingSpecification) {
            continue;
         }
         if (Boolean.TRUE.equals(as.getVariable().getCategorical())) {
            if (as.getSummaryChild() == null) {
               if (aestheticIndex == 0) {
                  return as;
               }
               aestheticIndex--;
            }
         }
      }
      return null;
   }
}
