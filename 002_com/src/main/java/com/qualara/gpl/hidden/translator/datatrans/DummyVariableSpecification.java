package com.qualara.gpl.hidden.translator.datatrans;

import com.qualara.vis.specification.data.SourceVariableSpecification;

/**
 * Placeholder source variable specification whose id is its source name
 */
public class DummyVariableSpecification extends SourceVariableSpecification {
  public DummyVariableSpecification( String fieldName ) {
    // No data specification, and always non-categorical.
    super( fieldName, null, false );  
  }
  
  @Override
  public String getId(){
    // The source name doubles as the id, so lookups by id find it by field name.
    return getSourceName();
  }
}
