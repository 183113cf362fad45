package com.qualara.repository.client.application;

import com.qualara.repository.ContentRepository;
import com.qualara.repository.RepositoryDatabaseException;
import com.qualara.repository.ResourceAuthorizationException;
import com.qualara.repository.ResourceConcurrencyException;
import com.qualara.repository.ResourceNotFoundException;
import com.qualara.repository.schema.AccessControlEntry;
import com.qualara.repository.schema.AccessControlList;
import com.qualara.repository.schema.ControlledResource;
import com.qualara.repository.schema.Identifier;
import com.qualara.repository.schema.Options;
import com.qualara.repository.schema.Principal;
import com.qualara.repository.schema.Resource;
import com.qualara.repository.schema.ResourceSpecifier;
import com.qualara.repository.schema.Source;
import com.qualara.repository.schema.TargetParent;
import com.qualara.repository.schema.Version;
import com.qualara.repository.schema.types.PermissionType;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.rpc.ServiceException;

abstract class DefaultControlledResource extends DefaultResourceObject implements RepositoryControlledResource 
{
    public static final String FOLDER_REPOSITORY_IDENTIFIER = "FolderID";

    public static final String PERMISSIONS = "Permissions";
    
    
    /**
     * Performs basic initialization common to all controlled resources.
     * 
     * <p>The parent folder's identifier is derived from the full path of the given identifier.
     * When a schema resource and parent folder are already known, the other constructor should be called instead.</p>
     * @param repository The parent Repository for this object.
     * @param identifier A repository identifier specifying the location of this resource in the repository.
     * @param name The actual name of this resource.            
     */
    protected DefaultControlledResource(Repository repository, RepositoryIdentifier identifier, String name)
    {
        super(repository, identifier, name);
        initialize(null, null);
    }

    /**
     * Performs basic initialization common to all controlled resources.
     * 
     * <p>This constructor should be called if the parent folder of this resource is already known, or if a schema
     * resource for this resource can be obtained.</p>
     * @param repository The parent Repository for this object.
     * @param identfier A repository identifier for the resource's location within the repository.
     * @param resource The schema resource that is backing this object.
     * @param folderID The parent folder of this object; if null, it is derived from the identifier's full path.            
     */
    public DefaultControlledResource(Repository repository, RepositoryIdentifier identfier, Resource resource, RepositoryIdentifier folderID)
    {
        super(repository, identfier, resource);
        initialize(resource, folderID);
    }
    
