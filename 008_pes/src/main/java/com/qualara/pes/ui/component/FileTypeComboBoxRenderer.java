/*
 * Renders RepositoryFileType entries by their title description, optionally with an image that is
 * loaded once per type and cached in a static map shared by all instances and by
 * ResourceListCellRenderer through getIcon.
 */
package com.qualara.pes.ui.component;

import com.qualara.pes.util.RepositoryFileType;
import com.qualara.pes.util.locale.UILocale;

import java.awt.Component;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Shows a file type by its name, and its image if asked to.
 */
public class FileTypeComboBoxRenderer extends DefaultListCellRenderer
{
    private static final Map ICONS = new HashMap();

    private final boolean showIcon;

    public FileTypeComboBoxRenderer(boolean showIcon)
    {
        this.showIcon = showIcon;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus)
    {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Values of any other type keep the text and icon that DefaultListCellRenderer set.
        if (value instanceof RepositoryFileType)
        {
            RepositoryFileType type = (RepositoryFileType)value;
            setText(type.getTitleDescription());
            setIcon(showIcon ? getIcon(type) : null);
        }
        return this;
    }

    /**
     * @return the image of the file type, or null if the labels bundle has none.
     */
    static synchronized Icon getIcon(RepositoryFileType type)
    {
        // Uses containsKey rather than a null check, so a type without an image is cached as null
        // and is not looked up again; the method is synchronized because every renderer shares the
        // map.
        if (!ICONS.containsKey(type))
        {
            URL url = UILocale.getImageURL(type.getImageKey());
            ICONS.put(type, (url != null) ? new ImageIcon(url) : null);
        }
        return (Icon)ICONS.get(type);
    }
}
