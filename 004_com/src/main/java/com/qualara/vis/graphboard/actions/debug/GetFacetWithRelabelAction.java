/*
 * Debug action that asks the visualization's hit detector for the facets of the model's current
 * hit item and prints each one, indented under a heading, to standard output. Any exception from
 * the lookup or the printing is printed instead, and a blank separator line follows in both cases.
 * The listener method is empty, and the constructor does not register it with the model.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.component.hit.HitDetector;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class GetFacetWithRelabelAction extends AbstractAction implements NviznModelEventListener {

  private Graphboard graphboard;
  
  public GetFacetWithRelabelAction( Graphboard graphboard) {
    super("Get Facet With Relabel Action");
    this.graphboard = graphboard;
  }
  
  public void modelChanged(NviznModelEvent event) {
  }
  
  @SuppressWarnings("static-access")
  public void actionPerformed(ActionEvent event) {
    HitDetector hd = graphboard.getVisualizationComponent().getHitDetector();
    HitInfo info = graphboard.getModel().getHitItem();
    try {
        String[] text = hd.getFacets(info);
        System.out.println("List of results: ");
          for (int i= 0; i < text.length; i++) {
              System.out.println("  "+text[i]);
          }
    }
    catch (Exception e) {
      System.out.println("exception:" + e);
    }
  	System.out.println("    ");
  	}
  }
