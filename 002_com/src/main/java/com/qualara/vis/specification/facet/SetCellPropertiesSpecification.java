package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.style.CellPropertySpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * When a where or union element (UnionSpecification here) is supplied to the setCellProperites
 * element (SetCellPropertiesSpecification here),
 * the property elements (CellPropertySpecification children)
 * will be applied to all visual elements in cells where the expression of the union
 * is defined.
 */
public class SetCellPropertiesSpecification extends AbstractSpecification {
    
    private static final String APPLY_TO_CONVERSE = "applyToConverse";
    
      //--------------------------------------------------
  // CONSTRUCTOR
  //--------------------------------------------------
  /**
   * Construct a <code>SetCellPropertiesSpecification</code>.
   */
  public SetCellPropertiesSpecification() {
  }
  
  /**
   * Construct a <code>SetCellPropertiesSpecification</code>.
   */
  public SetCellPropertiesSpecification(UnionSpecification unionSpec) {
    // This goes through setUnionChild, so any union already present is dropped first and at most
    // one union child exists.
    setUnionChild(unionSpec);
  }
  
  /**
   * Construct a <code>SetCellPropertiesSpecification</code>.
   */
  public SetCellPropertiesSpecification(WhereSpecification whereSpec) {
    // A bare where clause is wrapped in a new union, so the union child is the only condition this
    // element holds. Callers reading it back get the where through the union's first intersect.
    setUnionChild(new UnionSpecification(whereSpec));
  }

  /**
   * Returns null when the attribute was never set, since it is a Boolean and not a boolean.
   */
  public Boolean getApplyToConverse() {
    return getAttributeAsBoolean(APPLY_TO_CONVERSE);
  }
  
  public void setApplyToConverse(Boolean applyToConverse) {
    setAttribute(APPLY_TO_CONVERSE, applyToConverse);
  }
  
  public CellPropertySpecification[] getCellProperties() {
    return getChildrenAsArray(CellPropertySpecification.class);
  }
  
  /**
   * Returns the first union child, or null when none has been added, as with the no-argument
   * constructor.
   */
  public UnionSpecification getUnionChild() {
    UnionSpecification[] unionSpecifications = getChildrenAsArray(UnionSpecification.class);
    if (unionSpecifications.length == 0) {
      return null;
    }
    return unionSpecifications[0];
  }
  
  public void addCellProperty(CellPropertySpecification setStyleSpec) {
    add(setStyleSpec);
  }
  
  public void setUnionChild(UnionSpecification unionSpec) {
    // The old union is removed before the new one is added, which keeps a single union. Without
    // this, getUnionChild would keep returning the older one.
    remove(getUnionChild());
    add(unionSpec);
  }
  
  @Override
  protected void addChildren( Element element, Document document ) {
    // Cell properties are written before the union, so this sets the child order in the XML
    // whatever order they were added in.
    addChildren( getMatchingChildren( CellPropertySpecification.class ), element, document );
    addChildren( getMatchingChildren( UnionSpecification.class ), element, document );
  }

  
}
