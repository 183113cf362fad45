/*
 * Turns on facet labels for the first graph specification found under the current visualization's
 * specification. It does this by applying a SetFacetLabelAction through the graphboard model, and
 * a model exception is only printed to standard output.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.action.guide.SetFacetLabelAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.GraphSpecification;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FacetLabelAction extends AbstractAction {

  private Graphboard graphboard;
  
  public FacetLabelAction( Graphboard graphboard) {
    super("Add Facet Labels");
    this.graphboard = graphboard;
  }
  
  public void actionPerformed(ActionEvent event) {
    SetFacetLabelAction action = new SetFacetLabelAction( true);
    // Index 0 takes the first match of the descendant search, and any further graph specifications
    // are left unchanged.
    action.setTargetSpec( graphboard.getVisualizationComponent().getVisualization().getSpecification().findDescendantsOfType(GraphSpecification.class)[0]);
    try {
      graphboard.getModel().apply( action);
    } catch (NviznModelException e) {
      System.out.println( "VisExeption: " + e);
    }
  }

}
