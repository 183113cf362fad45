/*
 * Debug action that moves from the model's current hit item to its neighbour in a direction the
 * user picks. It selects that neighbour in the graphboard and prints its styled text content. The
 * hit detector resolves the neighbour and its full info, and the styled content is flattened into
 * a string. Exceptions anywhere in the sequence are printed rather than rethrown.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.hit.HitDetector;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.event.ActionEvent;
import java.text.CharacterIterator;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class GetNeighborAction extends AbstractAction implements NviznModelEventListener {

  private Graphboard graphboard;
  
  public GetNeighborAction( Graphboard graphboard) {
    super("Get neighbor");
    this.graphboard = graphboard;
  }
  
  public void modelChanged(NviznModelEvent event) {
  }
  
  @SuppressWarnings("static-access")
  public void actionPerformed(ActionEvent event) {
    HitDetector hd = graphboard.getVisualizationComponent().getHitDetector();
    HitInfo info = graphboard.getModel().getHitItem();
    try {
    		Object[] possibilities = {HitDetector.Direction.EAST, HitDetector.Direction.NORTH,HitDetector.Direction.WEST,HitDetector.Direction.SOUTH};
    		JOptionPane pane = new JOptionPane("Choose direction", JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION,null,possibilities,possibilities[0]);
    		JDialog dialog = pane.createDialog(graphboard,"Select directino");
    		// The dialog is modal, so setVisible blocks until the user answers, and getValue then
    		// holds the chosen Direction. Closing it without a choice makes the cast below fail,
    		// which lands in the catch block.
    		dialog.setVisible(true);
    		Object v = pane.getValue();
        info = hd.getNeighbor(info,(HitDetector.Direction) v);
        CharacterIterator iter = (CharacterIterator)hd.getFullInfo(info).get(ItemInfo.CONTENT_KEY_STYLED);
        graphboard.select(info, ElementSelectionLevel.INDIVIDUAL);
        if (iter != null) {
          StringBuilder stb = new StringBuilder();
          char c = iter.first();
          // Walks the iterator from first() until DONE, so empty styled text prints an empty
          // string. "text came back empty" appears only when no styled content exists at all.
          while (c != CharacterIterator.DONE) {
            stb.append(c);
            c = iter.next();
          }
          String txt = stb.toString();
		      System.out.println("info = " + info.toString());
		      System.out.println("text is " + txt);
        }
        else {
          System.out.println("text came back empty");
        }
    }
    catch (Exception e) {
      System.out.println("exception:" + e);
    }
  	System.out.println("    ");
  	}
  }
