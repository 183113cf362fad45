/*
 * Wraps a repository File resource as a client-side file object whose metadata (MIME type,
 * keywords, topics, author, latest version, all versions) lives in a per-name cache inherited from
 * the superclass. The constructors and populateMetadata pass the delegate to initialize, which
 * fills the cache straight from the resource. The latest version and the full version list are
 * built in constructMetadata by querying the content repository, wrapping each result in a
 * DefaultFileVersion and registering it in the Repository's object cache. When storeMetadataValue
 * is given topics, keywords or the author, it sends a partial File to updateResource and then
 * recaches the value. createNewVersion uploads a local file's bytes as a new resource and clears
 * the cached version-related entries so they are fetched again.
 */
package com.qualara.repository.client.application;

import com.qualara.repository.ContentRepository;
import com.qualara.repository.RepositoryDatabaseException;
import com.qualara.repository.ResourceAuthorizationException;
import com.qualara.repository.ResourceConcurrencyException;
import com.qualara.repository.ResourceNotFoundException;
import com.qualara.repository.schema.AssociatedKeywordList;
import com.qualara.repository.schema.AssociatedTopic;
import com.qualara.repository.schema.AssociatedTopicList;
import com.qualara.repository.schema.Author;
import com.qualara.repository.schema.BinaryContent;
import com.qualara.repository.schema.File;
import com.qualara.repository.schema.IdentificationSpecifier;
import com.qualara.repository.schema.Identifier;
import com.qualara.repository.schema.Keyword;
import com.qualara.repository.schema.Resource;
import com.qualara.repository.schema.ResourcePath;
import com.qualara.repository.schema.ResourceSpecifier;
import com.qualara.repository.schema.Title;
import com.qualara.repository.schema.Version;
import com.qualara.repository.schema.types.HierarchyType;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.xml.rpc.ServiceException;

/**
 * An implementation of the RepositoryFileObject object model
 * interface for the versioned resource of type "com.qualara.repository.schema.File".
 * 
 */
