/*
 * Lists the smoothing methods as one column of text buttons, with the window itself listening to
 * each button. A press passes the button's label to the item as its action command and fires it.
 */
package com.qualara.vis.graphboard.paletteChoice.lineChoice;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.paletteChoice.ButtonGridChoiceWindow;
import com.qualara.vis.specification.statistic.SmoothMethodType;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

public class SmootherChoiceWindow extends ButtonGridChoiceWindow {
   
	public SmootherChoiceWindow(Graphboard graphboard) {
		super(graphboard, false);
	}

	protected JButton[][] makeButtons(Graphboard graphboard) {
		SmoothMethodType[] smootherTypes = {
				SmoothMethodType.LINEAR,
				SmoothMethodType.QUADRATIC,
				SmoothMethodType.CUBIC,
				SmoothMethodType.SPLINE,
				SmoothMethodType.LOESS,
				SmoothMethodType.LOG,
				SmoothMethodType.MEAN,
				SmoothMethodType.MEDIAN,
				SmoothMethodType.MONOTONIC,
				SmoothMethodType.POWER,
				SmoothMethodType.STEP_CENTER,
				SmoothMethodType.STEP_LEFT,
				SmoothMethodType.STEP_RIGHT,
				SmoothMethodType.TRIM,
		}; 

		JButton[][] buttons = new JButton[smootherTypes.length][1];
		for( int row = 0; row < smootherTypes.length; row++ ){
			// The label is the type's toString, and the same text becomes the item's command on a
			// press, so the label and the command always match.
			buttons[row][0] = new JButton( smootherTypes[row].toString());
			buttons[row][0].addActionListener( this );
		}
		return buttons;
	}
 	
	public void actionPerformed( ActionEvent e) {
		// The superclass handling runs before the choice is passed to the item.
		super.actionPerformed(e);
		
		JButton button = (JButton)e.getSource();
		item.setActionCommand( button.getText() );
		item.fireAction();
	}
}
