/*
 * Holds an access-control list for one repository object: a point-of-enforcement string, an owner,
 * a cascade mode, and a map from RepositoryPrincipal to an immutable record of four Boolean
 * rights. Every add, remove and modify method leaves the receiver's map untouched. Each returns a
 * fresh copy from clonePermissions with the change applied, so callers must keep the returned
 * object. Only setCascadeMode changes an instance in place. Lookups give FALSE for a principal
 * with no entry, and equality compares enforcement point, owner and entry map.
 */
package com.qualara.repository.client.application;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cloneable because clone delegates to clonePermissions, which builds the copy through the
 * constructor rather than through super.clone.
 */
class DefaultObjectPermissions implements RepositoryObjectPermissions, Cloneable {
    
    /**
     * Keys are RepositoryPrincipal instances and values are PrincipalPermission records, so
     * lookups depend on the principals' equals and hashCode; the final modifier fixes only the
     * reference, and copies fill their own fresh map right after creation.
     */
    final Map entries;
    private String poe;
    private RepositoryPrincipal owner;
    private int cascadeMode;
 
      
    /**
     * The given map is stored by reference, not copied, so the caller should stop mutating it once
     * it is handed over.
     */
    public DefaultObjectPermissions(String pointOfEnforcement, RepositoryPrincipal owner, Map entries) {
        this.poe = pointOfEnforcement;
        this.owner = owner;
        this.entries = entries;
        // Every instance starts with cascade mode 2; clonePermissions then copies the source's mode.
        this.cascadeMode = DO_NOT_CASCADE;
    }
    
    public DefaultObjectPermissions(String poe, RepositoryPrincipal ownerPrincipalID) {
        // Starts with an empty entry map.
        this(poe, ownerPrincipalID, new HashMap());
    }
    
