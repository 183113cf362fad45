/*
 * Names of the XML elements, attributes and extension keys used when reading Bayesian network
 * PMML. Because the interface extends PMMLTags, any class that implements it sees both these names
 * and the shared PMML names.
 */
package com.qualara.vis.modelviewer.pmml.bayesian;

import com.qualara.vis.modelviewer.pmml.PMMLTags;

public interface BNPMMLTags extends PMMLTags {

  public static final String XML_ELE_BAYESNETMODEL = "BayesNetModel";

  public static final String XML_ELE_LINKSOURCE = "LinkSource";

  public static final String XML_ELE_CONDITIONALTABLES = "ConditionalTables";

  public static final String XML_ELE_CONDITIONALTABLE = "ConditionalTable";

  public static final String XML_ELE_MODELSCHEMA = "ModelSchema";

  /**
   * Attribute names read from a ConditionalTable element, not element names.
   */
  public static final String XML_ATT_CONDTAB_PARENTSNUMBER = "parentsNumber";

  public static final String XML_ATT_CONDTAB_FIELDNAME = "fieldName";
  
  public static final String XML_ELE_MDSCH_MODELTYPE = "modelType";
  
  public static final String XML_ELE_MDSCH_TARGETS = "targets";
  
  public static final String XML_ELE_MDSCH_PREDICTORS = "predictors";

  public static final String XML_ELE_MDSCH_IMPORTANCE = "importance";

  /**
   * Names looked for in the Extension entries of a MiningField, as opposed to the ModelSchema
   * names above.
   */
  public static final String MININGFIELD_EXTENSION_DERIVEDFIELDREF = "DerivedFieldRef";
  
  public static final String MININGFIELD_EXTENSION_IMPORTANCE = "Importance";
  
  public static final String MININGFIELD_EXTENSION_IMPORTANCE_DATAUSAGE = "dataUsage";
  

}
