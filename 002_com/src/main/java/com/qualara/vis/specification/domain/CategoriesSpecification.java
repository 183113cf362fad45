package com.qualara.vis.specification.domain;

import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.util.Copyright;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Categories Specification - For forming Categorical Domain Modifiers. 
 * 
 *<pre>
 * &lt;!ELEMENT CategoriesSpecification
 *                 (categories2)&gt;
 * 
 * &lt;!ATTLIST CategoriesSpecification
 * &gt;
 * 
 * &lt;!ELEMENT categories2 (#PCDATA)&gt;
 *</pre>
 * @see AbstractModifierSpecification
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Sample Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public class CategoriesSpecification extends AbstractSpecification{
  
   /**
    * The key is also the element name and the content tag, so it must match the DTD's categories2.
    */
   private static String CATEGORIES = "categories2";
   
   /**
    * Constructor for a CategoriesSpecification with categories
    * @param categories the category array Strings.  
    */
   public CategoriesSpecification(String[] categories) {
      // Category lists are written without an id.
      removeAttribute("id");
      setCategories(categories);
   }
   
   /**
    * Constructor for a category spec
    */
   public CategoriesSpecification() {
      // The no-argument form starts with an empty array rather than null.
      this(new String[0]);
   }
    
   /**
    * The element is named categories2 rather than after the class name.
    */
   @Override
   protected String makeName() {
      return CATEGORIES;
    }
   
   /**
    * Set the categories
    * @param categories the category strings to set.
    */
   public void setCategories(String[] categories) {
      setAttribute(CATEGORIES, categories);
   }

   /**
    * Get the categories.
    * @return the category string array.
    */
   public String[] getCategories(){
      return getAttributeAsStringArray(CATEGORIES);
   }
   
   @Override
   protected Element addToParent( Node parent, Document doc ) {
   	 Element elem = super.addToParent(parent,  doc);
     // The categories are moved from an attribute into element text once the element exists,
     // matching the PCDATA model.
     convertAttributeToContent( elem, doc, CATEGORIES );
     return elem;
   }
   
   @Override
   public void makeFromXml( Element elem ) throws VisualizationSpecificationException {
      // The base parse runs first, then the text content is read back into the attribute so
      // getCategories works.
      super.makeFromXml( elem );
      convertContentToAttribute( elem, CATEGORIES );
   }
   
}
