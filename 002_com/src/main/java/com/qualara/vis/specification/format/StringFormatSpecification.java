package com.qualara.vis.specification.format;

/**
 * Defines string formatting specifications for variable display.
 */
public class StringFormatSpecification extends FormatSpecification
{

    /**
     * Adds a new relabeling.
     * @param relabelSpecification
     */
    public void addRelabeling(RelabelSpecification relabelSpecification)
    {
        // Relabelings are kept as ordinary children, so each added one is serialized in insertion
        // order.
        add(relabelSpecification);
    }
    
    /**
     * @return Relabeling spec array
     */
    public RelabelSpecification[] getRelabeling()
    {
        // Filters children by type; the array is empty if none were added.
        return (RelabelSpecification[])getChildrenAsArray(RelabelSpecification.class);
    }
}
