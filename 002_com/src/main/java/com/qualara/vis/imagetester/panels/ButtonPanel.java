/*
 * Builds a flow-laid row of buttons, each taking its label and click behavior from an action built
 * on the shared selection model, so every button acts on whichever test that model currently
 * selects.
 */
package com.qualara.vis.imagetester.panels;

import com.qualara.vis.imagetester.controllers.AcceptAction;
import com.qualara.vis.imagetester.controllers.PassGPLAction;
import com.qualara.vis.imagetester.controllers.RejectAction;
import com.qualara.vis.imagetester.controllers.SameAction;
import com.qualara.vis.imagetester.gui.SelectionModel;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ButtonPanel extends JPanel {
   public ButtonPanel(SelectionModel model) {	
	  super(new FlowLayout());
	  
	  add(new JButton(new AcceptAction(model)));
	  add(new JButton(new RejectAction(model)));
	  add(new JButton(new SameAction(model)));
	  add(new JButton(new PassGPLAction(model)));
   }
}
