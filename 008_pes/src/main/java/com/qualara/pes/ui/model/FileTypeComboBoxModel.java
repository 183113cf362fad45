package com.qualara.pes.ui.model;

import com.qualara.pes.util.RepositoryFileType;

import javax.swing.DefaultComboBoxModel;

/**
 * The file types that a browse dialog offers.
 */
public class FileTypeComboBoxModel extends DefaultComboBoxModel
{
    public FileTypeComboBoxModel(RepositoryFileType[] fileTypes)
    {
        // DefaultComboBoxModel selects the first type of a non-empty array at once.
        super(fileTypes);
    }
}
