/*
 * Holds the style, an optional z-order and the per-facet-cell style rules used to draw grid lines;
 * each setter simply replaces its field.
 */
package com.qualara.vis.model.axes;

import com.qualara.vis.view.styles.Style;

import java.util.LinkedList;
import java.util.List;

/**
 * The grid line model
 */

public class GridlineModel {
  
   private Style style = Style.getDefaultStyle();
   /**
    * Starts empty; addFacetStyle appends one rule per call in call order, and getFacetStyles
    * returns this same list rather than a copy.
    */
   private List facetStyles = new LinkedList();
   /**
    * Stays null until setZOrder is called.
    */
   private Double zOrder = null;
   
  public List getFacetStyles() {
    return facetStyles;
  }
  public Style getStyle() {
    return style;
  }
  public void setStyle(Style style) {
    this.style = style;
  }
  public Double getZOrder() {
    return zOrder;
  }
  public void setZOrder(Double order) {
    this.zOrder = order;
  }

  public void addFacetStyle(String cellRule, Style style) {
    this.facetStyles.add(new StyleRule(cellRule, style));
  }

}
