/*
 * Represents one folder of a remote content repository as a client-side tree node whose child
 * lists and root-to-self path are held as metadata values that are built on demand and cached.
 * constructMetadata fills the ChildFiles and ChildFolders lists together from one getChildren
 * call, registers each child object in the Repository cache and keeps only sorted identifiers. The
 * path list is derived by parsing the folder's full path, with no server calls. The tree-node
 * methods (children, getChildAt, getChildCount, getIndex) see only subfolders, and they turn
 * server failures into printed stack traces with null, -1, 0 or empty results. Renaming flushes
 * cached descendants and the path, so identifiers built from the old path are dropped.
 */
package com.qualara.repository.client.application;

import com.qualara.repository.ContentRepository;
import com.qualara.repository.RepositoryDatabaseException;
import com.qualara.repository.ResourceAuthorizationException;
import com.qualara.repository.ResourceConcurrencyException;
import com.qualara.repository.ResourceNotFoundException;
import com.qualara.repository.schema.File;
import com.qualara.repository.schema.Folder;
import com.qualara.repository.schema.IdentificationSpecifier;
import com.qualara.repository.schema.Resource;
import com.qualara.repository.schema.ResourcePath;
import com.qualara.repository.schema.ResourceSpecifier;
import com.qualara.repository.schema.Version;
import com.qualara.repository.schema.types.HierarchyType;
import com.qualara.shared.ui.tree.ViewableTreeNode;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.rpc.ServiceException;

/**
 * This is a RepositoryFolder implementation that will access a 
 * Content Repository via the Content Repository Web Services API.
 *  
 */
