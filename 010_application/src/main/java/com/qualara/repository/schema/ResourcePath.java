package com.qualara.repository.schema;

import com.qualara.repository.schema.types.HierarchyType;

/**
 * Names a resource by its path ("/folder/name") within a hierarchy (the folders when none is given).
 */
public class ResourcePath extends Identifier
{
    /**
     * Null when none is given, which stands for the folder hierarchy.
     */
    private HierarchyType hierarchyType;

    public HierarchyType getHierarchyType()
    {
        return hierarchyType;
    }

    public void setHierarchyType(HierarchyType hierarchyType)
    {
        this.hierarchyType = hierarchyType;
    }

    /**
     * The cast cannot fail, because super.equals already demands the same class. hashCode is
     * inherited and ignores the hierarchy, which still agrees with equals.
     */
    public boolean equals(Object obj)
    {
        return super.equals(obj) && hierarchyType == ((ResourcePath)obj).hierarchyType;
    }
}
