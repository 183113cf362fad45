package com.qualara.vis.modelviewer.datamodel;

/**
 * Information about a feature (independent variable in the model).
 *
 *
 */
public class Feature
{
    private static final String FEATRUE_TOKEN = "feature";

    /**
     * featureIndex is a seriesNum of feature. It is used for template.
     */
    private int featureIndex;

    private String featureName;

    private String displayName;

    private Double importance;

    private boolean isCategorical;

    /**
     * isDISPLAYED whether the need to display on Features, if true, display it, else not display.
     */
    private boolean isDisplayed = true;

    public Feature(String name, Double featureImportance)
    {
        this.featureName = name;
        this.importance = featureImportance;
    }

    public void setFeatureIndex(int seriesNum)
    {
        this.featureIndex = seriesNum;
    }

    /**
     * Gives "feature" plus the index, for example index 3 gives "feature3". The index is 0 until
     * it is set.
     */
    public String getTemplateID()
    {
        return FEATRUE_TOKEN + String.valueOf(featureIndex);
    }

    public String getFeatureName()
    {
        return this.featureName;
    }

    public String getDisplayName()
    {
        return toString();
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public Double getImportance()
    {
        return importance;
    }

    public boolean isCategorical()
    {
        return isCategorical;
    }

    public void setCategorical(boolean isCategorical)
    {
        this.isCategorical = isCategorical;
    }

    @Override
    public String toString()
    {
        // An empty display name falls back to the feature name, and getDisplayName returns this
        // same value.
        return (displayName != null && displayName.length() > 0) ? displayName : featureName;
    }

    /**
     * 
     * @return whether the feature is displayed
     */
    public boolean isDisplayed()
    {
        return isDisplayed;
    }

    public void setDisplayed(boolean isDisplayed)
    {
        this.isDisplayed = isDisplayed;
    }

}
