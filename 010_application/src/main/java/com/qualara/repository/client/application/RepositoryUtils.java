package com.qualara.repository.client.application;

import com.qualara.repository.schema.BinaryContent;
import com.qualara.repository.schema.File;
import com.qualara.repository.schema.IdentificationSpecifier;
import com.qualara.repository.schema.ResourcePath;
import com.qualara.repository.schema.ResourceSpecifier;
import com.qualara.repository.schema.Title;
import com.qualara.repository.schema.types.DeliveryType;
import com.qualara.repository.schema.types.HierarchyType;

import java.io.UnsupportedEncodingException;

/**
 * Helpers of {@link Repository} for the server and credential definitions, which are kept as files
 * in hierarchies of their own.
 */
final class RepositoryUtils
{
    /** The metadata that the definitions are read with. */
    private static final String[] SELECTED_METADATA = { "Title", "MimeType", "Version", "ObjectCreationDate",
        "ObjectLastModifiedDate" };

    private RepositoryUtils()
    {
    }

    /**
     * @return a specifier of the root folder of the given hierarchy.
     */
    static IdentificationSpecifier getRootIdSpec(HierarchyType hierarchyType)
    {
        // "/" names the root of every hierarchy, and the hierarchy type decides which root that
        // is.
        return getPathIdSpec("/", hierarchyType);
    }

    /**
     * @return a specifier of the resource with the given path in the given hierarchy.
     */
    static IdentificationSpecifier getPathIdSpec(String path, HierarchyType hierarchyType)
    {
        ResourcePath resourcePath = new ResourcePath();
        resourcePath.setValue(path);
        resourcePath.setHierarchyType(hierarchyType);
        IdentificationSpecifier specifier = new IdentificationSpecifier();
        specifier.setIdentifier(resourcePath);
        return specifier;
    }

    /**
     * @return the names of the metadata that the definitions are read with.
     */
    static String[] getSelectedMetaData()
    {
        // Returns a copy, so callers cannot change the shared array that every definition read
        // uses.
        return SELECTED_METADATA.clone();
    }

    /**
     * Reads the file that a child listing returned, with its content.
     */
    static File getFile(Repository repository, ResourceSpecifier specifier) throws Exception
    {
        // The listed resource must be a File, or this throws ClassCastException. The file is read
        // again by path and version to get its content.
        File listed = (File)specifier.getResource();
        IdentificationSpecifier idSpec = new IdentificationSpecifier();
        idSpec.setIdentifier(listed.getResourcePath());
        // The version ties the read to the version that was listed.
        idSpec.setVersion(listed.getVersion());
        return (File)repository.getContentRepository()
            .getFile(idSpec, DeliveryType.BASE64, getSelectedMetaData()).getResource();
    }

    /**
     * @return a new file holding the server definition, for the root of the server hierarchy.
     */
    static File createServerDefinitionFile(ServerDefinition serverDefinition, ServerType serverType)
    {
        // The MIME type comes from the server type, while credential files use one fixed type.
        return createDefinitionFile(serverDefinition.getDefinitionName(), serverType.getMimeType(),
            RepositoryServerDefinitionImpl.toXmlString(serverDefinition));
    }

    /**
     * @return a new file holding the credential definition.
     */
    static File createCredentialDefinitionFile(CredentialDefinition credentialDefinition)
    {
        return createDefinitionFile(credentialDefinition.getDefinitionName(),
            RepositoryCredentialDefinitionImpl.MIME_TYPE, RepositoryCredentialDefinitionImpl.toXmlString(credentialDefinition));
    }

    private static File createDefinitionFile(String name, com.qualara.repository.schema.MimeType mimeType, String xml)
    {
        File file = new File();
        Title title = new Title();
        title.setValue(name);
        file.setTitle(title);
        file.setMimeType(mimeType);
        BinaryContent content = new BinaryContent();
        try
        {
            // The content is stored as UTF-8, so readers must decode it with the same charset.
            content.setContent(xml.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        file.setBinaryContent(content);
        return file;
    }
}
