package com.qualara.repository;

import com.qualara.repository.schema.AccessControlList;
import com.qualara.repository.schema.IdentificationSpecifier;
import com.qualara.repository.schema.Options;
import com.qualara.repository.schema.QuerySpecification;
import com.qualara.repository.schema.ResourceSpecifier;
import com.qualara.repository.schema.Source;
import com.qualara.repository.schema.TargetParent;
import com.qualara.repository.schema.types.DeliveryType;

import java.rmi.RemoteException;

/**
 * The port of the content repository web service (/cr-ws/services/ContentRepository): folders,
 * files and their versions, labels and topics, each named by an {@link IdentificationSpecifier}.
 * File content travels as SOAP attachments of the port's stub ({@link DeliveryType#MIME}) or inline
 * in the {@link com.qualara.repository.schema.BinaryContent} ({@link DeliveryType#BASE64}).
 */
public interface ContentRepository extends java.rmi.Remote
{
    /**
     * Returns the resource without content; for a file without a version marker, its latest version
     * (or the version carrying the label that the specifier names).
     */
    public ResourceSpecifier getResource(IdentificationSpecifier identifier)
        throws RemoteException, ResourceNotFoundException, ResourceAuthorizationException,
        RepositoryDatabaseException;

    /**
     * Returns a file version with its content, delivered as given.
     *
     * @param selectedMetadata the names of the metadata to return, or null for all
     */
    public ResourceSpecifier getFile(IdentificationSpecifier identifier, DeliveryType delivery,
        String[] selectedMetadata)
        throws RemoteException, ResourceNotFoundException, ResourceAuthorizationException,
        RepositoryDatabaseException;

    /**
     * Returns the folders and the files (latest versions) directly inside a folder.
     *
     * @param selectedMetadata the names of the metadata to return, or null for all
     */
    public ResourceSpecifier[] getChildren(IdentificationSpecifier identifier, String[] selectedMetadata)
        throws RemoteException, ResourceNotFoundException, ResourceAuthorizationException,
        RepositoryDatabaseException;

    /**
     * Returns every version of a file, oldest first.
     */
    public ResourceSpecifier[] getAllVersions(IdentificationSpecifier identifier)
        throws RemoteException, ResourceNotFoundException, ResourceAuthorizationException,
        RepositoryDatabaseException;

    /**
     * Creates a folder or a file in the given folder; a file whose name is already taken there gets
     * a new version. Returns the specifier of what was created, with its version marker.
     */
    public IdentificationSpecifier createResource(IdentificationSpecifier parent, ResourceSpecifier resource)
        throws RemoteException, ResourceNotFoundException, ResourceAuthorizationException,
        ResourceConcurrencyException, RepositoryDatabaseException;

    /**
     * Changes the metadata that the given resource carries (title, description, keywords, author,
     * topics, labels of a version, access control list); what it leaves out stays as it was.
     */
    public void updateResource(IdentificationSpecifier identifier, ResourceSpecifier resource)
        throws RemoteException, ResourceNotFoundException, ResourceAuthorizationException,
        ResourceConcurrencyException, RepositoryDatabaseException;

    /**
     * Deletes a folder with its contents, a file with all its versions, or one version of a file
     * (the file goes with its last version).
     */
    public void deleteResource(IdentificationSpecifier identifier)
        throws RemoteException, ResourceNotFoundException, ResourceAuthorizationException,
        RepositoryDatabaseException;

    /**
     * Moves a folder or a file into another folder.
     */
    public void moveResource(TargetParent target, Source source)
        throws RemoteException, ResourceNotFoundException, ResourceAuthorizationException,
        ResourceConcurrencyException, RepositoryDatabaseException;

    /**
     * Sets the access control list of a resource and of everything below it.
     */
    public void cascadePermissions(IdentificationSpecifier identifier, Options options,
        AccessControlList accessControlList)
        throws RemoteException, ResourceNotFoundException, ResourceAuthorizationException,
        RepositoryDatabaseException;

    /**
     * Returns every label that is set on a version of some file.
     */
    public String[] findAllLabels()
        throws RemoteException, ResourceAuthorizationException, RepositoryDatabaseException;

    /**
     * Returns the resources that the query selects.
     */
    public ResourceSpecifier[] query(QuerySpecification query)
        throws RemoteException, ResourceAuthorizationException, RepositoryDatabaseException;
}
