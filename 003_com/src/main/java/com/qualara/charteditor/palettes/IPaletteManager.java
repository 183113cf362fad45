package com.qualara.charteditor.palettes;

import java.util.prefs.Preferences;

/**
 * The palette window of the chart editor: the palettes that apply to the selection.
 */
public interface IPaletteManager {

    public void applyPreferences(Preferences p);

    public void savePreferences(Preferences p);

    /** Lets the palettes be used or not (not while an item is edited in place). */
    public void enablePalette(boolean enable);

    public void showPaletteWin();

    public boolean isPaletteWinVisible();

    public PaletteWin getPaletteWin();

    /** Shows the palette of the id, when it applies to the selection. */
    public void setSelectedPalette(int paletteId);

    /** Shows the palettes that apply to the selection, filled from it. */
    public void refreshPalettes();

    /** Draws the chart again with the highlight of the selection. */
    public void regenerateSelectionHighlights();

    /** Closes the palette window. */
    public void dispose();
}
