/*
 * Renders repository resources by name. Folders get the look-and-feel folder icon, file objects
 * get the cached icon of their file type, and anything else gets the look-and-feel file icon.
 */
package com.qualara.pes.ui.component;

import com.qualara.pes.DebugWindow;
import com.qualara.pes.util.RepositoryFileType;
import com.qualara.repository.client.application.RepositoryFileObject;
import com.qualara.repository.client.application.RepositoryFolder;
import com.qualara.repository.client.application.RepositoryResource;
import com.qualara.repository.client.application.RepositoryServerException;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * Shows a folder or a file object of a folder's listing by its name, with the image of a folder or
 * of the file's type.
 */
public class ResourceListCellRenderer extends DefaultListCellRenderer
{
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus)
    {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Values that are not resources keep the text that DefaultListCellRenderer gave them.
        if (value instanceof RepositoryResource)
        {
            setText(((RepositoryResource)value).getName());
        }
        // The plain file icon is the fallback for anything that is neither a folder nor a file
        // object whose type has an image.
        Icon icon = UIManager.getIcon("FileView.fileIcon");
        if (value instanceof RepositoryFolder)
        {
            icon = UIManager.getIcon("FileView.directoryIcon");
        }
        else if (value instanceof RepositoryFileObject)
        {
            try
            {
                // Reading the base mime type can raise a server error; the error is then printed
                // and the plain file icon stays.
                RepositoryFileType type =
                    RepositoryFileType.getRepositoryFileType(((RepositoryFileObject)value).getBaseMimeType());
                Icon typeIcon = FileTypeComboBoxRenderer.getIcon(type);
                // A type with no image in the labels bundle keeps the plain file icon.
                icon = (typeIcon != null) ? typeIcon : icon;
            }
            catch (RepositoryServerException e)
            {
                DebugWindow.printStackTrace(e);
            }
        }
        setIcon(icon);
        return this;
    }
}
