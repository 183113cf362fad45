/*
 * The item under the model's hit is deleted from the graphboard's visualization. actionPerformed
 * resolves the specification to remove, substituting an element's labeling specification when its
 * label was hit. It refuses to delete the only element under a parent and applies a
 * RemoveTargetAction, combined with AutoTitleAction for elements. For elements, legends and plane
 * or line guides it also hands the model a rewritten stylesheet whose per-item entries are
 * renumbered to match the indices left after removal. modelChanged keeps the action enabled while
 * a hit exists.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.guide.AutoTitleAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.styleSheet.StyleSheetExtractor;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

public class DeleteItemAction extends AbstractAction implements NviznModelEventListener {

  private Graphboard graphboard;

  public DeleteItemAction(Graphboard graphboard, Icon icon) {
    super(GraphboardInternationalization.getLocalizedMessage("delete"), icon);
    this.graphboard = graphboard;
    graphboard.getModel().addListener(this);
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent e) {
    try {
      NviznModel model = graphboard.getModel();
      // bail if nothing was hit
      if (model.getHitItem() == null) {
        return;
      }
      // bail if not all
      ElementSelectionLevel selectionLevel = model.getElementSelectionLevel();
      // A null level is treated like ALL; any other partial selection level makes the action do
      // nothing.
      if (selectionLevel != null && selectionLevel != ElementSelectionLevel.ALL) {
        return;
      }

      Specification specToRemove = getSpecToRemove(model.getHitItem());
      if (specToRemove instanceof ElementSpecification) {
        ElementSpecification elementSpecification = (ElementSpecification) specToRemove;
        // check if we are deleting all the elements on a graph
        ElementSpecification[] allElements = specToRemove.getParent().findDescendantsOfType(ElementSpecification.class);
        if (allElements.length == 1) {
          String msg = ActionInternationalization.getLocalizedMessage("lastElement");
          JOptionPane.showMessageDialog(graphboard, msg);
          return;
        }
        // The index is read before the removal is applied, while the element still sits at its
        // original position.
        int itemCount = ActionHelper.getElementIndex(elementSpecification);
        RemoveTargetAction removeAction = new RemoveTargetAction(specToRemove);
        // when we delete an element, any title that was autoTitled will need to be updated.
        AutoTitleAction autoTitleAction = new AutoTitleAction(false);
        CompositeAction action = new CompositeAction(removeAction, autoTitleAction);
        // The stylesheet argument is evaluated before apply runs, so the renumbering sees the item
        // that is about to be deleted.
        model.apply(action, modifyStyleSheetForDeletion(specToRemove.getTop(), model.getWorkingStyleSheet(), ElementSpecification.class, itemCount));
      } else if (specToRemove instanceof LegendSpecification || specToRemove instanceof PlaneGuideSpecification || specToRemove instanceof LineGuideSpecification) {
        AbstractVisualSpecification specification = (AbstractVisualSpecification) specToRemove;
        // Legends and guides use their visual item index and their own runtime class as the key
        // for renumbering.
        int itemCount = ActionHelper.getVisualItemIndex(specification);
        RemoveTargetAction removeAction = new RemoveTargetAction(specToRemove);
        model.apply(removeAction, modifyStyleSheetForDeletion(specToRemove.getTop(), model.getWorkingStyleSheet(), specToRemove.getClass(), itemCount));
      } else {
        RemoveTargetAction removeAction = new RemoveTargetAction(specToRemove);
        // Any other specification, including a labeling specification, is removed without touching
        // the stylesheet.
        model.apply(removeAction);
      }
    } catch (NviznModelException ex) {
      graphboard.getErrorHandler().handleThrowable(ex);
    } 
  }

  /**
   * A key {value} line is appended to the working stylesheet for every style part of every item of
   * specClass, so each item's current styling becomes an explicit indexed entry. The combined text
   * is then renumbered around the deleted index.
   */
  private String modifyStyleSheetForDeletion(VisualizationSpecification graphboardSpecification, String styleSheet, Class<? extends Specification> specClass, int deletedItemIndex) {
    Map<String,String> styles = StyleSheetExtractor.getStyles(graphboardSpecification);
    StringBuilder sb = new StringBuilder();
    AbstractVisualSpecification[] itemSpecs = (AbstractVisualSpecification[]) graphboardSpecification.findDescendantsOfType(specClass);
    for (AbstractVisualSpecification itemSpec : itemSpecs) {
      String[] parts = itemSpec.getStyleParts();
      for (String part : parts) {
        StyleSpecification styleSpecification = itemSpec.getStyle(part);
        if (styleSpecification != null) {
          String key = StyleSheetExtractor.createSingleKey(itemSpec, styleSpecification.getId());
          // Styles are looked up by the style specification's id, while the written key comes from
          // createSingleKey for the item and that id.
          String value = styles.get(styleSpecification.getId());
          sb.append(key);
          sb.append(" {");
          sb.append(value);
          sb.append("}\n");
        }
      }
    }
    String type = "element";
    if (specClass != ElementSpecification.class) {
      // Index 0 is read, so at least one item of the class must be present; the item being deleted
      // still counts because removal has not yet been applied.
      type = itemSpecs[0].getIdType();
    }
    // the deleted item is moved out of the way, then all items that follow it are renumbered down by one.
    String beforeFixup = styleSheet + sb.toString();
    // Keys are used as regular expressions that match whole index numbers only; with index 2
    // and items 0 to 4, #2 becomes #999, then #3 becomes #2 and #4 becomes #3. Every index up to
    // the item count is shifted, so a gap in numbering does not end the shift early.
    String count = beforeFixup.replaceAll(type + "#" + deletedItemIndex + "(?!\\d)", type + "#999");
    // Replacing in ascending order moves each index into the slot just vacated, so no two items
    // ever share a number during the shift. The last pass searches for an index equal to the item
    // count, which matches nothing when numbering starts at 0.
    int subsequentItem = deletedItemIndex;
    while (subsequentItem < itemSpecs.length) {
      count = count.replaceAll(type + "#" + (subsequentItem + 1) + "(?!\\d)", type + "#" + (subsequentItem));
      subsequentItem++;
    }
    return count;
  }

  /**
   * A hit on an element's label, with subtype compared case-insensitively, resolves to the first
   * LabelingSpecification under that element; every other hit resolves to the hit specification
   * itself.
   */
  private Specification getSpecToRemove(HitInfo hit) {
    Specification hitSpecification = hit.getSpecification();
    // if a label on an element is hit return the labeling spec 
    if (hit.isElement() && "labeling".equalsIgnoreCase(hit.getSubType())) {
      LabelingSpecification[] labels = ((ElementSpecification) hitSpecification).findDescendantsOfType(LabelingSpecification.class);
      return labels[0];
    } else {
      return hitSpecification;
    }
  }

  /**
   * Enables the action whenever an item is hit; brushing changes are ignored.
   */
  public void modelChanged(NviznModelEvent event) {
    if (event.getType() == NviznModelEvent.BRUSHED_CHANGED) {
      return;
    }
    // Enablement ignores the selection level, so the action can be enabled while actionPerformed
    // returns early for a partial selection.
    setEnabled(graphboard.getModel().getHitItem() != null);
  }

}
