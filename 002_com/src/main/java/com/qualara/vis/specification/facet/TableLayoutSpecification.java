/*
 * Table-layout specification with an optional corner label child, a Boolean attribute for vertical
 * titles in the corner, an enumerated auto-fit attribute, and a style that maps onto the inherited
 * main style.
 */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

  /**
   * Interface to the table layout definition
   */
public class TableLayoutSpecification extends AbstractVisualSpecification {
  
  private static final String VERTICAL_TITLES_IN_CORNER = "verticalTitlesInCorner";
  /**
   * The auto-fit setting is stored under the attribute name fitCells, not autoFit.
   */
  private static final String AUTO_FIT = "fitCells";
  
  public LabelSpecification getCornerLabelChild(){
    return getChild(LabelSpecification.class);
  }
  
  public void setCornerLabelChild(LabelSpecification spec){
    // The current corner label is removed before the new one is added, so repeated calls do not
    // leave several LabelSpecification children.
    remove(getCornerLabelChild());
    add(spec);
  }
  
  public Boolean getVerticalTitlesInCorner() {
    return getAttributeAsBoolean(VERTICAL_TITLES_IN_CORNER);
  }

  public void setVerticalTitlesInCorner(Boolean verticalTitlesInCorner) {
    setAttribute(VERTICAL_TITLES_IN_CORNER, verticalTitlesInCorner);
  }
  
  /**
   * Returns the main style of the table layout.
   */
  public StyleSpecification getStyle() {
    // The style is delegated to the inherited main style.
    return getMainStyle();
  }
  
  public void setStyle(StyleSpecification style) {
    setMainStyle(style);
  }
  
  public void setAutoFit(AutoFitType autoFit) {
    setAttribute(AUTO_FIT, autoFit);
  }
  
  public AutoFitType getAutoFit() {
    return getAttributeAsEnumerated(AUTO_FIT, AutoFitType.class);
  }

}
