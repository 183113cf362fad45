/*
 * Refills itself from the repository on each updateDataModel call, always starting with "" (no
 * label), and then restores the previous selection.
 */
package com.qualara.pes.ui.model;

import com.qualara.pes.DebugWindow;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryServerException;

import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;

/**
 * The labels used in a repository, after "" for no label.
 */
public class LabelsComboBoxModel extends DefaultComboBoxModel
{
    private final Repository repository;

    public LabelsComboBoxModel(Repository repository)
    {
        this.repository = repository;
    }

    /**
     * Reads the labels from the repository again; the selection is kept.
     */
    public void updateDataModel()
    {
        // The selection is saved first, because removeAllElements clears it.
        Object selected = getSelectedItem();
        removeAllElements();
        // "" goes in before the server call, so the no-label choice exists even if that call
        // fails.
        addElement("");
        try
        {
            repository.refreshAllLabels();
            for (Iterator it = repository.getAllLabels().iterator(); it.hasNext();)
            {
                addElement(it.next());
            }
        }
        catch (RepositoryServerException e)
        {
            // On failure the model keeps "" and any labels added before the error.
            DebugWindow.printStackTrace(e);
        }
        // On the first fill there is no previous selection, so "" is selected.
        setSelectedItem(selected != null ? selected : "");
    }
}
