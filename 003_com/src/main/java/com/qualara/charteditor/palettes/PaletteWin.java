package com.qualara.charteditor.palettes;

import com.qualara.charteditor.UILocale;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

/**
 * The palette window: a tab for each palette that applies to the selection, and the Apply,
 * Close or Cancel, and Help buttons.
 */
public class PaletteWin extends JDialog {

    private final JTabbedPane mTabs = new JTabbedPane();
    private final ButtonPanel mButtons;
    private List mShown = new java.util.ArrayList();

    public PaletteWin(final Frame owner, final ActionListener listener) {
        // Not modal, so the chart stays usable while the window is open.
        super(owner, UILocale.getLabel("PaletteWinTitle"), false);
        mButtons = new ButtonPanel(listener);
        // The buttons stay off until the selected palette is modified.
        mButtons.setEnableState(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mTabs, BorderLayout.CENTER);
        getContentPane().add(mButtons, BorderLayout.SOUTH);
    }

    /** Shows the tabs of the palettes, keeping the selected one where it stays. */
    void setPalettes(final List palettes) {
        // Read before removeAll, which changes the tab selection.
        final Palette selected = getSelectedPalette();
        mTabs.removeAll();
        // mShown is indexed like the tabs, which getSelectedPalette relies on.
        mShown = palettes;
        for (int i = 0; i < palettes.size(); i++) {
            final Palette p = (Palette) palettes.get(i);
            mTabs.addTab(p.getTabTitle(), p.getView());
        }
        // Otherwise the tabbed pane keeps its own choice, the first tab.
        if (selected != null && palettes.contains(selected)) {
            mTabs.setSelectedComponent(selected.getView());
        }
        // New tabs start unmodified.
        mButtons.setEnableState(false);
        pack();
    }

    /** The palette of the selected tab, or null. */
    public Palette getSelectedPalette() {
        final int i = mTabs.getSelectedIndex();
        // The index is -1 when there are no tabs, and null is returned.
        return (i >= 0 && i < mShown.size()) ? (Palette) mShown.get(i) : null;
    }

    /** Selects the tab of the palette with the id, when it is shown. */
    public void setSelectedPalette(final int paletteId) {
        for (int i = 0; i < mShown.size(); i++) {
            if (((Palette) mShown.get(i)).getPaletteId() == paletteId) {
                mTabs.setSelectedIndex(i);
                // An id not shown leaves the selection as it is.
                return;
            }
        }
    }

    /** Enables Apply (and Cancel) while the palette has changes. */
    void setModified(final boolean modified) {
        mButtons.setEnableState(modified);
    }

    void setPalettesEnabled(final boolean enable) {
        mTabs.setEnabled(enable);
        for (int i = 0; i < mTabs.getTabCount(); i++) {
            mTabs.getComponentAt(i).setEnabled(enable);
        }
    }
}
