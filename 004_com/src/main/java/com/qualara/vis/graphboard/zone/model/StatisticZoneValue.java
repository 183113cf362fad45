/*
 * Represents a summary statistic dropped on a zone, carrying the statistic's name alongside the
 * base variable data; that name is shown to users and decides similarity.
 */
package com.qualara.vis.graphboard.zone.model;

import com.qualara.commoncode.fieldchooser.component.CommonFieldType;
import com.qualara.vis.model.data.source.VariableType;

public final class StatisticZoneValue extends ZoneVariable {
	
	private final String statName;
	
	public StatisticZoneValue(String adapterID, String statName, VariableType variabletype){
		super(adapterID,variabletype);
		this.statName=statName;
	}
	
	public StatisticZoneValue(String adapterID, String statName, VariableType variabletype, String datasetID, CommonFieldType fieldType){
		super(adapterID, variabletype, fieldType, datasetID);
		this.statName=statName;
	}


	public final String getStatName() {
		return statName;
	}


	public final String getDisplayName() {
		return statName;
	}


	@Override
	public final boolean isSimilar(ZoneVariable zv) {
		if( ! (zv instanceof StatisticZoneValue) ){
			return false;
		}else{
			StatisticZoneValue that = (StatisticZoneValue)zv;
			// Two statistic values are similar when their names match, whatever their adapter ids
			// or variable types.
			return statName.equals(that.statName);
		}
	}
}
