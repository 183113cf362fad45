package com.qualara.vis.graphboard.paletteChoice.patternChoice;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.paletteChoice.ButtonGridChoiceWindow;
import com.qualara.vis.graphboard.util.UiHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Grid of buttons, one per pattern, shown in a fixed display order rather than index order.
 */
public class PatternChoiceWindow extends ButtonGridChoiceWindow {
	// The return value for this class is a pattern number.

	private final static PatternChoiceModel model = new PatternChoiceModel();
	
	public PatternChoiceWindow(Graphboard graphboard) {
		super(graphboard, true);
	}
	
	protected JButton[][] makeButtons(Graphboard graphboard) {
		// Display order of pattern indices; it needs an entry for each pattern, and every value
		// must be below the pattern count.
		final int[] order = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 23, 17, 12, 15, 16, 14, 18, 20, 21,
				22, 19, 24, 25, 26, 27, 28, 29, 30 };
		ButtonGridChoiceWindow.SelectButtonAction selectButtonAction = new ButtonGridChoiceWindow.SelectButtonAction() ;	
				
		int totalButtons = model.getPatternCount();
		int columns = model.getColumns();
		// Rounds up so a partial last row is kept; that row holds only the remaining patterns.
		int rows = (totalButtons + columns - 1) / columns;
		JButton[][] buttonArray = new JButton[rows][];
		int i = 0;
		for (int row = 0; row < rows; row++) {
			buttonArray[row] = new JButton[Math.min(columns, totalButtons - row * columns)];
			for (int column = 0; column < buttonArray[row].length; column++) {
				// The action command and tooltip carry the pattern index itself, not the button
				// position.
				String patternIndex = Integer.toString(order[i]);
				buttonArray[row][column] = new JButton(model.getIcon(order[i]));
				buttonArray[row][column].setActionCommand(patternIndex);
				buttonArray[row][column].addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						item.setActionCommand(e.getActionCommand());
						item.fireAction();
					}
				});
				buttonArray[row][column].getActionMap().put(UiHelper.addEnterKeyToInputMap(buttonArray[row][column]), selectButtonAction) ;			
				buttonArray[row][column].setToolTipText(patternIndex);
				i++;
			}
		}
		return buttonArray;
	}

	public Icon getIcon(int patternIndex) {
		return model.getIcon(patternIndex);
	}
}
