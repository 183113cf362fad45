/*
 * Base for client-side repository resources that keep their metadata in a per-instance cache keyed
 * by name strings, going to the server only on a miss. Reads go through getMetadataValue; on a
 * miss it calls constructMetadata, which loads the whole resource and caches it through
 * populateMetadata. Writes go through setMetadataValue, which has storeMetadataValue push the
 * change to the server before caching it locally. A rename also changes the identifier, which is
 * built from the full path, so the resource re-registers itself with its Repository under the new
 * ID. Static helpers split a slash-separated path into name and parent folder.
 */
package com.qualara.repository.client.application;

import com.qualara.repository.ContentRepository;
import com.qualara.repository.RepositoryDatabaseException;
import com.qualara.repository.ResourceAuthorizationException;
import com.qualara.repository.ResourceConcurrencyException;
import com.qualara.repository.ResourceNotFoundException;
import com.qualara.repository.schema.IdentificationSpecifier;
import com.qualara.repository.schema.ObjectCreationDate;
import com.qualara.repository.schema.Resource;
import com.qualara.repository.schema.ResourceSpecifier;
import com.qualara.repository.schema.Title;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Date;

import javax.xml.rpc.ServiceException;

public abstract class DefaultResource implements RepositoryResource, Comparable {
    /**
     * Cache of metadata values for this instance alone; every metadata read and write passes
     * through it.
     */
    private final RepositoryCachedMetadataSupport repositoryResourceSupport = new RepositoryCachedMetadataSupport();

    /**
     * Its identifier string is the full path; it is replaced when the resource is renamed.
     */
    private RepositoryIdentifier id;

    private Repository repository;

    /**
     * Keys into the metadata cache; subclasses add keys of their own alongside these.
     */
    public static final String NAME = "Name";

    public static final String CREATED_DATE = "CreatedDate";

    public static final String FULL_PATH_NAME = "FullPathName";

    public DefaultResource(final Repository repository, final RepositoryIdentifier id, final String name) {
        this.repository = repository;
        this.id = id;
        // Seeds only NAME and FULL_PATH_NAME, so CREATED_DATE is fetched from the server on first
        // access.
        initialize(name, id);
    }

    public DefaultResource(final Repository repository, final RepositoryIdentifier id, final Resource resource) {
        this.id = id;
        this.repository = repository;
        // Seeds CREATED_DATE, FULL_PATH_NAME and NAME from the schema resource, so reading them
        // later needs no server call.
        initialize(resource);
    }

    /**
     * Store Metadata by first storing to the repository, and then caching the value
     */
    protected final void setMetadataValue(final String metadataName, final Object value) throws RepositoryServerResourceNotFoundException,
                RepositoryServerResourceAuthorizationException, RepositoryServerErrorException, RepositoryServerConnectionFailedException {
        try {
            storeMetadataValue(metadataName, value);
        } catch (final Exception e) {
            // The mapper converts the caught exception into one of the declared repository
            // exceptions; if it ever returns normally, the IllegalStateException keeps the method
            // from caching a value the server never accepted.
            RepositoryExceptionMapper.throwUpdateResourceException(e);
            throw new IllegalStateException("RepositoryExceptionMapper fell through throwUpdateResourceException.");
        }
        // Caching happens only after the server update succeeds; for NAME this runs after
        // storeMetadataValue has already moved the identifier.
        cacheMetadataValue(metadataName, value);
    }

    /**
     * If not overriden the default behavior is to store the persistent attribute "Name" on the server.
     */
    protected void storeMetadataValue(final String metadataName, final Object value) throws RepositoryServerConnectionFailedException,
                MalformedURLException, ServiceException, RemoteException, ResourceNotFoundException, RepositoryDatabaseException,
                ResourceAuthorizationException, ResourceConcurrencyException, RepositoryServerResourceNotFoundException,
                RepositoryServerResourceAuthorizationException, RepositoryServerErrorException,
                RepositoryServerDuplicateObjectNameException {
        // Other keys pass through untouched here; subclasses handle their own keys and then call
        // this implementation.
        if (NAME.equals(metadataName)) {
            // Update name on server
            final Resource updatedResource = createEmptyResource();
            final Title newTitle = new Title();

            final String newName = (String) value;
            newTitle.setValue(newName);
            updatedResource.setTitle(newTitle);

            final ResourceSpecifier resourceSpecifier = new ResourceSpecifier();
            resourceSpecifier.setResource(updatedResource);

            // Update the server now
            final Repository repository = getRepository();
            // The server is updated first, so if it throws, the local identifier and cache stay as
            // they were.
            repository.getContentRepository().updateResource(getIdentificationSpecifier(), resourceSpecifier);

            // Update our local cache with ourself since part of ID composition is name
            // remove self
            repository.removeObject(getIdentifier());

            // Our new name goes on the end of our parent's path
            String parentPath = getParentFolderPathFromFullPath(getFullPathName());

            // Avoids a double slash for items in the root. Example: full path /docs/report gives
            // parent /docs, so new name summary yields /docs/summary; full path /report gives
            // parent /, yielding /summary.
            parentPath = (parentPath.equals("/")) ? parentPath : parentPath + "/";

            final String newID = parentPath + newName;

            // set resource id now changed
            id = new DefaultIdentifier(newID);
            // FULL_PATH_NAME must track the identifier, because getFullPathName reads it from the
            // cache and a later rename derives the parent from it.
            cacheMetadataValue(FULL_PATH_NAME, newID);

            // place self under the new identifier
            repository.putObject(id, this);
        }
    }

