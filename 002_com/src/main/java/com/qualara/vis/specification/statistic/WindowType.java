package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

public class WindowType extends EnumeratedType {

    /**
     * Only these two window kinds exist; the constructor is private.
     */
    public static final WindowType FIXED = new WindowType("fixed"); //$NON-NLS-1$
    public static final WindowType KNN = new WindowType("knn"); //$NON-NLS-1$

    
    private WindowType(String type) {
        super(type);
    }
    
    /**
     * Retrieves a WindowType given its name
     * @param name
     * @return the corresponded WindowType
     * @throws SpecificationException if the name is unknown
     */
    public static WindowType get(String name) {
        // Throws for an unknown name instead of returning null.
        return get(name, WindowType.class);
    }
    
    /**
     * Checks for the existence of a WindowType given its name
     * @param name
     * @return true if the name exists, false otherwise
     */
    public static boolean contains(String name) {
        return contains(WindowType.class, name);
    }
}
