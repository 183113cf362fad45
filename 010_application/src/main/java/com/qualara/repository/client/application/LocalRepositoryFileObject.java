/*
 * Represents a file object built on the client, before any server call, holding the name, folder
 * identifier, MIME type, metadata and permissions in fields set by the constructors and plain
 * setters. Its path is built from the folder identifier and the name, and that path becomes its
 * identifier and its URI. The version methods and the date, last-modified-by and folder-object
 * accessors throw UnsupportedOperationException. isLocal returns true, so callers can tell these
 * objects apart from server-backed ones.
 */
package com.qualara.repository.client.application;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

/**
 * An implementation of a repository file object which 
 * is created locally (not as a result of a server call).
 * methods which require server methods are not implemented.
 *
 */
class LocalRepositoryFileObject
    implements RepositoryFileObject
{
    public LocalRepositoryFileObject(RepositoryFolder parent, String fileName, String mime, String author, String description, List keywords, List topics, RepositoryObjectPermissions perms) throws MimeTypeParseException
    {
        // The parent must be a DefaultFolder, or the cast fails with ClassCastException. folderId
        // and name are assigned before the identifier is derived, because getFullPathName reads
        // both.
        this.folderId = ((DefaultFolder)parent).getIdentifier();
        this.name = fileName;
        // A malformed MIME string makes the constructor throw MimeTypeParseException, so no later
        // field is set.
        this.mimeType = new MimeType(mime);
        this.topics = topics;
        this.description = description;
        this.keywords = keywords;
        this.author = author;
        
        // The identifier is the full path name, e.g. "/reports" and "a.txt" give "/reports/a.txt".
        this.id = new DefaultIdentifier( getFullPathName());
        this.objectPermissions = perms;
    }
  
    public LocalRepositoryFileObject(RepositoryFolder parent, String fileName, String mime, String description, RepositoryObjectPermissions perms) throws MimeTypeParseException
    {
        // The author becomes the empty string, and keywords and topics become the shared immutable
        // empty list. Adding to the lists returned by getKeywords or getTopics then throws
        // UnsupportedOperationException, so replace them through the setters instead.
        this(parent, fileName, mime, "", 
                description, Collections.EMPTY_LIST, Collections.EMPTY_LIST, perms);
    }
  
    /**
     * @see com.qualara.repository.client.application.RepositoryFileObject#getMimeType()
     */
    public MimeType getMimeType() throws RepositoryServerConnectionFailedException,
                                         RepositoryServerResourceNotFoundException,
                                         RepositoryServerResourceAuthorizationException,
                                         RepositoryServerErrorException
    {
        return this.mimeType;
    }

    /**
     * @see com.qualara.repository.client.application.RepositoryFileObject#getBaseMimeType()
     */
    public String getBaseMimeType() throws RepositoryServerConnectionFailedException,
                                           RepositoryServerResourceNotFoundException,
                                           RepositoryServerResourceAuthorizationException,
                                           RepositoryServerErrorException
    {
        // Drops any parameters, so "text/plain; charset=UTF-8" yields "text/plain".
        return this.mimeType.getBaseType();
    }

    public RepositoryFileVersion getLatestVersion() throws UnsupportedOperationException
    {
       // No version history is held locally, so this and the other version methods always throw
       // rather than return null or an empty list.
       throw new UnsupportedOperationException("Local File Objects do not support versions.");
    }

    /**
     * @see com.qualara.repository.client.application.RepositoryFileObject#getVersion(java.lang.String)
     */
    public RepositoryFileVersion getVersion(String versionId) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Local File Objects do not support versions.");
    }
    
    /**
	 * @throws UnsupportedOperationException
	 */
	public RepositoryFileVersion getLabelledVersion(String versionLabel) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Local File Objects do not support labelled versions.");
	}
	
    /**
     * @see com.qualara.repository.client.application.RepositoryFileObject#getVersions()
     */
    public List getVersions() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Local File Objects do not support versions.");
    }
    
     /**
     * @see com.qualara.repository.client.application.RepositoryFileObject#createNewVersion(java.lang.String, java.io.File)
     */
    public RepositoryFileVersion createNewVersion(String name, File content) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Local File Objects do not support versions.");
    }
    
	/**
	 * Returns the stored list itself, and the setters keep the caller's list as passed, so later
	 * changes made by either side are shared.
	 */
	public List getKeywords()
	{
		return this.keywords;
	}

	public List getTopics()
	{
		return this.topics;
	}

	public String getAuthor()
	{
		return this.author;
	}

	public void setKeywords(List keywords)
	{
		this.keywords = keywords;
	}

	public void setTopics(List topics)
	{
		this.topics = topics;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	    throws RepositoryServerErrorException, RepositoryServerResourceNotFoundException,
	    RepositoryServerResourceAuthorizationException, RepositoryServerConnectionFailedException
	{
	    // Only the field changes; none of the declared server exceptions is thrown here, and they
	    // appear only to match the interface.
	    this.description = description;
	}

    public RepositoryObjectPermissions getObjectPermissions()
    {
        return this.objectPermissions;
    }
    
    public void setObjectPermissions(RepositoryObjectPermissions perms)
        throws RepositoryServerConnectionFailedException
    {
        this.objectPermissions = perms;
    }
    
    /**
     * @throws UnsupportedOperationException
     */
    public Date getLastModifiedDate() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Local File Objects do not support last modified date.");
    }

    /**
     * @throws UnsupportedOperationException
     */
    public String getLastModifiedBy() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Local File Objects do not support last modified by.");
    }
   
	/* (non-Javadoc)
     * @see com.qualara.repository.client.application.RepositoryControlledResource#getFolder()
     */
    public RepositoryFolder getFolder() throws UnsupportedOperationException
    {
        // Only the folder identifier is held, not a folder object, so callers must use
        // getFolderID.
        throw new UnsupportedOperationException("Local File Objects do not support retrieval of their folder object -- use getFolderID.");
    }

    public RepositoryIdentifier getFolderID()
    {
        return this.folderId;
    }
    
    public void setFolderID(RepositoryIdentifier folderIdentifier)
    {
        // The identifier was fixed in the constructor and is not recomputed. After this call
        // getIdentifier keeps the old path, while getFullPathName and toURI follow the new folder.
        this.folderId = folderIdentifier;         
    }
 
    public RepositoryIdentifier getIdentifier()
    {
        return this.id;
    }

    /**
     * @see com.qualara.repository.client.application.RepositoryControlledResource#getName()
     */
    public String getName()
    {
        return this.name;
    }

	/**
	 * @throws UnsupportedOperationException
	 */
	public Date getCreationDate() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Local File Objects do not support creation date.");
	}
   
    /* (non-Javadoc)
     * @see com.qualara.repository.client.application.RepositoryControlledResource#getFullPathName()
     */
    public String getFullPathName()
    {
        // A slash is added after the folder path unless the folder is the root "/". So the root
        // plus "a.txt" gives "/a.txt", not "//a.txt".
        String folderFullPath = this.getFolderID().getIdentifier();
        folderFullPath = new StringBuffer().append(folderFullPath).append(!"/".equals(folderFullPath) ? "/" : "").toString();
        return new StringBuffer().append(folderFullPath).append(getName()).toString();
    }
    
    public boolean isLocal()
    {
        return true;
    }
    
    public URI toURI()
    {
        try
        {
            // No version marker is passed, so the URI is built from the file path alone, which
            // depends on the current folder identifier and name.
            return Repository.toVersionURI(this.getFullPathName(), null );
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private String name;
    private RepositoryIdentifier folderId;
    private RepositoryIdentifier id;
    /**
     * The main constructor, which the short one calls, assigns keywords, topics, author and
     * description, so these defaults never show on a constructed object.
     */
    private List keywords = Collections.EMPTY_LIST;
    private List topics = Collections.EMPTY_LIST;
    private String author = "";
    private String description = "";
    private MimeType mimeType;
    private RepositoryObjectPermissions objectPermissions;
}
