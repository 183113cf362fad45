package com.qualara.charteditor.component;

import java.awt.Color;

/**
 * A colour swatch of the chart editor's palettes: the tree editor's colour button, which can
 * also be set to show no colour (transparent).
 */
public class ColorRadioButton extends com.qualara.treemodeleditor.palette.ColorRadioButton {

    public ColorRadioButton(final int buttonType) {
        super(buttonType);
    }

    /**
     * Shows no colour, or the colour given (the swatch's own colour when null).
     */
    public void setTransparent(final boolean transparent, final Color color) {
        // A new button of the wanted kind carries the colour as its background to setColor. A null
        // colour keeps the swatch's current background.
        final com.qualara.treemodeleditor.palette.ColorRadioButton kind =
                new com.qualara.treemodeleditor.palette.ColorRadioButton(transparent ? NOCOLOR_WELL_BUTTON
                        : NORMAL_COLOR_BUTTON);
        kind.setBackground((color != null) ? color : getBackground());
        setColor(kind);
    }
}
