package com.qualara.repository.client.application;

import com.qualara.repository.ContentRepository;
import com.qualara.repository.schema.AssociatedKeywordList;
import com.qualara.repository.schema.AssociatedTopic;
import com.qualara.repository.schema.AssociatedTopicList;
import com.qualara.repository.schema.Attachment;
import com.qualara.repository.schema.Author;
import com.qualara.repository.schema.BinaryContent;
import com.qualara.repository.schema.Description;
import com.qualara.repository.schema.Domain;
import com.qualara.repository.schema.File;
import com.qualara.repository.schema.Folder;
import com.qualara.repository.schema.IdentificationSpecifier;
import com.qualara.repository.schema.Keyword;
import com.qualara.repository.schema.QuerySpecification;
import com.qualara.repository.schema.Resource;
import com.qualara.repository.schema.ResourceID;
import com.qualara.repository.schema.ResourcePath;
import com.qualara.repository.schema.ResourceSpecifier;
import com.qualara.repository.schema.Title;
import com.qualara.repository.schema.Topic;
import com.qualara.repository.schema.Version;
import com.qualara.repository.schema.types.DeliveryType;
import com.qualara.repository.schema.types.HierarchyType;
import com.qualara.repository.schema.types.QueryType;
import com.qualara.security.schema.DirectoryCriterion;
import com.qualara.security.schema.PrincipalInfo;
import com.qualara.security.schema.ProviderInfo;
import com.qualara.security.ws.core.DirectoryInformation;
import com.qualara.security.ws.core.ProviderInformation;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.xml.rpc.ServiceException;

import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.client.Stub;

/**
 * Repository is the factory for all Repository related classes and interfaces.
 */
public class Repository implements com.qualara.repository.client.application.jaxws.Repository {
    public static final String URI_SCHEME = "spsscr";
    public static final String LABEL_PREFIX = "l.";
    public static final String MARKER_PREFIX = "m.";


    private static final String QUERY_PREFIX = "id=";
    private RepositoryConnection repositoryConnection;
    private final Map objects;
    private DefaultFolderModel folderModel;
    private List allLabels = null;
    private List allTopics = null;
    private Map allServerDefinitions = new HashMap();

    private ProviderInfo[] providerInfos;

    /** The file separator character. */
    public static final char FOLDER_SEPARATOR_CHAR = '/';

    /** The MimeType used for content of unknown type. */
    protected static final MimeType MIME_TYPE_UNKNOWN;

    static {
        try {
            // A fixed valid type string; failure here means the activation library is broken, so
            // class loading is aborted.
            MIME_TYPE_UNKNOWN = new MimeType("application/unknown");

        } catch (javax.activation.MimeTypeParseException ex) {
            throw new IllegalStateException("Repository.'static initializer': Unable to create MimeType of 'application/unknown'");
        }
    }

    /**
     * Creates a repository connection. The connection is only validated, an actual
     * connection is only made when an operation is performed.
     *
     * @param connDescriptor connection descriptor for repository
     */
    public Repository(RepositoryConnectionDescriptor connDescriptor) throws RepositoryServerConnectionFailedException {
        this(connDescriptor, new HashMap());
    }

    /**
     * Creates a repository connection. The connection is only validated, an actual
     * connection is only made when an operation is performed.
     *
     * @param connDescriptor connection descriptor for repository
     * @param objectCache The objectCache from which several of the component
     * methods use to store and retrieve components.
     */
    public Repository(RepositoryConnectionDescriptor connDescriptor, Map objectCache) throws RepositoryServerConnectionFailedException {
        objects = objectCache;
        // Validation happens before any connection is created; no network call is made here.
        if (!RepositoryConnection.isValidDescriptor(connDescriptor)) {
            throw new RepositoryServerConnectionFailedException();
        }

        // Create the RepositoryConnection this Repository will use.
        repositoryConnection = new RepositoryConnection(connDescriptor);

        // Initialize the repository
        DefaultFolder rootFolder = createRootFolder();
        folderModel = new DefaultFolderModel(this, rootFolder);
    }

    private DefaultFolder createRootFolder() {
        DefaultFolder rootFolder = new DefaultFolder(this, Repository.FOLDER_SEPARATOR_CHAR + "");
        putObject(rootFolder.getIdentifier(), rootFolder);
        return rootFolder;
    }

    /**
     * Creates a repository without a connection.
     */
    protected Repository() {
        // Leaves the connection and folder model null, so methods using them fail on this
        // instance.
        objects = new HashMap();
    }

    /**
     * Returns the data on which this Repository is based.
     *
     * @return the data on which this Repository is based.
     */
    public RepositoryConnectionDescriptor getRepositoryConnectionDescriptor() {
        return repositoryConnection.getRepositoryConnectionDescriptor();
    }

    /**
     * Returns an object with the specified <code>RepositoryIdentifier</code> from the
     * Repository.
     *
     * @param id The identifier for the desired object.
     *
     * @return A <code>RepositoryObject</code> from this repository which has the specified
     * <code>Identifier</code>
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>Identifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryResource</code> with the specified
     * identifier.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    protected RepositoryResource getObject(RepositoryIdentifier id)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        return getObject(id, false);
    }

    /**
     * Returns an object with the specified <code>RepositoryIdentifier</code> from the
     * Repository.
     *
     * @param id The identifier for the desired object.
     * @return A <code>RepositoryResource</code> from this repository which has the specified
     * <code>Identifier</code>. If an object with the specified
     * <code>Identifier</code> cannot be found in the Repository, a value of null is
     * returned
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryResource</code> with the specified
     * identifier.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    protected RepositoryResource isObject(RepositoryIdentifier id)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceAuthorizationException,
            RepositoryServerErrorException {
        try {
            return getObject(id, true);
        } catch (RepositoryServerResourceNotFoundException ignored) {
            return null;
        }
    }

    /**
     * Returns an object with the specified <code>RepositoryIdentifier></code> from the
     * Repository.
     *
     * @param id The identifier for the desired object.
     * @param allowNullReturn Suppresses RepositoryServerResourceNotFoundException and
     *         returns null if true
     *
     * @return A <code>RepositoryObject</code> from this repository which has the specified
     * <code>Identifier</code>. If an object with the specified
     * <code>Identifier</code> cannot be found in the Repository, null is returned.
     *
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>Identifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryResource</code> with the specified
     * identifier.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    private RepositoryResource getObject(RepositoryIdentifier id, boolean allowNullReturn)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {

        RepositoryResource resource = null;

        if (id != null) {
            // The cache map may be shared through the two-argument constructor, so every access is
            // guarded by locking the map itself.
            synchronized (objects) {
                resource = (RepositoryResource) objects.get(id);
            }

            // Retrieve the requested object from the Repositry Server & cache it if possible.
            if (resource == null) {
                resource = retrieveResource(id, true);
            }
        }

        if (resource == null && !allowNullReturn) {
            throw new RepositoryServerResourceNotFoundException("");
        }

        return resource;
    }

    /**
     * Performs the low-level discovery of the resource.
     * @param id The identifier of the resource to retrieve.
     * @param autoCache if true the resource will be automatically inserted into the
     *        object cache.
     * @return the found resource or null if one doesn't exist.
     * @throws RepositoryServerConnectionFailedException if it can't connect to the
     *         repository server.
     * @throws RepositoryServerResourceNotFoundException if the resource doesn't exist.
     * @throws RepositoryServerErrorException if the repository server return an error.
     * @throws RepositoryServerResourceAuthorizationException if the user doesn't have
     *         the necessary permissions to perform the operation.
     */
    private RepositoryResource retrieveResource(RepositoryIdentifier id, boolean autoCache)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {

        DefaultResource resource = null;
        DefaultIdentifier defaultIdentifier = (DefaultIdentifier) id;
        try {
            ContentRepository contentRepository = repositoryConnection.getContentRepository();
            IdentificationSpecifier identifierSpecifier = defaultIdentifier.getIdentifierSpecifier();
            ResourceSpecifier resourceSpecifier = contentRepository.getResource(identifierSpecifier);
            Resource schemaResource = resourceSpecifier.getResource();
            if (schemaResource instanceof File) {
                File file = (File) schemaResource;
                // A marker request only yields a version when it equals the marker the server
                // returned; otherwise resource stays null and the caller sees not-found. A label
                // request is accepted without such a check.
                if (defaultIdentifier.getVersion().length() > 0) {
                    if (defaultIdentifier.getVersion().equals(file.getVersion().getMarker())) {
                        resource = new DefaultFileVersion(this, file, defaultIdentifier);
                    }
                } else if (defaultIdentifier.getLabel().length() > 0) {
                    resource = new DefaultFileVersion(this, file, defaultIdentifier);
                } else {
                    resource = new DefaultFileObject(this, file);
                }
            } else if (schemaResource instanceof Folder) {
                Folder folder = (Folder) schemaResource;
                resource = new DefaultFolder(this, folder);
            } else if (schemaResource instanceof Topic) {
                Topic topic = (Topic) schemaResource;
                resource = new DefaultTopic(this, topic);
            }

            // Only requests with autoCache set are stored, so the freshness checks that pass false
            // always hit the server and never overwrite the cached object.
            if (autoCache && (resource != null)) {
                putObject(id, resource);
            }
        } catch (Exception ex) {
            // The mapper is expected to throw a typed exception; the IllegalStateException only
            // fires if it returns normally.
            RepositoryExceptionMapper.throwGetResourceException(ex);
            throw new IllegalStateException("RepositoryExceptionMapper fell through throwGetResourceException.");
        }

        return resource;
    }

