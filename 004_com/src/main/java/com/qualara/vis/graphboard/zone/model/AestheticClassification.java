/*
 * Defines a closed set of two named aesthetic classifications as shared constants; the private
 * constructor stops callers creating others.
 */
package com.qualara.vis.graphboard.zone.model;

public final class AestheticClassification {
	
	public static final AestheticClassification NORMAL = new AestheticClassification("normal");
	public static final AestheticClassification APPLY_TO_LABEL = new AestheticClassification("labeling");
	
	private final String name;
	
	private AestheticClassification(String name){
		this.name = name;
	}

	@Override
	public String toString(){
		return name;
	}
}
