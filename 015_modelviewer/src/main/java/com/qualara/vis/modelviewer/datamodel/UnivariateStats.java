/*
 * Groups the statistics for one named field. The name is fixed at construction, while the counts,
 * numeric info, discrete and continuous statistics are attached later through setters.
 */
package com.qualara.vis.modelviewer.datamodel;

public class UnivariateStats
{
    public enum UnivariateStatsAttribute 
    {
        field    
    }

    private final String field;
    /**
     * All four parts start as null and stay so until their setters run, so readers must check each
     * one; nothing requires the discrete and continuous parts to be set together.
     */
    private Counts counts;
    private NumericInfo numericInfo;
    private DiscrStats discrStats;
    private ContStats contStats; 
    
    public UnivariateStats(String field) 
    {
        this.field = field;
    }

    public String getField() 
    {
        return field;
    }

    public Counts getCounts() 
    {
        return counts;
    }  

    public void setCounts(Counts counts)
    {
        this.counts = counts;
    }

    public NumericInfo getNumericInfo()
    {
        return numericInfo;
    }

    public void setNumericInfo(NumericInfo numericInfo)
    {
        this.numericInfo = numericInfo;
    }

    public DiscrStats getDiscrStats() 
    {
        return discrStats;
    }  

    public void setDiscrStats(DiscrStats discrStats)
    {
        this.discrStats = discrStats;
    }

    public ContStats getContStats() 
    {
        return contStats;
    }  

    public void setContStats(ContStats contStats)
    {
        this.contStats = contStats;
    }
}
