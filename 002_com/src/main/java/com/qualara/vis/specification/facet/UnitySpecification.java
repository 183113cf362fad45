package com.qualara.vis.specification.facet;

import com.qualara.vis.util.Copyright;

/**
 * This class represents the unity term of a facet expression.
 */
@Copyright
@SuppressWarnings("serial")
public class UnitySpecification extends ExpressionSpecification {

    /**
     * Creates an empty UnitySpecification.
     */
    public UnitySpecification(){
    }

}
