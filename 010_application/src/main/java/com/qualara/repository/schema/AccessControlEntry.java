/*
 * Plain holder pairing one principal with one permission value, both null until set;
 * AccessControlList keeps these entries in the order they are added.
 */
package com.qualara.repository.schema;

import com.qualara.repository.schema.types.PermissionType;

/**
 * Grants one right on a resource to one principal.
 */
public class AccessControlEntry
{
    private Principal principal;
    /**
     * Stays null until setPermission is called; no default right is assumed.
     */
    private PermissionType permission;

    public Principal getPrincipal()
    {
        return principal;
    }

    public void setPrincipal(Principal principal)
    {
        this.principal = principal;
    }

    public PermissionType getPermission()
    {
        return permission;
    }

    public void setPermission(PermissionType permission)
    {
        this.permission = permission;
    }
}
