package com.qualara.vis.specification;

import org.w3c.dom.Document;

/**
 * Interface given to all specifications to persist thier internal state to an XML DOM document
 * 
 */
public interface SpecificationPersistance
{
  /**
   * Create all attributes and child elements representing this Specification in the passed in document. This method needs to create
   * the variuos attributes as well as create all of the children elements (and populate those elements).
   */
  public void makeInDocument( Document aDocument ) ;

}
