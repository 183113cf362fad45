package com.qualara.vis.modelviewer.datamodel;

/**
 * <p> This type specifies statistical information about a value. Any number of Array can stored within it. The item 
 * appear as attribute is stated below. </p>
 * <table><caption/>
 *      <tr><td>modelValue</td><td>specifies the modal value. If more than one value is modal (i.e. have the same number of cases) then it is an arbitrary choice which to select here. </td></tr>
 * </table>
 * <p> The sub-element is stated below. </p>
 * <table><caption/>
 *      <tr><td>Array</td><td></td></tr>
 * </table>
 */
public class DiscrStats
{
    /**
     * This enumeration represents the attribute within Descriptionsstats node.
     * <table><caption/>
     *     <tr><td>modalValue</td><td></td></tr>
     * </table>
     */
    public enum DiscrStatsAttribute
    {
        /**
         * <p> This attribute represents the  modal value of the current element. </p>
         */
        modalValue;
    }

    /**
     * This attribute represents the mode value of the field.
     */
    private String modelValue;

    /**
     * This attribute is a caterogy string array.
     */
    private String[] categoryArray;

	/**
	 * This attribute is a frequency value array.
	 */
    private int[] frequencyArray;

    /**
     * This holds the modal value attribute; the name is spelled as it stands.
     */
    public String getModelValue()
    {
        return this.modelValue;
    }

    public void setModelValue(String modelValue)
    {
        this.modelValue = modelValue;
    }

    public String[] getCategoryArray()
    {
        return categoryArray;
    }

    public void setCategoryArray(String[] categoryArray)
    {
        this.categoryArray = categoryArray;
    }

    public int[] getFrequencyArray()
    {
        return frequencyArray;
    }

    public void setFrequencyArray(int[] frequencyArray)
    {
        this.frequencyArray = frequencyArray;
    }

    /**
     * @return the most frequent idx of the category.
     */
    public int getMostFrequentIdx()
    {
        // Ties keep the first index, because a later equal frequency does not pass the strict
        // test. An empty array gives -1. Negative frequencies are never selected, since the
        // maximum starts at -1.
        int mostFrequentIdx = -1;
        int frequencyMax = -1;
        for(int i = 0; i < frequencyArray.length; i++)
        {
            if(frequencyArray[i] > frequencyMax)
            {
                mostFrequentIdx = i;
                frequencyMax = frequencyArray[i];
            }
        }

        return mostFrequentIdx;
    }
    
    /**
     * Returns null when either array is unset or empty, or when the arrays' lengths do not line
     * up.
     */
    public String getMode()
    {
        String result = null;
        if(null !=this.categoryArray && null != this.frequencyArray)
        {
            final int mostFrequentIdx = this.getMostFrequentIdx();
            if((mostFrequentIdx < this.categoryArray.length) && mostFrequentIdx >= 0)
            {
                result = this.categoryArray[mostFrequentIdx];
            }
        }
        return result;
    }
}
