// Stand-in for the content repository web service of the repository server (the server is not part
// of this program), handed out in-process by com.qualara.repository.ws.axis.ContentRepositoryServiceLocator
// in place of the Axis stub of the remote service, whatever address it is asked for.
// It keeps the repository in the local directory that the system property "qualara.repository.dir"
// names (default: ~/.qualara-repository), one subdirectory per hierarchy (folder, server,
// credential, topic). A folder is a directory holding ".folder"; a file is a directory holding
// ".file" and, per version, "<marker>.content" and "<marker>.version". Every call must carry the
// WS-Security UsernameToken of a user of com.qualara.security.standin.LocalUsers; file content is
// taken and given as attachments of this stub, or inline, as the client asks. It does not keep
// access control lists: each resource reports its creator as owner with every right.
package com.qualara.repository.standin;

import com.qualara.repository.ContentRepository;
import com.qualara.repository.RepositoryDatabaseException;
import com.qualara.repository.ResourceAuthorizationException;
import com.qualara.repository.ResourceConcurrencyException;
import com.qualara.repository.ResourceNotFoundException;
import com.qualara.repository.schema.AccessControlEntry;
import com.qualara.repository.schema.AccessControlList;
import com.qualara.repository.schema.AssociatedKeywordList;
import com.qualara.repository.schema.AssociatedTopic;
import com.qualara.repository.schema.AssociatedTopicList;
import com.qualara.repository.schema.Attachment;
import com.qualara.repository.schema.Author;
import com.qualara.repository.schema.BinaryContent;
import com.qualara.repository.schema.ContentSize;
import com.qualara.repository.schema.CreatedBy;
import com.qualara.repository.schema.CreationDate;
import com.qualara.repository.schema.Description;
import com.qualara.repository.schema.Domain;
import com.qualara.repository.schema.Folder;
import com.qualara.repository.schema.IdentificationSpecifier;
import com.qualara.repository.schema.Identifier;
import com.qualara.repository.schema.Keyword;
import com.qualara.repository.schema.MimeType;
import com.qualara.repository.schema.ObjectCreationDate;
import com.qualara.repository.schema.ObjectLastModifiedBy;
import com.qualara.repository.schema.ObjectLastModifiedDate;
import com.qualara.repository.schema.Options;
import com.qualara.repository.schema.Principal;
import com.qualara.repository.schema.QuerySpecification;
import com.qualara.repository.schema.Resource;
import com.qualara.repository.schema.ResourceID;
import com.qualara.repository.schema.ResourcePath;
import com.qualara.repository.schema.ResourceSpecifier;
import com.qualara.repository.schema.Source;
import com.qualara.repository.schema.TargetParent;
import com.qualara.repository.schema.Title;
import com.qualara.repository.schema.Topic;
import com.qualara.repository.schema.Version;
import com.qualara.repository.schema.types.DeliveryType;
import com.qualara.repository.schema.types.HierarchyType;
import com.qualara.repository.schema.types.PermissionType;
import com.qualara.repository.schema.types.QueryType;
import com.qualara.security.standin.LocalUsers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.client.Stub;

/**
 * Serves each ContentRepository call from files on the local disk, where a generated Axis stub
 * would send it to the server as a SOAP request. Every ContentRepository method first checks the
 * caller's UsernameToken outside the lock, then does all of its file work inside the one static
 * lock. That work starts by turning the identifier into a Location, a directory under the root of
 * its hierarchy. A file's versions are numbered upward from 1, and each change stamps "modified"
 * and "modifiedBy" on the changed resource, its parent folder, or both.
 */
public class LocalContentRepository extends Stub implements ContentRepository
{
    /** The system property that names the directory of the repository. */
    public static final String DIRECTORY_PROPERTY = "qualara.repository.dir";

    private static final String FOLDER_INFO = ".folder";
    private static final String FILE_INFO = ".file";
    private static final String VERSION_SUFFIX = ".version";
    private static final String CONTENT_SUFFIX = ".content";
    private static final String POINT_OF_ENFORCEMENT = "local";

    /** One lock for every port, since they all share the directory. */
    private static final Object LOCK = new Object();