    /**
     * Compares two instance by verifying that their PointsOfEnforcement, Owners, and EntryMaps
     * are all equal.  
     */
    public boolean equals(Object obj) {
        
        if (obj instanceof DefaultObjectPermissions) {
            DefaultObjectPermissions other = (DefaultObjectPermissions) obj;
            // Cascade mode is not compared, so two lists that differ only in cascade mode are
            // equal; a null owner or enforcement point on this side throws NullPointerException.
            if (owner.equals(other.owner) && poe.equals(other.poe) && entries.equals(other.entries)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Creates a clone of this instance, without any modifications. 
     */
    protected DefaultObjectPermissions clonePermissions() {
        // Only the map is copied; the PrincipalPermission values are shared, which works because
        // their fields are final. Cascade mode is carried over.
        DefaultObjectPermissions copy = new DefaultObjectPermissions(getPointOfEnforcement(), getOwner(), new HashMap(entries));
        copy.cascadeMode = cascadeMode;
        return copy;
    }
    
    public Object clone() {
        // Returns the same copy as clonePermissions: a new map holding the same principal keys and
        // records.
        return clonePermissions();
    }

    /**
     * Keeps the modify methods from storing a null right, which the getters would then return
     * instead of FALSE.
     */
    private void ensureNonNull(Boolean value) {
        if (value == null) {
            throw new IllegalArgumentException("Null value");
        }
    }
    
    /**
     * @return an <code>Iterator</code> of <code>RepositoryPrincipal</code>
     */
    public Iterator principalIterator() {
        // Iterates the live key set, so Iterator.remove would change this instance directly
        // instead of producing a copy.
        return entries.keySet().iterator();
    }
    
    public Boolean getCanRead(RepositoryPrincipal principal) {
        PrincipalPermission permission = (PrincipalPermission) entries.get(principal);
        // A principal with no entry gets FALSE rather than null; a null stored through
        // addPrincipal is returned as is.
        if (permission != null) {
            return permission.canRead;
        }
        return Boolean.FALSE;
    }
    
    public Boolean getCanWrite(RepositoryPrincipal principal) {
        PrincipalPermission permission = (PrincipalPermission) entries.get(principal);
        if (permission != null) {
            return permission.canWrite;
        }
        return Boolean.FALSE;
    }
    
    public Boolean getCanDelete(RepositoryPrincipal principal) {
        PrincipalPermission permission = (PrincipalPermission) entries.get(principal);
        if (permission != null) {
            return permission.canDelete;
        }
        return Boolean.FALSE;
    }
    
    public Boolean getCanModifyACL(RepositoryPrincipal principal) {
        PrincipalPermission permission = (PrincipalPermission) entries.get(principal);
        if (permission != null) {
            return permission.canModifyACL;
        }
        return Boolean.FALSE;
    }
    
    public RepositoryObjectPermissions modifyCanRead(RepositoryPrincipal principal, Boolean canRead) {
        
        ensureNonNull(canRead);
        
        PrincipalPermission permission = (PrincipalPermission) entries.get(principal);
        // The existing record is never changed; a new one copies the other three rights and
        // replaces only read. Example: {read=TRUE, write=TRUE, delete=FALSE, acl=FALSE} with
        // modifyCanRead(p, FALSE) becomes {FALSE, TRUE, FALSE, FALSE}.
        if (permission != null) {
            permission = new PrincipalPermission(canRead, permission.canWrite, permission.canDelete, permission.canModifyACL);
        }
        else {
            // A principal seen for the first time gets only the requested right, and the other
            // three start as FALSE.
            permission = new PrincipalPermission(canRead, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
        }
        
        // The put goes into the copy's fresh map, so this instance and any earlier copy still see
        // the old record.
        DefaultObjectPermissions permissions = clonePermissions();
        permissions.entries.put(principal, permission);
        
        return permissions;
    }
    
    public RepositoryObjectPermissions modifyCanWrite(RepositoryPrincipal principal, Boolean canWrite) {
        
        ensureNonNull(canWrite);
        
        PrincipalPermission permission = (PrincipalPermission) entries.get(principal);
        // Same pattern as modifyCanRead: keep the other three rights and replace write, or default
        // them to FALSE for a new principal.
        if (permission != null) {
            permission = new PrincipalPermission(permission.canRead, canWrite, permission.canDelete, permission.canModifyACL);
        }
        else {
            permission = new PrincipalPermission(Boolean.FALSE, canWrite, Boolean.FALSE, Boolean.FALSE);
        }
        
        DefaultObjectPermissions permissions = clonePermissions();
        permissions.entries.put(principal, permission);
        
        return permissions;
    }
    
    public RepositoryObjectPermissions modifyCanDelete(RepositoryPrincipal principal, Boolean canDelete) {
        
        ensureNonNull(canDelete);
        
        PrincipalPermission permission = (PrincipalPermission) entries.get(principal);
        // Keeps read, write and ACL rights and replaces only delete.
        if (permission != null) {
            permission = new PrincipalPermission(permission.canRead, permission.canWrite, canDelete, permission.canModifyACL);
        }
        else {
            permission = new PrincipalPermission(Boolean.FALSE, Boolean.FALSE, canDelete, Boolean.FALSE);
        }
        
        DefaultObjectPermissions permissions = clonePermissions();
        permissions.entries.put(principal, permission);
        
        return permissions;
    }
    
    public RepositoryObjectPermissions modifyCanModifyACL(RepositoryPrincipal principal, Boolean canModifyACL) {
        
        ensureNonNull(canModifyACL);
        
        PrincipalPermission permission = (PrincipalPermission) entries.get(principal);
        // Keeps read, write and delete rights and replaces only the ACL right.
        if (permission != null) {
            permission = new PrincipalPermission(permission.canRead, permission.canWrite, permission.canDelete, canModifyACL);
        }
        else {
            permission = new PrincipalPermission(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, canModifyACL);
        }
        
        DefaultObjectPermissions permissions = clonePermissions();
        permissions.entries.put(principal, permission);
        
        return permissions;
    }
    
    public RepositoryObjectPermissions addPrincipal(RepositoryPrincipal principal,
            Boolean canRead, Boolean canWrite, Boolean canDelete, Boolean canModifyACL) {

        /*
         * If the entry for this principal exists, overwrite the existing values. This means that 
         * addPrincipal and modify permissions have the same effect, since we don't do any 
         * merging of permission values on a per field basis for a principal.
         */
        PrincipalPermission permission = new PrincipalPermission(canRead, canWrite, canDelete, canModifyACL);        
        DefaultObjectPermissions permissions = clonePermissions();
        permissions.entries.put(principal, permission);
        
        return permissions;
    }

    public RepositoryObjectPermissions addPrincipals(RepositoryPrincipal principals[],
            Boolean canRead, Boolean canWrite, Boolean canDelete, Boolean canModifyACL) {

        // One copy is made for the whole batch, and each principal gets its own record with the
        // same four values; a principal repeated in the array just overwrites its entry, and a
        // null array throws NullPointerException.
        DefaultObjectPermissions permissions = clonePermissions();
        
        for (int i = 0; i < principals.length; i++) {
            PrincipalPermission permission = new PrincipalPermission(canRead, canWrite, canDelete, canModifyACL);        
            permissions.entries.put(principals[i], permission);
        }
        
        return permissions;
    }

    public RepositoryObjectPermissions removePrincipal(RepositoryPrincipal principal) {
        
        /* We don't want to do any cloning unless we need to */
        if (entries.containsKey(principal) == true) {
            DefaultObjectPermissions permissions = clonePermissions();
            permissions.entries.remove(principal);
            return permissions;
        }
        else {
            // When the principal has no entry, the receiver itself is returned instead of an equal
            // copy, so an identity check tells the caller nothing changed.
            return this;
        }
    }                     

    public RepositoryObjectPermissions removePrincipals(RepositoryPrincipal[] principals) {
        
        // Unlike removePrincipal, this always copies, even when none of the principals are
        // present; Map.remove ignores absent keys.
        DefaultObjectPermissions permissions = clonePermissions();
        
        for (int i = 0; i < principals.length; i++) {
            permissions.entries.remove(principals[i]);
        }
        
        return permissions;
    }
    
    public String getPointOfEnforcement() {
        return poe;
    }

    public RepositoryPrincipal getOwner() {
        return owner;
    }
    
    public void setCascadeMode(int cascadeMode) {
        // Acts in place on this instance; copies made afterwards inherit the new mode, and copies
        // made earlier keep the old one.
        this.cascadeMode = cascadeMode;
    }

    public int getCascadeMode() {
        return cascadeMode;
    }
    
      
    
    /**
     * Immutable record of one principal's four rights; modify methods build a new record rather
     * than changing one, which lets copies share records.
     */
    private static class PrincipalPermission {
        
        final Boolean canRead;
        final Boolean canWrite;
        final Boolean canDelete;
        final Boolean canModifyACL;

        public PrincipalPermission(Boolean canRead, Boolean canWrite, Boolean canDelete, Boolean canModifyACL) {
            this.canRead = canRead;
            this.canWrite = canWrite;
            this.canDelete = canDelete;
            this.canModifyACL = canModifyACL;
        }
        
        public boolean equals(Object obj) {
            
            if (obj instanceof PrincipalPermission) {
                PrincipalPermission other = (PrincipalPermission) obj;
                // Comparing field by field lets two entry maps be equal when they hold separate
                // but identical records; a null right on this side throws NullPointerException.
                return (canRead.equals(other.canRead) && canWrite.equals(other.canWrite) && 
                        canDelete.equals(other.canDelete) && canModifyACL.equals(other.canModifyACL));
            }
            else {
                // For any other type this falls back to Object identity, which is false for an
                // object that is not a PrincipalPermission.
                return super.equals(obj);
            }
        }
    }
}
