package com.qualara.vis.view.renderers;

import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.util.SMath;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.StyleCycle;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <code>TotalColorRenderer</code> is a subclass of <code>ColorRenderer</code>
 * which colorizes graphic elements: categorical values get colors from the style cycle,
 * continuous values are interpolated between the low and high colors.
 */
final class TotalColorRenderer extends ColorRenderer {

  //  Hue, saturation, and brightness values for the least and most extreme colors.
  private float[] c1, c2;

  /**
   * Constructor for <code>TotalColorRenderer</code>.
   * @param name The name of this renderer.
   * @param low The color for the lowest value.
   * @param high The color for the highest value.
   * @param missing The color for missing values, may be null.
   * @param affects Which part of the element is colored.
   * @param peg If <code>true</code> the renderer pegs the extreme values.
   * @param cycle The style cycle used for categorical colors.
   */
  TotalColorRenderer(final String name, Color low, Color high, Color missing, ColorAffectType affects, boolean peg, StyleCycle cycle) {
    // The superclass must resolve low and high colors first; HSB values are computed from those,
    // not from the raw arguments.
    super(name, low, high, missing, affects, peg, cycle);
    c1 = new float[3];
    c2 = new float[3];
    Color LEAST = getLowColor();
    Color GREAT = getHighColor();
    // Interpolating in hue, saturation and brightness rather than RGB gives the continuous color
    // ramp.
    Color.RGBtoHSB(LEAST.getRed(), LEAST.getGreen(), LEAST.getBlue(), c1);
    Color.RGBtoHSB(GREAT.getRed(), GREAT.getGreen(), GREAT.getBlue(), c2);
  }


  /* (non-Javadoc)
   * @see com.qualara.vis.view.renderers.Renderer#makeCategoriesMap()
   */
  protected Map makeCategoriesMap() {
    // If there is no scale yet, let's return
    if (this.getScale() == null) {
      // Without a scale there are no ticks to map, so no category map can be built yet.
      return null;
    }

    // Get the ticks
    List ticks = this.getScale().getMajorTicks(null, 0, null, null);

    // Setup a categories map
    Map categoryMap = new HashMap(ticks.size());

    // Extract the categories while preserving their order.
    Collection categories = new LinkedList();

    // Loop the ticks and get the value.
    for (int i = 0; i < ticks.size(); ++i) {
      // Get the tick
      final Tick tick = (Tick)ticks.get(i);

      // Get the categorical value
      final String categoricalString = tick.getValue().toString();

      // Add current cat. value to the categories list
      categories.add(categoricalString);
    }

    // Setup a used colors map
    Map usedColors = new HashMap();

    // Preserve user input.
    //
    String[] categoriesStringArr =
        (String[])this.getUserAssignedMappings().keySet().toArray(new String[this.getUserAssignedMappings().size()]);

    // Put user mapped categories into the category map (use the same string instances...).
    // Also map user mapped colors...
    //
    categoryMap.putAll(this.getUserAssignedMappings());

    // Map user used colors
    for (int i = 0; i < categoriesStringArr.length; ++i) {
      // Every user-chosen color is recorded so automatic assignment skips it and no two categories
      // share a color.
      final Color userColor = (Color)this.getUserAssignedMappings().get(categoriesStringArr[i]);
      usedColors.put(userColor, userColor);
    }

    // Put the missing color in the map of used colors as well...
    if (this.getMissingColor() != null) {
      // The missing color is also reserved so missing cases stay distinguishable from any
      // category.
      usedColors.put(this.getMissingColor(), this.getMissingColor());
    }

    // Generate categorical mappings.
    //
    Color memCol;
    // Index into the style cycle; it only advances, so skipped colors are never revisited for
    // later categories.
    int p = 0;

    // Extract the colours by cycling over the cats.
    Iterator it = categories.iterator();
    // Categories keep scale tick order, so the automatic color each one gets depends on that
    // order.
    while (it.hasNext()) {
      String categoryValue = (String)it.next();
      // User mappings win; only unmapped categories draw from the cycle.
      if (categoryMap.get(categoryValue) == null) {
        // Find the next color which doesn't have a cat. mapped to it yet.
        // ie: find the next unmapped color.
        for (memCol = new Style(this.cycle.get(p++)).getColor(Style.MAIN, Style.FILL);
             // check this color doesn't match any of the mapped colors
             usedColors.get(memCol) != null;
             // if it does, use the next style from the cycle
             memCol = new Style(this.cycle.get(p++)).getColor(Style.MAIN, Style.FILL)) ;

        // Map memCol to the cat value.
        categoryMap.put(categoryValue, memCol);
      }
    }

    // return the complete categorical mappings
    return categoryMap;

  }

  /**
   * applyColor() colorizes either the fill or the line of a graphic element
   * according to the following paradigm:
   * <br><br>
   * <dl>
   * <dt><b>Categorical</b></dt>
   * <dd>
   * Use the color mapped to the category.
   * </dd>
   * <dt><b>Continuous</b></dt>
   * <dd>
   * Interpolate between extremes from the given <code>value</code>.
   * </dd>
   * </dl>
   * <br>
   * @param value  The canonical data value for deciding which color to use.
   * @param string The data value as a string.
   * @param cyr    The Renderer's context for this case.
   * @param cat    ColorAffectType
   */
  protected void applyColor(
      final float value,
      final String string,
      final RendererContext cyr,
      final ColorAffectType cat) {
    // If a categorical string has no entry in the map, c is null and passed on as is.
    Color c; // What we compute and assign.
    if (this.getScale().isCategorical()) {
      c = (Color)this.getCategoriesMap().get(string);
    }
    else {
      // Each HSB channel is interpolated separately from the canonical value, e.g. value 0.5 gives
      // the midpoint of low and high hue.
      c = Color.getHSBColor(
          SMath.interpolate(value, c1[0], c2[0]),
          SMath.interpolate(value, c1[1], c2[1]),
          SMath.interpolate(value, c1[2], c2[2]));
    }
    cyr.setColor(c, cat);
  }


  /**
   * Used for cases without a usable value: the missing color if given, else the style's own
   * colors.
   */
  protected void applyDefault(final RendererContext context) {
    // Default commands for an element with a fill part.
    if (affectsFill(context)) {
      // Use the missing color if it was set.
      if (this.getMissingColor() != null) {
        context.setColor(this.getMissingColor(), ColorAffectType.FILL);
      }
      // Otherwise use the style's color.
      else {
        context.setColor(context.getStyle().getColor(Style.MAIN, Style.FILL), ColorAffectType.FILL);
      }
    }

    // Default commands for an element with a stroke part
    if (affectsStroke(context)) {
      // If it is fillable, we use the SECONDARY style for the outline, else the MAIN one.
      final Style.ImportanceType importance = (context.isFillable() ? Style.SECONDARY : Style.MAIN);
      // Use the missing color if it was set.
      if (this.getMissingColor() != null) {
        context.setColor(this.getMissingColor(), ColorAffectType.STROKE);
      }
      // Otherwise use the style's color.
      else {
        // Fillable elements take their outline from the secondary style so it differs from the
        // main fill.
        context.setColor(context.getStyle().getColor(importance, Style.STROKE), ColorAffectType.STROKE);
      }
    }
  }

  public String toString() {
    return "TotalColorRenderer{" +
        "c1=" + c1 + ", c2=" + c2 +
        "}";
  }
}
