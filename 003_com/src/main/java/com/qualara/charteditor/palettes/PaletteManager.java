/*
 * Creates every chart editor palette once, in a fixed order, and shows in one window those that
 * fit the current selection. `refreshPalettes` offers each palette the selection through `fill`. A
 * palette is loaded only when it applies to every selected item, and the window gets the list of
 * palettes that passed. `actionPerformed` handles the window's buttons: Apply wraps the selected
 * palette's apply in one undo entry, notifies the editor's event scheduler and refreshes, while
 * Cancel refreshes without applying. Window position and visibility go to and come from
 * Preferences.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.MyEditor;
import com.qualara.treemodeleditor.palette.ColorWellPanel;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.WebHelpNative;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.prefs.Preferences;
import javax.swing.undo.CompoundEdit;

/**
 * Keeps the palettes of the chart editor and the window they are shown in. A palette is shown
 * when it applies to every selected item; it is then filled from them. Apply writes the selected
 * palette's values to the chart.
 */
public class PaletteManager implements IPaletteManager, ActionListener {

    /** The help map of the chart editor's topics. */
    private static final int kHelpMap = 133;

    /**
     * Editor whose selection, specification, undo manager and scheduler the palettes work on.
     */
    private final EditorInfo mInfo;
    private final PaletteWin mWin;
    /**
     * Palettes in the order they are tried and handed to the window.
     */
    private final List mPalettes = new ArrayList();

