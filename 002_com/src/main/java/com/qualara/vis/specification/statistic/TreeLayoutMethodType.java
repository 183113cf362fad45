package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Type of layout method for trees, corresponds to tree.method enumerated
 *
 */
public class TreeLayoutMethodType extends EnumeratedType
{
    /** Place leaf nodes at depth on the bottom and evenly in breadth space */
    public static final TreeLayoutMethodType TREEMAP = new TreeLayoutMethodType("treemap");  //$NON-NLS-1$
    
    /** Place leaf nodes based on node depth */
    public static final TreeLayoutMethodType SIMPLE = new TreeLayoutMethodType("simple");  //$NON-NLS-1$
    
    /**
     * Private so TREEMAP and SIMPLE stay the only instances.
     */
    private TreeLayoutMethodType(String name)
    {
        super(name);
    }
    
    /**
     * This factory method will retrieve a TreeLayoutMethodType constant by name.
     * @param type
     * @return an TreeLayoutMethodType instance with the given name
     * @throws SpecficationException if no method type with the given name is found
     */
    public static TreeLayoutMethodType get(String type)
    {
       // Throws for an unknown name; call contains first when the name may be absent.
       return get(type, TreeLayoutMethodType.class); 
    }

    /**
     * This factory method will retreive whether the TreeLayoutMethodType with the given name exists
     * @param name
     * @return whether a TreeLayoutMethodType with the give name exists
     */
    public static boolean contains(String name) {
        // Name lookup is scoped to this class, so names registered by other enumerated types do
        // not match.
        return contains(TreeLayoutMethodType.class, name);
    }
}
