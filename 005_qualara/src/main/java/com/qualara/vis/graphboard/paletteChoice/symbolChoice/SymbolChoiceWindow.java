/*
 * Fills a grid choice window with one SymbolButton per symbol type, laid out as six rows of eight.
 * Each button draws its type as an icon of PaletteItem.ITEM_HEIGHT pixels and applies it to the
 * graphboard through its SetSymbolAction when pressed.
 */
package com.qualara.vis.graphboard.paletteChoice.symbolChoice;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.PaletteItem;
import com.qualara.vis.graphboard.paletteChoice.ButtonGridChoiceWindow;
import com.qualara.vis.specification.style.SymbolType;

import javax.swing.JButton;

public class SymbolChoiceWindow extends ButtonGridChoiceWindow {

    public SymbolChoiceWindow(Graphboard graphboard) {
        super(graphboard, false);
    }

    protected JButton[][] makeButtons(Graphboard graphboard) {
        // Rows run filled polygons, filled stars, mixed shapes ending with NONE, hollow polygons,
        // flowers, then hollow stars; the star and flower rows go from 3 to 10 points.
        SymbolType[][] symbolTypes = {{SymbolType.CIRCLE, SymbolType.TRIANGLE, SymbolType.SQUARE,
                                                         SymbolType.PENTAGON, SymbolType.HEXAGON,
                                                         SymbolType.ROUND_RECTANGLE, SymbolType.HEPTAGON,
                                                         SymbolType.OCTAGON},

                                                         {SymbolType.STAR3, SymbolType.STAR4, SymbolType.STAR5,
                                                         SymbolType.STAR6, SymbolType.STAR7, SymbolType.STAR8,
                                                         SymbolType.STAR9, SymbolType.STAR10},

                                                         {SymbolType.BOWTIE, SymbolType.HOLLOW_BOWTIE, SymbolType.MALE,
                                                         SymbolType.FEMALE, SymbolType.IBEAM, SymbolType.LINE,
                                                         SymbolType.ARROW, SymbolType.NONE},

                                                         {SymbolType.HOLLOW_CIRCLE, SymbolType.HOLLOW_TRIANGLE, SymbolType.HOLLOW_SQUARE,
                                                         SymbolType.HOLLOW_PENTAGON, SymbolType.HOLLOW_HEXAGON,
                                                         SymbolType.HOLLOW_ROUND_RECTANGLE, SymbolType.HOLLOW_HEPTAGON,
                                                         SymbolType.HOLLOW_OCTAGON},

                                                         {SymbolType.FLOWER3, SymbolType.FLOWER4, SymbolType.FLOWER5,
                                                         SymbolType.FLOWER6, SymbolType.FLOWER7, SymbolType.FLOWER8,
                                                         SymbolType.FLOWER9, SymbolType.FLOWER10},

                                                         {SymbolType.HOLLOW_STAR3, SymbolType.HOLLOW_STAR4, SymbolType.HOLLOW_STAR5,
                                                         SymbolType.HOLLOW_STAR6, SymbolType.HOLLOW_STAR7, SymbolType.HOLLOW_STAR8,
                                                         SymbolType.HOLLOW_STAR9, SymbolType.HOLLOW_STAR10},
                                                         };
        // The width comes from the first row, so every row must hold exactly eight types: a
        // shorter row throws ArrayIndexOutOfBoundsException, and extra entries in a longer row are
        // never reached.
        SymbolButton[][] symbolButtons = new SymbolButton[symbolTypes.length][symbolTypes[0].length];
        for (int i = 0; i < symbolButtons.length; i++) {
            SymbolButton[] symbolButtonRow = symbolButtons[i];
            for (int j = 0; j < symbolButtonRow.length; j++) {
                SymbolType symbolType = symbolTypes[i][j];
                // The type's toString() becomes the command key, so it must be a key that
                // SymbolType.contains accepts, or the button gets no icon.
                symbolButtons[i][j] = new SymbolButton(symbolType.toString(), graphboard, PaletteItem.ITEM_HEIGHT);
            }
        }
        // Buttons keep the row and column order of symbolTypes.
        return symbolButtons;
    }

}
