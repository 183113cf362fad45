package com.qualara.vis.graphboard.zone.model;

import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.data.SourceVariableSpecification;

public final class DummyZoneValue extends ZoneVariable{
	
	/**
	 * Allows dimensions to be created from a 'pure' source spec,
	 * making sure the variable's type is set correctly 
	 * before the model is populated.
	 * 
	 * @param source
	 */
	public DummyZoneValue( SourceVariableSpecification source){
		// The type must be computed in a static helper, because it has to be ready before the
		// superclass constructor runs.
		super(source.getSourceName(), getVariableType(source), null, null); 
	}
	
	public DummyZoneValue(String varName){
		super(varName, VariableType.NUMBER, null, null);
	}
	
	private static VariableType getVariableType( SourceVariableSpecification source){
		// The null check is needed before unboxing; an unset categorical flag is treated as not
		// categorical.
		if(null != source.getCategorical() && source.getCategorical()){
			return VariableType.SET;
		}
		else{ // default assumed type is always NUMBER
			return VariableType.NUMBER;
		}
	}
	
	@Override
	public boolean isSimilar(ZoneVariable zv) {
		if( ! (zv instanceof DummyZoneValue) )
			return false;
		DummyZoneValue dzv = (DummyZoneValue)zv;
		return getName().equals(dzv.getName());
	}
	
	public  String getDisplayName(){
		return getName(); // return as name
	}
}
