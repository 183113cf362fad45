/*
 * Builds the grid of pattern buttons for the choice window, one per entry in a fixed index list,
 * each showing the model's icon at the size set by the palette-icons-big preference. A click
 * copies the button's pattern number into the inherited item's action command and fires it, and
 * Enter triggers the shared select action. The model is static, so every window shares one loaded
 * palette.
 */
package com.qualara.vis.graphboard.paletteChoice.patternChoice;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.paletteChoice.ButtonGridChoiceWindow;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UiHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Default implementation of a non-interactive window to choose a pattern style.
 *
 */
public class PatternChoiceWindow extends ButtonGridChoiceWindow {
	private final static PatternChoiceModel model = new PatternChoiceModel();

	/**
	 * Holds each pattern number from 0 to 30 once; the array order, not the numbers, sets where
	 * each button appears in the grid.
	 */
	private final static int[] PATTERN_INDICES = {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 23, 17, 12, 15, 16, 14, 18, 20, 21, 22, 19, 24, 25, 26, 27, 28, 29, 30
	};
	
	public PatternChoiceWindow(Graphboard graphboard) {
		super(graphboard, true);
	}

	@Override
	protected JButton[][] makeButtons(Graphboard graphboard) {
		SelectButtonAction action = new SelectButtonAction();

		int numberOfButtons = PATTERN_INDICES.length;
		// Rounds up so a partial last row is kept; that row holds only the remaining patterns.
		int rows = (numberOfButtons + model.getColumns() - 1) / model.getColumns();
		
		// With 31 patterns and, say, 8 columns this gives (31 + 7) / 8 = 4 rows, the last holding
		// 31 - 24 = 7 buttons.
		JButton[][] choicePanel = new JButton[rows][];
		
		// Not reset per row, so it walks PATTERN_INDICES once in grid order.
		int colorIndex = 0;
		
		int size = (GraphboardPreferences.getBoolean("palette-icons-big", false)) ? 32 : 16;

		for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
			choicePanel[rowIndex] = new JButton[Math.min(model.getColumns(), numberOfButtons - rowIndex * model.getColumns())];
			for (int columnIndex = 0; columnIndex < choicePanel[rowIndex].length; columnIndex++) {
				// The command is the pattern number rather than the grid position, so listeners
				// receive the index that the model and pattern styles use.
				String actionName = Integer.toString(PATTERN_INDICES[colorIndex]);
				
				choicePanel[rowIndex][columnIndex] = new JButton(model.getIcon(PATTERN_INDICES[colorIndex], size));
				choicePanel[rowIndex][columnIndex].setActionCommand(actionName);
				choicePanel[rowIndex][columnIndex].addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent colorChoice) {
						item.setActionCommand(colorChoice.getActionCommand());
						item.fireAction();
					}
				});
				choicePanel[rowIndex][columnIndex].getActionMap().put(UiHelper.addEnterKeyToInputMap(choicePanel[rowIndex][columnIndex]), action);
				
				choicePanel[rowIndex][columnIndex].setToolTipText(actionName);
				
				colorIndex++;
			}
		}

		return choicePanel;
	}
	
	public Icon getIcon(int index) {
		int size = (GraphboardPreferences.getBoolean("palette-icons-big", false)) ? 32 : 16;
		return model.getIcon(index, size);
	}

	public PatternChoiceModel getModel() {
		return model;
	}
}
