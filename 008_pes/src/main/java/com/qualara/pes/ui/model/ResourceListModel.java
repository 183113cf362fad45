package com.qualara.pes.ui.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * The folders and file objects that a folder holds, as a list.
 */
public class ResourceListModel extends AbstractListModel
{
    private final List resources;

    public ResourceListModel(List resources)
    {
        // Copied, so later changes to the caller's list cannot change the model without telling
        // its listeners.
        this.resources = new ArrayList(resources);
    }

    public int getSize()
    {
        return resources.size();
    }

    public Object getElementAt(int index)
    {
        return resources.get(index);
    }
}
