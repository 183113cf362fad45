/*
 * Cell property that stores a page-break type as the enumerated attribute named type; the getter
 * returns null until set, and each set replaces the previous value.
 */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.style.CellPropertySpecification;

public class SetPageBreakSpecification extends CellPropertySpecification{
  
  private String TYPE = "type";
  
  public SetPageBreakSpecification() {
    super();
  }

  public SetPageBreakSpecification( PageBreakType pageBreak ) {
    this();
    setPageBreakType(pageBreak);
  }

  public void setPageBreakType(PageBreakType pageBreak) {
    setAttribute(TYPE, pageBreak);
  }
  
  public PageBreakType getPageBreakType() {
    return getAttributeAsEnumerated(TYPE, PageBreakType.class);
  }
  
  
}