    /**
     * Create an empty resource so the attributes can be updated.
     */
    protected abstract Resource createEmptyResource();

    protected final void cacheMetadataValue(final String metadataName, final Object value) {
        this.getCachedMetadataSupport().setMetadataValue(metadataName, value);
    }

    protected final boolean isMetadataValueCached(final String metadataName) {
        return this.getCachedMetadataSupport().isMetadataValueCached(metadataName);
    }

    protected final Object getMetadataValue(final String metadataName) throws RepositoryServerConnectionFailedException,
                RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        Object value = null;

        final RepositoryCachedMetadataSupport cachedMetadataSupport = getCachedMetadataSupport();
        // On a miss, constructMetadata loads the whole resource and caches every key
        // populateMetadata fills; the returned value, even null, is then cached so later reads
        // skip the server.
        if (cachedMetadataSupport.isMetadataValueCached(metadataName)) {
            value = cachedMetadataSupport.getMetadataValue(metadataName);
        } else {
            value = constructMetadata(metadataName, getRepository());
            cachedMetadataSupport.setMetadataValue(metadataName, value);
        }

        return value;
    }

    protected final RepositoryCachedMetadataSupport getCachedMetadataSupport() {
        return repositoryResourceSupport;
    }

    final public Repository getRepository() {
        return repository;
    }

    /**
     * Compare by identifiers
     */
    public boolean equals(final Object obj) {
        if (obj instanceof DefaultResource) {
            final DefaultResource other = (DefaultResource) obj;
            // Equality and hashCode both follow the identifier, so a rename changes both.
            return this.id.equals(other.getIdentifier());
        }
        return false;
    }

    /**
     * implement hashcode using identifier's ID.
     */
    public int hashCode() {
        return this.id.hashCode();
    }

    public String toString() {
        // Reads the name straight from the cache, with no server fetch.
        return getName();
    }

    /**
     * Compare by names, ignoring case
     */
    public int compareTo(final Object object) {
        // handle self case first
        if (this == object) {
            return 0;
        }
        // Throws ClassCastException for an object that is not a RepositoryResource; names compare
        // without regard to case, so two different resources can compare as 0.
        return getName().compareToIgnoreCase(((RepositoryResource) object).getName());
    }

    public final void flush(final String metadataName) {
        getCachedMetadataSupport().flushMetadata(metadataName);
    }

    public final void flushMutableMetadata() {
        // Drops the keys the subclass lists as mutable, so the next read of each fetches it from
        // the server again.
        getCachedMetadataSupport().flushMetadata(getMutableMetadata());
    }

    public abstract String[] getMutableMetadata();

    /**
     * Populate insures that the default metadata is cached.
     */
    public void populateMetadata(final Resource schemaResource, final RepositoryIdentifier folderID, final boolean isLatestVersion) {
        // Overwrites the values cached at construction with those from the given schema resource;
        // subclasses extend this to cache their own keys.
        initialize(schemaResource);
    }

    private void initialize(final String name, final RepositoryIdentifier id) {
        cacheMetadataValue(NAME, name);

        // Note setting full path to the RepositoryIdentifier string (which is the same thing)
        cacheMetadataValue(FULL_PATH_NAME, id.getIdentifier());
    }

    private void initialize(final Resource schemaResource) {
        final ObjectCreationDate creationDate = schemaResource.getObjectCreationDate();

        if (creationDate != null) {
            cacheMetadataValue(CREATED_DATE, creationDate.getValue());
        } else {
            // Failed to retrieve this. Prevent needless subsequent retries
            cacheMetadataValue(CREATED_DATE, null);
        }

        // Requires the schema resource to have a path and a title; either one missing throws
        // NullPointerException.
        cacheMetadataValue(FULL_PATH_NAME, schemaResource.getResourcePath().getValue());

        cacheMetadataValue(NAME, schemaResource.getTitle().getValue());
    }

    /**
     * Fetches the resource from the server, populates the cached metadata and returns the requested value,
     * or null if it was not populated.
     */
    public Object constructMetadata(final String metadataName, final Repository repository) throws RepositoryServerConnectionFailedException,
                RepositoryServerResourceNotFoundException, RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {
        try {
            final ContentRepository contentRepository = repository.getContentRepository();
            // Fetches the whole resource, not just the requested key.
            final Resource resource = contentRepository.getResource(this.getIdentificationSpecifier()).getResource();
            populateMetadata(resource, null, false);

            // A key that populateMetadata does not fill returns null here, and getMetadataValue
            // then caches that null.
            if (!isMetadataValueCached(metadataName)) {
                return null;
            }

            // Reading back through getMetadataValue now hits the cache, so no second fetch
            // happens.
            return getMetadataValue(metadataName); // pass through to ensure type
        } catch (final Exception e) {
            // Same mapping as in setMetadataValue, applied to read failures.
            RepositoryExceptionMapper.throwGetResourceException(e);
            throw new IllegalStateException("RepositoryExceptionMapper fell through throwGetResourceException.");
        }
    }

    public RepositoryIdentifier getIdentifier() {
        return id;
    }

    public String getName() {
        // Reads only the cache; both constructors seed NAME.
        return (String) getCachedMetadataSupport().getMetadataValue(NAME);
    }

    /**
     * Get the creation date for this resource
     * 
     * @return the date at which this resource object was created
     * @exception RepositoryServerConnectionFailedException
     * @exception RepositoryServerResourceNotFoundException
     * @exception RepositoryServerErrorException
     * @exception RepositoryServerResourceAuthorizationException
     */
    public Date getCreationDate() throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
                RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        return (Date) getMetadataValue(CREATED_DATE);
    }

    public static String getNameFromPath(final String fullPath) {
        // Examples: an empty path gives /, / gives /, /a/b gives b, /a/b/ gives b, and abc with no
        // slash gives abc.
        if (fullPath.equals("")) {
            return "/";
        }

        String folderName = fullPath;
        final int lastSlashIndex = fullPath.lastIndexOf("/");
        final int fullPathLength = fullPath.length();

        // A one-character path is returned unchanged.
        if (fullPathLength > 1) {
            if (lastSlashIndex == fullPathLength - 1) {
                // With a trailing slash, the name lies between the previous slash and the last
                // character.
                final int nextLastSlashIndex = fullPath.lastIndexOf("/", fullPathLength - 2);
                folderName = fullPath.substring(nextLastSlashIndex + 1, fullPathLength - 1);
            } else {
                folderName = fullPath.substring(lastSlashIndex + 1);
            }
        }
        return folderName;
    }

    public static String getParentFolderPathFromFullPath(final String fullPath) {
        // Root, empty and null paths have no parent and give null.
        if ((fullPath == null) || fullPath.equals("/") || (fullPath.length() == 0)) {
            return null;
        }

        final int fullPathLength = fullPath.length();
        String parentFolderPath = fullPath;
        int lastSeperatorIndex = fullPath.lastIndexOf("/");
        if (lastSeperatorIndex != -1) {
            if (lastSeperatorIndex == fullPathLength - 1) {
                // A trailing slash is skipped, so /a/b/ yields the same parent as /a/b, namely /a.
                lastSeperatorIndex = fullPath.lastIndexOf("/", fullPathLength - 2);
            }
            parentFolderPath = (fullPath.substring(0, lastSeperatorIndex));
        } else {
            // A path without any slash is treated as a child of the root.
            parentFolderPath = "/";
        }

        // A single leading slash, as in /a, leaves an empty prefix, which becomes the root /.
        parentFolderPath = (parentFolderPath.length() == 0) ? "/" : parentFolderPath;
        return parentFolderPath;

    }

    /**
     * Set the name on this object.
     * 
     * @exception RepositoryServerConnectionFailedException
     * @exception RepositoryServerResourceNotFoundException
     * @exception RepositoryServerErrorException
     */
    public void setName(final String name) throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
                RepositoryServerErrorException, RepositoryServerResourceAuthorizationException {
        // Goes through setMetadataValue, so the server is updated, the identifier moves and the
        // new name is cached, in that order.
        setMetadataValue(NAME, name);
    }

    protected IdentificationSpecifier getIdentificationSpecifier() {
        // Requires the identifier to be a DefaultIdentifier; any other implementation throws
        // ClassCastException.
        return ((DefaultIdentifier) getIdentifier()).getIdentifierSpecifier();
    }

    public String getFullPathName() {
        // Cache-only read; the value is seeded at construction and kept in step by renames.
        return (String) getCachedMetadataSupport().getMetadataValue(FULL_PATH_NAME);
    }

}
