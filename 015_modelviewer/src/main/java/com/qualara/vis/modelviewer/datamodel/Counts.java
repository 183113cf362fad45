package com.qualara.vis.modelviewer.datamodel;

/**
 * <p> This element specifies counts about a value. </p>
 * <p> The attribute is stated below. </p>
 * <table><caption/>
 *      <tr><td>totalFreq</td><td>specifies number of cases this value occurred.</td></tr>
 *      <tr><td>missingFreq</td><td>specifies number of cases were this value was missing.</td></tr>
 *      <tr><td>invalidFreq</td><td>specifies number of cases were this value was analyzed as invalid. This situation can occur if some values are invalid after a function converted a field from categorical to continuous our vice versa.</td></tr>
 * </table>
 */
public class Counts
{
    public enum CountsAttribute
    {
        totalFreq,
        missingFreq,
        invalidFreq;
    }
    
	/**
	 * <p> This attribute represents number of cases this value occurred. </p>
	 */
	private final int totalFreq;
	
	/**
	 * <p> This attribute represents number of cases were this value was missing. </p>
	 */
	private int missingFreq;
	
	/**
	 * <p> This attribute represents sumber of cases were this value was analyzed as invalid. This situation can occur 
	 * if some values are invalid after a function converted a field from categorical to continuous our vice versa. </p>
	 */
	
	private int invalidFreq;
	
	/**
	 * Creates a new Counts with given total frequency.
	 * @param aTotalFreq
	 */
	public Counts(int aTotalFreq)
	{
	    // The total is fixed at construction, while the missing and invalid counts stay 0 unless
	    // set.
	    totalFreq = aTotalFreq;
	}

    /**
     * @return the totalFreq
     */
    public int getTotalFreq()
    {
        return totalFreq;
    }

    /**
     * @return the missingFreq
     */
    public int getMissingFreq()
    {
        return missingFreq;
    }

    /**
     * @param missingFreq the missingFreq to set
     */
    public void setMissingFreq(int missingFreq)
    {
        this.missingFreq = missingFreq;
    }

    /**
     * @return the invalidFreq
     */
    public int getInvalidFreq()
    {
        return invalidFreq;
    }

    /**
     * @param invalidFreq the invalidFreq to set
     */
    public void setInvalidFreq(int invalidFreq)
    {
        this.invalidFreq = invalidFreq;
    }
}
