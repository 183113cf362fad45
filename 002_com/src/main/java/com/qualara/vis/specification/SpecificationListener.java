package com.qualara.vis.specification;

/** This interface represents a class that wants to know when Specification objects change.
 *
 */
public interface SpecificationListener {
    /**
     * This is called for any and all property change/set/removal events.
     * @param event
     */
    void specificationChanged( SpecificationChangeEvent event ) ;
}
