package com.qualara.vis.graphboard.zone.model;

import java.util.Collections;
import java.util.List;

/**
 * A representation of a ZoneModel showing only the public members
 */
public final class PublicZoneModel {
	
	private final ZoneModel wrapped;
	
	/**
	 * Each call creates a new wrapper, so wrappers must be compared with equals, which delegates
	 * to the wrapped model.
	 */
	public static PublicZoneModel getInstance(ZoneModel model){
		return new PublicZoneModel(model);
	}

	private PublicZoneModel(ZoneModel model){
		assert model != null;
		wrapped = model;
	}

	public String getContent() {
		return wrapped.getContent();
	}

	public String getTitle() {
		return wrapped.getTitle();
	}
	
	/**
	 * Returns the value currently on this zone as a List.  This
	 * class can drop only one variable at a time.  The List is
	 * empty if there is no value or the value is not a ZoneVariableV.
	 */
	public List<? extends PublicZoneVariable> getVariablesOnZone() {
		ZoneVariable value = wrapped.getValue();
		if(value == null){
			return Collections.emptyList();
		}else if(value instanceof ZoneVariableV){
			// only ZoneVariableV is supported by PublicZoneVariable
			return Collections.singletonList(PublicZoneVariable.getInstance(value));
		} else {
			return Collections.emptyList();
		}
	}

	
	/**
	 * Hash and equality follow the wrapped model, so two wrappers of the same model collapse to
	 * one element in a set.
	 */
	@Override
	public int hashCode() {
		return wrapped.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PublicZoneModel)) {
			return false;
		} else {
			PublicZoneModel that = (PublicZoneModel) obj;
			return wrapped.equals(that.wrapped);
		}
	}

	ZoneModel asZoneModel() {
		return wrapped;
	}
}