    protected void storeMetadataValue(String metadataName, Object value) throws RepositoryServerConnectionFailedException,
                                                                RepositoryServerResourceNotFoundException,
                                                                RepositoryServerResourceAuthorizationException,
                                                                RepositoryServerErrorException,
                                                                ResourceNotFoundException, ResourceAuthorizationException, ResourceConcurrencyException, 
                                                                RepositoryDatabaseException,  ServiceException, RemoteException, MalformedURLException,
                                                                RepositoryServerDuplicateObjectNameException {
        Repository repository = getRepository();
        // A rename changes the listing of the current parent folder, so that folder's cached
        // children of this resource's type are dropped. The folder ID is read before the
        // superclass stores the new value.
        if(NAME.equals(metadataName)) {
            RepositoryIdentifier folderID = getFolderID();
            flushFolderImmediateChildrenOfMyType(folderID);
        }
        else if(FOLDER_REPOSITORY_IDENTIFIER.equals(metadataName)) {
            // The old folder ID must be read before super.storeMetadataValue runs at the end of
            // this method. After that call the metadata holds the new folder, and the old folder's
            // cache could no longer be found.
            DefaultIdentifier oldFolderID = (DefaultIdentifier)getFolderID();
            // The new value is expected to be a DefaultIdentifier; any other RepositoryIdentifier
            // fails this cast before the server is contacted.
            DefaultIdentifier newFolderID = (DefaultIdentifier)value;
            
            TargetParent targetParent = new TargetParent();
            Identifier targetIdentifier = newFolderID.getIdentifierSpecifier().getIdentifier();
            targetParent.setIdentifier(targetIdentifier);
        
            Source source = new Source();
            Identifier sourceIdentifier = getIdentificationSpecifier().getIdentifier();
            source.setIdentifier(sourceIdentifier);
            
            String versionString = getIdentifier().getVersion();
            if(versionString != null && versionString.length() > 0) {
                Version version = new Version();
                // The version marker goes on the source only when the identifier carries a
                // non-empty version; a null or empty version sends no Version element, so the move
                // names the resource without a version.
                version.setMarker(versionString);
                source.setVersion(version);
            }
            
            try {
                repository.getContentRepository().moveResource(targetParent, source);
            } catch(Exception e) {
                //remap the exceptions
                RepositoryExceptionMapper.throwMoveResourceException(e);
                //should never be reached
                throw new IllegalStateException("RepositoryExceptionMapper fell through throwMoveResourceException.");
            }
            
            // Both the old and the new parent folder are flushed, because the resource left one
            // child collection and joined the other. Flushing only one would leave a cached folder
            // listing that is out of date.
            flushFolderImmediateChildrenOfMyType(oldFolderID);
            flushFolderImmediateChildrenOfMyType(newFolderID);
            // This runs only after moveResource has returned. If the move throws, the mapped
            // exception leaves this method before any cache is flushed and before the superclass
            // stores the new value.
            flushAllChildren(); //have to flush all children of this folder because they are now STALE
        }
        else if(PERMISSIONS.equals(metadataName)) {
            RepositoryObjectPermissions objectPermissions = (RepositoryObjectPermissions)value;
            
            // first construct a new ACL object
            AccessControlList accessControlList = new AccessControlList();
            
            DefaultPrincipal owner = (DefaultPrincipal)objectPermissions.getOwner();
            // An owner is optional; when there is none, the ACL goes out without one.
            if(owner != null) {
                accessControlList.setOwner(owner.getPrincipal());
            }
	    accessControlList.setPoe(objectPermissions.getPointOfEnforcement());
            
            // Each principal gets one ACE per granted right. For example, a principal allowed to
            // read and delete yields two entries, READ and DELETE. A principal with no rights
            // yields no entry and so drops out of the ACL.
            for(Iterator principalIterator = objectPermissions.principalIterator(); principalIterator.hasNext();) {
                DefaultPrincipal repositoryPrincipal = (DefaultPrincipal)principalIterator.next();
                Principal principal = repositoryPrincipal.getPrincipal();
                
                if(objectPermissions.getCanRead(repositoryPrincipal)) {
                    addACEToACL(principal, PermissionType.READ, accessControlList);
                }
                if(objectPermissions.getCanWrite(repositoryPrincipal)) {
                    addACEToACL(principal, PermissionType.WRITE, accessControlList);
                }
                if(objectPermissions.getCanDelete(repositoryPrincipal)) {
                    addACEToACL(principal, PermissionType.DELETE, accessControlList);
                }
                if(objectPermissions.getCanModifyACL(repositoryPrincipal)) {
                    addACEToACL(principal, PermissionType.MODIFY_ACL, accessControlList);
                }
            }

            // make a new "empty" version of the resource type (using our "createEmptyResource" method)
            // that carries only the new ACL, for the updateResource call below
            ControlledResource updatedResource = (ControlledResource)createEmptyResource();
            updatedResource.setAccessControlList(accessControlList);
            
            // prepare for an updateResource call
            ResourceSpecifier resourceSpecifier = new ResourceSpecifier();
            resourceSpecifier.setResource(updatedResource);
            
            ContentRepository contentRepository = repository.getContentRepository();
            
            Options options = new Options();
            // These options are read only by the cascade calls in modes 0 and 1; the
            // updateResource call in mode 2 does not receive them.
            options.setSetparent(true);
            
            // modes 0 and 1 cascade the permissions, 2 updates only this resource, anything else does nothing
            switch(objectPermissions.getCascadeMode()) {
                case RepositoryObjectPermissions.CASCADE_ALL_PERMISSIONS:
                    options.setCascadedelta(false);
                    repository.getContentRepository().cascadePermissions(getIdentificationSpecifier(), options, accessControlList);
                    break;
                case RepositoryObjectPermissions.CASCADE_CHANGES_ONLY:
                    options.setCascadedelta(true);
                    repository.getContentRepository().cascadePermissions(getIdentificationSpecifier(), options, accessControlList);
                    break;
                case RepositoryObjectPermissions.DO_NOT_CASCADE:
                    // and here's the normal updateResource way to do it...
                    contentRepository.updateResource(getIdentificationSpecifier(), resourceSpecifier);
                    break;
                default:
                    break;
            }
            
        }

        // Every metadata change, including one that had a server side effect above, ends in the
        // superclass store. This is also the only handling for names that none of the branches
        // above match.
        super.storeMetadataValue(metadataName, value);
    }

    /**
     * Adds a single principal/permission pair to the list. The ACL format gives each right its own
     * entry.
     */
    private void addACEToACL(Principal principal, PermissionType permission, AccessControlList accessControlList) {
        AccessControlEntry accessControlEntry = new AccessControlEntry();
        accessControlEntry.setPrincipal(principal);
        accessControlEntry.setPermission(permission);
        accessControlList.addAccessControlEntry(accessControlEntry);
    }
    
    
    