    /**
     * Puts the given object into the object cache.
     *
     * @param id
     * @param object
     */
    public void putObject(RepositoryIdentifier id, RepositoryResource object) {
        synchronized (objects) {
            objects.put(id, object);
        }
    }

    /**
     * Removes the object with the given identifier from the object cache.
     *
     * @param id
     * @return the removed object
     */
    protected RepositoryResource removeObject(RepositoryIdentifier id) {
        RepositoryResource resource;
        synchronized (objects) {
            resource = (RepositoryResource) objects.remove(id);
        }
        return resource;
    }

    /**
     * Changes the object with the specified <code>Identifier</code> in the Repository to the
     * given name.
     *
     * @param id The identifier of the desired object.
     * @param name The desired new name for the object.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>Identifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to modify a <code>RepositoryResource</code> with the specified
     * identifier.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    protected synchronized void renameObject(RepositoryIdentifier id, String name)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        // Throws not-found rather than returning null, so the cast below is never given null.
        DefaultResource resource = (DefaultResource) getObject(id);
        resource.setName(name);
        resource.flushMutableMetadata();
    }

    /**
     * Retrieves the list of objects corresponding to the <code>List</code> of ids in the
     * <code>List</code> of objects in the Repository.
     *
     * @param objectIDs The List of Identifiers for the ojects in the Repository.
     *
     * @return a <code>Vector</code> containing the objects specified by the identifiers
     * in the <code>List</code>.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>Identifier</code> cannot be found in the Repository.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public Vector getObjects(List objectIDs)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {
        // The local Vector hides the cache field of the same name.
        Vector objects = new Vector(objectIDs.size());
        for (Iterator it = objectIDs.iterator(); it.hasNext();) {
            RepositoryIdentifier id = (RepositoryIdentifier) it.next();
            objects.add(getObject(id));
        }
        return objects;
    }

    /**
     * Deletes the specified <code>RepositoryServerDefinition</code> from the
     * Repository.
     *
     * @param toDelete The <code>RepositoryServerDefinition</code> to delete.
     */
    public void deleteServerDefinition(RepositoryServerDefinition toDelete)
            throws RepositoryServerErrorException, RepositoryServerConnectionFailedException, RepositoryServerResourceAuthorizationException,
            RepositoryServerResourceNotFoundException {
        RepositoryServerDefinitionImpl impl = (RepositoryServerDefinitionImpl) toDelete;
        try {
            ContentRepository contentRepository = getContentRepository();
            contentRepository.deleteResource(impl.getIdentificationSpecifier());
        } catch (Exception ex) {
            RepositoryExceptionMapper.throwDeleteResourceException(ex);
            throw new IllegalStateException("RepositoryExceptionMapper fell through throwDeleteResourceException.");
        }
    }

    /**
     * Deletes the specified <code>RepositoryCredentialDefinition</code> from the
     * Repository.
     *
     * @param toDelete The <code>RepositoryCredentialDefinition</code> to delete.
     */
    public void deleteCredentialDefinition(RepositoryCredentialDefinition toDelete)
            throws RepositoryServerErrorException, RepositoryServerConnectionFailedException, RepositoryServerResourceAuthorizationException,
            RepositoryServerResourceNotFoundException {
        RepositoryCredentialDefinitionImpl impl = (RepositoryCredentialDefinitionImpl) toDelete;
        try {
            ContentRepository contentRepository = getContentRepository();
            contentRepository.deleteResource(impl.getIdentificationSpecifier());
        } catch (Exception ex) {
            RepositoryExceptionMapper.throwDeleteResourceException(ex);
            throw new IllegalStateException("RepositoryExceptionMapper fell through throwDeleteResourceException.");
        }
    }

    /**
     * Creates a server definition on the Repository with the data from the
     * given <code>ServerDefinition</code>.
     *
     * @param serverDefinition The data for the desired server definition.
     * @param serverType The type of ServerDefinition to create.
     *
     * @returns a reference to the created <code>RepositoryServerDefinition</code>
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     *
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     *
     */
    public RepositoryServerDefinition createServerDefinition(ServerDefinition serverDefinition, ServerType serverType)
            throws RepositoryServerErrorException, RepositoryServerConnectionFailedException {

        File serverDefFile = RepositoryUtils.createServerDefinitionFile(serverDefinition, serverType);

        // Create a new ServerSpecifier on the server.
        IdentificationSpecifier rootIdSpec = RepositoryUtils.getRootIdSpec(HierarchyType.SERVER);
        ResourceSpecifier fileSpec = new ResourceSpecifier();
        fileSpec.setResource(serverDefFile);

        try {
            IdentificationSpecifier idSpec = getContentRepository().createResource(rootIdSpec, fileSpec);
            serverDefFile = (File) getContentRepository().getFile(idSpec,
                                DeliveryType.BASE64, RepositoryUtils.getSelectedMetaData()).getResource();
        } catch (Exception ex) {
            RepositoryExceptionMapper.throwQueryException(ex);
            throw new IllegalStateException("RepositoryExceptionMapper fell through throwQueryException.");
        }

        // Create the ServerDefinition
        return new RepositoryServerDefinitionImpl(this, serverDefFile);
    }

    /**
     * Creates a credential definition on the Repository with the data from the
     * given <code>CredentialDefinition</code>.
     *
     * @param credentialDefinition The data for the desired credential definition.
     *
     * @returns a reference to the created <code>RepositoryCredentialDefinition</code>
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     *
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     *
     */
    public RepositoryCredentialDefinition createCredentialDefinition(CredentialDefinition credentialDefinition)
            throws RepositoryServerErrorException, RepositoryServerConnectionFailedException {
        return createCredentialDefinition(null, credentialDefinition);
    }

    /**
     * Creates a credential definition on the Repository with the data from the
     * given <code>CredentialDefinition</code>.
     *
     * @param repDom The domain to create the definition in, or null for the root.
     * @param credentialDefinition The data for the desired credential definition.
     *
     * @returns a reference to the created <code>RepositoryCredentialDefinition</code>
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     *
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     *
     */
    RepositoryCredentialDefinition createCredentialDefinition(RepositoryDomain repDom, CredentialDefinition credentialDefinition)
            throws RepositoryServerErrorException, RepositoryServerConnectionFailedException {

        File credDefFile = RepositoryUtils.createCredentialDefinitionFile(credentialDefinition);

        // Create a new CredentialSpecifier on the server.
        IdentificationSpecifier domainIdSpec = null;
        if (repDom == null) {
            domainIdSpec = RepositoryUtils.getRootIdSpec(HierarchyType.CREDENTIAL);
        } else {
            domainIdSpec = RepositoryUtils.getPathIdSpec(repDom.getFullPathName(), HierarchyType.CREDENTIAL);
        }

        ResourceSpecifier fileSpec = new ResourceSpecifier();
        fileSpec.setResource(credDefFile);

        try {
            IdentificationSpecifier idSpec = getContentRepository().createResource(domainIdSpec, fileSpec);
            credDefFile = (File) getContentRepository().getFile(idSpec,
                              DeliveryType.BASE64, RepositoryUtils.getSelectedMetaData()).getResource();
        } catch (Exception ex) {
            RepositoryExceptionMapper.throwQueryException(ex);
            throw new IllegalStateException("RepositoryExceptionMapper fell through throwQueryException.");
        }

        // Create the CredentialDefinition
        RepositoryCredentialDefinitionImpl rcd = new RepositoryCredentialDefinitionImpl(this, credDefFile);
        return rcd;
    }

