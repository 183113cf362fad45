package com.qualara.repository.client.application;

import java.util.Iterator;

/**
 * Permissions held per principal as four Boolean flags: read, write, delete and modify-ACL. The
 * modify methods return a RepositoryObjectPermissions so calls can be chained.
 */
public interface RepositoryObjectPermissions {

  public Iterator principalIterator();

  /**
   * The Boolean wrapper allows null as well as true and false.
   */
  public Boolean getCanRead(RepositoryPrincipal principal);

  public Boolean getCanWrite(RepositoryPrincipal principal);

  public Boolean getCanDelete(RepositoryPrincipal principal);

  public Boolean getCanModifyACL(RepositoryPrincipal principal);

  public RepositoryObjectPermissions modifyCanRead(RepositoryPrincipal principal, Boolean status);

  public RepositoryObjectPermissions modifyCanWrite(RepositoryPrincipal principal, Boolean status);

  public RepositoryObjectPermissions modifyCanDelete(RepositoryPrincipal principal, Boolean status);

  public RepositoryObjectPermissions modifyCanModifyACL(RepositoryPrincipal principal,
                                                        Boolean status);

  /**
   * Adds one principal with all four flags given at once.
   */
  public RepositoryObjectPermissions addPrincipal(RepositoryPrincipal principal, Boolean canRead,
                                                  Boolean canWrite, Boolean canDelete,
                                                  Boolean canModify);

  // addPrincipals is an atomic operation.  If one of the principals
  // has already been added then an IllegalArgumentException will be thrown.
  // Otherwise, this method will return the modified object.
  public RepositoryObjectPermissions addPrincipals(RepositoryPrincipal[] principals,
                                                   Boolean canRead, Boolean canWrite,
                                                   Boolean canDelete, Boolean canModify);

  // removePrincipal will not complete successfully if the principal to be
  // removed is the owner of the object.
  public RepositoryObjectPermissions removePrincipal(RepositoryPrincipal principal);

  // removePrincipals will not complete successfully if one of the principals
  // to be removed is the owner of the object.  Otherwise, the RepositoryObjectPermissions
  // object is returned.
  public RepositoryObjectPermissions removePrincipals(RepositoryPrincipal[] principals);

  public String getPointOfEnforcement();

  // getOwner will never return null
  public RepositoryPrincipal getOwner();

  /**
   * Cascade modes passed to setCascadeMode; only these three values are defined here.
   */
  public static final int CASCADE_ALL_PERMISSIONS = 0;
  public static final int CASCADE_CHANGES_ONLY = 1;
  public static final int DO_NOT_CASCADE = 2;

  public void setCascadeMode(int mode);

  public int getCascadeMode();
}