class DefaultFileObject extends DefaultControlledResource
implements RepositoryFileObject
{
	/**
	 * The name of the Type metadata element.
	 * Value type: javax.activation.MimeType
	 */
	public static final String TYPE = "Type";

	/**
	 * The name of the Topics metadata element.
	 * Value type: java.util.List, the list contains 
	 * the repository identifiers of the topics.
	 */
	public static final String TOPIC_REPOSITORY_IDENTIFIERS =
	"Topics";

	/**
	 * The name of the LatestVersion metadata element.
	 */
	public static final String LATEST_VERSION_REPOSITORY_IDENTIFIER =
	"LatestVersion";

	/**
	 * The name of the Versions metadata element.
	 * Value type: java.util.List, the list 
	 * contains the repository identifiers of the versions.
	 */
	public static final String VERSION_REPOSITORY_IDENTIFIERS =
	"Versions";

	/**
	 * The name of the Keywords metadata element.
	 */
	public static final String KEYWORDS = "Keywords";
	/**
	 * The name of the AUTHOR metadata element.
	 */
	public static final String AUTHOR = "Author";
	
	/**
	 * Stores metadata in the repository and the metadata
	 * support for this resource. Will store the property in the
	 * repository immediately after calling the superclass' implementation.
	 * @param metadataName The name of the metadata to be stored.
	 * @param value        The value to be stored.
	 * @overrides com.qualara.repository.client.application.RepositorySerializableObject#storeMetadataValue
	 * @see   #getMetadataValue
	 * @see   #constructMetadata
	 */
	protected void storeMetadataValue(String metadataName,
			Object            value)
	throws RepositoryServerConnectionFailedException,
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
	RepositoryServerDuplicateObjectNameException
	{
		// The superclass handles every value first. Only the three names below also push an update
		// to the server, and any other name gets only the superclass's handling.
		super.storeMetadataValue(metadataName,value);

		if(TOPIC_REPOSITORY_IDENTIFIERS.equals(metadataName))
		{
			// The File from createEmptyResource holds only the resource path, so each update sends
			// the path plus the single field being changed.
			File file = (File)createEmptyResource();
			// The value must be a List whose elements cast to DefaultIdentifier, or a
			// ClassCastException is thrown at the cast in the loop.
			List topics = 
				(List)value;
			int numTopics = topics.size();
			// An empty list attaches no AssociatedTopicList at all, so the update carries only the
			// path.
			if(numTopics > 0)
			{
				AssociatedTopicList associatedList =
					new AssociatedTopicList();
				file.setAssociatedTopicList(associatedList);
				for(int i = 0; i < numTopics; i++)
				{
					DefaultIdentifier topicID = 
						(DefaultIdentifier)topics.get(i);
					// Each identifier is resolved to its DefaultTopic, and that topic's
					// resource-ID string goes into the schema entry. For example, a list of two
					// identifiers yields two AssociatedTopic entries in the same order.
					DefaultTopic topic = getRepository().getTopic(topicID);
					AssociatedTopic associatedTopic = new AssociatedTopic();
					associatedTopic.setValue(
							topic.getResourceIDIdentifier().getIdentifier());
					associatedList.addTopicIdentifier(associatedTopic);
				}
			}

			// The server update runs before caching, so if updateResource throws, the cache keeps
			// the previous value.
			this.callRepositoryUpdateResource(getIdentificationSpecifier(),
					file);
			// The caller's identifier list is cached, not the schema list built above.
			this.cacheMetadataValue(TOPIC_REPOSITORY_IDENTIFIERS,
					value);
		}
		else if(KEYWORDS.equals(metadataName))
		{
			File file = (File)createEmptyResource();
			// Every element must be a String. For example, ["alpha", "beta"] becomes two Keyword
			// entries in that order.
			List keywords = (List)value;
			int numKeywords = keywords.size();
			if(numKeywords > 0)
			{
				AssociatedKeywordList associatedList =
					new AssociatedKeywordList();
				file.setAssociatedKeywordList(associatedList);
				for(int i = 0; i < numKeywords; i++)
				{
					String keyword = (String)keywords.get(i);
					Keyword schemaKeyword = new Keyword();
					schemaKeyword.setValue(keyword);
					associatedList.addKeyword(schemaKeyword);
				}
			}
			this.callRepositoryUpdateResource(getIdentificationSpecifier(),
					file);
			// This caches the same list object that was passed in as value.
			this.cacheMetadataValue(KEYWORDS,
					keywords);
		}
		else if(AUTHOR.equals(metadataName))
		{
			File file = (File)createEmptyResource();

			Author author = new Author();
			// The value is cast to String; a null value passes the cast and becomes an Author with
			// a null value.
			author.setValue((String)value);

			file.setAuthor(author);

			this.callRepositoryUpdateResource(getIdentificationSpecifier(),
					file);
			this.cacheMetadataValue(AUTHOR,
					value);
		}
	}

	/**
	 * Wraps the partial File in a ResourceSpecifier and hands it to updateResource together with
	 * the given identification specifier; any remote or lookup exception propagates to the caller.
	 */
	private void callRepositoryUpdateResource(IdentificationSpecifier idSpec,
			File resource)
	throws MalformedURLException,
	ServiceException,
	RemoteException
	{
		ResourceSpecifier spec = new ResourceSpecifier();
		spec.setResource(resource);

		this.getRepository().getContentRepository().updateResource(idSpec,
				spec);
	}

	/**
	 * Flushes and removes the cached file versions of this file object.
	 * @overrides com.qualara.repository.client.application.DefaultRepositoryObject#flushAllChildren
	 * @see com.qualara.repository.client.application.DefaultRepositoryObject#flushAllChildren()
	 */
	protected void flushAllChildren()
	throws RepositoryServerConnectionFailedException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerResourceAuthorizationException,
	RepositoryServerErrorException
	{
		// Only versions that are already in this object's metadata cache are examined, so this
		// method sends no request to list versions.
		Repository repository = getRepository();
		RepositoryIdentifier id;
		if(isMetadataValueCached(VERSION_REPOSITORY_IDENTIFIERS))
		{
			List versions = 
				(List)getMetadataValue(VERSION_REPOSITORY_IDENTIFIERS);
			int numVersions = versions.size();
			for(int i = 0; i < numVersions; i++)
			{
				id = (RepositoryIdentifier)versions.get(i);
				// A version is flushed and removed only if the Repository still holds it in its
				// object cache.
				if(repository.isObjectCached(id))
				{
					DefaultFileVersion version = (DefaultFileVersion)
					repository.getFileVersion(id);
					version.flushMutableMetadata();
					repository.removeObject(id);
				}
			}
		}

		// The latest version is handled separately because initialize or createNewVersion can
		// cache it without any Versions list being cached.
		if(isMetadataValueCached(LATEST_VERSION_REPOSITORY_IDENTIFIER))
		{
			id = (RepositoryIdentifier)
			getMetadataValue(LATEST_VERSION_REPOSITORY_IDENTIFIER);
			if(repository.isObjectCached(id))
			{
				DefaultFileVersion version = (DefaultFileVersion)
				repository.getFileVersion(id);
				version.flushMutableMetadata();
				repository.removeObject(id);
			}
		}
	}

	/**
	 * Builds a File holding only the full path name. Its hierarchy type is always FOLDER, whatever
	 * hierarchy type was given to a constructor.
	 */
	protected Resource createEmptyResource()
	{
		File newFile = new File();
		ResourcePath resourcePath = new ResourcePath();
		resourcePath.setValue(getFullPathName());
		resourcePath.setHierarchyType(HierarchyType.FOLDER);
		newFile.setResourcePath(resourcePath);

		return newFile;
	}

	/**
	 * @overrides RepositoryFileObject#getMutableMetadata
	 * @see RepositoryFileObject#getMutableMetadata
	 */
	public String[] getMutableMetadata()
	{
		// Returns the shared static array itself, not a copy.
		return MUTABLE_METADATA;
	}

	/**
	 * TYPE and AUTHOR do not appear in this list.
	 */
	private static final String[] MUTABLE_METADATA =
	{
		DESCRIPTION,
		TOPIC_REPOSITORY_IDENTIFIERS,
		KEYWORDS,
		LATEST_VERSION_REPOSITORY_IDENTIFIER,
		VERSION_REPOSITORY_IDENTIFIERS,
		FOLDER_REPOSITORY_IDENTIFIER,
	};

	/**
	 * Constructs a RepositoryFileObject object for the 
	 * resource of type "com.qualara.repository.schema.File".  
	 * @param delegate The Resource, returned from the repository used to 
	 * publish this DefaultFileObject into the repository.
	 * @param folderID The repository identifier of the folder 
	 *                 object in which the resource is located.
	 * @param isLatestVersion Set true if the DefaultFile is the latest version.
	 * @param hierarchyType The hierarchy type of the resource's identifier.
	 */
	public DefaultFileObject(Repository        repository,
			File                  delegate,
			RepositoryIdentifier  folderID,
			boolean               isLatestVersion,
			HierarchyType hierarchyType)
	{
		// The identifier is built from the delegate's resource-path value and the given hierarchy
		// type, so the delegate must carry a resource path.
		super(repository,
				new DefaultIdentifier(delegate.getResourcePath().getValue(),hierarchyType),
				delegate,
				folderID);

		// Caches type, keywords, topics and author from the delegate. When isLatestVersion is
		// true, it also registers the delegate itself as the latest version.
		initialize((Resource)delegate,isLatestVersion);
	}

	public DefaultFileObject(Repository        repository,
			File                  delegate,
			RepositoryIdentifier  folderID,
			boolean               isLatestVersion)
	{
		// Uses the FOLDER hierarchy type.
		this(repository,delegate,folderID,isLatestVersion,HierarchyType.FOLDER);
	}

	public DefaultFileObject(Repository        repository,
			File                  delegate,
			RepositoryIdentifier  folderID,
			HierarchyType hierarchyType)
	{
		// Treats the file as not being the latest version.
		this(repository,delegate,folderID,false,hierarchyType);
	}


	public DefaultFileObject(Repository        repository,
			File                  delegate,
			RepositoryIdentifier  folderID)
	{
		// Uses both defaults: not the latest version and FOLDER.
		this(repository, delegate, folderID, false,HierarchyType.FOLDER);
	}

	public DefaultFileObject(Repository        repository,
			File                  delegate,
			boolean               isLatestVersion,
			HierarchyType hierarchyType)
	{
		// No folder identifier is recorded.
		this(repository, delegate, null, isLatestVersion,hierarchyType);
	}

	/**
	 * Constructs a DefaultFileObject object but does not
	 * set the isLatestVersion flag.  Latest version flag defaults to false.  
	 * @param delegate The Resource, returned from the repository used to 
	 * publish this DefaultFileObject into the repository.
	 */
	public DefaultFileObject(Repository repository,
			File           delegate)
	{
		// Null folder, not the latest version, hierarchy type FOLDER.
		this(repository, delegate, null,HierarchyType.FOLDER);
	}

	public DefaultFileObject(Repository repository,
			File           delegate,
			HierarchyType hierarchyType)
	{
		this(repository, delegate, null,hierarchyType);
	}

	/**
	 * Returns an empty Vector for a null list, never null, so the cached KEYWORDS value is always
	 * a list.
	 */
	private static List getKeywordsList(AssociatedKeywordList keywords)
	{
		Vector result = new Vector();
		if(keywords != null)
		{
			int count = keywords.getKeywordCount();
			for(int i = 0; i < count; i++)
			{
				Keyword word = keywords.getKeyword(i);
				result.add(word.getValue());
			}
		}

		return result;
	}

	/**
	 * Wraps each topic identifier's value in a ResourceIDIdentifier. A null list gives an empty
	 * ArrayList.
	 */
	private List getTopicIDsList(AssociatedTopicList associatedTopic)
	{
		ArrayList topics = new ArrayList();
		if(associatedTopic != null)
		{

			int count = associatedTopic.getTopicIdentifierCount();
			Identifier identifier;
			ResourceIDIdentifier packageIdentifier;
			for(int i = 0; i < count; i++)
			{
				identifier = associatedTopic.getTopicIdentifier(i);
				packageIdentifier = new ResourceIDIdentifier(identifier.getValue());
				topics.add(packageIdentifier);
			}
		}

		return topics;
	}

	/**
	 * @return Vector of the repository identifiers of the file versions.
	 */
	protected Vector getFileVersionIDs()
	throws RepositoryServerConnectionFailedException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerErrorException,
	RepositoryServerResourceAuthorizationException
	{
		// The cast holds when the list was built by constructMetadata or addFileVersion, which
		// both create Vectors.
		return (Vector)getMetadataValue(VERSION_REPOSITORY_IDENTIFIERS);
	}

	/**
	 * @overrides com.qualara.repository.client.application.RepositorySerializableObject#constructMetadata
	 * @see   #getMetadataValue
	 * @see   #storeMetadataValue
	 */
	public Object constructMetadata(String metadataName,
			Repository     repository)
	throws RepositoryServerConnectionFailedException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerErrorException,
	RepositoryServerResourceAuthorizationException
	{
		// Fetches the current resource through this object's identification specifier, wraps it as
		// a DefaultFileVersion, puts it into the Repository cache and returns its identifier as
		// the metadata value.
		if(LATEST_VERSION_REPOSITORY_IDENTIFIER.equals(metadataName))
		{
			ContentRepository contentRepository = null;
			try
			{
				contentRepository = repository.getContentRepository();
				IdentificationSpecifier findSpecifier =
					this.getIdentificationSpecifier();

				File latestVersion =
					(File)contentRepository.getResource(findSpecifier).getResource();

				DefaultFileVersion latest = new DefaultFileVersion(repository,
						latestVersion,
						this.getIdentifier());
				RepositoryIdentifier identifier = latest.getIdentifier();
				repository.putObject(identifier,
						latest);
				return identifier;
			}
			catch(Exception e)
			{
				// The mapper is expected to throw a repository exception matching the cause; the
				// IllegalStateException below is reached only if it returns.
				RepositoryExceptionMapper.throwGetResourceException(e);
			}
			throw new IllegalStateException(
					"RepositoryExceptionMapper fell through throwGetResourceException.");
		}
		else if(VERSION_REPOSITORY_IDENTIFIERS.equals(metadataName))
		{
			ContentRepository contentRepository = null;
			try
			{
				Vector result = new Vector();

				contentRepository = repository.getContentRepository();
				IdentificationSpecifier findSpecifier =
					this.getIdentificationSpecifier();
				// Each returned specifier's File is wrapped and cached by cacheVersion, and the
				// identifiers are kept in the order the server returned them.
				ResourceSpecifier[] spec = contentRepository.getAllVersions(findSpecifier);
				for(int i = 0; i < spec.length; i++)
				{
					ResourceSpecifier next = spec[i];

					File nextFile = (File)next.getResource();
					RepositoryIdentifier nextIdentifier = 
						cacheVersion(repository,nextFile);
					result.add(nextIdentifier);
				}
				return result;
			}
			catch(Exception e)
			{
				RepositoryExceptionMapper.throwGetResourceException(e);
			}
			throw new IllegalStateException(
					"RepositoryExceptionMapper fell through throwGetResourceException.");
		}
		else
		{
			// Any other name, such as the superclass's own entries, is built by the superclass.
			return super.constructMetadata(metadataName,repository);
		}
	}

	/**
	 * The new DefaultFileVersion records this object's identifier as its parent and is registered
	 * in the Repository under its own identifier.
	 */
	private RepositoryIdentifier cacheVersion(Repository repository, File nextFile)
	{
		DefaultFileVersion latest = new DefaultFileVersion(repository,
				nextFile,
				this.getIdentifier());
		RepositoryIdentifier identifier = latest.getIdentifier();
		repository.putObject(identifier,
				latest);
		return identifier;
	}

	/**
	 * @return List   The list containing the Keywords associated with this
	 * file object.
	 * @overrides RepositoryFileObject#getKeywords
	 * @see RepositoryFileObject#getKeywords()
	 */
	public List getKeywords()
	throws RepositoryServerConnectionFailedException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerResourceAuthorizationException,
	RepositoryServerErrorException
	{
		// Keywords come straight from the cache that initialize fills.
		return (List)getMetadataValue(KEYWORDS);
	}

	/**
	 * @return List   The list containing the topics associated with this
	 * file object.
	 * @overrides RepositoryFileObject#getTopics
	 * @see RepositoryFileObject#getTopics()
	 */
	public List getTopics()
	throws RepositoryServerConnectionFailedException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerErrorException,
	RepositoryServerResourceAuthorizationException
	{
		// The cached topic identifiers are resolved into topic objects through the Repository.
		List topicIDs = getTopicIDs();
		return getRepository().getObjects(topicIDs);
	}

	private List getTopicIDs()
	throws RepositoryServerConnectionFailedException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerErrorException,
	RepositoryServerResourceAuthorizationException
	{
		return (List)getMetadataValue(TOPIC_REPOSITORY_IDENTIFIERS);
	}

	/**
	 * Gets the author of the data file.
	 */
	public String getAuthor()
	throws RepositoryServerConnectionFailedException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerResourceAuthorizationException,
	RepositoryServerErrorException
	{
		// Returns whatever initialize cached, which is null when the resource had no Author
		// element.
		return (String)getMetadataValue(AUTHOR);
	}

	/**
	 * @return javax.activation.MimeType    The MIME type of the file object.
	 * @overrides RepositoryFileObject#getMimeType
	 * @see RepositoryFileObject#getMimeType()
	 */
	public MimeType getMimeType()
	throws RepositoryServerConnectionFailedException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerResourceAuthorizationException,
	RepositoryServerErrorException
	{
		return (MimeType)getMetadataValue(TYPE);
	}

	/**
	 * @return String    The base MIME type of the file object.
	 * @overrides RepositoryFileObject#getBaseMimeType
	 * @see RepositoryFileObject#getBaseMimeType()
	 */
	public String getBaseMimeType()
	throws RepositoryServerConnectionFailedException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerResourceAuthorizationException,
	RepositoryServerErrorException
	{
		// For example, a type of "text/plain; charset=UTF-8" yields "text/plain". The unknown-type
		// fallback from initialize supplies the value when parsing failed.
		return getMimeType().getBaseType();
	}

	/**
	 * @return RepositoryFileVersion  The latest version of the file object
	 * @overrides RepositoryFileObject#getLatestVersion
	 * @see RepositoryFileObject#getLatestVersion()
	 */
	public RepositoryFileVersion getLatestVersion()
	throws RepositoryServerConnectionFailedException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerResourceAuthorizationException,
	RepositoryServerErrorException
	{
		// If the identifier is not cached yet, reading it can trigger the server query in
		// constructMetadata.
		RepositoryIdentifier identifier =
			(RepositoryIdentifier)
			getMetadataValue(LATEST_VERSION_REPOSITORY_IDENTIFIER);
		return getRepository().getFileVersion(identifier);
	}

	public RepositoryFileVersion getVersion(String name)
	throws RepositoryServerConnectionFailedException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerResourceAuthorizationException,
	RepositoryServerErrorException
	{
		// Looking up a version by name is left entirely to the Repository.
		return getRepository().getFileVersion(this,name);
	}

	public List getVersions()
	throws RepositoryServerConnectionFailedException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerErrorException,
	RepositoryServerResourceAuthorizationException
	{
		// The version identifiers may be fetched from the server first, and are then resolved to
		// cached DefaultFileVersion objects.
		return getRepository().getObjects(getFileVersionIDs());
	}

	/**
	 * Creates a new version of this file.
	 */
	public RepositoryFileVersion createNewVersion(String label,
			java.io.File content)
	throws RepositoryServerConnectionFailedException,
	RepositoryServerDuplicateObjectNameException,
	IOException,
	RepositoryServerErrorException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerResourceAuthorizationException
	{
		Repository repository = getRepository();
		// The new resource is created against the folder's identification specifier, not this
		// file's. This requires the folder ID to be a DefaultIdentifier.
		IdentificationSpecifier findSpecifier =
			((DefaultIdentifier)this.getFolderID()).getIdentifierSpecifier();

		DefaultFileVersion result = null;

		File newFile = (File)createEmptyResource();

		Title nextTitle = new Title();
		// The title carries this object's name.
		nextTitle.setValue(getName());
		newFile.setTitle(nextTitle);
		
		Version version = null;
		// With a null label, no Version is attached to either the specifier or the File.
		boolean hasLabel = label != null;

		if(hasLabel)
		{
			version = new Version();

			if(hasLabel)
			{
				String[] versions = new String[1];
				versions[0] = label;
				version.setLabel(versions);
			}

			// The same Version object is set on both the lookup specifier and the new File.
			findSpecifier.setVersion(version);
			newFile.setVersion(version);

			//Refresh the repository's labels if this label hasn't been seen yet.
			if(!repository.getAllLabels().contains(label))
				repository.refreshAllLabels();
		}

		try
		{
			com.qualara.repository.schema.MimeType mime = 
				new com.qualara.repository.schema.MimeType();
			// The new version reuses this object's cached MIME type, including any parameters that
			// toString renders.
			String nextMime = this.getMimeType().toString();
			mime.setValue(nextMime);
			newFile.setMimeType(mime);

			BinaryContent newContent = 
				new BinaryContent();

			// The whole local file is read into memory before upload.
			byte[] bytes = readBytes(content);
			newContent.setContent(bytes);
			newFile.setBinaryContent(newContent);

			ResourceSpecifier spec = 
				new ResourceSpecifier();
			spec.setResource(newFile);

			IdentificationSpecifier outSpecifier = 
				repository.getContentRepository().createResource(findSpecifier,spec);

			// The version assigned by the server is copied back so that the DefaultFileVersion
			// built next carries it.
			newFile.setVersion(outSpecifier.getVersion());

			result = new DefaultFileVersion(repository,
					newFile,
					getIdentifier());
			// Registers the new version, clears its mutable metadata, records it as latest, and
			// flushes the versions, description and keywords so the next read fetches them again.
			repository.putObject(result.getIdentifier(),result);
			result.flushMutableMetadata();
			this.cacheMetadataValue(LATEST_VERSION_REPOSITORY_IDENTIFIER,
					result.getIdentifier());
			this.flush(VERSION_REPOSITORY_IDENTIFIERS);
			this.flush(DESCRIPTION);
			this.flush(KEYWORDS);
			((DefaultFolderModel)repository.getFolderModel()).notifyFolderContentsModified((DefaultFolder)getFolder());
		}
		catch(Exception e)
		{
			// Any failure, including reading the file, is passed to the mapper, which is expected
			// to throw; the IllegalStateException covers the case where it returns.
			RepositoryExceptionMapper.throwCreateResourceException(e);
			throw new IllegalStateException(
					"RepositoryExceptionMapper fell through throwCreateResourceException.");
		}

		return result;
	}

	private byte[] readBytes(java.io.File source)
	throws IOException
	{
		// The output buffer is sized from available(), and the bytes are then read and appended
		// until available() reports zero.
		FileInputStream in = new FileInputStream(source);
		try
		{
			int numBytes = in.available();

			byte[] temp = new byte[numBytes];

			int numReadOfLastTime;
			ByteArrayOutputStream out =
				new ByteArrayOutputStream(numBytes);
			while(in.available() > 0)
			{
				numReadOfLastTime = in.read(temp);
				out.write(temp,0,numReadOfLastTime);
			}

			return out.toByteArray();
		}
		finally
		{
			// The stream is closed even when reading throws.
			in.close();
		}
	}

	/**
	 * @overrides RepositoryFileObject#setKeywords
	 * @see RepositoryFileObject#setKeywords(java.util.List)
	 */
	public void setKeywords(List keywordList)
	throws RepositoryServerConnectionFailedException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerResourceAuthorizationException,
	RepositoryServerErrorException
	{
		// Hands the list to the inherited setMetadataValue without any conversion.
		setMetadataValue(KEYWORDS, keywordList);
	}

	public void setTopics(List topicNames)
	throws RepositoryServerConnectionFailedException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerResourceAuthorizationException,
	RepositoryServerErrorException
	{
		// Each element must be a DefaultTopic and is replaced by its resource-ID identifier. For
		// example, three topics become three identifiers in the same order.
		ArrayList topicIDs = new ArrayList(topicNames.size());
		for(int i = 0; i < topicNames.size(); i++)
		{
			DefaultTopic currentTopic = (DefaultTopic)topicNames.get(i);
			topicIDs.add(currentTopic.getResourceIDIdentifier());
		}
			
		setMetadataValue(TOPIC_REPOSITORY_IDENTIFIERS, topicIDs);
	}
	
	public void populateMetadata(Resource resource,
			RepositoryIdentifier folderID,
			boolean isLatestVersion)
	{
		// The superclass populates its own entries first, and then the file-specific values are
		// recached from the new resource.
		super.populateMetadata(resource,folderID,isLatestVersion);
		initialize(resource,isLatestVersion);
	}

	private void initialize(Resource resource, boolean isLatestVersion)
	{
		File file = (File)resource;
		com.qualara.repository.schema.MimeType schemaMime;
		schemaMime = file.getMimeType();

		MimeType mime;
		// The type defaults to unknown and is replaced only when the schema value parses.
		mime = Repository.MIME_TYPE_UNKNOWN;
		if(schemaMime != null)
		{
			String nextValue = schemaMime.getValue();
			try
			{
				mime = new MimeType(nextValue);
			}
			catch(MimeTypeParseException e)
			{
				// A parse failure is printed to standard output, and the type stays unknown
				// instead of throwing.
				System.out.println(
						"DefaultFileObject.initialize: Error parsing mime type string: "
						+ nextValue);
				System.out.println(
						"DefaultFileObject.initialize: Exception thrown by MimeType: "
						+e.getMessage());
				mime = Repository.MIME_TYPE_UNKNOWN;
			}
		}
		cacheMetadataValue(TYPE,mime);

		List keywords = getKeywordsList(file.getAssociatedKeywordList());
		cacheMetadataValue(KEYWORDS,keywords);

		List topicIDs = getTopicIDsList(file.getAssociatedTopicList());
		cacheMetadataValue(TOPIC_REPOSITORY_IDENTIFIERS,topicIDs);

		Author author = file.getAuthor();
		if(author != null)
		{
			cacheMetadataValue(AUTHOR, author.getValue());
		}
		else
		{
			// When the resource has no Author element, null is cached for the author.
			cacheMetadataValue(AUTHOR, null);
		}
		
		// The resource itself becomes the latest-version entry, with no server call.
		if(isLatestVersion)
		{
			RepositoryIdentifier cachedIdentifier =
				cacheVersion(getRepository(),file);
			cacheMetadataValue(LATEST_VERSION_REPOSITORY_IDENTIFIER,
					cachedIdentifier);
		}
	}

	/**
	 * Sets the author property.
	 */
	public void setAuthor(String author)
	throws RepositoryServerConnectionFailedException,
	RepositoryServerResourceNotFoundException,
	RepositoryServerResourceAuthorizationException,
	RepositoryServerErrorException
	{
		setMetadataValue(AUTHOR, author);
	}

	public void addFileVersion(DefaultFileVersion freshVersion)
	{
		List versions;
		if(this.isMetadataValueCached(VERSION_REPOSITORY_IDENTIFIERS))
		{
			// The cached list is read through the cached metadata support and then changed in
			// place.
			versions = (List)this.getCachedMetadataSupport().getMetadataValue(
					VERSION_REPOSITORY_IDENTIFIERS);
		}
		else
		{
			// When no list is cached, a new one holding only this version is cached, so later
			// reads return only locally added versions until that entry is flushed.
			versions = new Vector();
			cacheMetadataValue(VERSION_REPOSITORY_IDENTIFIERS,versions);
		}

		versions.add(freshVersion.getIdentifier());
	}

	/**
	 * @return boolean  True if this object is a locally created object
	 */
	public boolean isLocal()
	{
		// Always false for this type.
		return false;
	}

	public URI toURI()
	{
		try
		{
			// Builds the URI from the full path with a null version. On a syntax error it prints
			// the stack trace and returns null.
			return Repository.toVersionURI(getFullPathName(), null);
		}
		catch (URISyntaxException exception)
		{
			exception.printStackTrace();
			return null;
		}
	}
}