    /**
     * @param info      the editor
     * @param editor    the editor's event scheduler, told when a palette changed the chart
     */
    public PaletteManager(final EditorInfo info, final ActionListener editor) {
        mInfo = info;
        mWin = new PaletteWin(info.getFrame(), this);
        // Closing only hides the window, so it and its palettes are reused when shown again.
        mWin.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                mWin.setVisible(false);
            }
        });
        // One colour well is shared by the colour and text palettes.
        final ColorWellPanel colors = new ColorWellPanel();
        mPalettes.add(new ColorPalette(info, this, colors));
        mPalettes.add(new TextPalette(info, this, colors));
        mPalettes.add(new NumberFormatPalette(info, this));
        mPalettes.add(new CategoryPalette(info, this));
        mPalettes.add(new ScalePalette(info, this));
        mPalettes.add(new TickPalette(info, this));
        mPalettes.add(new GridLinePalette(info, this));
        mPalettes.add(new DerivedAxisPalette(info, this));
        mPalettes.add(new InterpolationPalette(info, this));
        mPalettes.add(new DistributionPalette(info, this));
        mPalettes.add(new ScatterOptionsPalette(info, this));
        mPalettes.add(new DotOptionsPalette(info, this));
        mPalettes.add(new ThreeDRotatePalette(info, this));
        mPalettes.add(new DiagonalPalette(info, this));
        mPalettes.add(new PanelPalette(info, this));
        mPalettes.add(new ReferenceLinePalette(info, this));
        mPalettes.add(new AnnotationPalette(info, this));
        mPalettes.add(new DataLabelsPalette(info, this));
        mPalettes.add(new ChartSizePalette(info, this));
        // Each palette is initialized on its own: a failure is traced and the others still
        // initialize, while the failed one stays in the list.
        for (int i = 0; i < mPalettes.size(); i++) {
            try {
                ((Palette) mPalettes.get(i)).initialize();
            } catch (final Exception e) {
                CETracer.printStackTrace(e, MyEditor.debug);
            }
        }
    }

    public void applyPreferences(final Preferences p) {
        // Falls back to the window's current position when no location was saved.
        mWin.setLocation(p.getInt(EditorInfo.kXLocation, mWin.getX()), p.getInt(EditorInfo.kYLocation, mWin.getY()));
        if (p.getBoolean(EditorInfo.kVisible, false)) {
            showPaletteWin();
        }
    }

    public void savePreferences(final Preferences p) {
        p.putInt(EditorInfo.kXLocation, mWin.getX());
        p.putInt(EditorInfo.kYLocation, mWin.getY());
        p.putBoolean(EditorInfo.kVisible, mWin.isVisible());
    }

    public void enablePalette(final boolean enable) {
        mWin.setPalettesEnabled(enable);
    }

    public void showPaletteWin() {
        // Refreshes before showing, so the window opens with palettes matching the current
        // selection.
        refreshPalettes();
        mWin.setVisible(true);
    }

    public boolean isPaletteWinVisible() {
        return mWin.isVisible();
    }

    public PaletteWin getPaletteWin() {
        return mWin;
    }

    public void setSelectedPalette(final int paletteId) {
        mWin.setSelectedPalette(paletteId);
    }

    public void refreshPalettes() {
        // With no selection or specification this stays empty, and the window shows no palettes.
        final List shown = new ArrayList();
        final ISelection sel = mInfo.getSelection();
        final VisualizationSpecification spec = mInfo.getVisualizationSpecification();
        if (sel != null && spec != null && sel.getSelectionAmount() > 0) {
            for (int i = 0; i < mPalettes.size(); i++) {
                final Palette p = (Palette) mPalettes.get(i);
                try {
                    // A palette whose filling throws is traced and left out of the window.
                    if (fill(p, sel, spec)) {
                        shown.add(p);
                    }
                } catch (final Exception e) {
                    CETracer.printStackTrace(e, MyEditor.debug);
                }
            }
        }
        mWin.setPalettes(shown);
    }

    /** Fills the palette from the selection when it applies to every selected item. */
    private boolean fill(final Palette p, final ISelection sel, final VisualizationSpecification spec) {
        // Checks every item before touching the palette, so a palette that fails on any item keeps
        // its old contents. For example, with an element and an axis selected, a palette that
        // applies only to elements returns false at the axis.
        for (final Enumeration e = sel.elements(); e.hasMoreElements();) {
            final ISelectedItem item = (ISelectedItem) e.nextElement();
            final AbstractSpecification s = (AbstractSpecification) spec.getSpecification(item.getName());
            if (!p.doesPaletteApply(item, s, item.getItemPart())) {
                return false;
            }
        }
        // Cleared so that attributes from the previous selection do not mix into this one.
        p.getModel().getAttributeHolder().clear();
        for (final Enumeration e = sel.elements(); e.hasMoreElements();) {
            final ISelectedItem item = (ISelectedItem) e.nextElement();
            p.addSelectedItem(item, (AbstractSpecification) spec.getSpecification(item.getName()));
        }
        // Loads the values, then sets which controls are enabled, then marks the palette
        // unmodified so the loading counts as no edit.
        p.loadData();
        p.setEnableState();
        p.setModifiedState(false);
        return true;
    }

    public void regenerateSelectionHighlights() {
        mInfo.setRenderNeeded(true);
        if (mInfo.getEditor() != null) {
            mInfo.getEditor().render();
        }
    }

    public void dispose() {
        mWin.dispose();
    }

    /**
     * The palettes' commands: "Apply" (also Enter in a field), "Close", "Cancel", "Help", and
     * "Modified"/"Unmodified" from a view.
     */
    public void actionPerformed(final ActionEvent e) {
        final String cmd = e.getActionCommand();
        final Palette p = mWin.getSelectedPalette();
        if ("Modified".equals(cmd) || "Unmodified".equals(cmd)) {
            // Only the selected palette's view may change the window's modified state; events from
            // other views are ignored.
            if (p != null && e.getSource() == p.getView()) {
                mWin.setModified("Modified".equals(cmd));
            }
        } else if ("Apply".equals(cmd)) {
            // An invalid view applies nothing and records no undo entry.
            if (p != null && p.getView().isValidPalette()) {
                // one Apply is one undo entry, whatever edits the palette records itself
                final CompoundEdit edit = new CompoundEdit();
                mInfo.getUndoManager().addEdit(edit);
                mInfo.getUndoManager().addSpecUndo();
                p.apply();
                // Ended after apply, so later edits go to a new undo entry.
                edit.end();
                p.setModifiedState(false);
                // The scheduler hears of the change after the undo entry is closed, and the
                // refresh then reloads the palettes from the changed chart.
                mInfo.getEventScheduler().actionPerformed(new MenuItemEvent(this, "PaletteApply"));
                refreshPalettes();
            }
        } else if ("Cancel".equals(cmd)) {
            // Drops the user's edits by reloading the palettes from the chart.
            refreshPalettes();
        } else if ("Close".equals(cmd)) {
            mWin.setVisible(false);
        } else if ("Help".equals(cmd)) {
            if (p != null) {
                // Opens the selected palette's own help topic within the editor's help map.
                WebHelpNative.launchWebHelp(p.getHelpId(), kHelpMap);
            }
        }
    }
}