class DefaultFolder
    extends DefaultControlledResource
    implements RepositoryFolder {
        
    /**
     * Metadata key for an array of identifiers running from the root down to this folder;
     * getPathTreeByParsingIDs builds it and getFullPath resolves it into folder objects.
     */
    public static final String FULL_PATH_TREE_IDS = "FullPath";
    /**
     * Metadata keys for the sorted identifier lists of child folders and child files;
     * constructMetadata fills both from a single server call.
     */
    public static final String CHILD_FOLDER_REPOSITORY_IDENTIFIERS =
        "ChildFolders";
    public static final String CHILD_FILE_REPOSITORY_IDENTIFIERS =
        "ChildFiles";
        
    /**
     * Everything in this array depends on this folder's path or its children, which is why
     * flushAllChildren and storeMetadataValue flush these keys when the path changes.
     */
    private static final String[] MUTABLE_METADATA = {
        CHILD_FILE_REPOSITORY_IDENTIFIERS, CHILD_FOLDER_REPOSITORY_IDENTIFIERS, FULL_PATH_TREE_IDS
    };
    
    /**
     * Clears cached descendants so nothing keeps identifiers based on this folder's old path. Only
     * child lists that are already cached are walked. Only children present in the repository
     * cache are visited, and subfolders are handled depth first through the recursive call.
     */
    protected void flushAllChildren() throws 
    RepositoryServerConnectionFailedException, 
    RepositoryServerResourceNotFoundException, 
    RepositoryServerResourceAuthorizationException, 
    RepositoryServerErrorException { 
        
        Repository repository = getRepository();
        
        if (isMetadataValueCached(CHILD_FILE_REPOSITORY_IDENTIFIERS)) {    
            // remove from the repository's cache all resources that may be
            // cached and reference this folder.  In exchange, remove from
            // the allowed mutable metadatas all metadata that may reference
            // a flushed resource.   
            List childFileIDs = 
            (List) getMetadataValue(
                CHILD_FILE_REPOSITORY_IDENTIFIERS);
            
            for (int i = 0; i < childFileIDs.size(); i++) {
                DefaultIdentifier childFileID = 
                (DefaultIdentifier) childFileIDs.get(i);
                
                // A child that is not in the repository cache holds no client state to clear, so
                // it is skipped.
                if (repository.isObjectCached(childFileID)) {
                    DefaultFileObject fileObject =
                    (DefaultFileObject) repository.getFileObject(childFileID);
                    
                    fileObject.flushAllChildren();
                    fileObject.flushMutableMetadata();
                    repository.removeObject(childFileID);
                }
            }
                            
            // The list is flushed only after the loop, because the loop iterates over it.
            flush(CHILD_FILE_REPOSITORY_IDENTIFIERS);             
        }
        
        if (isMetadataValueCached(CHILD_FOLDER_REPOSITORY_IDENTIFIERS)) {
            List childFolderIDs =
            (List) getMetadataValue(
                CHILD_FOLDER_REPOSITORY_IDENTIFIERS);
            
            for (int i = 0; i < childFolderIDs.size(); i++) {
                DefaultIdentifier childFolderID =
                (DefaultIdentifier) childFolderIDs.get(i);
                
                if (repository.isObjectCached(childFolderID)) {                
                    DefaultFolder childFolder = 
                    (DefaultFolder)
                    repository.getFolder(childFolderID);
                    
                    // The recursion runs first, so grandchildren are cleared while the child's own
                    // lists still exist. The child's path is then flushed because it contains this
                    // folder's identifier.
                    childFolder.flushAllChildren();
                    childFolder.flush(DefaultFolder.FULL_PATH_TREE_IDS); 
                    repository.removeObject(childFolderID);
                }
            }
                            
            flush(CHILD_FOLDER_REPOSITORY_IDENTIFIERS);             
        }           
    }
       
    protected void storeMetadataValue(String metadataName, Object value) 
    throws 
    RepositoryServerConnectionFailedException, 
    MalformedURLException,
    ServiceException, 
    RemoteException, 
    ResourceNotFoundException, 
    RepositoryDatabaseException,
    ResourceAuthorizationException, 
    ResourceConcurrencyException, 
    RepositoryServerResourceNotFoundException, 
    RepositoryServerResourceAuthorizationException, 
    RepositoryServerErrorException, 
    RepositoryServerDuplicateObjectNameException { 
        // A rename changes this folder's full path and, with it, every descendant identifier and
        // the path tree. These are flushed before the new name is stored.
        if (NAME.equals(metadataName)) {
            flushAllChildren();
            flush(FULL_PATH_TREE_IDS);
        }
                
        super.storeMetadataValue(metadataName, value);
    }
    
    /**
     * Returns a Folder schema object that holds only this folder's full path and an empty Version.
     */
    protected Resource createEmptyResource() {
        Folder emptyFolder = new Folder();
        ResourcePath resourcePath = new ResourcePath();
        resourcePath.setValue(getFullPathName());
        emptyFolder.setResourcePath(resourcePath);
        
        Version version = new Version();
        emptyFolder.setVersion(version);
        
        return emptyFolder;
    }
    
    /**
     * Every caller gets the same static array, not a copy.
     */
    public String[] getMutableMetadata() {
        return MUTABLE_METADATA;   
    }

    public DefaultFolder(Repository repository, 
                         Folder schemaFolder, 
                         RepositoryIdentifier parentFolderID,
                         HierarchyType hierType) {
        // The identifier comes from the schema folder's resource path after normalizePath, tagged
        // with the given hierarchy type. parentFolderID may be null, which is what the
        // two-argument constructor passes.
        super(repository, createIDFromResource(schemaFolder, hierType), 
              schemaFolder, parentFolderID);
        initialize();            
    }
    
    /**
     * This constructor allows creation of a RepositoryFolder based on
     * the folder path in the repository server.
     * @param repository
     * @param fullPath
     */
    public DefaultFolder(Repository repository,
                         String fullPath) {           
        // The identifier uses the normalized path with FOLDER type and no version. The name is
        // derived from fullPath as given, not from the normalized form.
        super(repository, 
              new DefaultIdentifier(normalizePath(fullPath)),
              getNameFromPath(fullPath));
        initialize();              
    }
    
    public DefaultFolder(Repository repository, Folder folder) {
        this(repository, folder, null, HierarchyType.FOLDER);
    }
    
    private static DefaultIdentifier createIDFromResource(
        Resource schemaFolder, HierarchyType hierarchyType) {
        return new DefaultIdentifier(
            normalizePath(schemaFolder.getResourcePath().getValue()), hierarchyType);
    }
    
    /**
     * Strips one trailing slash, unless the path is just "/", and adds a leading slash when
     * absent. Both "docs/" and "/docs" become "/docs" and so give equal identifiers. Only a single
     * trailing slash goes: "a//" becomes "/a/". fullPath must not be null.
     */
    private static String normalizePath(String fullPath) {        
        // trim ending slash if applicable
        int pathLength = fullPath.length();
        
        // The length guard keeps the root "/" intact instead of trimming it.
        if (pathLength > 1) {
            int slashIndex = fullPath.lastIndexOf('/'); 
            
            if (slashIndex == pathLength - 1) {
                fullPath = fullPath.substring(0, pathLength - 1);
            }
        }
        
        // inject leading slash if applicable
        if (! fullPath.startsWith("/")) {
            fullPath = "/" + fullPath;
        }
        
        return fullPath;
    }
    
    protected Vector getFoldersAsVector() 
    throws RepositoryServerConnectionFailedException, 
           RepositoryServerResourceNotFoundException,
           RepositoryServerResourceAuthorizationException,
           RepositoryServerErrorException {
        // Each child folder identifier is resolved to its folder object through the repository, in
        // the sorted order of the list.
        return getRepository().getObjects(getChildFolderIDs());
    }
    
    protected Vector getFileObjectsAsVector() 
    throws RepositoryServerConnectionFailedException, 
           RepositoryServerResourceNotFoundException,
           RepositoryServerErrorException,
           RepositoryServerResourceAuthorizationException {           
        // The cast relies on ChildFiles holding a List of identifiers, as constructMetadata builds
        // it.
        return 
            getRepository().getObjects(
                (List)getMetadataValue(
                    CHILD_FILE_REPOSITORY_IDENTIFIERS));
    }
    
    /**
     * The root has no parent. Any server failure is printed and null is returned, so a caller
     * cannot tell a failure from the root.
     */
    public ViewableTreeNode getParent() { 
        try {
            if (isRootFolder()) {
                return null;
            } else {
                return getFolder();
            }   
        } catch (RepositoryServerConnectionFailedException serverException) {
            serverException.printStackTrace();
        } catch (
            RepositoryServerResourceNotFoundException notFoundException) {
            notFoundException.printStackTrace();
        } catch (
            RepositoryServerErrorException serverErrorException) {
            serverErrorException.printStackTrace();
        } catch (
            RepositoryServerResourceAuthorizationException 
                authorizationException) {
            authorizationException.printStackTrace();
        }
        
        return null;
    }
    
    public int getIndex(ViewableTreeNode node) {
        Vector childFolderIDs = null;
        
        try {
            childFolderIDs = getChildFolderIDs();            
            // The node is matched by identifier equality against child folders only. The result is
            // -1 when the node is absent or the lookup fails. node must be a DefaultResource, or
            // the cast throws ClassCastException.
            return childFolderIDs.indexOf(((DefaultResource)node).getIdentifier());

        } catch (RepositoryServerConnectionFailedException serverException) {
            serverException.printStackTrace();
        } catch (
            RepositoryServerResourceNotFoundException notFoundException) {
            notFoundException.printStackTrace();
        } catch (
            RepositoryServerResourceAuthorizationException 
                authorizationException) {
            authorizationException.printStackTrace();
        } catch (
            RepositoryServerErrorException serverErrorException) {
            serverErrorException.printStackTrace();
        }
        
        return -1;
    }
    
    private Vector getChildFolderIDs() 
    throws RepositoryServerConnectionFailedException, 
           RepositoryServerResourceNotFoundException,
           RepositoryServerErrorException,
           RepositoryServerResourceAuthorizationException {
        // constructMetadata builds this value as a Vector, which is what the cast expects.
        return (Vector)getMetadataValue(DefaultFolder.CHILD_FOLDER_REPOSITORY_IDENTIFIERS);
    }
    
    public boolean getAllowsChildren() { 
        return true;   
    }
    /**
     * isLeaf is false for every folder, even one with no children.
     */
    public boolean isLeaf() { 
        return false;   
    }
    public Enumeration children() { 
        try {
            // Only child folder objects are enumerated; files are not tree children here. On
            // failure an empty enumeration is returned instead.
            return getFoldersAsVector().elements();
        } catch (RepositoryServerConnectionFailedException serverException) {
            serverException.printStackTrace();
        } catch (
            RepositoryServerResourceNotFoundException notFoundException) {
            notFoundException.printStackTrace();
        } catch (
            RepositoryServerErrorException serverErrorException) {
            serverErrorException.printStackTrace();
        } catch (
            RepositoryServerResourceAuthorizationException 
                authorizationException) {
            authorizationException.printStackTrace();
        }
        
        return new Vector().elements();
    }
    
    public ViewableTreeNode getChildAt(int childIndex) {
        try {
            Repository repository = getRepository();
            
            Vector childFolderIDs = getChildFolderIDs();
            
            // childIndex must lie between 0 and getChildCount()-1. Vector.get throws
            // ArrayIndexOutOfBoundsException otherwise, and that exception is not caught here.
            RepositoryIdentifier childFolderID = 
                (RepositoryIdentifier) childFolderIDs.get(childIndex);
            
            return repository.getFolder(childFolderID);

        } catch (RepositoryServerConnectionFailedException serverException) {
            serverException.printStackTrace();
        } catch (
            RepositoryServerResourceNotFoundException notFoundException) {
            notFoundException.printStackTrace();
        } catch (
            RepositoryServerResourceAuthorizationException 
                authorizationException) {
            authorizationException.printStackTrace();
        } catch (
            RepositoryServerErrorException serverErrorException) {
            serverErrorException.printStackTrace();
        }
        
        return null;
    }

    public int getChildCount() {        
        try {
            // Counts child folders only, matching children() and getChildAt. Returns 0 on failure,
            // in line with the empty enumeration from children().
            return getChildFolderIDs().size();

        } catch (RepositoryServerConnectionFailedException serverException) {
            serverException.printStackTrace();
        } catch (
            RepositoryServerResourceNotFoundException notFoundException) {
            notFoundException.printStackTrace();
        } catch (
            RepositoryServerResourceAuthorizationException 
                authorizationException) {
            authorizationException.printStackTrace();
        } catch (
            RepositoryServerErrorException serverErrorException) {
            serverErrorException.printStackTrace();
        }
            
        return 0;
    }   
        
    /**
     * Builds the value for a metadata key: this class builds its own three keys, and every other
     * key goes to the superclass.
     */
    public Object constructMetadata(String metadataName, Repository repository) 
    throws 
    RepositoryServerConnectionFailedException, 
    RepositoryServerResourceNotFoundException, 
    RepositoryServerErrorException, 
    RepositoryServerResourceAuthorizationException {
        Object value = null;
        
        if (DefaultFolder.FULL_PATH_TREE_IDS.equals(metadataName)) {
            value = getPathTreeByParsingIDs();
        } else if (DefaultFolder.CHILD_FILE_REPOSITORY_IDENTIFIERS
            .equals(metadataName)
            || DefaultFolder.CHILD_FOLDER_REPOSITORY_IDENTIFIERS
                .equals(metadataName)) {
            // Both lists come from one getChildren call, so requesting either key fills both.
            Vector fileChildren = new Vector();
            Vector folderChildren = new Vector();
            ContentRepository contentRepository = null;
            
            try {
    
                contentRepository = repository.getContentRepository();
                
                IdentificationSpecifier identificationSpecifier = 
                    getIdentificationSpecifier();
                
                ResourceSpecifier[] resourceSpecifiers = 
                    contentRepository.getChildren(
                        identificationSpecifier, 
                        null);
                
                // A null array from getChildren is treated as having no children at all.
                if (resourceSpecifiers == null) {
                    cacheMetadataValue(
                        CHILD_FILE_REPOSITORY_IDENTIFIERS, 
                        fileChildren);
                    cacheMetadataValue(
                        CHILD_FOLDER_REPOSITORY_IDENTIFIERS,
                        folderChildren);
                    
                    // in this condition either value will do...
                    return fileChildren;
                } else {    
                    for (int i = 0; i < resourceSpecifiers.length; i++) {                   
                        ResourceSpecifier resourceSpecifier =
                            resourceSpecifiers[i];
                                
                        Resource resource = resourceSpecifier.getResource();
                        
                        // Resources that are neither a Folder nor a File are skipped and appear in
                        // neither list.
                        if (resource instanceof Folder) {                    
                            DefaultFolder child =
                                new DefaultFolder(repository, 
                                                  (Folder) resource,
                                                  getIdentifier(),
                                                  HierarchyType.FOLDER);
                                            
                            folderChildren.add(child);
                            
                            // Make sure that the folders are "interned" in the
                            // repository so that if the children are adjusted,
                            // all references to the child are also adjusted...
                            RepositoryIdentifier childIdentifier = 
                                child.getIdentifier();
                            repository.putObject(childIdentifier, child);
                        } else if (resource instanceof File) {
                            DefaultFileObject child = new DefaultFileObject(
                                repository,
                                (File) resource,
                                getIdentifier(), true);
                                
                            fileChildren.add(child);
                            
                            // Make sure that the file objects are "interned" in the
                            // repository so that if the children are adjusted,
                            // all references to the child are also adjusted...
                            RepositoryIdentifier childIdentifier = 
                                child.getIdentifier();
                            repository.putObject(childIdentifier, child);
                    
                        }
                    }
                            
                    // Sort the folders and files
                    Collections.sort(folderChildren);
                    
                    // Only show the identifiers in the folder metadata
                    for (int i = 0; i < folderChildren.size(); i++) {
                        // The sort above compares the resource objects themselves, before they are
                        // replaced by identifiers, so the order follows their compareTo rather
                        // than any ordering of identifiers.
                        folderChildren.set(i, ((DefaultResource)folderChildren.get(i)).getIdentifier());                            
                    }
    
                    Collections.sort(fileChildren);
    
                    // Only show the identifiers in the folder metadata
                    for (int i = 0; i < fileChildren.size(); i++) {
                        fileChildren.set(i, ((DefaultResource)fileChildren.get(i)).getIdentifier());                            
                    }
                    
                    // Cache the list that was not requested; the requested one is returned
                    if (DefaultFolder.CHILD_FILE_REPOSITORY_IDENTIFIERS.equals(metadataName)) {
                        cacheMetadataValue(
                            CHILD_FOLDER_REPOSITORY_IDENTIFIERS, 
                            folderChildren);
                        return fileChildren;
                    }
                    else {
                        cacheMetadataValue(
                            CHILD_FILE_REPOSITORY_IDENTIFIERS, 
                            fileChildren);
                        return folderChildren;
                    }
                }
            } catch (Exception e) {
                // If throwGetResourceException returns instead of throwing, the
                // IllegalStateException stops the method from finishing without a value.
                RepositoryExceptionMapper.throwGetResourceException(e);
                throw new IllegalStateException("RepositoryExceptionMapper fell through throwGetResourceException.");
            }
        } else {
            value = super.constructMetadata(metadataName, repository);
        }
            
        return value;   
    }
    
    /**
     * Builds a root-first identifier array from path text alone. The method starts with this
     * folder's own identifier, then inserts each parent path at index 0 until
     * getParentFolderPathFromFullPath returns null. For example, if that helper maps "/a/b" to
     * "/a", "/a" to "/" and "/" to null, the result is ["/", "/a", "/a/b"]. Parent identifiers use
     * the one-argument constructor, so they have FOLDER type and no version.
     */
    private Object getPathTreeByParsingIDs() {
        List fullPathArray = new ArrayList();
        
        fullPathArray.add(getIdentifier());
        
        String parentFullPath = getParentFolderPathFromFullPath(getFullPathName());
        
        DefaultIdentifier parentID = 
            new DefaultIdentifier(parentFullPath);
        
        while (parentFullPath != null) {
            fullPathArray.add(0, parentID);
            
            parentFullPath = getParentFolderPathFromFullPath(parentFullPath);            
            parentID = new DefaultIdentifier(parentFullPath);
        }
        
        RepositoryIdentifier[] fullPath = 
            (RepositoryIdentifier[]) 
                fullPathArray.toArray(
                    new DefaultIdentifier[fullPathArray.size()]);

        return fullPath;
    }
    
    /**
     * Builds the same root-first array by following getParent() links through folder objects. It
     * stops at the first null, which getParent returns both for the root and after any server
     * failure it swallowed.
     */
    private Object getPathTreeIDsByWalkingUpTree() {
        List fullPathArray = new ArrayList();
        
        fullPathArray.add(getIdentifier());
    
        DefaultFolder parent = 
            (DefaultFolder) getParent();
        
        while (parent != null) {
            fullPathArray.add(0, parent.getIdentifier());
            parent = (DefaultFolder) parent.getParent();
        }
        
        RepositoryIdentifier[] fullPath = 
            (RepositoryIdentifier[]) 
                fullPathArray.toArray(
                    new DefaultIdentifier[fullPathArray.size()]);

        return fullPath;
    }

    public void populateMetadata(Resource schemaResource,
                                 RepositoryIdentifier parentFolderID,
                                 boolean isLatestVersion) {
        // After the superclass copies the schema resource in, initialize runs just as it does in
        // the constructors.
        super.populateMetadata(schemaResource, parentFolderID, isLatestVersion);
        initialize();
    }
    
    private void initialize() {
    }
    
    public ViewableTreeNode[] getFullPath() 
    throws RepositoryServerConnectionFailedException, 
           RepositoryServerResourceNotFoundException,
           RepositoryServerResourceAuthorizationException,
           RepositoryServerErrorException {
        
        Repository repository = getRepository();
        
        // Each identifier of FullPath is resolved to a folder in root-first order, so index 0 is
        // the root and the last element is this folder. Server exceptions propagate here, unlike
        // in the tree-node methods.
        RepositoryIdentifier[] repositoryIdentifiers = 
            (RepositoryIdentifier [])
                getMetadataValue(DefaultFolder.FULL_PATH_TREE_IDS);
        
        ViewableTreeNode[] returnPath = new ViewableTreeNode[repositoryIdentifiers.length];
        
        for (int i = 0; i < repositoryIdentifiers.length; i++) {
            RepositoryIdentifier repositoryIdentifier = repositoryIdentifiers[i];
            returnPath[i] = repository.getFolder(repositoryIdentifier);
        }
        
        return returnPath;    
    }            

    public List getFolders() 
    throws RepositoryServerConnectionFailedException, 
           RepositoryServerResourceNotFoundException,
           RepositoryServerResourceAuthorizationException,
           RepositoryServerErrorException {
        // Returns the same folder objects as children(), but as a List, and server errors are
        // thrown instead of printed.
        return getFoldersAsVector();
    }

    public List getFileObjects() 
    throws RepositoryServerConnectionFailedException, 
           RepositoryServerResourceNotFoundException,
           RepositoryServerErrorException,
           RepositoryServerResourceAuthorizationException {
        return getFileObjectsAsVector();
    }
    
    public List getFileObjects(String baseMimeType) 
    throws RepositoryServerErrorException, 
           RepositoryServerResourceNotFoundException,
           RepositoryServerResourceAuthorizationException,
           RepositoryServerConnectionFailedException {
        // This may be optimized to select only a subset of the file objects
        // since this version just filters the results.
        List childFiles = getFileObjectsAsVector();
        // The match uses exact String.equals on each file's base MIME type, so case and spelling
        // must agree. A new Vector is returned, empty when nothing matches.
        Vector matching = new Vector();
        
        for (Iterator it = childFiles.iterator(); it.hasNext(); ) {
            RepositoryFileObject file = (RepositoryFileObject) it.next();

            if (file.getBaseMimeType().equals(baseMimeType)) {
                matching.add(file);
            }
        }
        
        return matching;
    }

    public boolean isRootFolder() {        
        // The root is recognised by its name being "/", not by its identifier or path.
        return getName().equals("/");
    }
}
