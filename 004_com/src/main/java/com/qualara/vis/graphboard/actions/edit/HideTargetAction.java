/*
 * A Swing action hides whatever the model's hit item refers to. A whole-item selection, or any
 * non-element hit, hides through a stylesheet entry setting visible to false. An individual
 * selection hides the hit cases with HideSubElementAction. Other selection levels hide one
 * category of the splitting aesthetic at the level's aesthetic index. The action is enabled while
 * a hit item exists, rechecked on every model event, brushing included.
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

  public HideTargetAction(Graphboard graphboard ) {
    super(ActionInternationalization.getLocalizedMessage("hide"));
    this.graphboard = graphboard;
    graphboard.getModel().addListener(this);
    // modelChanged ignores its argument, so passing null just sets the initial enabled state from
    // the current hit.
    modelChanged(null);
  }

  public void modelChanged(NviznModelEvent event) {
    setEnabled(graphboard.getModel().getHitItem() != null);
  }

  public void actionPerformed(ActionEvent e) {
    NviznModel model = graphboard.getModel();
    HitInfo hitInfo = model.getHitItem();
    ElementSelectionLevel selectionLevel = model.getElementSelectionLevel();
    try {
      if (selectionLevel == ElementSelectionLevel.ALL || !hitInfo.isElement()) {
        // The hit class builds the stylesheet selector from the hit and the visible=false property
        // pair.
        String selector = hitInfo.getHitClass().getStyleSheetEntry(hitInfo, "visible", "false");
        // The selection is cleared before the model changes, the same order doAction uses.
        graphboard.clearSelection();
        model.addtoStyleSheet(selector);
      } else {
        if (selectionLevel == ElementSelectionLevel.INDIVIDUAL) {
          ElementSpecification elementSpecification = (ElementSpecification) hitInfo.getSpecification();
          HideSubElementAction hideSubElementAction = new HideSubElementAction(elementSpecification, hitInfo.getCases());
          doAction(hideSubElementAction);
        } else {
          ElementSpecification elementSpecification = (ElementSpecification) hitInfo.getSpecification();
          int aestheticIndex = selectionLevel.getAestheticIndex();
          // The hit's aesthetic group array and getSplittingAesthetic's count both use the
          // selection level's aesthetic index, so the chosen category and the chosen aesthetic
          // refer to the same split.
          String selectedAestheticCategory = hitInfo.getAestheticGroups()[aestheticIndex];
          AestheticSpecification aestheticSpecification = getSplittingAesthetic(elementSpecification.getAestheticSpecifications(), aestheticIndex);
          // When no aesthetic sits at that split position, nothing is hidden and no error is
          // reported.
          if (aestheticSpecification != null) {
            VariableSpecification variableSpecification = aestheticSpecification.getVariable();
            HideSubElementAction hideSubElementAction = new HideSubElementAction(elementSpecification, variableSpecification, new String[]{selectedAestheticCategory});
            doAction(hideSubElementAction);
          }
        }
      }
    } catch (Exception ex) {
      graphboard.getErrorHandler().handleThrowable(ex);
    }
  }

  private void doAction(HideSubElementAction hideSubElementAction) throws NviznModelException, VisualizationException {
    graphboard.clearSelection();
    graphboard.getModel().apply(hideSubElementAction);
  }

  /**
   * Counts only aesthetics whose splitting flag is not FALSE (null passes), that are not labeling,
   * that have a categorical variable, and that have no summary child. It returns the one at the
   * requested zero-based position. Example: labeling, colour (categorical), size (categorical,
   * splitting FALSE), shape (categorical) with position 1 gives colour as 0 and shape as 1, so
   * shape is returned.
   */
  private AestheticSpecification getSplittingAesthetic(AestheticSpecification[] aesthetics, int requestedSplitPosition) {
    for (int i = 0; i < aesthetics.length; i++) {
      AestheticSpecification aesthetic = aesthetics[i];
      if (!Boolean.FALSE.equals(aesthetic.getSplitting()) &&
          !(aesthetic instanceof LabelingSpecification) &&
          Boolean.TRUE.equals(aesthetic.getVariable().getCategorical()) &&
          aesthetic.getSummaryChild() == null) {
        if (requestedSplitPosition == 0) {
          return aesthetic;
        }
        requestedSplitPosition--;
      }
    }
    // Reached when fewer qualifying aesthetics exist than the position needs.
    return null;
  }
}