    public LocalContentRepository(URL portAddress)
    {
        // This only records the address. A generated Axis stub sends each call to cachedEndpoint,
        // but no method here reads it, so every port works on the same local directory whatever
        // address it was given.
        cachedEndpoint = portAddress;
    }

    /**
     * @return the directory of the repository, as the setting names it.
     */
    public static File getDirectory()
    {
        String home = new File(System.getProperty("user.home"), ".qualara-repository").getPath();
        return new File(System.getProperty(DIRECTORY_PROPERTY, home));
    }

    // ---------------------------------------------------------------------------------------------
    // ContentRepository

    public ResourceSpecifier getResource(IdentificationSpecifier identifier)
        throws ResourceNotFoundException, ResourceAuthorizationException, RepositoryDatabaseException
    {
        String user = authenticate();
        synchronized (LOCK)
        {
            return specifier(toResource(locate(identifier.getIdentifier()), identifier.getVersion(), user));
        }
    }

    public ResourceSpecifier getFile(IdentificationSpecifier identifier, DeliveryType delivery, String[] selectedMetadata)
        throws ResourceNotFoundException, ResourceAuthorizationException, RepositoryDatabaseException
    {
        String user = authenticate();
        synchronized (LOCK)
        {
            Location location = locate(identifier.getIdentifier());
            if (!location.isFile())
            {
                throw new ResourceNotFoundException("Not a file: " + location.path);
            }
            String marker = findVersion(location, identifier.getVersion());
            com.qualara.repository.schema.File file = toFile(location, marker, user);
            File content = new File(location.dir, marker + CONTENT_SUFFIX);
            BinaryContent binaryContent = new BinaryContent();
            if (delivery == DeliveryType.MIME)
            {
                AttachmentPart part = new AttachmentPart(new DataHandler(new FileDataSource(content)));
                clearAttachments();
                addAttachment(part);
                Attachment attachment = new Attachment();
                attachment.setHref(part.getContentId());
                binaryContent.addAttachment(attachment);
            }
            else
            {
                try
                {
                    binaryContent.setContent(Files.readAllBytes(content.toPath()));
                }
                catch (IOException e)
                {
                    throw new RepositoryDatabaseException("Cannot read " + content + ": " + e);
                }
            }
            file.setBinaryContent(binaryContent);
            return specifier(file);
        }
    }

    public ResourceSpecifier[] getChildren(IdentificationSpecifier identifier, String[] selectedMetadata)
        throws ResourceNotFoundException, ResourceAuthorizationException, RepositoryDatabaseException
    {
        String user = authenticate();
        synchronized (LOCK)
        {
            Location folder = locate(identifier.getIdentifier());
            if (!folder.isFolder())
            {
                throw new ResourceNotFoundException("Not a folder: " + folder.path);
            }
            List<ResourceSpecifier> children = new ArrayList<ResourceSpecifier>();
            for (Location child : folder.children())
            {
                children.add(specifier(toResource(child, null, user)));
            }
            return children.toArray(new ResourceSpecifier[children.size()]);
        }
    }

    public ResourceSpecifier[] getAllVersions(IdentificationSpecifier identifier)
        throws ResourceNotFoundException, ResourceAuthorizationException, RepositoryDatabaseException
    {
        String user = authenticate();
        synchronized (LOCK)
        {
            Location location = locate(identifier.getIdentifier());
            if (!location.isFile())
            {
                throw new ResourceNotFoundException("Not a file: " + location.path);
            }
            List<ResourceSpecifier> versions = new ArrayList<ResourceSpecifier>();
            for (String marker : markers(location))
            {
                versions.add(specifier(toFile(location, marker, user)));
            }
            return versions.toArray(new ResourceSpecifier[versions.size()]);
        }
    }