    /**
     * Helper method for flushing our parent folder's child collection corresponding to this resource's type.
     * @param folderID This should point to an actual folder on the server. If an instance of this
     * folder is currently cached, its child folders or child files are flushed. 
     */
    protected void flushFolderImmediateChildrenOfMyType(RepositoryIdentifier folderID) throws RepositoryServerConnectionFailedException,
                    RepositoryServerResourceNotFoundException,
                RepositoryServerResourceAuthorizationException,
                RepositoryServerErrorException
    {
        Repository repository = getRepository();
        // Only a folder that is already cached is flushed. A folder that was never loaded is not
        // fetched just so it can be cleared.
        if(repository.isObjectCached(folderID)) {
            DefaultFolder folder = (DefaultFolder)repository.getFolder(folderID);
            // A folder resource invalidates the parent's child folders and a file resource
            // invalidates its child files. A resource that is neither flushes nothing.
            if(this instanceof RepositoryFolder) {
                folder.flush(DefaultFolder.CHILD_FOLDER_REPOSITORY_IDENTIFIERS);
            }
            else if(this instanceof RepositoryFileObject) {
                folder.flush(DefaultFolder.CHILD_FILE_REPOSITORY_IDENTIFIERS);
            }
        }
    }

    /**
     * Derived classes must override the flush methods 
     * to make sure all child folders and items are expunged.
     */
    protected abstract void flushAllChildren() throws RepositoryServerConnectionFailedException,
                    RepositoryServerResourceNotFoundException,
                RepositoryServerResourceAuthorizationException,
                RepositoryServerErrorException;
  
    
    /**
     * The array itself is returned to every caller, not a copy, so a change made by a caller is
     * seen by every instance.
     */
    private static final String[] MUTABLE_METADATA = { FOLDER_REPOSITORY_IDENTIFIER, PERMISSIONS, LAST_MODIFIED_BY, LAST_MODIFIED_DATE };

    public String[] getMutableMetadata() {
        return MUTABLE_METADATA;
    }

    /**
     * Returns a representation of the permissions that exist for this controlled resource.
     * @return The current state of the <code>ObjectPermissions</code> associated with this controlled resource.
     */
    public RepositoryObjectPermissions getObjectPermissions() throws RepositoryServerConnectionFailedException,
                    RepositoryServerResourceNotFoundException,
                RepositoryServerResourceAuthorizationException,
                RepositoryServerErrorException
    {
        return (RepositoryObjectPermissions)getMetadataValue(PERMISSIONS);    
    }
    
    /**
     * Sets a new <code>ObjectPermissions</code> for this controlled resource.
     * @param objectPermissions The new ObjectPermissions to set.
     */
    
    public void setObjectPermissions(RepositoryObjectPermissions objectPermissions) throws RepositoryServerConnectionFailedException,
                    RepositoryServerResourceNotFoundException,
                RepositoryServerResourceAuthorizationException,
                RepositoryServerErrorException
    {
        setMetadataValue(PERMISSIONS, objectPermissions);
    }
    
    /**
     * Gets the folder in which this resource is stored.
     * @return A reference to the folder that is this objects parent.
     */
    public RepositoryFolder getFolder() throws RepositoryServerConnectionFailedException,
                    RepositoryServerResourceNotFoundException,
                RepositoryServerResourceAuthorizationException,
                RepositoryServerErrorException
    {
        RepositoryIdentifier folderID = (RepositoryIdentifier)getMetadataValue(FOLDER_REPOSITORY_IDENTIFIER);
        
        Repository repository = getRepository();
        RepositoryFolder folder = repository.getFolder(folderID);
        
        return folder;
    }

    /**
     * Gets the identifier for the parent folder of this resource.
     * @return A repository identifier for the parent folder.
     */
    public RepositoryIdentifier getFolderID() throws RepositoryServerConnectionFailedException,
                    RepositoryServerResourceNotFoundException,
                RepositoryServerResourceAuthorizationException,
                RepositoryServerErrorException
    {
        return (RepositoryIdentifier)getMetadataValue(FOLDER_REPOSITORY_IDENTIFIER);
    }

