package com.qualara.vis.modelviewer.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this to encapsulate the ModelStats node
 */
public class ModelStats {

	private List<UnivariateStats>	 		univariateStatsList;
	
	public ModelStats()
	{
		univariateStatsList = new ArrayList<UnivariateStats>();
	}
	
	public List<UnivariateStats> getUnivariateStatsList()
	{
		return univariateStatsList;
	}
	
	public void addUnivariateStats(UnivariateStats u)
	{
		univariateStatsList.add(u);
	}
	
	/**
	 * Method will seek out the UnivariateStats object for the passed in field name
	 * @param fieldName
	 * @return
	 */
	public UnivariateStats getUnivariateStats(String fieldName)
	{
		UnivariateStats result = null;
		
		if (null != univariateStatsList)
		{
			for (int i = 0; i < univariateStatsList.size(); ++i)
			{
				UnivariateStats tempUS = univariateStatsList.get(i);
				
				// fieldName must not be null. The first entry with a matching field wins.
				if (fieldName.equals(tempUS.getField()))
				{
					result = tempUS;
					break;
				}
			}
		}
		
		// This returns null when no entry matches.
		return result;
	}
	
}
