package com.qualara.vis.modelviewer.datamodel;

import java.util.ArrayList;

/**
 * Use this class when Model Quality node and method APIs are needed.
 */
public class ModelQuality {
	
	/**
	 * This is the usage reported until setDataUsage is given a non-null value.
	 */
	private static final String DATAUSAGE = "training";
	private String dataName;
	private String dataUsage = DATAUSAGE;
	private String targetField;
	private ConfusionMatrix confusionMatrix;
	private ArrayList<Goodness> goodnessList;
	
	public ModelQuality(String targetField){
		this.targetField = targetField;
	}
	
    public String getDataName()
    {
        return dataName;
    }

    public void setDataName(String dataName)
    {
        this.dataName = dataName;
    }

    public String getDataUsage()
    {
        return dataUsage;
    }

    public void setDataUsage(String dataUsage)
    {
    	// A null argument is ignored, so dataUsage is never null.
    	if (null != dataUsage)
    	{
    		this.dataUsage = dataUsage;
    	}
    }

  	public String getTargetField(){
		return targetField;
	}


	/**
	 * @return the confusionMatrix
	 */
	public ConfusionMatrix getConfusionMatrix() {
		return confusionMatrix;
	}




	/**
	 * @param confusionMatrix the confusionMatrix to set
	 */
	public void setConfusionMatrix(ConfusionMatrix confusionMatrix) {
		this.confusionMatrix = confusionMatrix;
	}




	/**
	 * @return the goodnessList
	 */
	public ArrayList<Goodness> getGoodnesses() {
		// This is null until setGoodnesses is called.
		return goodnessList;
	}




	/**
	 * @param goodnessList the goodnessList to set
	 */
	public void setGoodnesses(ArrayList<Goodness> goodnessList) {
		this.goodnessList = goodnessList;
	}	



}
