package com.qualara.vis.modelviewer.datamodel;

/**
 * Holds information about one cluster extracted from the PMML file.
 */
public class Cluster
{
    private String clusterName;

    private int size;

    private String label;

    private String customDescription;

    private double[] importances;

    public String getClusterName()
    {
        return clusterName;
    }

    public void setClusterName(String clusterName)
    {
        this.clusterName = clusterName;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * Get one displayed label for this cluster.
     * 
     * @return the custom label if one is set, otherwise the cluster name.
     */
    public String getDisplayedLabel()
    {
        // An empty label counts as unset, so the name is shown instead.
        if (label != null && label.length() > 0)
            return label;
        else
            return clusterName;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getCustomDescription()
    {
        return customDescription;
    }

    public void setCustomDescription(String customDescription)
    {
        this.customDescription = customDescription;
    }

    public double[] getImportances()
    {
        return importances;
    }

    public void setImportances(double[] importances)
    {
        this.importances = importances;
    }

    /**
     * @return <code>true</code> if the user has given a custom label or description for this cluster.
     */
    public boolean isCustomDefined()
    {
        // Empty strings count as not customized, the same rule that getDisplayedLabel applies to
        // the label.
        return ((label != null && label.length() > 0) || (customDescription != null && customDescription.length() > 0)) ? true
                : false;
    }
}
