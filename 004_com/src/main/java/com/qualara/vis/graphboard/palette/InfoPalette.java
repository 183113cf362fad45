/*
 * Hosts a PaletteVariablesItem in a vertical box and keeps it in step with the palette: visibility
 * and orientation changes are passed to the item before the inherited handling runs. The preferred
 * size depends on where the palette sits. Docked, it copies the docked preferred size. Floating,
 * it keeps whatever size the root pane already has, so a user's resize persists, and recomputes a
 * floating size only after variablesChanged() has set a flag or while the root pane is still 0 x
 * 0.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;

@SuppressWarnings("serial")
public final class InfoPalette extends LargePalette implements
        PaletteVariablesItem.VariableSetChangedListener {

    private static final String HELP_ID = "graphboard_variables";
    private final PaletteVariablesItem variablesItem;
    private boolean variablesChanged;

    public InfoPalette(Graphboard model) {
        super("info", model, true, 15, 0);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // setName also relabels the toolbar's check box menu item, and setMnemonic gives that item
        // the R mnemonic.
        setName(PaletteInternationalization.getLocalizedMessage("infoPalette"));
        setMnemonic(KeyEvent.VK_R);
        variablesItem = new PaletteVariablesItem(model, this);
        exterior.add(variablesItem);
        // The F1 binding that GraphboardToolBar installs looks up this id when the key is pressed.
        setHelpId(HELP_ID);

    }

    public PaletteVariablesItem getVariablesItem() {
        assert variablesItem != null;
        return variablesItem;
    }

    @Override
    public void setVisible(boolean flag) {
        variablesItem.setVisible(flag);
        super.setVisible(flag);
    }

    @Override
    public void setOrientation(int orientation) {
        // The null check covers calls that arrive during construction, before the final field has
        // been assigned.
        if (variablesItem != null) {
            variablesItem.layoutByOrientation(orientation);
        }
        super.setOrientation(orientation);
    }

    /**
     * When floating, the preferred size is the current root pane size unless
     * the variables have changed or that size is still empty.
     */
    @Override
    public Dimension getPreferredSize() {
        if (isFloating()) {

            Dimension rootPaneSize = getRootPane().getSize();
            int width = rootPaneSize.width;
            int height = rootPaneSize.height;
            // On the first floating layout the root pane is 0 x 0, so the floating size is
            // computed. Clearing the flag makes later calls return the root pane size until the
            // variable set changes again.
            if (variablesChanged || (width == 0 && height == 0)) {
                variablesChanged = false;
                return getPreferredFloatingSize();
            }
            return new Dimension(width,height);
        }
        // A new Dimension is returned, so a caller that modifies the result leaves the docked size
        // untouched.
        Dimension d = getDockedPreferredSize();
        return new Dimension(d.width, d.height);
    }

    public void variablesChanged() {
        variablesChanged = true;
    }

    @Override
    protected Dimension getPreferredFloatingSize() {
        // Setting the visible row count to the number of entries makes the list ask for room for
        // all of them; with 7 variables the list reports a height of 7 rows before the superclass
        // sizes the window.
        int ccount = variablesItem.getList().getModel().getSize();
        variablesItem.getList().setVisibleRowCount(ccount);
        return super.getPreferredFloatingSize();
    }
    
}
