/*
 * Defines the fixed set of geometry kinds as singleton constants, compared by identity, each with
 * a display name and two flags. The flags say whether position coordinates come in pairs and
 * whether stacking needs interpolation because cases at the same x are merged. Intervals and links
 * pair coordinates, areas do both, and lines only need interpolation.
 */
package com.qualara.vis.model.elementTable;

public final class GeometryType {
	public static final GeometryType AS_AREAS = new GeometryType("areas", true, true);
	public static final GeometryType AS_SCHEMA = new GeometryType("schema", false, false);
	public static final GeometryType AS_INTERVALS = new GeometryType("intervals", true, false);
	public static final GeometryType AS_LINES = new GeometryType("lines", false, true);
	public static final GeometryType AS_PATHS = new GeometryType("paths", false, false);
	public static final GeometryType AS_LINKS = new GeometryType("links", true, false);
	public static final GeometryType AS_POINTS = new GeometryType("points", false, false);
	public static final GeometryType AS_POLYGONS = new GeometryType("polygons", false, false);

	private final String name;
	// whether coordinates come in pairs
	private final boolean coordsInPairs;
	// whether cases at the same x are merged, needing interpolation when stacked
	private final boolean interpolationForStack;

	/**
	 * The constructor is private, so the constants above are the only instances; the third
	 * argument is stored as interpolationForStack.
	 */
	private GeometryType(String name, boolean coordsInPairs, boolean mergesCasesAtSameX) {
		this.name = name;
		this.coordsInPairs = coordsInPairs;
		interpolationForStack = mergesCasesAtSameX;
	}

	public String toString() {
		return name;
	}

	public boolean areCoordsInPairs() {
		return coordsInPairs;
	}

	public boolean requiresInterpolationForStacking() {
		return interpolationForStack;
	}
}
