package com.qualara.charteditor.palettes;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The controls of a palette. A change of a control marks the view modified, which the palette
 * window hears of through the apply listener (command "Modified").
 */
public abstract class PaletteView extends JPanel {

    /** The width the palettes' panels are laid out to. */
    public static final int kDesiredWidth = 300;

    protected int paletteId;
    protected ActionListener applyListener;
    protected PaletteModel paletteModel = null;
    private boolean mModified = false;

    public PaletteView(final int paletteId, final ActionListener applyListener) {
        this.paletteId = paletteId;
        this.applyListener = applyListener;
    }

    public int getPaletteId() {
        return paletteId;
    }

    public void setModel(final PaletteModel model) {
        paletteModel = model;
    }

    public PaletteModel getModel() {
        return paletteModel;
    }

    /** Fills the controls from the model. */
    public void loadView() {
    }

    /** Brings the controls up to date with the chart before the model is loaded. */
    public void refresh() {
    }

    /** The values the user set, by attribute name. */
    public HashMap getNewData() {
        // An empty map writes nothing.
        return new HashMap();
    }

    /** Are the values in the controls valid? */
    public boolean isValidPalette() {
        // By default Apply always goes ahead.
        return true;
    }

    public boolean isModified() {
        return mModified;
    }

    /** Marks the view modified or not and tells the palette window. */
    public void setModifiedState(final boolean modified) {
        mModified = modified;
        if (applyListener != null) {
            // Sent on every call, including false while loading. The event's id is the palette id
            // and its source this view, which the manager compares with the selected tab's view.
            applyListener.actionPerformed(new ActionEvent(this, paletteId, modified ? "Modified" : "Unmodified"));
        }
    }

    /** Lets go of what the view holds of the chart. */
    public void release() {
        // A released view needs setModel again before loadView.
        paletteModel = null;
    }

    /** Shows an error message. */
    public void showErrorMessage(final String msg, final String title) {
        JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
    }

    /** Marks the view changed, which enables Apply. */
    public void enableApply() {
        setModifiedState(true);
    }

    /** Draws the previews of the palettes antialiased, as the chart is drawn. */
    protected static void setRenderingHints(final Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    }

    /** Enables or disables a control. */
    public void setComponentEnableState(final Component c, final boolean enable) {
        c.setEnabled(enable);
    }

    /** Performs the button's action on the listener, as a click would. */
    public void fireActionEvent(final ActionListener listener, final AbstractButton button) {
        // The source is the button and the command its own, so the listener cannot tell this from
        // a click.
        listener.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand()));
    }

    /** The horizontal padding that widens the panel to the palettes' width. */
    public int calculateDesiredIpadx(final JComponent panel) {
        // A panel 220 wide gets 80, and one wider than 300 gets 0, never a negative pad.
        return Math.max(0, kDesiredWidth - panel.getPreferredSize().width);
    }

    /** Gives the component the palettes' width and/or its own preferred height as its size. */
    public void setDesiredPreferredSize(final JComponent c, final boolean width, final boolean height) {
        final Dimension d = c.getPreferredSize();
        if (width) {
            // Widens but never narrows: 200 becomes 300, and 350 stays 350.
            d.width = Math.max(d.width, kDesiredWidth);
        }
        // The preferred size is pinned even when width is false.
        c.setPreferredSize(d);
        if (height) {
            // The height is capped at the preferred height so box layouts do not stretch it
            // vertically; the width is unbounded.
            c.setMaximumSize(new Dimension(Short.MAX_VALUE, d.height));
        }
    }

    /** Adds the component to the container in the cell given. */
    public static void addUsingGBL(final Container container, final Component c, final GridBagConstraints gbc,
            final int gridx, final int gridy, final int gridwidth, final int gridheight, final int anchor,
            final Insets insets) {
        addUsingGBL(container, c, gbc, gridx, gridy, gridwidth, gridheight, anchor, insets, 0, 0);
    }

    public static void addUsingGBL(final Container container, final Component c, final GridBagConstraints gbc,
            final int gridx, final int gridy, final int gridwidth, final int gridheight, final int anchor,
            final Insets insets, final int ipadx, final int ipady) {
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.anchor = anchor;
        // The gbc is reused across calls, so null insets reset to zero rather than keep the last
        // call's insets.
        gbc.insets = (insets != null) ? insets : new Insets(0, 0, 0, 0);
        // The short form passes 0, so no padding carries over. Fill and weights are not reset here
        // and stay as setGBCFillWeight last left them.
        gbc.ipadx = ipadx;
        gbc.ipady = ipady;
        // GridBagLayout copies the constraints on add, so later changes to gbc do not move this
        // component.
        container.add(c, gbc);
    }

    public static void setGBCFillWeight(final GridBagConstraints gbc, final int fill, final double weightx,
            final double weighty) {
        gbc.fill = fill;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
    }

    /** Shows a warning; with error, as an error. */
    public static void showWarningDialog(final Component parent, final String msg, final String title,
            final boolean error) {
        JOptionPane.showMessageDialog(parent, msg, title,
                error ? JOptionPane.ERROR_MESSAGE : JOptionPane.WARNING_MESSAGE);
    }
}