    /**
     * Retrieves the list of <code>RepositoryServerDefinition</code>s registered in the Repository.
     *
     * @param serverType Type of <code>RepositoryServerDefinition</code>s to return.
     *
     * @return a <code>List</code> containing <code>RepositoryServerDefinition</code> objects.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     *
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     */
    public List getServerDefinitions(ServerType serverType)
            throws RepositoryServerErrorException, RepositoryServerConnectionFailedException {

        // toReturn is always null here, so the list is rebuilt from the server on every call.
        List toReturn = null;
        if (toReturn == null) {
            Vector returnList = new Vector();
            IdentificationSpecifier idSpecifier = RepositoryUtils.getRootIdSpec(HierarchyType.SERVER);
            ResourceSpecifier[] serverSpecifiers = null;
            try {
                serverSpecifiers = getContentRepository()
                        .getChildren(idSpecifier, RepositoryUtils.getSelectedMetaData());
            } catch (Exception ex) {
                RepositoryExceptionMapper.throwQueryException(ex);
                throw new IllegalStateException("RepositoryExceptionMapper fell through throwQueryException.");
            }

            for (int i = 0; serverSpecifiers != null && i < serverSpecifiers.length; i++) {
                File file = null;
                // Only children whose MIME type matches the requested server type are returned;
                // every child is cast to File.
                if (serverType.getMimeType().equals(((File) serverSpecifiers[i].getResource()).getMimeType())) {
                    try {
                        file = RepositoryUtils.getFile(this, serverSpecifiers[i]);
                    } catch (Exception ex) {
                        RepositoryExceptionMapper.throwQueryException(ex);
                        throw new IllegalStateException("RepositoryExceptionMapper fell through throwQueryException.");
                    }

                    RepositoryServerDefinitionImpl repServerDef = new RepositoryServerDefinitionImpl(this, file);
                    returnList.add(repServerDef);
                }
            }
            toReturn = returnList;
        }
        return toReturn;
    }

    /**
     * Retrieves the list of <code>RepositoryDomain</code>s registered in the Repository.
     *
     * @return a <code>List</code> containing <code>RepositoryDomain</code> objects.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     *
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     */
    public List getDomains()
            throws RepositoryServerErrorException, RepositoryServerConnectionFailedException {

        List toReturn = null;
        if (toReturn == null) {
            Vector returnList = new Vector();
            IdentificationSpecifier idSpecifier = RepositoryUtils.getRootIdSpec(HierarchyType.CREDENTIAL);
            ResourceSpecifier[] serverSpecifiers = null;
            try {
                serverSpecifiers = getContentRepository()
                        .getChildren(idSpecifier, RepositoryUtils.getSelectedMetaData());
            } catch (Exception ex) {
                RepositoryExceptionMapper.throwQueryException(ex);
                throw new IllegalStateException("RepositoryExceptionMapper fell through throwQueryException.");
            }

            for (int i = 0; serverSpecifiers != null && i < serverSpecifiers.length; i++) {
                Resource resource = serverSpecifiers[i].getResource();
                //Domain are never files
                if (!(resource instanceof File)) {
                    RepositoryDomain repDom = new RepositoryDomainImpl(this, (Domain) resource);
                    returnList.add(repDom);
                }
            }
            toReturn = returnList;
        }
        return toReturn;
    }

    /**
     * Creates the Domain on the Repository with the data from the
     * given <code>Domain</code>.
     *
     * @param domain The data for the desired domain.
     *
     * @exception RepositoryServerDuplicateObjectNameException If the specified object
     * has the same name as another object in the parent folder.
     *
     * @exception RepositoryServerResourceNotFoundException If the resource could not
     * be found on the server.
     *
     * @exception RepositoryServerResourceAuthorizationException If the caller
     * does not have permission to create the given <code>RepositoryResource</code>.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     *
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     *
     */
    public RepositoryDomain createDomain(Domain domain)
            throws RepositoryServerDuplicateObjectNameException, RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {

        Domain dom = new Domain();
        dom.setTitle(domain.getTitle());
        ResourceSpecifier domainSpec = new ResourceSpecifier();
        domainSpec.setResource(dom);
        ResourcePath rPath = new ResourcePath();
        rPath.setHierarchyType(HierarchyType.CREDENTIAL);
        // The path is built as "/title/" for the domain object returned, while the server receives
        // only the title.
        rPath.setValue("/" + domain.getTitle().getValue() + "/");
        domain.setResourcePath(rPath);

        RepositoryDomainImpl toReturn = null;
        try {
            IdentificationSpecifier idSpec = RepositoryUtils.getRootIdSpec(HierarchyType.CREDENTIAL);
            getContentRepository().createResource(idSpec, domainSpec);
            toReturn = new RepositoryDomainImpl(this, domain);
            System.out.println(toReturn.getFullPathName());
        } catch (Exception ex) {
            RepositoryExceptionMapper.throwCreateResourceException(ex);
            throw new IllegalStateException("RepositoryExceptionMapper fell through throwCreateResourceException.");
        }

        return toReturn;
    }

    /**
     * Deletes the given domain from the repository.
     *
     * @param domain the domain to delete.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     *
     * @exception RepositoryServerResourceNotFoundException If the domain could not be
     * found on the server.
     *
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     *
     */
    public void deleteDomain(RepositoryDomain domain)  throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
                RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {

        try {
            ContentRepository contentRepository = getContentRepository();
            contentRepository.deleteResource(((RepositoryDomainImpl) domain).getIdentificationSpecifier());
        } catch (Exception ex) {
            RepositoryExceptionMapper.throwDeleteResourceException(ex);
            throw new IllegalStateException("RepositoryExceptionMapper fell through throwDeleteResourceException.");
        }
    }

    /**
     * Retrieves the list of <code>RepositoryCredentialDefinition</code>s registered in the Repository.
     *
     * @return a <code>List</code> containing <code>RepositoryCredentialDefinition</code> objects.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     *
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     */
    public List getCredentialDefinitions()
            throws RepositoryServerErrorException, RepositoryServerConnectionFailedException {
        return getCredentialDefinitions(null);
    }

    /**
     * Retrieves the list of <code>RepositoryCredentialDefinition</code>s registered in the Repository.
     *
     * @param repDomain The domain to list, or null for the root.
     *
     * @return a <code>List</code> containing <code>RepositoryCredentialDefinition</code> objects.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     *
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     */
    List getCredentialDefinitions(RepositoryDomain repDomain)
            throws RepositoryServerErrorException, RepositoryServerConnectionFailedException {

        List toReturn = null;
        if (toReturn == null) {
            Vector returnList = new Vector();
            IdentificationSpecifier idSpec = null;
            if (repDomain == null) {
                idSpec = RepositoryUtils.getRootIdSpec(HierarchyType.CREDENTIAL);
            } else {
                idSpec = RepositoryUtils.getPathIdSpec(repDomain.getFullPathName(), HierarchyType.CREDENTIAL);
            }
            ResourceSpecifier[] serverSpecifiers = null;
            try {
                serverSpecifiers = getContentRepository().getChildren(idSpec, RepositoryUtils.getSelectedMetaData());
            } catch (Exception ex) {
                RepositoryExceptionMapper.throwQueryException(ex);
                throw new IllegalStateException("RepositoryExceptionMapper fell through throwQueryException.");
            }

            for (int i = 0; serverSpecifiers != null && i < serverSpecifiers.length; i++) {
                File file = null;
                Resource resource = serverSpecifiers[i].getResource();
                //Domains are never files
                if (!(resource instanceof Folder)) {
                    try {
                        file = RepositoryUtils.getFile(this, serverSpecifiers[i]);
                    } catch (Exception ex) {
                        RepositoryExceptionMapper.throwQueryException(ex);
                        throw new IllegalStateException("RepositoryExceptionMapper fell through throwQueryException.");
                    }

                    RepositoryCredentialDefinitionImpl repCredentialDef =
                            new RepositoryCredentialDefinitionImpl(this, file);
                    returnList.add(repCredentialDef);
                }
            }
            toReturn = returnList;
        }
        return toReturn;
    }

    /**
     * Clears the cached metadata associated with the given resource from this
     * <code>Repository</code> instance.
     *
     * @param resource the resource to clear from the cache associated
     *    with this <code>Repository</code> instance.
     *
     * @exception RepositoryServerConnectionFailedException If no connection to the
     *    <code>Repository</code> can be established.
     */
    public void refresh(RepositoryResource resource)
            throws RepositoryServerConnectionFailedException {
        synchronized (objects) {
            ((DefaultResource) resource).flushMutableMetadata();
        }
    }

    /**
     * Refreshes this <code>Repository</code> instance by invalidating and clearing
     * any cached metadata associated with this <code>Repository</code> instance.
     */
    public void refresh() {
        // Invalidate the cached objects
        synchronized (objects) {
            objects.clear();
            DefaultFolder rootFolder = createRootFolder();
            folderModel.setRoot(rootFolder);

            // Also put these null so they'll be retrieved
            allLabels = null;
            allTopics = null;
        }
    }

    /**
     * Clears the cached labels so they are retrieved again.
     */
    public void refreshAllLabels() {
        synchronized (objects) {
            allLabels = null;
        }
    }

