/*
 * Swing clipboard actions tied to a graphboard share this base, which keeps their enabled state in
 * step with the graphboard's model. The constructor registers the action as a model listener and
 * starts it disabled. Each model event then enables it only while the model holds a visualization
 * specification, and disables it if reading that throws. Subclasses supply actionPerformed and may
 * call canExportAsHtml to choose an export format.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class AbstractClipboardAction extends AbstractAction implements NviznModelEventListener {
  final Graphboard graphboard;

  AbstractClipboardAction(Graphboard graphboard, Icon icon, String name) {
    super(name, icon);
    this.graphboard = graphboard;
    // The action only hears events fired after this registration, so the disabled state set below
    // holds until the first model event.
    graphboard.getModel().addListener(this);

    setEnabled(false);
  }

  public void modelChanged(NviznModelEvent event) {
    try {
      setEnabled(null != graphboard.getModel().getVisualizationSpecification());
    } catch (NviznModelException e) {
      setEnabled(false);
    }
  }

  /** All of these conditions must be true to be able to export the graphic as HTML. */
  boolean canExportAsHtml(VisualizationSpecification visualizationSpecification) {
    // The export is allowed only when there is exactly one graph, that graph has exactly one table
    // layout and one coordinates descendant, and the specification has no legend anywhere.
    GraphSpecification[] graphs = visualizationSpecification.findDescendantsOfType(GraphSpecification.class);
    boolean hasDefaultLayout = false;
    boolean otherLayout = false;
    for (GraphSpecification graph : graphs) {
      if (graph.findDescendantsOfType(TableLayoutSpecification.class).length == 1 &&
          graph.findDescendantsOfType(CoordinatesSpecification.class).length == 1) {
        hasDefaultLayout = true;
      } else {
        otherLayout = true;
      }
    }
    boolean hasLegend = visualizationSpecification.findDescendantsOfType(LegendSpecification.class).length > 0;
    // Examples: zero graphs leaves hasDefaultLayout false, giving false; two graphs that both
    // qualify give false through the length check; one qualifying graph plus a legend also gives
    // false.
    return hasDefaultLayout && !otherLayout && graphs.length == 1 && !hasLegend;
  }
}
