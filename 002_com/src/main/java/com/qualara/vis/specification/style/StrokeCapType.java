/*
 * Closed set of three stroke cap values: round, butt and square. Each is a singleton made through
 * the private constructor. get and contains pass this class to EnumeratedType's lookup helpers.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.EnumeratedType;

public class StrokeCapType extends EnumeratedType {
  public static final StrokeCapType ROUND = new StrokeCapType ("round");
  public static final StrokeCapType BUTT = new StrokeCapType ("butt");
  public static final StrokeCapType SQUARE = new StrokeCapType ("square");
	
	private StrokeCapType (String name) { super(name); }

	public static StrokeCapType get(String value) {
		return get(value,StrokeCapType.class);
	}

	public static boolean contains (String name) {
		return contains(StrokeCapType.class,name);
	}

}
