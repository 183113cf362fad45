package com.qualara.repository.client.application;

import com.qualara.repository.RepositoryDatabaseException;
import com.qualara.repository.ResourceAuthorizationException;
import com.qualara.repository.ResourceConcurrencyException;
import com.qualara.repository.ResourceNotFoundException;
import com.qualara.repository.schema.Description;
import com.qualara.repository.schema.ObjectLastModifiedBy;
import com.qualara.repository.schema.ObjectLastModifiedDate;
import com.qualara.repository.schema.Resource;
import com.qualara.repository.schema.ResourceSpecifier;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Locale;

import javax.xml.rpc.ServiceException;

/**
 * RepositoryResourceObject, which is basically just a RepositoryResource with a Description field.
 */
public abstract class DefaultResourceObject extends DefaultResource implements RepositoryResourceObject {
    public static final String LAST_MODIFIED_BY = "LastModifiedBy";

    public static final String LAST_MODIFIED_DATE = "LastModifiedDate";

    /**
     * Keys flushed by flushMutableMetadata; the server changes these whenever the object is
     * updated.
     */
    private static final String[] MUTABLE_METADATA = new String[] { LAST_MODIFIED_BY, LAST_MODIFIED_DATE };

    public static final String DESCRIPTION = "Description";

    public DefaultResourceObject(final Repository repository, final RepositoryIdentifier id, final String name) {
        super(repository, id, name);
        // With no schema resource there is nothing to cache, so description and modification data
        // load lazily from the server.
        initialize(null);
    }

    public DefaultResourceObject(final Repository repository, final RepositoryIdentifier id, final Resource resource) {
        super(repository, id, resource);
        // The superclass constructor has already cached name, path and date; this adds the
        // subclass keys.
        initialize(resource);
    }

    /**
     * Stores the persistent attribute "Description" on the server, then lets the superclass store a "Name" change.
     */
    protected void storeMetadataValue(final String metadataName, final Object value) throws RepositoryServerConnectionFailedException,
                MalformedURLException, ServiceException, RemoteException, ResourceNotFoundException, RepositoryDatabaseException,
                ResourceAuthorizationException, ResourceConcurrencyException, RepositoryServerResourceNotFoundException,
                RepositoryServerResourceAuthorizationException, RepositoryServerErrorException,
                RepositoryServerDuplicateObjectNameException {
        if (DESCRIPTION.equals(metadataName)) {
            // Update the server now
            final Resource updatedResource = createEmptyResource();
            String description = (String) value;
            final Description schemaDescription = new Description();

            // Don't save nulls, translate newlines to the on-server representation
            description = (description != null) ? description.replaceAll("\n", "\\\\n") : "";

            schemaDescription.setValue(description);

            // Initialize the language field to the default locale.
            schemaDescription.setLanguage(Locale.getDefault().toString());

            // Create an array of 1 to be the sole current description
            final Description[] descriptions = { schemaDescription };

            updatedResource.setDescription(descriptions);

            final ResourceSpecifier resourceSpecifier = new ResourceSpecifier();
            resourceSpecifier.setResource(updatedResource);

            final Repository repository = getRepository();
            repository.getContentRepository().updateResource(getIdentificationSpecifier(), resourceSpecifier);

            // Update our local cache with the new attribute
            this.cacheMetadataValue(DESCRIPTION, value);
        }

        // Call super impl, which records a name change
        super.storeMetadataValue(metadataName, value);

        // Re-flush the last-modified by and dates, since after updating the object, they will
        // be out-of-date
        flush(LAST_MODIFIED_BY);
        flush(LAST_MODIFIED_DATE);
    }

    public String[] getMutableMetadata() {
        return MUTABLE_METADATA;
    }

    /**
     * Populate insures that the default metadata is cached.
     */
    public void populateMetadata(final Resource schemaResource, final RepositoryIdentifier folderID, final boolean isLatestVersion) {

        super.populateMetadata(schemaResource, folderID, isLatestVersion);
        // Runs after the superclass so that both sets of keys are refreshed from the same schema
        // resource.
        initialize(schemaResource);
    }

    private void initialize(final Resource resource) {
        if (resource != null) {
            String description = null;

            // Only the first description is read. With no descriptions the cached value is null,
            // but an entry whose value is null is cached as "".
            if (resource.getDescriptionCount() > 0) {
                final String value = resource.getDescription(0).getValue();

                // Translate newlines from on-server representation
                description = (value != null) ? value.replaceAll("\\\\n", "\n") : "";
            }
            cacheMetadataValue(DESCRIPTION, description);

            final ObjectLastModifiedDate modificationDate = resource.getObjectLastModifiedDate();
            Date lastModifiedDate = null;
            if (modificationDate != null) {
                lastModifiedDate = modificationDate.getValue();
            }
            // A missing value is cached as null so that it is not refetched.
            cacheMetadataValue(LAST_MODIFIED_DATE, lastModifiedDate);

            final ObjectLastModifiedBy objectLastModifiedBy = resource.getObjectLastModifiedBy();
            String lastModifiedBy = null;
            if (objectLastModifiedBy != null) {
                lastModifiedBy = objectLastModifiedBy.getValue();
            }
            cacheMetadataValue(LAST_MODIFIED_BY, lastModifiedBy);
        }
    }

    /**
     * Get the last-modified date for this resource
     * 
     * @return the date this resource object was last modified
     * @exception RepositoryServerConnectionFailedException
     * @exception RepositoryServerResourceNotFoundException
     * @exception RepositoryServerErrorException
     * @exception RepositoryServerResourceAuthorizationException
     */
    public Date getLastModifiedDate() throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
                RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        return (Date) getMetadataValue(LAST_MODIFIED_DATE);
    }

    /**
     * Get the name of the user who last modified this resource.
     * 
     * @return the name of the user who last modified this object.
     * @exception RepositoryServerConnectionFailedException
     * @exception RepositoryServerResourceNotFoundException
     * @exception RepositoryServerErrorException
     * @exception RepositoryServerResourceAuthorizationException
     */
    public String getLastModifiedBy() throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
                RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        return (String) getMetadataValue(LAST_MODIFIED_BY);
    }

    /**
     * Get the description stored in this resource object
     * 
     * @return the description string stored in the metadata of the object. A null return indicates the object has no description.
     * @exception RepositoryServerConnectionFailedException
     * @exception RepositoryServerResourceNotFoundException
     * @exception RepositoryServerResourceAuthorizationException
     * @exception RepositoryServerErrorException
     */
    public String getDescription() throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
                RepositoryServerResourceAuthorizationException, RepositoryServerErrorException {
        // Get from cache or server if needed
        return (String) getMetadataValue(DESCRIPTION);
    }

    /**
     * Set the description of the object. A null can be provided to clear the description.
     * 
     * @param description
     *            is a java.lang.String containing the description of the object, or null if the description should be removed from the object.
     * @exception RepositoryServerErrorException
     * @exception RepositoryServerResourceNotFoundException
     * @exception RepositoryServerResourceAuthorizationException
     * @exception RepositoryServerConnectionFailedException
     * @see getDescription
     */
    public void setDescription(final String description) throws RepositoryServerErrorException, RepositoryServerResourceNotFoundException,
                RepositoryServerResourceAuthorizationException, RepositoryServerConnectionFailedException {
        setMetadataValue(DESCRIPTION, description);
    }
}