    /**
     * Sets the identifier of this resource's parent folder, which moves this resource in the repository.
     * @param folderIdentifier An identifier of the folder to relocate this resource under.
     */
    public void setFolderID(RepositoryIdentifier folderIdentifier) throws RepositoryServerConnectionFailedException,
        RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        setMetadataValue(FOLDER_REPOSITORY_IDENTIFIER, folderIdentifier);
    }

    /**
     * After the superclass repopulates from the schema resource, the folder ID and permissions are
     * derived again, so they match the new resource.
     */
    public void populateMetadata(Resource schemaResource, RepositoryIdentifier folderID, boolean isLatestVersion) {
        super.populateMetadata(schemaResource, folderID, isLatestVersion);
        initialize(schemaResource, folderID);
    }

    /**
     * Caches the "FolderID" metadata, derived from the full path when no folder ID is given,
     * and the "Permissions" metadata when a schema resource with an ACL is given.
     */
    private void initialize(Resource resource, RepositoryIdentifier folderID) {
        // With no folder ID given, the parent is taken from the identifier's full path. If that
        // path has no parent, null is cached as the folder ID.
        if(folderID == null) {
            // extract parent folder ID from the name of the object
            RepositoryIdentifier identifier = getIdentifier();
            String fullPath = identifier.getIdentifier();
            String parentPath = getParentFolderPathFromFullPath(fullPath);
            if(parentPath != null) {
                folderID = new DefaultIdentifier(parentPath);
            }
        }
        cacheMetadataValue(FOLDER_REPOSITORY_IDENTIFIER, folderID);
        
        // if this object was initialized with a schema resource, we can also build up the Permissions attribute automatically
        if(resource != null) {
            // The cast assumes the schema resource is a ControlledResource; any other Resource
            // type throws ClassCastException here.
            ControlledResource controlledResource = (ControlledResource)resource;
            AccessControlList accessControlList = controlledResource.getAccessControlList();
            
            // Without an ACL, no Permissions value is cached, and getObjectPermissions goes
            // through getMetadataValue instead.
            if(accessControlList != null) {
                Principal aclOwner = accessControlList.getOwner();
	        DefaultPrincipal owner = null;
	        if(aclOwner != null) {
		    owner = new DefaultPrincipal(aclOwner);
	        }
                RepositoryObjectPermissions objectPermissions = new DefaultObjectPermissions( accessControlList.getPoe(), owner );
                int numACEs = accessControlList.getAccessControlEntryCount();
                
                // build up a set of permissions, stored by principal
                Hashtable principalToPermissionList = new Hashtable();
                for(int i = 0; i < numACEs; i++) {
                    AccessControlEntry accessControlEntry = accessControlList.getAccessControlEntry(i);
                    DefaultPrincipal principal = new DefaultPrincipal(accessControlEntry.getPrincipal());

                    // try to lookup the permission list
                    List permissionList = (List)principalToPermissionList.get(principal);
                    // if that list exists, append the new permission -- if not, create a new list
                    // This is because the ACL format can specify the same Principal more than once,
                    // each time with a different PermissionType setting. 
                    if(permissionList == null) {
                        permissionList = new ArrayList();
                        principalToPermissionList.put(principal, permissionList);
                    }
                    permissionList.add( accessControlEntry.getPermission() );
                }
                
                // build up the ObjectPermission requests by principal from the principalToPermissionList
                for(Enumeration principals = principalToPermissionList.keys(); principals.hasMoreElements();) {
                    RepositoryPrincipal repositoryPrincipal = (RepositoryPrincipal)principals.nextElement();
                    List permissionList = (List)principalToPermissionList.get(repositoryPrincipal);
                    // iterate on the objectPermission permissionList and determine which permission types we have
                    // for this principal
                    Boolean canRead = Boolean.FALSE;
                    Boolean canWrite = Boolean.FALSE;
                    Boolean canDelete = Boolean.FALSE;
                    Boolean canModifyACL = Boolean.FALSE;
                    // Rights the code does not recognise are ignored. A principal that holds only
                    // such rights is still added, with all four flags false.
                    for(int i = 0; i < permissionList.size(); i++) {
                        PermissionType permission = (PermissionType)permissionList.get(i);
                        if( PermissionType.READ.equals(permission) ) canRead = Boolean.TRUE; 
                        else if( PermissionType.WRITE.equals(permission) ) canWrite = Boolean.TRUE; 
                        else if( PermissionType.DELETE.equals(permission) ) canDelete = Boolean.TRUE; 
                        else if( PermissionType.MODIFY_ACL.equals(permission) ) canModifyACL = Boolean.TRUE; 
                    }
                    // addPrincipal returns the permissions object that is kept. Its result is
                    // reassigned instead of relying on the object being changed in place.
                    objectPermissions = objectPermissions.addPrincipal(repositoryPrincipal, canRead, canWrite, canDelete, canModifyACL);
                }
                cacheMetadataValue(PERMISSIONS, objectPermissions);
            }
        }
    }

}
