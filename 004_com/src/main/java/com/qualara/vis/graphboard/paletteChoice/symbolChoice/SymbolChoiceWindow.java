/*
 * Supplies the button grid for a symbol choice window: six rows of eight buttons, one per symbol
 * type. The rows hold filled polygons, stars, assorted shapes, hollow polygons, flowers and hollow
 * stars. Every button applies its symbol to the given graphboard through its own SetSymbolAction.
 */
package com.qualara.vis.graphboard.paletteChoice.symbolChoice;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.color.SetSymbolAction;
import com.qualara.vis.graphboard.palette.PaletteItem;
import com.qualara.vis.graphboard.paletteChoice.ButtonGridChoiceWindow;
import com.qualara.vis.specification.style.SymbolType;

import javax.swing.JButton;

/**
 * A window for choosing a symbol shape.
 */
public class SymbolChoiceWindow extends ButtonGridChoiceWindow {
    /**
     * Creates a symbol choice window with the given parent.
     *
     * @param g
     *            the parent graphboard
     */
    public SymbolChoiceWindow(Graphboard g) {
        super(g, false);
    }

    @Override
    protected JButton[][] makeButtons(Graphboard g) {
				// Rows appear top to bottom in the grid in this order, and every row must be as
				// long as the first.
				SymbolType[][] symbolCommands = new SymbolType[][]{{
	        		SymbolType.CIRCLE, SymbolType.TRIANGLE, SymbolType.SQUARE, SymbolType.PENTAGON,
							SymbolType.HEXAGON, SymbolType.ROUND_RECTANGLE, SymbolType.HEPTAGON, SymbolType.OCTAGON
        	 }, {
						SymbolType.STAR3, 	SymbolType.STAR4, SymbolType.STAR5, SymbolType.STAR6,
						SymbolType.STAR7,  SymbolType.STAR8, SymbolType.STAR9, SymbolType.STAR10
      	 }, {
						SymbolType.BOWTIE,          SymbolType.HOLLOW_BOWTIE,
          	SymbolType.MALE,            SymbolType.FEMALE,
						SymbolType.IBEAM,           SymbolType.LINE,
						SymbolType.ARROW,           SymbolType.NONE
      	 }, {
						SymbolType.HOLLOW_CIRCLE, SymbolType.HOLLOW_TRIANGLE, SymbolType.HOLLOW_SQUARE, SymbolType.HOLLOW_PENTAGON,
						SymbolType.HOLLOW_HEXAGON, SymbolType.HOLLOW_ROUND_RECTANGLE, SymbolType.HOLLOW_HEPTAGON, SymbolType.HOLLOW_OCTAGON
      	 }, {
						SymbolType.FLOWER3, SymbolType.FLOWER4, SymbolType.FLOWER5, SymbolType.FLOWER6,
							SymbolType.FLOWER7, SymbolType.FLOWER8, SymbolType.FLOWER9, SymbolType.FLOWER10
				 }, {

						SymbolType.HOLLOW_STAR3, 	SymbolType.HOLLOW_STAR4, SymbolType.HOLLOW_STAR5, SymbolType.HOLLOW_STAR6,
						SymbolType.HOLLOW_STAR7,  SymbolType.HOLLOW_STAR8, SymbolType.HOLLOW_STAR9, SymbolType.HOLLOW_STAR10
      	 }
				 };
        // The column count comes from the first row only, so a shorter row would throw
        // ArrayIndexOutOfBoundsException and extra entries in a longer row would be skipped.
        SymbolButton[][] buttons = new SymbolButton[symbolCommands.length][symbolCommands[0].length];
        for (int j = 0; j < buttons.length; ++j) {
            SymbolButton[] row = buttons[j];
            for (int k = 0; k < row.length; ++k) {
								SymbolType type = symbolCommands[j][k];
        				// Each button uses the type's string form as its action command and
        				// tooltip, is sized to the palette item height, and has no chooser arrow.
        				buttons[j][k] = new SymbolButton(type.toString(), PaletteItem.ITEM_HEIGHT,
                new SetSymbolAction(g), false);
            }
        }
        return buttons;
    }
}
