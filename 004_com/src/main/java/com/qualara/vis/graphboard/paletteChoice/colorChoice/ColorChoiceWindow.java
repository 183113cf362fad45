/*
 * Shows the palette colours as a grid of swatch buttons built from a ColorChoiceModel. Pressing a
 * swatch hands that colour's name to the item and fires it. Clicking with another mouse button on
 * a replaceable swatch opens a colour chooser, stores the picked colour in the model, refreshes
 * that button, then selects it and hides the window. Buttons go into a flat list in the same order
 * as the model's colours, so a button's position in the list is its colour index.
 */
package com.qualara.vis.graphboard.paletteChoice.colorChoice;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.paletteChoice.ButtonGridChoiceWindow;
import com.qualara.vis.graphboard.paletteChoice.resource.ChoiceInternationalization;
import com.qualara.vis.graphboard.util.UiHelper;
import com.qualara.vis.specification.ColorNaming;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

public class ColorChoiceWindow extends ButtonGridChoiceWindow implements
		MouseListener {

	public ColorChoiceModel model;
	/**
	 * Filled row by row in the same order as the model's colours; getButtonIndex relies on this
	 * order to map a button back to its colour.
	 */
	public LinkedList buttonList;

	public ColorChoiceWindow(Graphboard graphboard) {
		super(graphboard, true);
	}

	protected JButton[][] makeButtons(Graphboard graphboard) {

		model = new ColorChoiceModel();
		buttonList = new LinkedList();
		SelectButtonAction selectButtonAction = new SelectButtonAction();

		int numColors = model.getColors().length;
		int numCols = model.getColumns();
		// Rounds up so a partial last row is kept; that row holds only the remaining colours.
		int numRows = (numColors + numCols - 1) / numCols;

		JButton[][] buttons = new JButton[numRows][];
		int index = 0;
		for (int row = 0; row < numRows; row++) {
			// The last row gets only the colours that are left. For example, 10 colours in 4
			// columns give rows of 4, 4 and 2.
			buttons[row] = new JButton[Math.min(numCols, numColors - row * numCols)];
			for (int col = 0; col < buttons[row].length; col++) {
				String png = ColorNaming.toString(model.getColors()[index]);
				ImageIcon icon = model.getIcon(index);
				icon.setDescription(png);
				buttons[row][col] = new JButton(icon);
				// The command carries the colour name, so the listener below can pass it on
				// without looking up the model.
				buttons[row][col].setActionCommand(png);
				buttons[row][col].setToolTipText(png);
				buttons[row][col].addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JButton chosen = (JButton) e.getSource();
						String png = chosen.getActionCommand();
						item.setActionCommand(png);
						item.fireAction();
					}
				});
				buttons[row][col].addMouseListener(this);
				buttonList.add(buttons[row][col]);

				// Add keys to this button.
				buttons[row][col].getActionMap().put(
						UiHelper.addEnterKeyToInputMap(buttons[row][col]),
						selectButtonAction);

				index++;
			}
		}
		return buttons;
	}

	protected int getReservedRows() {
		return model.getReservedRows();
	}

	protected int getReservedRowGap() {
		return model.getGap();
	}

	// Mouse Listener interface methods
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1 || e.isPopupTrigger()) {
			// A non-primary click lets the user replace the clicked paint.
			changeSelectedPaintIfNeeded((JButton) e.getSource());
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	private boolean getPaintFromDialog(String title, String startingPng,
			int buttonIndex) {
		Color newColor = JColorChooser.showDialog(this, title, ColorNaming
				.toColor(startingPng));
		// A null result means the dialog was cancelled, and the model is left unchanged.
		if (newColor == null)
			return false;

		if (model.replacePaint(buttonIndex, newColor)) {
			JButton button = (JButton) buttonList.get(buttonIndex);
			button.setIcon(model.getIcon(buttonIndex));
			// The button's command is updated so that later presses send the new colour.
			button.setActionCommand(ColorNaming.toString(model.getColors()[buttonIndex]));
			return true;
		} else {
			return false;
		}
	}

	private boolean replacePaint(int buttonIndex) {
		// Checking first means reserved swatches never open a chooser.
		if (!model.isReplacablePaint(buttonIndex))
			return false;

		String startingPng = ColorNaming.toString(model.getColors()[buttonIndex]);
		return getPaintFromDialog(ChoiceInternationalization.getLocalizedMessage("paintReplace"),
				startingPng, buttonIndex);
	}

	private void changeSelectedPaintIfNeeded(JButton button) {
		if (replacePaint(getButtonIndex(button))) {
			// The swatch that was just replaced becomes the selection, using its updated command.
			item.setActionCommand(button.getActionCommand());
			item.doChoiceAction(button);
			hideChoiceWindow();
		}
	}

	private int getButtonIndex(JButton button) {
		// Returns -1 for a button not in the list, and isReplacablePaint rejects that index.
		return buttonList.indexOf(button);
	}

}
