/*
 * Toggle button that keeps its selected state in step with a StatefulAction in both directions. It
 * registers as the action's listener, so a change in the action selects or clears the button.
 * Selecting the button sets the action active, and enabling the button is passed on to the action
 * as well.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.actions.StatefulActionListener;
import com.qualara.vis.graphboard.util.UISkin;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

public class ToggleRespectingUI extends JToggleButton implements StatefulActionListener
{
	ToggleRespectingUI(StatefulAction action) {
		super(action);
		action.addListener(this);
		setOpaque(false);
		setBorder(new EmptyBorder(3, 3, 3, 3));
		setFocusPainted(true);
		setRolloverEnabled(true);
		setBorderPainted(false);
	}

	protected void paintComponent(Graphics g) {
		// The constructor makes the button non-opaque, so UISkin draws a background for the
		// current button state before normal painting.
		if (!isOpaque()) {
			UISkin.drawBackgroundForButtonStates(this, (Graphics2D)g, getSize());
		}
		super.paintComponent(g);
	}

	public void setEnabled(boolean newValue) {
		super.setEnabled(newValue);
		getAction().setEnabled(newValue);
	}
	// rollover always stays enabled, whatever is requested
	public void setRolloverEnabled(boolean newValue) {
		super.setRolloverEnabled(true);
	}

	public void setSelected(boolean b) {
		// The equality check ends the round trip: if setActive notifies stateChanged, setSelected
		// is called with the same value and does nothing.
		if (b != isSelected()) {
			super.setSelected(b);
			((StatefulAction)getAction()).setActive(b);
		}
	}

	public void stateChanged(StatefulAction a) {
		setSelected(a.isActive());
	}

	public String toString() {
		return "ToggleButton-" + getAction().toString();
	}
}
