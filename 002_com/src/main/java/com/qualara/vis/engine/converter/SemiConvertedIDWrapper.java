package com.qualara.vis.engine.converter;

import com.qualara.vis.specification.AbstractSpecification;

/**
 * Specification does a minimal version of interface so that a semi-converted
 * spec can be used an an ID holder. This is needed during conversion
 * process. The converter is what converts it. The need to holder this
 * information is due to the pre positioning of data items in the
 * incoming tree.
 */
class SemiConvertedIDWrapper extends AbstractSpecification {

    /**
     * Create new SemiConvertedIDWrapper instance. 
     */
    public SemiConvertedIDWrapper(String id) {
        // Only the id is kept, so this object can stand in wherever a specification is needed only
        // by its id.
        setId(id);
    }
}