    /**
     * Creates a <code>RepositoryFolder</code> with the specified name in the
     * given parent <code>RepositoryFolder</code> in the Repository.
     *
     * @param name The desired name of the <code>RepositoryFolder</code>.
     * @param parent The parent <code>RepositoryFolder</code> for the given
     * nonexistent <code>RepositoryFolder</code>.
     *
     * @return the newly created <code>RepositoryFolder</code>.
     *
     * @exception RepositoryServerDuplicateObjectNameException If the specified object
     * has the same name as another object in the parent folder.
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If the parent folder could not
     * be found on the server.
     * @exception RepositoryServerResourceAuthorizationException If the caller
     * does not have permission to create the given <code>RepositoryResource</code>
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     */
    public RepositoryFolder createFolder(String name, RepositoryFolder parent)
            throws RepositoryServerDuplicateObjectNameException, RepositoryServerConnectionFailedException,
            RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {

        Folder newFolder = new Folder();
        Title title = new Title();
        title.setValue(name);
        newFolder.setTitle(title);

        String parentPath = parent.getFullPathName();
        // The root folder path already ends with the separator
        parentPath = "/".equals(parentPath) ? parentPath : parentPath + FOLDER_SEPARATOR_CHAR;
        String newFolderPath = parentPath + name;

        ResourceSpecifier newFolderResourceSpecifier = new ResourceSpecifier();
        newFolderResourceSpecifier.setResource(newFolder);

        // Create the folder on the repository
        DefaultFolder returnFolder = null;
        try {
            getContentRepository().createResource(((DefaultFolder) parent).getIdentificationSpecifier(),
                    newFolderResourceSpecifier);
            returnFolder = new DefaultFolder(this, newFolderPath);
            // Written straight to the map without the lock that putObject takes.
            objects.put(returnFolder.getIdentifier(), returnFolder);
        } catch (Exception ex) {
            RepositoryExceptionMapper.throwCreateResourceException(ex);
            throw new IllegalStateException("RepositoryExceptionMapper fell through throwCreateResourceException.");
        }

        // Update the folder contents and notify the folder model
        DefaultFolder parentFolder = (DefaultFolder) getFolder(returnFolder.getFolderID());
        parentFolder.flush(DefaultFolder.CHILD_FOLDER_REPOSITORY_IDENTIFIERS);
        ((DefaultFolderModel) getFolderModel()).notifyFolderContentsModified(parentFolder);

        return returnFolder;
    }

    /**
     * Returns the <code>RepositoryFolder</code> with the given <code>RepositoryIdentifier</code>
     * from the Repository.
     *
     * @param id The desired <code>RepositoryIdentifier</code>
     *
     * @return The <code>RepositoryFolder</code> with the given <code>RepositoryIdentifier</code>
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryFolder</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public RepositoryFolder getFolder(RepositoryIdentifier id)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {
        return (RepositoryFolder) getObject(id);
    }

    /**
     * Returns the <code>RepositoryFolder</code> with the name of the given
     * <code>RepositoryFolder</code> from the Repository.
     *
     * @param fullPath The full path of the <code>RepositoryFolder</code>
     *
     * @return The <code>RepositoryFolder</code> with the given name
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * full path cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryFolder</code> with the specified
     * full path.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public RepositoryFolder getFolder(String fullPath)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        return (RepositoryFolder) getControlledResource(fullPath);
    }

    /**
     * Changes the name of the given <code>RepositoryFolder</code> in the
     * Repository.
     *
     * @param folder The desired <code>RepositoryFolder</code>
     *
     * @param name The desired new name for the object.
     *
     * @exception RepositoryServerDuplicateObjectNameException If the specified object
     * has the same name as another object in the parent folder.
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException  If an object with the specified
     * <code>RepositoryFolder</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to modify the given <code>RepositoryFolder</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     */
    public void renameFolder(RepositoryFolder folder, String name)
            throws RepositoryServerDuplicateObjectNameException, RepositoryServerConnectionFailedException,
            RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {
        renameObject(((DefaultFolder) folder).getIdentifier(), name);
        ((DefaultFolderModel) getFolderModel()).notifyFolderContentsModified((DefaultFolder) folder.getParent());
    }

    /**
     * Deletes the given <code>RepositoryFolder</code> in the Repository.
     *
     * @param folder The desired <code>RepositoryFolder</code>
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException  If an object with the specified
     * <code>RepositoryFolder</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to delete the given <code>RepositoryFolder</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     */
    public void deleteFolder(RepositoryFolder folder)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {
        DefaultFolder defaultFolder = (DefaultFolder) folder;
        try {
            ContentRepository contentRepository = getContentRepository();
            contentRepository.deleteResource(defaultFolder.getIdentificationSpecifier());
        } catch (Exception ex) {
            RepositoryExceptionMapper.throwDeleteResourceException(ex);
            throw new IllegalStateException("RepositoryExceptionMapper fell through throwDeleteResourceException.");
        } finally {
            // Update the folder contents and fire a FolderContentsModified change event.
            // Note: If we can't delete the folder, still try updating the childLinks
            // since it may have updated the folder.
            DefaultFolder parentFolder = (DefaultFolder) defaultFolder.getFolder();
            parentFolder.flush(DefaultFolder.CHILD_FOLDER_REPOSITORY_IDENTIFIERS);
            defaultFolder.flushAllChildren();
            defaultFolder.flushMutableMetadata();
            removeObject(defaultFolder.getIdentifier());

            ((DefaultFolderModel) getFolderModel()).notifyFolderContentsModified(parentFolder);
        }
    }

    /**
     * Returns the root of this <code>Repository</code>'s folder model.
     *
     * @return the root <code>RepositoryFolder</code> of this <code>Repository</code>'s folder model
     */
    public RepositoryFolder getRootFolder() {
        return (RepositoryFolder) folderModel.getRoot();
    }

    /**
     * Returns the <code>RepositoryFolderModel</code> that models this <code>Repository</code>'s
     * folder structure.
     *
     * @return the root <code>RepositoryFolderModel</code> of this <code>Repository</code>'s
     * folder structure.
     */
    public RepositoryFolderModel getFolderModel() {
        return folderModel;
    }

    /**
     * Returns a <code>RepositoryFileObject</code> for the specified
     * <code>RepositoryIdentifier</code>.
     *
     * @param id A <code>RepositoryIdentifer</code> which specifies a
     *           <code>RepositoryFileObject</code>.
     *
     * @return the <code>RepositoryFileObject</code> associated with <code>id</code>
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryFileObject</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public RepositoryFileObject getFileObject(RepositoryIdentifier id)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {
        return (RepositoryFileObject) getObject(id);
    }


    /**
     * Returns a RepositoryResource (could be a folder or a file) with the specified
     * <code>RepositoryFolder</code> parent and child resource name.
     *
     * @param folder the folder containing the resource
     * @param resourceName the name of the resource to return
     *
     * @return the RepositoryResource (could be a folder or a file).
     * @throws RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @throws RepositoryServerResourceNotFoundException If an object with the specified
     * path cannot be found in the Repository.
     * @throws RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryControlledResource</code> with the specified full path.
     * @throws RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public RepositoryControlledResource getChildResource(RepositoryFolder folder, String resourceName)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        String fullPath = ((DefaultFolder) folder).getIdentifier().getIdentifier();
        // Same rule as in createFolder: no extra separator after the root.
        if (!folder.isRootFolder()) {
            fullPath += "/";
        }
        fullPath += resourceName;

        DefaultIdentifier identifier = new DefaultIdentifier(fullPath);
        return getControlledResource(identifier);
    }

    /**
     * Returns a <code>RepositoryControlledResource</code> for the specified <code>RepositoryIdentifier</code>.
     *
     * @param id The full repository identifier for a desired resource
     *
     * @return the <code>RepositoryControlledResource</code> associated with <code>id</code>
     *
     * @throws RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @throws RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @throws RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryControlledResource</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @throws RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public RepositoryControlledResource getControlledResource(RepositoryIdentifier id)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {
        return (RepositoryControlledResource) getObject(id);
    }

    /**
     * Returns a <code>RepositoryControlledResource</code> for the specified <code>RepositoryIdentifier</code>.
     *
     * @param location A string representing the full repository identifier for a desired resource
     *
     * @return the <code>RepositoryControlledResource</code> associated with <code>id</code>
     *
     * @throws RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @throws RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @throws RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryControlledResource</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @throws RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public RepositoryControlledResource getControlledResource(String location)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        DefaultIdentifier identifier = new DefaultIdentifier(location);
        return (RepositoryControlledResource) getObject(identifier);
    }

    /**
     * Returns a <code>RepositoryControlledResource</code> for the specified <code>RepositoryIdentifier</code>.
     *
     * @param location A string representing the full repository identifier for a desired resource
     *
     * @return the <code>RepositoryFileObject</code> associated with <code>id</code>
     *
     * @throws RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @throws RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @throws RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryFileObject</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @throws RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public RepositoryFileObject getFileObject(String location)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        return (RepositoryFileObject) getControlledResource(location);
    }

    /**
     * Deletes the given <code>RepositoryFileObject</code> from the Repository, updates the
     * parent <code>RepositoryFolder</code>'s file listing, flushes all the children, and
     * notifies the folder model.
     *
     * @param fileObject The <code>RepositoryFileObject</code> to delete.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to delete the <code>RepositoryFileObject</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     */
    public void deleteFileObject(RepositoryFileObject fileObject)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {
        DefaultFileObject defaultFileObject = (DefaultFileObject) fileObject;
        try {
            ContentRepository contentRepository = getContentRepository();
            contentRepository.deleteResource(defaultFileObject.getIdentificationSpecifier());
        } catch (Exception ex) {
            RepositoryExceptionMapper.throwDeleteResourceException(ex);
            throw new IllegalStateException("RepositoryExceptionMapper fell through throwDeleteResourceException.");
        }

        DefaultFolder folder = (DefaultFolder) defaultFileObject.getFolder();
        folder.flush(DefaultFolder.CHILD_FILE_REPOSITORY_IDENTIFIERS);
        defaultFileObject.flushAllChildren();
        defaultFileObject.flushMutableMetadata();
        removeObject(defaultFileObject.getIdentifier());
        ((DefaultFolderModel) getFolderModel()).notifyFolderContentsModified(folder);
    }

