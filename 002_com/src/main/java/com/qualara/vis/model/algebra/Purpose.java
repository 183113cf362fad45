/*
 * Fixed set of roles a var set dimension can play. The constructor is private, so only these seven
 * constants exist, and equals (not overridden) agrees with identity. toString returns the display
 * name.
 */
package com.qualara.vis.model.algebra;

public class Purpose {

	public static final Purpose COORDINATE = new Purpose("Coordinate");
	public static final Purpose FACET = new Purpose("Facet");
	public static final Purpose SPLITTER_AESTHETIC = new Purpose("Splitter Aesthetic");
	public static final Purpose SHADER_AESTHETIC = new Purpose("Shader Aesthetic");
	/**
	 * The display name here differs from the constant's name.
	 */
	public static final Purpose STATISTIC = new Purpose("PositionStatistic");
	public static final Purpose WEIGHT = new Purpose("Weight");
	public static final Purpose LAYER = new Purpose("Layer");

	private final String name;

	private Purpose(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
