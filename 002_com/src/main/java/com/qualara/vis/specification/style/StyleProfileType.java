/*
 * Closed set of thirteen named style profiles. They cover fill and line elements, axis and grid
 * lines, frames, text, titles and four schema parts (main, outer outlier, inner outlier and median
 * line). Unlike the stroke types, this class offers contains but no typed get here.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.EnumeratedType;

public class StyleProfileType extends EnumeratedType {
  /**
   * The camel-case string given to each constant is the name that contains matches against.
   */
  public static final StyleProfileType FILL_ELEMENT = new StyleProfileType ("fillElement");
  public static final StyleProfileType LINE_ELEMENT = new StyleProfileType ("lineElement");
  public static final StyleProfileType AXIS_LINE = new StyleProfileType ("axisLine");
  public static final StyleProfileType GRID_LINE = new StyleProfileType ("gridLine");
  public static final StyleProfileType DISCREET_FRAME = new StyleProfileType ("discreetFrame");
  public static final StyleProfileType TEXT = new StyleProfileType ("text");
  public static final StyleProfileType SCHEMA_MAIN = new StyleProfileType ("schemaMain");
  public static final StyleProfileType SCHEMA_OUTER_OUTLIER = new StyleProfileType ("schemaOuterOutlier");
  public static final StyleProfileType SCHEMA_INNER_OUTLIER= new StyleProfileType ("schemaInnerOutlier");
  public static final StyleProfileType SCHEMA_MEDIAN_LINE= new StyleProfileType ("schemaMedianLine");
  public static final StyleProfileType GRAPH_TITLE = new StyleProfileType ("graphTitle");
  public static final StyleProfileType PANEL_FRAME = new StyleProfileType ("panelFrame");
  public static final StyleProfileType LEGEND_OUTER_FRAME = new StyleProfileType ("legendOuterFrame");
	
	/**
	 * The private constructor means the constants below are the only instances.
	 */
	private StyleProfileType (String name) { super(name); }

	public static boolean contains (String name) {
		return contains(StyleProfileType.class,name);
	}

}
