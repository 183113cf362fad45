/*
 * Icon-only action that opens a FunctionDialog for the graphboard, owned by whatever window holds
 * it. The constructor registers the action as a model listener, but modelChanged ignores every
 * event, so its enabled state never changes here.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.debug.FunctionDialog;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class FunctionGuideAction extends AbstractAction implements NviznModelEventListener {
  
  private final Graphboard graphboard;
  
  public FunctionGuideAction(Graphboard graphboard,Icon icon) {
    super(null,icon);
    this.graphboard = graphboard;
    graphboard.getModel().addListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    Dialog d = null;
    // The owner follows the ancestor's type: a Frame or a Dialog goes to the matching constructor,
    // and with no ancestor or any other window a null Frame is used.
    Window w = SwingUtilities.getWindowAncestor( graphboard);
    if ( w instanceof Frame ) {
      new FunctionDialog( (Frame)w, graphboard);
    } else if ( w instanceof Dialog) {
      new FunctionDialog( (Dialog)w, graphboard);
    } else {
      new FunctionDialog( (Frame)null, graphboard);
    }
    
  }
  
  public void modelChanged(NviznModelEvent event) {
  }
    
  }
