/*
 * A Swing action that applies an AddLegendForAestheticAction to the model and keeps its enabled
 * state in step with the visualization specification. On each model event other than
 * BRUSHED_CHANGED, it counts the legends and compares that count with the aesthetics passed back
 * by AddLegendForAestheticAction.getUnLegendableAesthetics.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.action.aesthetic.AddLegendForAestheticAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Create a legend for aesthetics where one does not yet exist. The action is
 * enabled only while fewer legends than legend-needing aesthetics are present.
 *
 */
public class AddLegendAction extends AbstractAction implements NviznModelEventListener {
  Graphboard graphboard;

  public AddLegendAction(Graphboard graphboard, Icon icon) {
    super(GraphboardInternationalization.UiBundle.getString("addLegends"), icon);

    this.graphboard = graphboard;
    // There is no setEnabled call here, so the action starts enabled, as AbstractAction's default,
    // until the first qualifying model event recomputes the state.
    graphboard.getModel().addListener(this);
  }

  public void actionPerformed(ActionEvent actionEvent) {
    try {
      graphboard.getModel().apply(new AddLegendForAestheticAction());
    }
    catch (NviznModelException e) {
      graphboard.getErrorHandler().handleThrowable(e);
    }
  }

  public void modelChanged(NviznModelEvent event) {
    // Brushing events are skipped, which leaves the enabled state as it was last computed.
    if (event.getType() == NviznModelEvent.BRUSHED_CHANGED) {
      return;
    }
    setEnabled(isLegendMissing());
  }

  /**
   * Returns true only when the specification exists and holds strictly fewer legends than the
   * filtered aesthetics. For example, 1 legend against 2 filtered aesthetics gives true, and 2
   * against 2 gives false. A missing specification or a model exception gives false.
   */
  private boolean isLegendMissing() {
    try {
      VisualizationSpecification spec = graphboard.getModel().getVisualizationSpecification();
      if (spec == null) {
        return false;
      }
      LegendSpecification[] legends = spec.findTrueDescendantsOfType(
          LegendSpecification.class);
      final AestheticSpecification[] aestheticSpecifications = spec
          .findDescendantsOfType(AestheticSpecification.class);
      AestheticSpecification[] unLegendableAesthetics = AddLegendForAestheticAction.getUnLegendableAesthetics(aestheticSpecifications);
      if (legends.length < unLegendableAesthetics.length) {
        return true;
      }
      return false;
    }
    catch (NviznModelException e) {
      return false;
    }
  }
}
