/*
 * Keeps a selected folder and, as the list entries, the path of folders leading to it, rebuilt in
 * full on each selection. A null selection means the repository's root folder. If the server fails
 * while the path is being read, only the folder itself is listed.
 */
package com.qualara.pes.ui.model;

import com.qualara.pes.DebugWindow;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryFolder;
import com.qualara.repository.client.application.RepositoryServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * The current folder of a browse dialog, offered with the folders above it, from the root down.
 */
public class FolderComboBoxModel extends AbstractListModel implements ComboBoxModel
{
    private final Repository repository;
    /**
     * Empty until the first setSelectedItem call.
     */
    private List folders = new ArrayList();
    private Object selected;

    public FolderComboBoxModel(Repository repository)
    {
        this.repository = repository;
    }

    /**
     * Selects a folder (the root folder for null), and offers the folders above it.
     */
    public void setSelectedItem(Object item)
    {
        RepositoryFolder folder = (item != null) ? (RepositoryFolder)item : repository.getRootFolder();
        List path;
        try
        {
            // The folder's full path array is copied into a new list that becomes the combo box's
            // entries.
            path = new ArrayList(Arrays.asList(folder.getFullPath()));
        }
        catch (RepositoryServerException e)
        {
            // The error is only logged; the folder alone is still listed, so the selection stays
            // visible.
            DebugWindow.printStackTrace(e);
            path = new ArrayList();
            path.add(folder);
        }
        folders = path;
        selected = folder;
        // The index range -1, -1 signals a change to the whole contents, so the combo box reads
        // both the list and the selection again.
        fireContentsChanged(this, -1, -1);
    }

    public Object getSelectedItem()
    {
        return selected;
    }

    public int getSize()
    {
        return folders.size();
    }

    public Object getElementAt(int index)
    {
        return folders.get(index);
    }
}
