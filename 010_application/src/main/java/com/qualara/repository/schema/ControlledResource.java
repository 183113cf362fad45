package com.qualara.repository.schema;

/**
 * A resource whose access an access control list governs: a folder or a file.
 */
public abstract class ControlledResource extends Resource
{
    /**
     * Null when the resource came without its access control list.
     */
    private AccessControlList accessControlList;

    public AccessControlList getAccessControlList()
    {
        return accessControlList;
    }

    public void setAccessControlList(AccessControlList accessControlList)
    {
        this.accessControlList = accessControlList;
    }
}
