package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.vis.specification.AbstractSpecification;

import java.awt.event.ActionListener;

/**
 * A tab of the palette window: a model of the selected items' attributes and a view of controls
 * for them.
 */
public abstract class Palette {

    protected final int paletteId;
    protected final int helpId;
    protected EditorInfo editorInfo;
    protected ActionListener applyListener;
    protected PaletteModel model = null;
    protected PaletteView view = null;

    /**
     * @param paletteId  the palette's id, the one its view has
     * @param helpId     the topic of the palette in the host's help
     */
    public Palette(final int paletteId, final int helpId, final EditorInfo editorInfo,
            final ActionListener applyListener) {
        this.paletteId = paletteId;
        this.helpId = helpId;
        this.editorInfo = editorInfo;
        this.applyListener = applyListener;
    }

    public int getPaletteId() {
        return paletteId;
    }

    public int getHelpId() {
        return helpId;
    }

    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    public PaletteModel getModel() {
        return model;
    }

    public void setModel(final PaletteModel model) {
        this.model = model;
    }

    public PaletteView getView() {
        return view;
    }

    public void setView(final PaletteView view) {
        this.view = view;
    }

    /**
     * A palette without a view is never modified.
     */
    public boolean isModified() {
        return view != null && view.isModified();
    }

    public void setModifiedState(final boolean modified) {
        if (view != null) {
            view.setModifiedState(modified);
        }
    }

    /** The palette's tab title. */
    public abstract String getTabTitle();

    /** Does the palette apply to the selected item, whose specification and part are given? */
    public abstract boolean doesPaletteApply(ISelectedItem item, AbstractSpecification spec, String partId);

    /** Writes the view's values to the selected items. */
    public abstract void apply();

    /** Fills the view from the model after the model's attributes were gathered. */
    public void loadData() {
        // The model is loaded before the view, which reads it. Both model and view must be set by
        // then.
        model.loadData();
        view.loadView();
        // Filling the controls is not a user change, so the palette starts unmodified.
        setModifiedState(false);
    }

    /** Sets the palette up before it is first shown. */
    public void initialize() {
    }

    /** Enables the view's controls for the selection. */
    public void setEnableState() {
    }

    /** Gathers the attributes of the selected item into the model. */
    public void addSelectedItem(final ISelectedItem item, final AbstractSpecification spec) {
        // Needs the model set. The holder collects one entry per call, so the caller clears it
        // before a new selection.
        model.fillAttributeHolder(item, spec);
    }
}
