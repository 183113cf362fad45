/*
 * Defines three relative positions: negative, center and positive. The constructor is private, so
 * these constants are the only instances, and get and contains look a name up among them.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.EnumeratedType;

public class RelativeLocationType extends EnumeratedType {

	public static final RelativeLocationType NEGATIVE = new RelativeLocationType("negative");
	public static final RelativeLocationType CENTER = new RelativeLocationType("center");
	public static final RelativeLocationType POSITIVE = new RelativeLocationType("positive");

	private RelativeLocationType(String name) {
		super(name);
	}


	/**
	 * Passing this class makes EnumeratedType.get look only among these three values.
	 */
	public static RelativeLocationType get(String value) {
		return EnumeratedType.get(value, RelativeLocationType.class);
	}

	public static boolean contains(String name) {
		return EnumeratedType.contains(RelativeLocationType.class, name);
	}

}
