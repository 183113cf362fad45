package com.qualara.repository.schema.types;

/**
 * A right that an access control entry grants.
 */
public enum PermissionType
{
    /**
     * Each entry grants exactly one of these rights.
     */
    READ, WRITE, DELETE, MODIFY_ACL
}