    public IdentificationSpecifier createResource(IdentificationSpecifier parent, ResourceSpecifier resourceSpecifier)
        throws ResourceNotFoundException, ResourceAuthorizationException, ResourceConcurrencyException,
        RepositoryDatabaseException
    {
        String user = authenticate();
        synchronized (LOCK)
        {
            try
            {
                Location folder = locate(parent.getIdentifier());
                if (!folder.isFolder())
                {
                    throw new ResourceNotFoundException("Not a folder: " + folder.path);
                }
                Resource resource = resourceSpecifier.getResource();
                Location target = folder.child(nameOf(resource));
                String marker = null;
                if (resource instanceof com.qualara.repository.schema.File)
                {
                    com.qualara.repository.schema.File file = (com.qualara.repository.schema.File)resource;
                    if (target.isFolder())
                    {
                        throw new ResourceConcurrencyException("A folder of that name exists: " + target.path);
                    }
                    if (!target.isFile())
                    {
                        create(target, FILE_INFO, user);
                        Properties info = target.info();
                        if (file.getMimeType() != null)
                        {
                            info.setProperty("mimeType", file.getMimeType().getValue());
                        }
                        setMetadata(info, file);
                        target.store(info);
                    }
                    marker = addVersion(target, file, user);
                    touch(target, user);
                }
                else
                {
                    if (target.dir.exists())
                    {
                        throw new ResourceConcurrencyException("A resource of that name exists: " + target.path);
                    }
                    create(target, FOLDER_INFO, user);
                    if (resource.getDescriptionCount() > 0)
                    {
                        Properties info = target.info();
                        info.setProperty("description", String.valueOf(resource.getDescription(0).getValue()));
                        target.store(info);
                    }
                }
                touch(folder, user);
                return identification(target, marker);
            }
            catch (ResourceNotFoundException e)
            {
                throw e;
            }
            catch (ResourceConcurrencyException e)
            {
                throw e;
            }
            catch (IOException e)
            {
                throw new RepositoryDatabaseException("Cannot store the resource: " + e);
            }
            finally
            {
                clearAttachments();
            }
        }
    }

    public void updateResource(IdentificationSpecifier identifier, ResourceSpecifier resourceSpecifier)
        throws ResourceNotFoundException, ResourceAuthorizationException, ResourceConcurrencyException,
        RepositoryDatabaseException
    {
        String user = authenticate();
        synchronized (LOCK)
        {
            Location location = locate(identifier.getIdentifier());
            if (location.isRoot() || !location.dir.isDirectory())
            {
                throw new ResourceNotFoundException("Cannot update " + location.path);
            }
            Resource resource = resourceSpecifier.getResource();
            Properties info = location.info();
            setMetadata(info, resource);
            Version version = resource.getVersion();
            if (location.isFile() && identifier.getVersion() != null && version != null && version.getLabelCount() > 0)
            {
                setLabels(location, findVersion(location, identifier.getVersion()), version.getLabel());
            }
            location.store(info);
            touch(location, user);
            String title = resource.getTitle() == null ? null : resource.getTitle().getValue();
            if (title != null && !title.equals(location.dir.getName()))
            {
                move(location, location.parent().child(title), user);
            }
        }
    }

    public void deleteResource(IdentificationSpecifier identifier)
        throws ResourceNotFoundException, ResourceAuthorizationException, RepositoryDatabaseException
    {
        String user = authenticate();
        synchronized (LOCK)
        {
            Location location = locate(identifier.getIdentifier());
            if (location.isRoot() || !location.dir.isDirectory())
            {
                throw new ResourceNotFoundException("Cannot delete " + location.path);
            }
            Version version = identifier.getVersion();
            if (location.isFile() && version != null && (version.getMarker() != null || version.getLabelCount() > 0))
            {
                String marker = findVersion(location, version);
                new File(location.dir, marker + CONTENT_SUFFIX).delete();
                new File(location.dir, marker + VERSION_SUFFIX).delete();
                if (!markers(location).isEmpty())
                {
                    touch(location, user);
                    return;
                }
            }
            delete(location.dir);
            touch(location.parent(), user);
        }
    }

    public void moveResource(TargetParent target, Source source)
        throws ResourceNotFoundException, ResourceAuthorizationException, ResourceConcurrencyException,
        RepositoryDatabaseException
    {
        String user = authenticate();
        synchronized (LOCK)
        {
            Location from = locate(source.getIdentifier());
            Location folder = locate(target.getIdentifier());
            if (from.isRoot() || !from.dir.isDirectory() || !folder.isFolder())
            {
                throw new ResourceNotFoundException("Cannot move " + from.path + " to " + folder.path);
            }
            move(from, folder.child(from.dir.getName()), user);
        }
    }

