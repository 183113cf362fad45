/*
 * Describes one cell of a cluster view, keyed by feature name and cluster name, with the feature's
 * display name, a view type and an array of data case numbers. Only the view type can be changed
 * after construction.
 */
package com.qualara.vis.modelviewer.datamodel;

import java.io.Serializable;

public class ClusterCellInfo implements Serializable
{
    private static final long serialVersionUID = 2381505593941678534L;

    private String featureName;

    private String clusterName;

    private DataModel.ClusterViewType viewType;

    /**
     * Leaves every field null, so each getter returns null until the view type is set.
     */
    public ClusterCellInfo()
    {
    }

    public ClusterCellInfo(String featureName, String featureDisplayName, String clusterName,
            DataModel.ClusterViewType viewType, int[] dataCases)
    {
        this.featureName = featureName;
        this.featureDisplayName = featureDisplayName;
        this.clusterName = clusterName;
        this.viewType = viewType;
        this.dataCases = dataCases;
    }

    public String getCellFeatureName()
    {
        return this.featureName;
    }

    public String getCellClusterName()
    {
        return this.clusterName;
    }

    public DataModel.ClusterViewType getMainViewType()
    {
        return viewType;
    }

    public void setMainViewType(DataModel.ClusterViewType type)
    {
        viewType = type;
    }

    public String getCellFeatureDisplayName()
    {
        return featureDisplayName;
    }

    /**
     * These fields are declared below the methods but are ordinary instance fields, set only by
     * the five-argument constructor.
     */
    private String featureDisplayName;

    private int[] dataCases;

    public int[] getDataCases()
    {
        // Returns the stored array itself, so changes made by the caller affect this cell.
        return dataCases;
    }

}
