/*
 * Renders version labels, replacing a null or empty label with a localized text when asked to.
 */
package com.qualara.pes.ui.component;

import com.qualara.pes.util.locale.UILocale;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a version label; no label is shown as "(none)" if asked to.
 */
public class LabelsListCellRenderer extends DefaultListCellRenderer
{
    private final boolean showNoLabel;

    public LabelsListCellRenderer(boolean showNoLabel)
    {
        this.showNoLabel = showNoLabel;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus)
    {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // index is -1 when the renderer draws the closed combo box's own display, so only rows of
        // the open list get the replacement text.
        if (showNoLabel && (value == null || "".equals(value)) && index >= 0)
        {
            setText(UILocale.getLabel("RepositoryFileVersion.noLabel"));
        }
        return this;
    }
}
