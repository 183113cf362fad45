package com.qualara.pes.ui.component;

import com.qualara.pes.ui.model.FolderComboBoxModel;
import com.qualara.repository.client.application.RepositoryFolder;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * Picks the current folder of a browse dialog among the folders above it, shown indented by depth.
 */
public class FolderComboBox extends JComboBox
{
    /**
     * This is the number of pixels of indent added per row of the list.
     */
    private static final int INDENT = 10;

    public FolderComboBox(FolderComboBoxModel model)
    {
        super(model);
        setRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof RepositoryFolder)
                {
                    // Values that are not folders keep the default text and icon.
                    setText(((RepositoryFolder)value).getName());
                    setIcon(UIManager.getIcon("FileView.directoryIcon"));
                }
                // the list shows the folders from the root down; the closed box shows no indent
                setBorder(BorderFactory.createEmptyBorder(0, Math.max(index, 0) * INDENT, 0, 0));
                return this;
            }
        });
    }

    /**
     * Selects any folder of the repository, not only one listed: the model then lists the folders
     * above it.
     */
    public void setSelectedItem(Object folder)
    {
        // This goes straight to the model because JComboBox's own setSelectedItem ignores an item
        // that is not in the list when the box is not editable.
        getModel().setSelectedItem(folder);
    }
}