    /**
     * Deletes a <code>List</code> of  <code>RepositoryFileObject</code>s from
     * the Repository.
     *
     * @param fileObjects The <code>List</code> of <code>RepositoryFileObject</code>s
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to delete the given <code>RepositoryFileObject</code>s.
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     */
    public void deleteFileObjects(List fileObjects)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {

        for (int i = 0; i < fileObjects.size(); i++) {
            RepositoryFileObject fileObject = (RepositoryFileObject) fileObjects.get(i);
            deleteFileObject(fileObject);
        }
    }

    /**
     * Creates the given <code>RepositoryFileObject</code> in the Repository with the
     * given <code>File</code>.
     *
     * @param object The nonexistent <code>RepositoryFileObject</code> to create.
     * @param content The file to use to create the <code>RepositoryFileObject</code>.
     * @param label The label to use to create the <code>RepositoryFileObject</code>. Can be null
     *
     * @return the newly created <code>RepositoryFileObject</code>
     *
     * @exception RepositoryServerDuplicateObjectNameException If the specified object
     * is not local.
     *
     * @exception IOException If an error occurred during the transfer of the file to the Repository.
     *
     * @exception RepositoryServerResourceNotFoundException If the parent folder could not
     * be found on the server.
     *
     * @exception RepositoryServerResourceAuthorizationException If the caller
     * does not have permission to create the given <code>RepositoryObject</code>
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     *
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     *
     */
    public RepositoryFileObject createFileObject(RepositoryFileObject object,
            java.io.File content, String label)
            throws RepositoryServerConnectionFailedException,
            RepositoryServerDuplicateObjectNameException, IOException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {

        // An object that already exists on the server cannot be created again and is reported as a
        // duplicate name.
        if (!object.isLocal()) {
            throw new RepositoryServerDuplicateObjectNameException(object.getFullPathName());
        }
        LocalRepositoryFileObject localFileObject = (LocalRepositoryFileObject) object;
        File file = new File();
        // create and set up the author
        String author = localFileObject.getAuthor();
        if (author != null) {
            Author schemaAuthor = new Author();
            schemaAuthor.setValue(author);
            file.setAuthor(schemaAuthor);
        }
        // create and set up the description
        String description = localFileObject.getDescription();
        if (description != null) {
            Description schemaDescription = new Description();
            // Newlines are stored as the two characters backslash and 'n', so "a\nb" is sent as
            // "a\\nb".
            schemaDescription.setValue(description.replaceAll("\n", "\\\\n"));
            schemaDescription.setLanguage(Locale.getDefault().toString());
            Description[] descriptions = new Description[1];
            descriptions[0] = schemaDescription;
            file.setDescription(descriptions);
        }
        // create and set up the keywords
        List keywords = localFileObject.getKeywords();
        int numKeywords = keywords.size();
        if (numKeywords > 0) {
            AssociatedKeywordList associatedKeywordList = new AssociatedKeywordList();
            for (int i = 0; i < keywords.size(); i++) {
                String keyword = (String) keywords.get(i);
                Keyword nextKeyword = new Keyword();
                nextKeyword.setValue(keyword);
                associatedKeywordList.addKeyword(nextKeyword);
            }
            file.setAssociatedKeywordList(associatedKeywordList);
        }
        // create and set up the MIME type
        String mimeType = localFileObject.getMimeType().toString();
        com.qualara.repository.schema.MimeType schemaMimeType = new com.qualara.repository.schema.MimeType();
        schemaMimeType.setValue(mimeType);
        file.setMimeType(schemaMimeType);
        // create and set up title
        String name = localFileObject.getName();
        Title title = new Title();
        title.setValue(name);
        file.setTitle(title);
        // create and set up the topics
        List topics = localFileObject.getTopics();
        int numTopics = topics.size();
        if (numTopics > 0) {
            AssociatedTopicList associatedTopicList = new AssociatedTopicList();
            for (int i = 0; i < numTopics; i++) {
                DefaultTopic topic = (DefaultTopic) topics.get(i);
                String resourceID = topic.getResourceIDIdentifier().getIdentifier();
                AssociatedTopic associatedTopic = new AssociatedTopic();
                associatedTopic.setValue(resourceID);
                associatedTopicList.addTopicIdentifier(associatedTopic);
            }
            file.setAssociatedTopicList(associatedTopicList);
        }


        // create and set up the binary content
        FileDataSource dataSource = new FileDataSource(content);
        DataHandler dataHandler = new DataHandler(dataSource);
        AttachmentPart attachmentPart = new AttachmentPart(dataHandler);
        Attachment attachment = new Attachment();
        // The attachment is referenced by content ID, so the same AttachmentPart must be added to
        // the stub before createResource.
        attachment.setHref(attachmentPart.getContentId());

        BinaryContent binaryContent = new BinaryContent();
        binaryContent.addAttachment(attachment);
        file.setBinaryContent(binaryContent);

        // create and set up the label
        if (label != null) {
            Version version = new Version();
            String[] labels = new String[1];
            labels[0] = label;
            version.setLabel(labels);
            file.setVersion(version);
            // If a label was created, add it to allLabels.
            addNewLabel(label);
        }

        ResourceSpecifier resourceSpecifier = new ResourceSpecifier();
        resourceSpecifier.setResource(file);

        DefaultIdentifier folderID = (DefaultIdentifier) localFileObject.getFolderID();
        try {
            IdentificationSpecifier folderIdentificationSpecifier = folderID.getIdentifierSpecifier();
            ContentRepository contentRepository = getContentRepository();
            // Assumes the content repository is an Axis stub; attachments are carried on the stub,
            // not in the call arguments.
            Stub stub = (Stub) contentRepository;
            stub.addAttachment(attachmentPart);
            contentRepository.createResource(folderIdentificationSpecifier, resourceSpecifier);
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            RepositoryExceptionMapper.throwCreateResourceException(ex);
            throw new IllegalStateException("RepositoryExceptionMapper fell through throwCreateResourceException.");
        }

        // The resource path is set after creation so the cached object is keyed by the local full
        // path.
        ResourcePath resourcePath = new ResourcePath();
        resourcePath.setValue(localFileObject.getFullPathName());
        file.setResourcePath(resourcePath);

        DefaultFileObject fileObject = new DefaultFileObject(this, file, folderID);
        putObject(fileObject.getIdentifier(), fileObject);

        //Update the folder contents
        DefaultFolder parent = (DefaultFolder) getFolder(folderID);
        parent.flush(DefaultFolder.CHILD_FILE_REPOSITORY_IDENTIFIERS);
        // These dates are set by the server, so they are flushed to be fetched on next access.
        fileObject.flush(DefaultResource.CREATED_DATE);
        fileObject.flush(DefaultResourceObject.LAST_MODIFIED_DATE);
        fileObject.flush(DefaultResourceObject.LAST_MODIFIED_BY);
        ((DefaultFolderModel) getFolderModel()).notifyFolderContentsModified(parent);
        return fileObject;
    }

    /**
     * Adds the specified file into the repository as a new version of the specified parent file object.
     *
     * @param fileObject The parent (local) <code>RepositoryFileObject</code> of the <code>RepositoryFileVersion</code> to create.
     * @param content The file to use to create the new <code>RepositoryFileVersion</code>.
     * @param label The label to use to create the <code>RepositoryFileVersion</code>.  Can be null.
     *
     * @return the newly created <code>RepositoryFileVersion</code>.
     * @throws IOException if there is an error opening or reading from the specified file.
     */
    public RepositoryFileVersion createNewVersion(RepositoryFileObject fileObject, java.io.File content, String label)
            throws RepositoryServerConnectionFailedException, RepositoryServerDuplicateObjectNameException, IOException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {
        if (fileObject.isLocal()) {
            RepositoryFileObject newFileObject = createFileObject(fileObject, content, label);
            return newFileObject.getLatestVersion();
        }

        return fileObject.createNewVersion(label, content);
    }

