/*
 * Closed set of three stroke decoration values: etchLowered, etchRaised and bevel. Each is a
 * singleton from the private constructor. get and contains delegate to EnumeratedType's helpers,
 * passing this class as the type to search.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.EnumeratedType;

public class StrokeDecorationType extends EnumeratedType {
  public static final StrokeDecorationType ETCH_LOWERED = new StrokeDecorationType ("etchLowered");
  public static final StrokeDecorationType ETCH_RAISED = new StrokeDecorationType ("etchRaised");
  public static final StrokeDecorationType BEVEL = new StrokeDecorationType ("bevel");
	
	private StrokeDecorationType (String name) { super(name); }

	public static StrokeDecorationType get(String s) {
		return get(s,StrokeDecorationType.class);
	}

	public static boolean contains (String name) {
		return contains(StrokeDecorationType.class,name);
	}

}
