/*
 * Wraps a ZoneVariableV so public callers can read its type, source, multiple-response components,
 * names, labels and date format. Equality and hash code are taken from the wrapped variable.
 */
package com.qualara.vis.graphboard.zone.model;

import com.qualara.vis.model.data.source.VariableType;

public final class PublicZoneVariable {
	
	private final ZoneVariableV wrapped;
	
	static PublicZoneVariable getInstance(ZoneVariable zoneVariable){
		return new PublicZoneVariable(zoneVariable);
	}

	private PublicZoneVariable( ZoneVariable zoneVariable ){
		assert zoneVariable != null;
		// Only ZoneVariableV instances are accepted; anything else, such as a StatisticZoneValue,
		// throws UnsupportedOperationException, so callers filter first, as PublicZoneModel does.
		if(zoneVariable instanceof ZoneVariableV) {
			this.wrapped = (ZoneVariableV)zoneVariable;
		}else{
			throw new UnsupportedOperationException("Only ZoneVariableVs are supported so far, not "+zoneVariable);
		}
	}

	public VariableType getVariableType() {
		return wrapped.getVariableType();
	}

	public String getSourceID() {
		return wrapped.getSourceID();
	}
	
	/**
	 * @return A new String array as a copy of the original values.
	 */
	public String[] getMrComponents() {
		// Because the array is cloned, changes to the returned array cannot reach the wrapped
		// variable's components.
		return wrapped.getMrComponents().clone();
	}

	public String getName() {
		return wrapped.getName();
	}
	
	public String getLabel(){
		return wrapped.getLabel();
	}
	
	public String getDisplayName() {
		return wrapped.getDisplayName();
	}

	public String getDateFormat() {
		return wrapped.getDateFormat();
	}

	public boolean getIsCategoryComponentMR() {
		return wrapped.getIsCategoryComponentMR();
	}

	
	@Override
	public int hashCode() {
		return wrapped.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PublicZoneVariable)) {
			return false;
		} else {
			PublicZoneVariable that = (PublicZoneVariable) obj;
			return wrapped.equals(that.wrapped);
		}
	}

	/**
	 * Code in this package unwraps the view here to reach the full variable.
	 */
	ZoneVariableV asZoneVariableV() {
		return wrapped;
	}
}
