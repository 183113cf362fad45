package com.qualara.vis.modelviewer.datamodel;

/**
 * This interface defines how to perform data model changes in various window. Every class of any window that has
 * interaction with FieldMainView which has been implemented this interface.
 *
 */
public interface DataModelChangePerformer
{
    /**
     * Performs the crossfilter process in each window when user click a field in FieldMainView..
     *
     * @param updateDataModelType UpdateDataModelType
     */
    void dataModelChanged(DataModelChangeType updateDataModelType);

}
