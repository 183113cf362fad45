/*
 * A Swing action that removes the specification behind the model's current hit item. For elements,
 * legends and guides, it also renumbers index-based stylesheet selectors so that styles stay
 * attached to the items that remain. actionPerformed picks the specification to remove through
 * getSpecToRemove, chooses a branch by its type, and passes the removal to the model together with
 * the stylesheet rewritten by modifyStyleSheetForDeletion. The action is enabled whenever the
 * model has a hit item, and this is re-evaluated on every event except BRUSHED_CHANGED.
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

/**
 * Deletes the item currently selected in the graphboard.
 *
 */
public class DeleteItemAction extends AbstractAction implements NviznModelEventListener {
   private Graphboard graphboard;


   public DeleteItemAction(Graphboard graphboard, Icon icon) {
      super(GraphboardInternationalization.UiBundle.getString("delete"), icon);
      this.graphboard = graphboard;
      graphboard.getModel().addListener(this);
      setEnabled(false);
   }

   public void actionPerformed(ActionEvent ev) {
      try {
         NviznModel model = graphboard.getModel();
         if (model.getHitItem() == null) {
            return;
         }
         /* Only allow the action when whole elements are selected. */
         ElementSelectionLevel level = model.getElementSelectionLevel();
         // A null level passes this check. Any level other than ALL, such as a single case or an
         // aesthetic group, leaves the model unchanged.
         if (level != null && level != ElementSelectionLevel.ALL) {
            return;
         }
         Specification toRemove = getSpecToRemove(model.getHitItem());
         if (toRemove instanceof ElementSpecification) {
            VisualizationSpecification top = toRemove.getTop();
            ElementSpecification[] spec = toRemove.getParent().findDescendantsOfType(ElementSpecification.class);
            // The parent's element count includes toRemove itself, so a count of one means
            // deleting it would leave the parent with no element. In that case the user is told
            // and nothing changes.
            if (spec.length == 1) {
               String msg = ActionInternationalization.UiBundle.getString("lastElement");
               JOptionPane.showMessageDialog(graphboard, msg);
               return;
            }
            int index = ActionHelper.getElementIndex((ElementSpecification) toRemove);
            RemoveTargetAction removeAE = new RemoveTargetAction(toRemove);
            AutoTitleAction autoTitle = new AutoTitleAction(false);
            // The stylesheet argument is evaluated before apply runs, so
            // modifyStyleSheetForDeletion sees the tree with the element still present, and its
            // count includes that element. The removal and the auto-title run together as one
            // CompositeAction.
            model.apply(new CompositeAction(removeAE, autoTitle),
                  modifyStyleSheetForDeletion(top, model.getWorkingStyleSheet(), ElementSpecification.class, index));
            return;
         } else if (toRemove.getParent() instanceof LegendSpecification
               || toRemove instanceof LegendSpecification
               || toRemove instanceof PlaneGuideSpecification
               || toRemove instanceof LineGuideSpecification) {
            if (toRemove.getParent() instanceof LegendSpecification) // remove the whole legend
            {
               // A hit on part of a legend is widened to the whole legend. The index and class
               // used for renumbering are then those of the legend.
               toRemove = toRemove.getParent();
            }
            int index = ActionHelper.getVisualItemIndex((AbstractVisualSpecification) toRemove);
            model.apply(new RemoveTargetAction(toRemove),
                  modifyStyleSheetForDeletion(toRemove.getTop(), model.getWorkingStyleSheet(), toRemove.getClass(), index));
         } else {
            // Any other target is removed without touching the stylesheet.
            model.apply(new RemoveTargetAction(toRemove));
         }
      } catch (NviznModelException ne) {
         graphboard.getErrorHandler().handleThrowable(ne);
      }
   }

   /**
    * Change references to specifications that now have a smaller index
    *
    * @param top         top level visualization specification to look for references in
    * @param styleSheet  Current stylesheet to modify
    * @param toRemove    Class that was removed
    * @param removeIndex index of the removed object
    * @return new stylesheet.
    */
   private String modifyStyleSheetForDeletion(VisualizationSpecification top, String styleSheet, Class<? extends Specification> toRemove, int removeIndex) {
      // Rebuilds the inline styles of every descendant of the removed class as selector blocks
      // keyed by StyleSheetExtractor.createSingleKey, and appends them so the renumbering also
      // covers them. Worked example with type element, removeIndex 1 and three elements: element#1
      // becomes element#999, then element#2 becomes element#1, then element#3 becomes element#2,
      // and the loop stops when removeIndex reaches 3.
      Map styles = StyleSheetExtractor.getStyles(top);
      StringBuilder builder = new StringBuilder();
      AbstractVisualSpecification[] specs = top.findDescendantsOfType(toRemove);
      for (AbstractVisualSpecification spec : specs) {
         String[] styleParts = spec.getStyleParts();
         for (String styleId : styleParts) {
            StyleSpecification style = spec.getStyle(styleId);
            if (style != null) {
               String singleKey = StyleSheetExtractor.createSingleKey(spec, style.getId());
               String props = (String) styles.get(style.getId());
               builder.append(singleKey);
               builder.append(" {");
               builder.append(props);
               builder.append("}\n");
            }
         }
      }
      styleSheet += builder.toString(); // append the inline styles
      String type = "element";
      if (toRemove != ElementSpecification.class)
      {
         // For classes other than elements, the selector prefix comes from getIdType on the first
         // specification found. This relies on specs being non-empty, and the specification being
         // removed is still in the tree when this runs.
         type = ((AbstractVisualSpecification) specs[0]).getIdType();
      }
      // move the removed index out of the way, then shift higher indices down by one
      styleSheet = styleSheet.replaceAll(type + "#" + removeIndex + "(?!\\d)", type + "#999");
      // every index up to the item count is shifted, so an item without a style entry does not
      // stop the renumbering of those after it
      while (removeIndex < specs.length) {
         removeIndex++;
         String toReplace = type + "#" + removeIndex + "(?!\\d)";
         String replacement = type + "#" + (removeIndex - 1);
         // replaceAll treats the text as a regular expression; the lookahead keeps "element#1"
         // from matching inside "element#12".
         styleSheet = styleSheet.replaceAll(toReplace, replacement);
      }
      return styleSheet;
   }

   /**
    * Normally this returns the hit's own specification. For an element hit whose subtype equals
    * labeling, ignoring case, it returns the first LabelingSpecification under that element
    * instead, so deleting a label removes only the labeling.
    */
   private Specification getSpecToRemove(HitInfo hitItem) {
      Specification spec = hitItem.getSpecification();
      if (hitItem.isElement()) {
         if ("labeling".equalsIgnoreCase(hitItem.getSubType())) {
            spec = ((ElementSpecification) spec).findDescendantsOfType(LabelingSpecification.class)[0];
         }
      }
      return spec;

   }

   public void modelChanged(NviznModelEvent evt) {
      if (evt.getType() == NviznModelEvent.BRUSHED_CHANGED) {
         return;
      }
      setEnabled(graphboard.getModel().getHitItem() != null);
   }
}
