/*
 * A Swing action applies AddLegendForAestheticAction to the graphboard's model and re-evaluates
 * its enabled state on every model event except brushing. It is enabled only when the count of
 * legends is below the count of aesthetics returned by getUnLegendableAesthetics.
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

public class AddLegendAction extends AbstractAction implements NviznModelEventListener {

  Graphboard graphboard;

  public AddLegendAction(Graphboard graphboard, Icon icon) {
    super(GraphboardInternationalization.getLocalizedMessage("addLegends"), icon);
    this.graphboard = graphboard;
    // No setEnabled(false) follows, so the action keeps AbstractAction's default enabled state
    // until the first non-brushing model event arrives.
    graphboard.getModel().addListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    try {
      graphboard.getModel().apply(new AddLegendForAestheticAction());
    } catch (NviznModelException ex) {
      // A failed apply goes to the graphboard's error handler instead of escaping the Swing event
      // dispatch.
      graphboard.getErrorHandler().handleThrowable(ex);
    }
  }

  public void modelChanged(NviznModelEvent event) {
    // Brushing events return early and leave the enabled state as it was.
    if (event.getType() == NviznModelEvent.BRUSHED_CHANGED) {
      return;
    }
    setEnabled(isLegendMissing());
  }

  private boolean isLegendMissing() {
    try {
      VisualizationSpecification visSpec = graphboard.getModel().getVisualizationSpecification();
      if (visSpec == null) {
        return false;
      }
      // Legends are gathered with findTrueDescendantsOfType, while aesthetics come from
      // findDescendantsOfType.
      LegendSpecification[] legends = visSpec.findTrueDescendantsOfType(LegendSpecification.class);
      AestheticSpecification[] aesthetics = visSpec.findDescendantsOfType(AestheticSpecification.class);
      AestheticSpecification[] missing = AddLegendForAestheticAction.getUnLegendableAesthetics(aesthetics);

      // Example: 1 legend and 2 returned aesthetics gives 1 >= 2 false, so the method returns true
      // and the action is enabled. With 2 legends and 2 aesthetics it returns false.
      return !(legends.length >= missing.length);
    } catch (NviznModelException e) {
      return false;
    }
  }
}
