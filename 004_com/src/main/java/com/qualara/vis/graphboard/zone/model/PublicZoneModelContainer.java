/*
 * Exposes a zone model container through a narrow public view: zones come back as PublicZoneModel
 * wrappers, and the drop filter is passed through to the wrapped container. Equality and hash code
 * follow the wrapped container, so two views of one container are equal.
 */
package com.qualara.vis.graphboard.zone.model;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class PublicZoneModelContainer {
	
	private final ZoneModelContainer wrapped;

	public PublicZoneModelContainer( final ZoneModelContainer wrapped ){
		assert wrapped != null;
		this.wrapped = wrapped;
	}
	
	public Set<PublicZoneModel> getAllZones() {
		return makePublic(wrapped.getAllZoneModels());
	}

	public void setZoneDropFilter(ZoneDropFilter f) {
		wrapped.setZoneDropFilter(f);
	}

	/**
	 * For internal use within this package only.
	 */
	ZoneDropFilter getZoneDropFilter(){
		return wrapped.getZoneDropFilter();
	}

	@Override
	public int hashCode() {
		return wrapped.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PublicZoneModelContainer)) {
			return false;
		} else {
			PublicZoneModelContainer that = (PublicZoneModelContainer) obj;
			return wrapped.equals(that.wrapped);
		}
	}

	private static Set<PublicZoneModel> makePublic(
			Collection<? extends ZoneModel> privates) {
		// A new set is built on each call; duplicates collapse because PublicZoneModel equality
		// follows the wrapped model.
		Set<PublicZoneModel> publics= new HashSet<PublicZoneModel>(privates.size());
		for (ZoneModel zoneModel : privates) {
			publics.add(PublicZoneModel.getInstance(zoneModel));
		}
		return publics;
	}
}