    /**
     * Returns a <code>RepositoryFileVersion</code> for the specified
     * <code>RepositoryIdentifier</code>.
     *
     * @param id A <code>RepositoryIdentifer</code> which specifies a
     *           <code>RepositoryFileVersion</code>.
     *
     * @return the <code>RepositoryFileVersion</code> associated with <code>id</code>
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryFileVersion</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public RepositoryFileVersion getFileVersion(RepositoryIdentifier id)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException,
            RepositoryServerResourceAuthorizationException {
        return (RepositoryFileVersion) getObject(id);
    }

    /**
     * Returns the specified <code>RepositoryFileVersion</code> from the Repository.
     *
     * @param fileObject The <code>RepositoryFileObject</code> containing the desired version.
     * @param marker The marker of the desired <code>RepositoryFileVersion</code>.
     *
     * @return a <code>RepositoryFileVersion</code> for the file version in the Repository.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryFileVersion</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public RepositoryFileVersion getFileVersion(RepositoryFileObject fileObject, String marker)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {
        return (RepositoryFileVersion) getObject(new DefaultIdentifier(fileObject.getFullPathName(), marker));
    }

    /**
     * Returns a <code>RepositoryFileVersion</code> for a file object with
     * the specified URI.
     *
     * @param uri A URI which specifies a <code>RepositoryFileVersion</code>.
     *
     * @return the <code>RepositoryFileVersion</code> associated with <code>uri</code>
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryFileVersion</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public RepositoryFileVersion getFileVersion(URI uri)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {
        if (!isRepositoryScheme(uri)) {
            return null;
        }
        Object object = getObject(createResourceIdentifier(uri));
        // A URI without a version selector resolves to the file object, so its latest version is
        // returned in that case.
        if (object instanceof RepositoryFileObject) {
            return ((RepositoryFileObject) object).getLatestVersion();
        } else {
            return (RepositoryFileVersion) object;
        }
    }

    /**
     * Determines if the specified URI is viewed as a Repository URI
     */
    public static boolean isRepositoryScheme(URI uri) {
        // Scheme match ignores case and a null URI is not a repository URI.
        return uri != null &&
                URI_SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    public static RepositoryIdentifier createResourceIdentifier(URI uri) {
        return new DefaultIdentifier(uri);
    }

    /**
     * Returns a <code>RepositoryFileObject</code> for a file object with
     * the specified URI.
     *
     * @param uri A URI which specifies a <code>RepositoryFileObject</code>.
     *
     * @return the <code>RepositoryFileObject</code> associated with <code>uri</code>
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryFileObject</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public RepositoryFileObject getFileObject(URI uri)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {
        if (!isRepositoryScheme(uri)) {
            return null;
        }
        // Force the use of the objects cache by ignoring the fragment setting
        if (uri.getFragment() != null) {
            try {
                uri = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), uri.getQuery(), null);
            } catch (URISyntaxException ignored) {
            }
        }
        return (RepositoryFileObject) getObject(createResourceIdentifier(uri));
    }

    /**
     * Returns a <code>RepositoryFileObject</code> for a file object with
     * the specified URI.
     *
     * @param uri A URI which specifies a <code>RepositoryFileObject</code>.
     *
     * @return a reference to the <code>RepositoryFileObject</code> if one with the specified URI was
     * found, null otherwise.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryFileObject</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public RepositoryFileObject isFileObject(URI uri)
            throws RepositoryServerConnectionFailedException, RepositoryServerErrorException,
            RepositoryServerResourceAuthorizationException {
        try {
            return getFileObject(uri);
        } catch (RepositoryServerResourceNotFoundException ignored) {
            // Ingore as this method returns null
        }

        return null;
    }

    /**
     * Returns a <code>RepositoryResource</code> for a resource with
     * the specified URI.
     *
     * @param uri A URI which specifies a <code>RepositoryResource</code>.
     *
     * @return a reference to the <code>RepositoryResource</code> if one with the specified URI was
     * found, null otherwise.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryResource</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public RepositoryResource isResource(URI uri)
            throws RepositoryServerConnectionFailedException, RepositoryServerErrorException,
            RepositoryServerResourceAuthorizationException {
        if (!isRepositoryScheme(uri)) {
            return null;
        }
        return isObject(createResourceIdentifier(uri));
    }


    public static IdentificationSpecifier getIdentificationSpecifier(URI repositoryUri) {
        // Like isRepositoryScheme, the scheme match ignores case.
        if (!URI_SCHEME.equalsIgnoreCase(repositoryUri.getScheme())) {
            throw new IllegalArgumentException("Invalid scheme for repository URI: " +
                    repositoryUri.getScheme());
        }

        String query = repositoryUri.getQuery();

        IdentificationSpecifier specifier = new IdentificationSpecifier();
        if (query != null) {
            // The identifier is everything after the first "id=" anywhere in the query, including
            // any text after it, so "x=1&id=42" yields "42".
            int index = query.indexOf(QUERY_PREFIX);
            if (index == -1) {
                throw new IllegalArgumentException("Invalid query string in repository URI: " + query);
            }
            specifier.setIdentifier(new ResourceID());
            specifier.getIdentifier().setValue(query.substring(index + QUERY_PREFIX.length()));
        } else {
            if (repositoryUri.getPath() == null) {
                throw new IllegalArgumentException("Repository URI contains neither path or ID");
            }
            specifier.setIdentifier(new ResourcePath());
            specifier.getIdentifier().setValue(repositoryUri.getPath());
        }

        String fragment = repositoryUri.getFragment();
        if (fragment != null) {
            // The marker prefix is tested before the label prefix, and any other fragment is
            // rejected, so a URI carries at most one version selector.
            if (fragment.startsWith(MARKER_PREFIX)) {
                specifier.setVersion(new Version());
                specifier.getVersion().setMarker(fragment.substring(MARKER_PREFIX.length()));
            } else if (fragment.startsWith(LABEL_PREFIX)) {
                specifier.setVersion(new Version());
                specifier.getVersion().addLabel(fragment.substring(LABEL_PREFIX.length()));
            } else {
                throw new IllegalArgumentException("Unkown version specifification in URI fragment: " + fragment);
            }
        }

        return specifier;
    }

    public static URI getUriWithNoAuthority(IdentificationSpecifier id) throws MalformedURLException, URISyntaxException {
        String path = "/";
        String query = null;
        String fragment = null;
        if (id.getIdentifier() instanceof ResourcePath) {
            path = id.getIdentifier().getValue();
        } else {
            query = QUERY_PREFIX + id.getIdentifier().getValue();
        }
        if (id.getVersion() != null) {
            // A marker wins over labels, and only the first label is written, so a specifier with
            // several labels does not round-trip through the URI.
            if (id.getVersion().getMarker() != null) {
                fragment = MARKER_PREFIX + id.getVersion().getMarker();
            } else if (id.getVersion().getLabelCount() > 0) {
                fragment = LABEL_PREFIX + id.getVersion().getLabel(0);
            }
        }
        // An empty authority is passed so the URI has no host part; the path or the "id=" query
        // alone locates the resource.
        return new URI(URI_SCHEME, "", path, query, fragment);
    }

    /**
     * Returns a <code>RepositoryResource</code> for a resource with
     * the specified location.
     *
     * @param location A String path which specifies a <code>RepositoryResource</code>.
     *
     * @return a reference to the <code>RepositoryResource</code> if one with the specified location was
     * found, null otherwise.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryResource</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public RepositoryResource isResource(String location)
            throws RepositoryServerConnectionFailedException,
            RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        return isObject(new DefaultIdentifier(location));
    }

    public static URI toVersionURI(String path, String versionMarker) throws URISyntaxException {
        return new URI(URI_SCHEME, "", path, null, (versionMarker == null) ? null :
                MARKER_PREFIX + versionMarker);
    }

    public static URI toLabelledURI(String path, String label) throws URISyntaxException {
        return new URI(URI_SCHEME, "", path, null, (label == null) ? null :
                LABEL_PREFIX + label);
    }

    public static String getVersionMarker(URI uri) {
        String fragment = uri.getFragment();
        // Always strips two characters, which matches the length of MARKER_PREFIX; if the prefix
        // length changes this must change with it. For "#m.7" the result is "7".
        return (fragment != null && fragment.startsWith(MARKER_PREFIX)) ? fragment.substring(2) : null;
    }

    public static String getLabel(URI uri) {
        String fragment = uri.getFragment();
        // Always strips two characters, which matches the length of LABEL_PREFIX; for "#l.release"
        // the result is "release". A fragment starting with "m." yields null here.
        return (fragment != null && fragment.startsWith(LABEL_PREFIX)) ? fragment.substring(2) : null;
    }

    /**
     * Saves the content of the specified repository URI (for a file or version) to the specified
     * target file.
     * @param uri a specification for either a file or a version.
     * @param targetFile the target file to save the content to.
     * @throws IOException if there is an error opening the target file or transferring the content.
     */
    public void getContentAsFile(URI uri, java.io.File targetFile)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException, IOException {
        getFileVersion(uri).getContentAsFile(targetFile);
    }

    /**
     * Deletes the given <code>RepositoryFileVersion</code> from the Repository, updates the
     * parent <code>RepositoryFolder</code>'s file listing, flushes all the children, and
     * notifies the folder model.
     *
     * @param fileVersion The <code>RepositoryFileVersion</code> to delete.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to delete the <code>RepositoryFileVersion</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     */
    public void deleteFileVersion(RepositoryFileVersion fileVersion)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {
        DefaultFileVersion defaultFileVersion = (DefaultFileVersion) fileVersion;
        DefaultFileObject parentFileObject = (DefaultFileObject) defaultFileVersion.getFileObject();
        DefaultFolder parentFolder = (DefaultFolder) parentFileObject.getFolder();
        List versionList = parentFileObject.getVersions();

        // Delete this resource
        try {
            getContentRepository().deleteResource(defaultFileVersion.getIdentificationSpecifier());
        } catch (Exception ex) {
            RepositoryExceptionMapper.throwDeleteResourceException(ex);
            throw new IllegalStateException("RepositoryExceptionMapper fell through throwDeleteResourceException.");
        }

        // If this resource was the last, then the server has deleted the object.
        if (versionList.size() == 1) {
            parentFileObject.flushMutableMetadata();
            parentFolder.flush(DefaultFolder.CHILD_FILE_REPOSITORY_IDENTIFIERS);
            removeObject(parentFileObject.getIdentifier());
        } else {
            parentFileObject.flushAllChildren();
            parentFileObject.flush(DefaultFileObject.LATEST_VERSION_REPOSITORY_IDENTIFIER);
            parentFileObject.flush(DefaultFileObject.VERSION_REPOSITORY_IDENTIFIERS);
        }

        ((DefaultFolderModel) getFolderModel()).notifyFolderContentsModified(parentFolder);
    }

    /**
     * Deletes a <code>List</code> of  <code>RepositoryFileVersion</code>s from
     * the Repository.
     *
     * @param fileVersions The <code>List</code> of <code>RepositoryFileVersion</code>s
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to delete the given <code>RepositoryFileVersion</code>s.
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     */

    public void deleteFileVersions(List fileVersions)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {

        for (int i = 0; i < fileVersions.size(); i++) {
            RepositoryFileVersion fileVersion = (RepositoryFileVersion) fileVersions.get(i);
            deleteFileVersion(fileVersion);
        }
    }

    /**
     * Adds the given label to the cached list of labels if it is not already present,
     * loading the list from the Repository first if needed.
     *
     * @param label The name of the new label.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     */
    protected void addNewLabel(String label)
            throws RepositoryServerConnectionFailedException, RepositoryServerDuplicateObjectNameException,
            IOException, RepositoryServerResourceNotFoundException, RepositoryServerErrorException,
            RepositoryServerResourceAuthorizationException {
        // Loading the full list first keeps the cache complete; adding to a null list would
        // otherwise fail.
        if (this.allLabels == null) {
            getAllLabels();
        }

        if (!this.allLabels.contains(label)) {
            this.allLabels.add(label);
        }
    }

    /**
     * Determines if the given <code>RepositoryFileVersion</code> represents the
     * latest version in the Repository.
     *
     * @param version A <code>RepositoryFileVersion</code> for the desired file in the Repository.
     *
     * @return True if the version is the latest version, false otherwise.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryFileVersion</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public boolean isLatestVersion(RepositoryFileVersion version)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        DefaultFileObject object = (DefaultFileObject) version.getFileObject();
        // Fetched uncached so the comparison uses the server's current latest version.
        RepositoryFileObject repositoryObject = (RepositoryFileObject) retrieveResource(object.getIdentifier(), false);
        return repositoryObject.getLatestVersion().getVersion().equals(version.getVersion());
    }

    /**
     * Determines if the given path represents the
     * latest version in the Repository.
     *
     * @param path Path to the <code>RepositoryFileVersion</code> for the desired file in the Repository.
     * @param marker The marker of the version to check.
     *
     * @return True if the version is the latest version, false otherwise.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryFileVersion</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public boolean isLatestVersion(String path, String marker)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        RepositoryFileObject fileObject = getFileObject(path);
        RepositoryFileVersion version = getFileVersion(fileObject, marker);
        return isLatestVersion(version);
    }

    /**
     * Determines if the given <code>RepositoryFileObject</code> represents the
     * latest modified date in the Repository.
     *
     * @param object A <code>RepositoryFileObject</code> for the desired file in the
     * Repository.
     * @param date the date to check against
     *
     * @return True if the object has modified date that that is equal or older,
     * false otherwise.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryFileVersion</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public boolean isLatestModifiedDate(RepositoryFileObject object, Date date)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        DefaultFileObject defaultObject = (DefaultFileObject) object;
        RepositoryFileObject repositoryObject = (RepositoryFileObject) retrieveResource(defaultObject.getIdentifier(), false);
        // True when the server date is equal to or earlier than the given date.
        return !repositoryObject.getLastModifiedDate().after(date);
    }

    /**
     * Determines if the given path represents the
     * latest modified date in the Repository.
     *
     * @param path Path to the <code>RepositoryFileObject</code> for the desired file in the
     * Repository.
     * @param date the date to check against
     *
     * @return True if the path has modified date that that is equal or older,
     * false otherwise.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If an object with the specified
     * <code>RepositoryIdentifier</code> cannot be found in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If the caller does not possess
     * permission to obtain a <code>RepositoryFileVersion</code> with the specified
     * <code>RepositoryIdentifier</code>.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public boolean isLatestModifiedDate(String path, Date date)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        RepositoryFileObject fileObject = getFileObject(path);
        return isLatestModifiedDate(fileObject, date);
    }

    /**
     * Returns the list of users and groups from the repository's underlying
     * security system matching the specified name pattern.
     *
     * @param pattern The search pattern used to limit which users or groups are returned.
     * @param includeUsers whether to include users in the returned list.
     * @param includeGroups whether to include groups in the returned list.
     *
     * @return a List of RepositoryPrincipal objects corresponding to the users
     * and groups returned from the repository's underlying security system.
     * Will be an empty list if no users or groups match the specified pattern.
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     */
    public List getUsersAndGroups(String pattern, boolean includeUsers, boolean includeGroups)
            throws RepositoryServerConnectionFailedException {
        try {
            List userList = new ArrayList();

            // Providers are looked up once per instance and reused; refresh() does not clear them.
            if (providerInfos == null) {
                ProviderInformation providerInformation = repositoryConnection.getProviderInformation();
                providerInfos = providerInformation.getProviders();
            }

            DirectoryInformation directoryInformation = repositoryConnection.getDirectoryInformation();
            for (int i = 0; i < providerInfos.length; i++) {
                ProviderInfo providerInfo = providerInfos[i];
                DirectoryCriterion directoryCriterion = new DirectoryCriterion();
                directoryCriterion.setPartialName(pattern);
                directoryCriterion.setProviderKey(providerInfo.getProviderKey());
                PrincipalInfo[] principalInfos = directoryInformation.getPrincipals(directoryCriterion);
                for (int j = 0; j < principalInfos.length; j++) {
                    PrincipalInfo principalInfo = principalInfos[j];
                    boolean isUser = principalInfo.getIsUser();
                    boolean isGroup = principalInfo.getIsGroup();
                    // A principal that is both user and group is added once.
                    if ((includeUsers && isUser) || (includeGroups && isGroup)) {
                        DefaultPrincipal principal = new DefaultPrincipal(principalInfo);
                        userList.add(principal);
                    }
                }
            }
            return userList;
        } catch (IOException e) {
            throw new RepositoryServerConnectionFailedException(e);
        } catch (ServiceException e) {
            throw new RepositoryServerConnectionFailedException(e);
        }
    }

    /**
     * Returns a <code>List</code> of all of the labels connected to <code>RepositoryFileObject</code>s
     *
     * @throws RepositoryServerConnectionFailedException
     * @throws RepositoryServerErrorException
     */
    public List getAllLabels()
            throws RepositoryServerConnectionFailedException, RepositoryServerErrorException {
        // The list is cached until refresh or refreshAllLabels clears it; callers receive the live
        // list, which addNewLabel also changes.
        if (allLabels == null) {
            allLabels = new ArrayList();
            try {
                ContentRepository contentRepository = getContentRepository();
                String[] labelsFromRepository = contentRepository.findAllLabels();
                for (int i = 0; i < labelsFromRepository.length; i++) {
                    String label = labelsFromRepository[i];
                    allLabels.add(label);
                }
            } catch (Exception ex) {
                RepositoryExceptionMapper.throwFindAllLabelsException(ex);
                throw new IllegalStateException("RepositoryExceptionMapper fell through throwFindAllLabelsException.");
            }
        }
        return allLabels;
    }

    /**
     * Returns a <code>String</code> representation of this Repository.
     *
     * @return a <code>String</code> representation for this <code>Repository</code>.
     */
    public String toString() {
        return repositoryConnection.toString();
    }

    /**
     * Returns the underlying, protocol-specific ContentRepository that
     * is managed with this Repository.
     * @return the protocol-specific ContentRepository.
     * @throws MalformedURLException if the ContentRepository cannot
     * be constructed.
     * @throws javax.xml.rpc.ServiceException if the ContentRepository cannot
     * be constructed.
     */
    public ContentRepository getContentRepository()
            throws MalformedURLException, ServiceException {
        return repositoryConnection.getContentRepository();
    }

    /**
     * Retrieves the list of <code>Topic</code>s registered in the Repository.
     *
     * @return a <code>List</code> containing <code>Topic</code> objects.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     *
     * @exception RepositoryServerConnectionFailedException If no connection to the
     * Repository can be established.
     */
    public List getAllTopics()
            throws RepositoryServerConnectionFailedException, RepositoryServerErrorException {

        if (allTopics == null) {
            Vector returnList = new Vector();
            QuerySpecification querySpecification = new QuerySpecification();
            querySpecification.setScope(QueryType.TOPIC);
            ResourceSpecifier[] resourceSpecifiers = new ResourceSpecifier[0];
            try {
                resourceSpecifiers = getContentRepository().query(querySpecification);
            } catch (Exception ex) {
                RepositoryExceptionMapper.throwQueryException(ex);
                throw new IllegalStateException("RepositoryExceptionMapper fell through throwQueryException.");
            }
            for (int i = 0; i < resourceSpecifiers.length; i++) {
                Topic topic = (Topic) resourceSpecifiers[i].getResource();
                // Skip topics without a title
                if (topic == null || topic.getTitle() == null
                    || topic.getTitle().getValue() == null ||
                    topic.getTitle().getValue().equals("")) {
                    continue;
                }
                DefaultTopic defaultTopic = new DefaultTopic(this, topic);
                returnList.add(defaultTopic);
                // Each topic is cached under both its path identifier and its resource ID
                // identifier, so lookups by either one hit the cache.
                objects.put(defaultTopic.getIdentifier(), defaultTopic);
                objects.put(defaultTopic.getResourceIDIdentifier(), defaultTopic);
            }
            allTopics = returnList;
        }
        return allTopics;
    }

    /**
     * Determines if an object identified by a <code>RepositoryIdentifier</code> has been
     * cached by the repository.
     * @param objectID the ID to check for.
     * @return <code>true</code> if the corresponding <code>Object</code> is in the cache,
     * otherwise false.
     */
    public boolean isObjectCached(RepositoryIdentifier objectID) {
        return objects.containsKey(objectID);
    }

    /**
     * Returns the topic with the given identifier.
     * @param id The topic's id.
     * @return The RepositoryTopic.
     */
    public DefaultTopic getTopic(RepositoryIdentifier id)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException,
            RepositoryServerResourceAuthorizationException {
        return (DefaultTopic) getObject(id);
    }

    /**
     * Retrieves the file name and extension portion from a complex file pathname using the
     * last '/' as the separator
     *
     * @param pathname The fully-qualified file pathname.
     *
     * @return The part of the pathname after the last '/'.
     */
    public static String getBaseNameAndExtension(String pathname) {
        int sepPosn = pathname.lastIndexOf('/');
        // lastIndexOf returns -1 or more, so this test always passes and the fallback return below
        // is never reached. With no '/' the whole pathname is returned from substring(0);
        // "/a/b.txt" gives "b.txt".
        if (sepPosn >= -1) {
            return pathname.substring(sepPosn + 1);
        }
        return pathname;
    }

    /**
     * Retrieves the folder name overlaid on a complex file pathname using the
     * last '/' as the separator
     *
     * @param pathname The fully-qualified file pathname.
     *
     * @return The part of the pathname before the last '/', the root folder "/" if the
     * last '/' is the first character, or the pathname itself if it contains no '/'.
     */
    public static String getFolderName(String pathname) {
        int sepPosn = pathname.lastIndexOf('/');
        // A separator at index 0 denotes the root folder, so "/report" returns "/" rather than an
        // empty folder name; "/a/b.txt" gives "/a".
        if (sepPosn > 0) {
            return pathname.substring(0, sepPosn);
        }
        return sepPosn == 0 ? "/" : pathname;
    }

    /**
     * Creates a new local (not yet in the Repository) file object with the
     * specified mime type and description. No label information is given for the number
     * of versions that the object will have - it is the responsibility of the invoking thread
     * to determine this and associate the appropriate number of versions for the number of
     * physical files/extant versions.
     *
     * @param path The file pathReference (complex name) to place on the file in the Repository
     * @param mimeType The mime type for the file
     * @param description The descriptive text to apply to the file
     *
     * @return The newly created <code>RepositoryFileObject</code>.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If the parent could not be found
     * in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If access to the parent in the Repository
     * was denied.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */
    public RepositoryFileObject createLocalFileObject(String path, String mimeType,
            String description) throws RepositoryServerErrorException,
            RepositoryServerResourceAuthorizationException,
            RepositoryServerResourceNotFoundException, RepositoryServerConnectionFailedException,
            javax.activation.MimeTypeParseException {
        return createLocalFileObject(getFolder(getFolderName(path)),
                getBaseNameAndExtension(path),
                mimeType, description);
    }

    /**
     * Same as the other, but allows specification of the parent, name (without version
     * extension), MIME type, author, description (optional, may be null), keywords (optional,
     * may be null), list of associated topics (optional, may be null), and <code>ObjectPermissions</code>
     * for the file object. No label information is given for the number of versions that
     * the object will have - it is the responsibility of the invoking thread to determine this
     * and associate the appropriate number of versions for the number of physical files/extant
     * versions.
     *
     * @param folder The parent <code>RepositoryFolder</code> in which to place the file.
     * @param name The file name to use in the Repository, without version suffix/extension
     * @param mimeType The MIME type to apply to the file
     * @param description The descriptive text to apply to the file
     *
     * @return The newly created <code>RepositoryFileObject</code>.
     *
     * @exception javax.activation.MimeTypeParseException if the MIME type supplied does not parse to a legal MIME type.
     */
    public RepositoryFileObject createLocalFileObject(RepositoryFolder folder,
            String name, String mimeType, String author, String description,
            List keywords, List topics,
            RepositoryObjectPermissions objectPermissions)
            throws javax.activation.MimeTypeParseException {
        return new LocalRepositoryFileObject(folder, name, mimeType,
                author, description, keywords, topics, objectPermissions);
    }

    /**
     * Same as the other, but allows specification of the parent, name (without version
     * extension), MIME type, and description (optional, may be null). Just a middle layer, it
     * will set the object permissions info to the same as the parent folder, no label information
     * is given for the number of versions that the object will have - it is the responsibility
     * of the invoking thread to determine this and associate the appropriate number of versions
     * for the number of physical files/extant versions.
     *
     * @param currentFolder The parent <code>RepositoryFolder</code> in which to place the file.
     * @param name The file name to use in the Repository, without version suffix/extension
     * @param mimeType The MIME type to apply to the file
     * @param description The description of the created file object
     *
     * @return The newly created <code>RepositoryFileObject</code>.
     *
     * @exception RepositoryServerErrorException If there are connection-related issues with
     * the Repository.
     * @exception RepositoryServerResourceNotFoundException If the parent could not be found
     * in the Repository.
     * @exception RepositoryServerResourceAuthorizationException If access to the parent in the Repository
     * was denied.
     * @exception RepositoryServerConnectionFailedException If no connection to the Repository
     * can be established.
     */

    private RepositoryFileObject createLocalFileObject(RepositoryFolder currentFolder, String name,
            String mimeType, String description) throws RepositoryServerErrorException,
            RepositoryServerResourceAuthorizationException,
            RepositoryServerResourceNotFoundException, RepositoryServerConnectionFailedException,
            javax.activation.MimeTypeParseException {
        // The new object takes its permissions from the parent folder.
        return new LocalRepositoryFileObject(currentFolder, name, mimeType,
                description, currentFolder.getObjectPermissions());
    }
}
