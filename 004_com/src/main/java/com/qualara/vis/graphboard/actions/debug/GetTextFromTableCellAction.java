/*
 * Debug action that fetches the text the hit detector reports for the model's current hit item and
 * prints each string, indented under a heading, to standard output. A failure in the lookup is
 * printed as an exception line, and a blank separator line is printed afterwards either way.
 * modelChanged is empty, and the constructor never registers the listener with the model.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.component.hit.HitDetector;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class GetTextFromTableCellAction extends AbstractAction implements NviznModelEventListener {

  private Graphboard graphboard;
  
  public GetTextFromTableCellAction( Graphboard graphboard) {
    super("Get Text From Cell or Header Action");
    this.graphboard = graphboard;
  }
  
  public void modelChanged(NviznModelEvent event) {
  }
  
  @SuppressWarnings("static-access")
  public void actionPerformed(ActionEvent event) {
    HitDetector hd = graphboard.getVisualizationComponent().getHitDetector();
    HitInfo info = graphboard.getModel().getHitItem();
    try {
    		String[] text = hd.getText(info);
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
