package com.qualara.vis.model.data.source;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;

/**
 * A decorated source needs to implement this interface so that when a DataPool
 * is created the source can be processed.
 * 
 * A DecoratedSource wraps another Source and performs some sort of decoration.
 * The decoration might only make sense when it wraps another specific type of
 * Source. 
 */
public interface DecoratedSource {
    /**
     * Go though the data specification and process the wrapped source through
     * whatever decoration is required.
     */
    public void postProcess(DataSpecification data, DomainProvider dataPool)throws VisualizationException;
    /**
     * Returns a set of SourceVariableSpecifications that should be added to
     * the data spec for this decorated source.
     */
    public SourceVariableSpecification[] getAdditionalSourceVariables();
    
}