    /**
     * The stand-in keeps no access control lists, so there is nothing to cascade; the resource is
     * checked to exist.
     */
    public void cascadePermissions(IdentificationSpecifier identifier, Options options, AccessControlList accessControlList)
        throws ResourceNotFoundException, ResourceAuthorizationException
    {
        authenticate();
        synchronized (LOCK)
        {
            if (!locate(identifier.getIdentifier()).dir.isDirectory())
            {
                throw new ResourceNotFoundException(identifier.getIdentifier().getValue());
            }
        }
    }

    public String[] findAllLabels() throws ResourceAuthorizationException, RepositoryDatabaseException
    {
        authenticate();
        synchronized (LOCK)
        {
            TreeSet<String> labels = new TreeSet<String>();
            collectLabels(Location.root(HierarchyType.FOLDER), labels);
            return labels.toArray(new String[labels.size()]);
        }
    }

    /**
     * Answers a query for the topics: every folder of the topic hierarchy.
     */
    public ResourceSpecifier[] query(QuerySpecification query)
        throws ResourceAuthorizationException, RepositoryDatabaseException
    {
        String user = authenticate();
        synchronized (LOCK)
        {
            List<ResourceSpecifier> found = new ArrayList<ResourceSpecifier>();
            if (query.getScope() == QueryType.TOPIC)
            {
                collectTopics(Location.root(HierarchyType.TOPIC), found, user);
            }
            return found.toArray(new ResourceSpecifier[found.size()]);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Authentication

    /**
     * @return the user that the UsernameToken of the call names, if its password is right.
     */
    private String authenticate() throws ResourceAuthorizationException
    {
        String user = LocalUsers.getUser(getHeaders());
        if (user == null)
        {
            throw new ResourceAuthorizationException("The user name or password is not valid");
        }
        return user;
    }

    // ---------------------------------------------------------------------------------------------
    // Resources

    private Resource toResource(Location location, Version version, String user)
        throws ResourceNotFoundException, RepositoryDatabaseException
    {
        if (location.isFile())
        {
            return toFile(location, findVersion(location, version), user);
        }
        if (!location.isFolder())
        {
            throw new ResourceNotFoundException("No such resource: " + location.path);
        }
        Resource resource;
        if (location.hierarchy == HierarchyType.TOPIC)
        {
            resource = new Topic();
        }
        else
        {
            Folder folder = (location.hierarchy == HierarchyType.CREDENTIAL && !location.isRoot()) ? new Domain() : new Folder();
            Properties info = location.info();
            folder.setAccessControlList(accessControlList(info.getProperty("createdBy", user)));
            resource = folder;
        }
        describe(resource, location, location.info());
        return resource;
    }

    private com.qualara.repository.schema.File toFile(Location location, String marker, String user)
    {
        com.qualara.repository.schema.File file = new com.qualara.repository.schema.File();
        Properties info = location.info();
        describe(file, location, info);
        file.setAccessControlList(accessControlList(info.getProperty("createdBy", user)));
        MimeType mimeType = new MimeType();
        mimeType.setValue(info.getProperty("mimeType", "application/octet-stream"));
        file.setMimeType(mimeType);
        if (info.getProperty("author") != null)
        {
            Author author = new Author();
            author.setValue(info.getProperty("author"));
            file.setAuthor(author);
        }
        AssociatedKeywordList keywords = new AssociatedKeywordList();
        for (String value : list(info, "keyword"))
        {
            Keyword keyword = new Keyword();
            keyword.setValue(value);
            keywords.addKeyword(keyword);
        }
        file.setAssociatedKeywordList(keywords);
        AssociatedTopicList topics = new AssociatedTopicList();
        for (String value : list(info, "topic"))
        {
            AssociatedTopic topic = new AssociatedTopic();
            topic.setValue(value);
            topics.addTopicIdentifier(topic);
        }
        file.setAssociatedTopicList(topics);
        Properties versionInfo = read(new File(location.dir, marker + VERSION_SUFFIX));
        Version version = new Version();
        version.setMarker(marker);
        for (String label : list(versionInfo, "label"))
        {
            version.addLabel(label);
        }
        file.setVersion(version);
        ContentSize size = new ContentSize();
        size.setValue((int)new File(location.dir, marker + CONTENT_SUFFIX).length());
        file.setContentSize(size);
        CreationDate created = new CreationDate();
        created.setValue(new Date(Long.parseLong(versionInfo.getProperty("created", "0"))));
        file.setCreationDate(created);
        CreatedBy createdBy = new CreatedBy();
        createdBy.setValue(versionInfo.getProperty("createdBy"));
        file.setCreatedBy(createdBy);
        return file;
    }

    /**
     * Sets what folders, files and topics carry alike.
     */
    private static void describe(Resource resource, Location location, Properties info)
    {
        Title title = new Title();
        title.setValue(location.isRoot() ? "/" : location.dir.getName());
        resource.setTitle(title);
        ResourcePath path = new ResourcePath();
        path.setValue(location.path);
        path.setHierarchyType(location.hierarchy);
        resource.setResourcePath(path);
        ResourceID id = new ResourceID();
        id.setValue(location.hierarchy.name() + ":" + location.path);
        resource.setResourceID(id);
        if (info.getProperty("description") != null)
        {
            Description description = new Description();
            description.setValue(info.getProperty("description"));
            resource.setDescription(new Description[] { description });
        }
        ObjectCreationDate created = new ObjectCreationDate();
        created.setValue(new Date(Long.parseLong(info.getProperty("created", "0"))));
        resource.setObjectCreationDate(created);
        ObjectLastModifiedDate modified = new ObjectLastModifiedDate();
        modified.setValue(new Date(Long.parseLong(info.getProperty("modified", info.getProperty("created", "0")))));
        resource.setObjectLastModifiedDate(modified);
        ObjectLastModifiedBy modifiedBy = new ObjectLastModifiedBy();
        modifiedBy.setValue(info.getProperty("modifiedBy", info.getProperty("createdBy")));
        resource.setObjectLastModifiedBy(modifiedBy);
    }

    private static AccessControlList accessControlList(String owner)
    {
        AccessControlList acl = new AccessControlList();
        acl.setPoe(POINT_OF_ENFORCEMENT);
        acl.setOwner(principal(owner));
        PermissionType[] rights = PermissionType.values();
        for (int i = 0; i < rights.length; i++)
        {
            AccessControlEntry entry = new AccessControlEntry();
            entry.setPrincipal(principal(owner));
            entry.setPermission(rights[i]);
            acl.addAccessControlEntry(entry);
        }
        return acl;
    }

    private static Principal principal(String user)
    {
        Principal principal = new Principal();
        principal.setID(user);
        principal.setDisplayName(user);
        principal.setIsGroup(false);
        return principal;
    }

    private static ResourceSpecifier specifier(Resource resource)
    {
        ResourceSpecifier specifier = new ResourceSpecifier();
        specifier.setResource(resource);
        return specifier;
    }

    private static IdentificationSpecifier identification(Location location, String marker)
    {
        ResourcePath path = new ResourcePath();
        path.setValue(location.path);
        path.setHierarchyType(location.hierarchy);
        IdentificationSpecifier specifier = new IdentificationSpecifier();
        specifier.setIdentifier(path);
        if (marker != null)
        {
            Version version = new Version();
            version.setMarker(marker);
            specifier.setVersion(version);
        }
        return specifier;
    }

    /**
     * Takes into the info the metadata that the resource carries: description, and for a file
     * author, keywords and topics.
     */
    private static void setMetadata(Properties info, Resource resource)
    {
        if (resource.getDescriptionCount() > 0)
        {
            info.setProperty("description", String.valueOf(resource.getDescription(0).getValue()));
        }
        if (resource instanceof com.qualara.repository.schema.File)
        {
            com.qualara.repository.schema.File file = (com.qualara.repository.schema.File)resource;
            if (file.getAuthor() != null && file.getAuthor().getValue() != null)
            {
                info.setProperty("author", file.getAuthor().getValue());
            }
            AssociatedKeywordList keywords = file.getAssociatedKeywordList();
            if (keywords != null)
            {
                List<String> values = new ArrayList<String>();
                for (int i = 0; i < keywords.getKeywordCount(); i++)
                {
                    values.add(keywords.getKeyword(i).getValue());
                }
                setList(info, "keyword", values);
            }
            AssociatedTopicList topics = file.getAssociatedTopicList();
            if (topics != null)
            {
                List<String> values = new ArrayList<String>();
                for (int i = 0; i < topics.getTopicIdentifierCount(); i++)
                {
                    values.add(topics.getTopicIdentifier(i).getValue());
                }
                setList(info, "topic", values);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Versions

    /**
     * @return the marker of the version that the given version names by marker or by label, or of
     *         the latest version when it names none.
     */
    private String findVersion(Location location, Version version) throws ResourceNotFoundException
    {
        List<String> markers = markers(location);
        if (markers.isEmpty())
        {
            throw new ResourceNotFoundException("No version of " + location.path);
        }
        if (version != null && version.getMarker() != null && version.getMarker().length() > 0)
        {
            if (!markers.contains(version.getMarker()))
            {
                throw new ResourceNotFoundException("No version " + version.getMarker() + " of " + location.path);
            }
            return version.getMarker();
        }
        if (version != null && version.getLabelCount() > 0)
        {
            for (String marker : markers)
            {
                if (list(read(new File(location.dir, marker + VERSION_SUFFIX)), "label").contains(version.getLabel(0)))
                {
                    return marker;
                }
            }
            throw new ResourceNotFoundException("No version labelled " + version.getLabel(0) + " of " + location.path);
        }
        return markers.get(markers.size() - 1);
    }

    /**
     * @return the markers of the versions of a file, oldest first.
     */
    private static List<String> markers(Location location)
    {
        List<Integer> numbers = new ArrayList<Integer>();
        String[] names = location.dir.list();
        for (int i = 0; names != null && i < names.length; i++)
        {
            if (names[i].endsWith(VERSION_SUFFIX))
            {
                numbers.add(Integer.valueOf(names[i].substring(0, names[i].length() - VERSION_SUFFIX.length())));
            }
        }
        java.util.Collections.sort(numbers);
        List<String> markers = new ArrayList<String>();
        for (Integer number : numbers)
        {
            markers.add(number.toString());
        }
        return markers;
    }

    /**
     * Stores the content of the file as a new version, with the labels it carries.
     *
     * @return the marker of the new version.
     */
    private String addVersion(Location location, com.qualara.repository.schema.File file, String user) throws IOException
    {
        List<String> markers = markers(location);
        String marker = String.valueOf(markers.isEmpty() ? 1 : Integer.parseInt(markers.get(markers.size() - 1)) + 1);
        OutputStream out = new FileOutputStream(new File(location.dir, marker + CONTENT_SUFFIX));
        try
        {
            writeContent(file.getBinaryContent(), out);
        }
        finally
        {
            out.close();
        }
        Properties info = new Properties();
        info.setProperty("created", String.valueOf(System.currentTimeMillis()));
        info.setProperty("createdBy", user);
        write(new File(location.dir, marker + VERSION_SUFFIX), info);
        if (file.getVersion() != null && file.getVersion().getLabelCount() > 0)
        {
            setLabels(location, marker, file.getVersion().getLabel());
        }
        return marker;
    }

    /**
     * Writes the content inline in the binary content, or else the attachment of this stub that it
     * refers to.
     */
    private void writeContent(BinaryContent content, OutputStream out) throws IOException
    {
        if (content == null)
        {
            return;
        }
        if (content.getContent() != null)
        {
            out.write(content.getContent());
            return;
        }
        Attachment[] refs = content.getAttachment();
        Object[] parts = getAttachments();
        for (int i = 0; i < refs.length; i++)
        {
            for (int j = 0; j < parts.length; j++)
            {
                javax.xml.soap.AttachmentPart part = (javax.xml.soap.AttachmentPart)parts[j];
                if (part.getContentId().equals(refs[i].getHref()))
                {
                    try
                    {
                        InputStream in = part.getDataHandler().getInputStream();
                        try
                        {
                            byte[] buffer = new byte[8192];
                            for (int n = in.read(buffer); n != -1; n = in.read(buffer))
                            {
                                out.write(buffer, 0, n);
                            }
                        }
                        finally
                        {
                            in.close();
                        }
                    }
                    catch (javax.xml.soap.SOAPException e)
                    {
                        throw new IOException(e.toString());
                    }
                    return;
                }
            }
        }
        throw new IOException("The content refers to no attachment of the call");
    }

    /**
     * Sets the labels of a version; a label is taken off any other version of the file that had it.
     */
    private static void setLabels(Location location, String marker, String[] labels)
    {
        List<String> wanted = new ArrayList<String>();
        for (int i = 0; i < labels.length; i++)
        {
            if (labels[i] != null && labels[i].length() > 0)
            {
                wanted.add(labels[i]);
            }
        }
        for (String other : markers(location))
        {
            File file = new File(location.dir, other + VERSION_SUFFIX);
            Properties info = read(file);
            List<String> current = list(info, "label");
            if (other.equals(marker))
            {
                setList(info, "label", wanted);
            }
            else if (current.removeAll(wanted))
            {
                setList(info, "label", current);
            }
            write(file, info);
        }
    }

    private static void collectLabels(Location folder, TreeSet<String> labels)
    {
        for (Location child : folder.children())
        {
            if (child.isFile())
            {
                for (String marker : markers(child))
                {
                    labels.addAll(list(read(new File(child.dir, marker + VERSION_SUFFIX)), "label"));
                }
            }
            else
            {
                collectLabels(child, labels);
            }
        }
    }

    private void collectTopics(Location folder, List<ResourceSpecifier> found, String user)
        throws RepositoryDatabaseException
    {
        for (Location child : folder.children())
        {
            if (child.isFolder())
            {
                try
                {
                    found.add(specifier(toResource(child, null, user)));
                }
                catch (ResourceNotFoundException e)
                {
                    throw new RepositoryDatabaseException(e.toString());
                }
                collectTopics(child, found, user);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The directory

    private static Location locate(Identifier identifier) throws ResourceNotFoundException
    {
        HierarchyType hierarchy = HierarchyType.FOLDER;
        String path = identifier.getValue();
        if (identifier instanceof ResourcePath && ((ResourcePath)identifier).getHierarchyType() != null)
        {
            hierarchy = ((ResourcePath)identifier).getHierarchyType();
        }
        else if (identifier instanceof ResourceID)
        {
            int colon = path.indexOf(':');
            try
            {
                hierarchy = HierarchyType.valueOf(path.substring(0, Math.max(colon, 0)));
            }
            catch (IllegalArgumentException e)
            {
                throw new ResourceNotFoundException("No resource with the ID " + path);
            }
            path = path.substring(colon + 1);
        }
        return new Location(hierarchy, path);
    }

    private static String nameOf(Resource resource) throws ResourceNotFoundException
    {
        String name = null;
        if (resource.getTitle() != null)
        {
            name = resource.getTitle().getValue();
        }
        else if (resource.getResourcePath() != null)
        {
            String path = resource.getResourcePath().getValue();
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        if (name == null || name.length() == 0 || name.indexOf('/') >= 0 || name.startsWith("."))
        {
            throw new ResourceNotFoundException("Not a valid name: " + name);
        }
        return name;
    }

    private static void create(Location location, String infoName, String user) throws IOException
    {
        if (!location.dir.mkdirs())
        {
            throw new IOException("Cannot create " + location.dir);
        }
        Properties info = new Properties();
        info.setProperty("created", String.valueOf(System.currentTimeMillis()));
        info.setProperty("createdBy", user);
        write(new File(location.dir, infoName), info);
    }

    /**
     * Records that the resource was changed now by the user.
     */
    private static void touch(Location location, String user)
    {
        Properties info = location.info();
        info.setProperty("modified", String.valueOf(System.currentTimeMillis()));
        info.setProperty("modifiedBy", user);
        location.store(info);
    }

    private static void move(Location from, Location to, String user)
        throws ResourceNotFoundException, ResourceConcurrencyException, RepositoryDatabaseException
    {
        if (to.dir.exists())
        {
            throw new ResourceConcurrencyException("A resource of that name exists: " + to.path);
        }
        if (!from.dir.renameTo(to.dir))
        {
            throw new RepositoryDatabaseException("Cannot move " + from.path + " to " + to.path);
        }
        touch(from.parent(), user);
        touch(to.parent(), user);
    }

    private static void delete(File file)
    {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
        {
            delete(children[i]);
        }
        file.delete();
    }

    private static List<String> list(Properties info, String key)
    {
        List<String> values = new ArrayList<String>();
        for (int i = 0; info.getProperty(key + "." + i) != null; i++)
        {
            values.add(info.getProperty(key + "." + i));
        }
        return values;
    }

    private static void setList(Properties info, String key, List<String> values)
    {
        for (int i = 0; info.remove(key + "." + i) != null; i++)
        {
        }
        for (int i = 0; i < values.size(); i++)
        {
            info.setProperty(key + "." + i, values.get(i));
        }
    }

    private static Properties read(File file)
    {
        Properties info = new Properties();
        if (file.isFile())
        {
            try
            {
                InputStream in = new FileInputStream(file);
                try
                {
                    info.load(in);
                }
                finally
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return info;
    }

    private static void write(File file, Properties info)
    {
        try
        {
            OutputStream out = new FileOutputStream(file);
            try
            {
                info.store(out, null);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    /**
     * A folder or a file of one hierarchy, by its path, and the directory that holds it.
     */
    private static final class Location
    {
        final HierarchyType hierarchy;
        final String path;
        final File dir;

        Location(HierarchyType hierarchy, String path) throws ResourceNotFoundException
        {
            this.hierarchy = hierarchy;
            File current = rootDirectory(hierarchy);
            StringBuilder normal = new StringBuilder();
            for (String name : path.split("/"))
            {
                if (name.length() == 0)
                {
                    continue;
                }
                if (name.startsWith(".") || name.indexOf('\\') >= 0)
                {
                    throw new ResourceNotFoundException("Not a valid path: " + path);
                }
                current = new File(current, name);
                normal.append('/').append(name);
            }
            this.path = normal.length() == 0 ? "/" : normal.toString();
            this.dir = current;
        }

        /**
         * @return the root folder of the hierarchy.
         */
        static Location root(HierarchyType hierarchy)
        {
            try
            {
                return new Location(hierarchy, "/");
            }
            catch (ResourceNotFoundException e)
            {
                throw new IllegalStateException(e);
            }
        }

        private static File rootDirectory(HierarchyType hierarchy)
        {
            File root = new File(getDirectory(), hierarchy.name().toLowerCase());
            root.mkdirs();
            return root;
        }

        boolean isRoot()
        {
            return "/".equals(path);
        }

        boolean isFolder()
        {
            return isRoot() || new File(dir, FOLDER_INFO).isFile();
        }

        boolean isFile()
        {
            return !isRoot() && new File(dir, FILE_INFO).isFile();
        }

        Location parent() throws ResourceNotFoundException
        {
            return new Location(hierarchy, path.substring(0, path.lastIndexOf('/')));
        }

        Location child(String name) throws ResourceNotFoundException
        {
            return new Location(hierarchy, path + "/" + name);
        }

        /**
         * @return the folders and files in this folder, by name.
         */
        List<Location> children()
        {
            List<Location> children = new ArrayList<Location>();
            String[] names = dir.list();
            if (names != null)
            {
                Arrays.sort(names);
                for (int i = 0; i < names.length; i++)
                {
                    try
                    {
                        if (!names[i].startsWith("."))
                        {
                            Location child = child(names[i]);
                            if (child.isFolder() || child.isFile())
                            {
                                children.add(child);
                            }
                        }
                    }
                    catch (ResourceNotFoundException e)
                    {
                        // a name that cannot be a resource is not one
                    }
                }
            }
            return children;
        }

        private File infoFile()
        {
            return new File(dir, isFile() ? FILE_INFO : FOLDER_INFO);
        }

        Properties info()
        {
            return read(infoFile());
        }

        void store(Properties info)
        {
            write(infoFile(), info);
        }
    }
}
