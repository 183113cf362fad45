/*
 * Selection levels: the fixed INDIVIDUAL and ALL, plus per-aesthetic group levels made through
 * createForAesthetic, each identified by a name and an aesthetic index.
 */
package com.qualara.vis.graphboard.vismodel;

/**
 * hold several levels of element selection
 */
public final class ElementSelectionLevel {
	public static final ElementSelectionLevel INDIVIDUAL = new ElementSelectionLevel(
			"INDIVIDUAL");
	public static final ElementSelectionLevel ALL = new ElementSelectionLevel(
			"ALL");

	private final String name;
	private final int aestheticIndex;

	private ElementSelectionLevel(int aestheticIndex) {
		this.name = "AESTHETIC_GROUP";
		this.aestheticIndex = aestheticIndex;
	}

	private ElementSelectionLevel(String name) {
		this.name = name;
		this.aestheticIndex = -1;
	}

	public int getAestheticIndex() {
		return aestheticIndex;
	}

	@Override
	public String toString() {
		// Plain levels print only their name; aesthetic levels append the index, as in
		// AESTHETIC_GROUP-2.
		return aestheticIndex < 0 ? name : name + "-" + aestheticIndex;
	}

	static ElementSelectionLevel createForAesthetic(int aestheticIndex) {
		return new ElementSelectionLevel(aestheticIndex);
	}

}
