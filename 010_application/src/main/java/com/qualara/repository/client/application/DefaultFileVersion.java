package com.qualara.repository.client.application;

import com.qualara.repository.ContentRepository;
import com.qualara.repository.RepositoryDatabaseException;
import com.qualara.repository.ResourceAuthorizationException;
import com.qualara.repository.ResourceConcurrencyException;
import com.qualara.repository.ResourceNotFoundException;
import com.qualara.repository.schema.ContentSize;
import com.qualara.repository.schema.CreatedBy;
import com.qualara.repository.schema.CreationDate;
import com.qualara.repository.schema.File;
import com.qualara.repository.schema.IdentificationSpecifier;
import com.qualara.repository.schema.Resource;
import com.qualara.repository.schema.ResourcePath;
import com.qualara.repository.schema.ResourceSpecifier;
import com.qualara.repository.schema.Version;
import com.qualara.repository.schema.types.DeliveryType;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.RemoteException;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;

import org.apache.axis.attachments.ManagedMemoryDataSource;
import org.apache.axis.client.Stub;

/**
 * <p/>
 * Representation of a version of a file in the repository.
 */
class DefaultFileVersion extends DefaultResource implements RepositoryFileVersion {

    public static final String LABEL = "Label";
    public static final String CREATED_BY = "CreatedBy";
    public static final String CONTENT_SIZE = "ContentSize";

    private static final String[] MUTABLE_METADATA
            = {LABEL, CONTENT_SIZE, CREATED_DATE, CREATED_BY};

    private RepositoryIdentifier fileIdentifier;

    /**
     * Default constructor
     *
     * @param repository repository container for this file version
     * @param file       schema file object
     * @param identifier identifier of the owning file object
     */
    public DefaultFileVersion(Repository repository,
                              com.qualara.repository.schema.File file,
                              RepositoryIdentifier identifier) {
        // The identifier combines the resource path with the version marker, so each version of
        // the same file has a distinct identity. The owning file's identifier is kept separately
        // in fileIdentifier.
        super(repository,
                new DefaultIdentifier(file.getResourcePath().getValue(),
                        file.getVersion().getMarker()),
                file);
        // Metadata must be cached here because the getters read cached values; they rely on
        // initialize having stored an entry for every key, even null.
        initialize(file);
        this.fileIdentifier = identifier;
    }

    /**
     * Delegates metadata construction to the superclass.
     *
     * @param property   name of the property to acquire.
     * @param repository the containing repository
     * @return the strategy's metadata value
     * @throws RepositoryServerConnectionFailedException connection to the respository server
     *                                                   failed
     * @throws RepositoryServerResourceNotFoundException resource was not present.
     * @throws RepositoryServerErrorException            error occurred on the repository
     *                                                   server.
     * @throws RepositoryServerResourceAuthorizationException
     *                                                   insufficient permissions to access
     *                                                   resource.
     */
    public Object constructMetadata(String property, Repository repository)
            throws RepositoryServerConnectionFailedException,
            RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException,
            RepositoryServerResourceAuthorizationException {

        return super.constructMetadata(property, repository);
    }

    /**
     * Compare two file resources. When the superclass comparison finds them
     * equal, their creation dates decide the order.
     *
     * @param o object to compare to
     * @return -1,0,1 relative comparison
     */
    public int compareTo(Object o) {
        // When the superclass finds the two equal, creation dates decide the order. Any server
        // error while reading the dates leaves the result at 0, so the order of such versions is
        // not stable across failures.
        int result = super.compareTo(o);
        if (result == 0) {
            try {
                // The argument must be a RepositoryFileVersion once the superclass reports
                // equality, otherwise a ClassCastException is thrown. A null creation date on this
                // side throws a NullPointerException.
                return getCreationDate().compareTo(
                        ((RepositoryFileVersion) o).getCreationDate());
            } catch (RepositoryServerConnectionFailedException e) {
                return result;
            } catch (RepositoryServerResourceNotFoundException e) {
                return result;
            } catch (RepositoryServerErrorException e) {
                return result;
            } catch (RepositoryServerResourceAuthorizationException e) {
                return result;
            }
        }
        return result;
    }

    public String getLabel()
            throws RepositoryServerConnectionFailedException,
            RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException,
            RepositoryServerErrorException {
        return (String) getMetadataValue(LABEL);
    }

    public String getVersion() {
        return getIdentifier().getVersion();
    }

    public String getCreatedBy()
            throws RepositoryServerConnectionFailedException,
            RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException,
            RepositoryServerErrorException {
        return (String) getMetadataValue(CREATED_BY);
    }

    public Integer getContentSize()
            throws RepositoryServerConnectionFailedException,
            RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException,
            RepositoryServerErrorException {
        return (Integer) getMetadataValue(CONTENT_SIZE);
    }

    public InputStream getContent()
            throws RepositoryServerConnectionFailedException, IOException, RepositoryServerErrorException, RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException {

        // The returned stream reads a temporary file that stays on disk after the stream is
        // closed.
        java.io.File file = getContentAsFile();

        FileInputStream inputStream = new FileInputStream(file);
        return inputStream;
    }

    /**
     * Content is always transferred as a MIME attachment; the base64 variant below is not called
     * from this class.
     */
    public java.io.File getContentAsFile(java.io.File file)
            throws RepositoryServerConnectionFailedException, IOException, RepositoryServerErrorException, RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException {

        return getContentAsFileMime(file);
    }

    /**
     * Retrieve the content as a file object, storing the content in the
     * system temporary directory.
     *
     * @return local file holding the repository object content
     * @throws RepositoryServerConnectionFailedException
     *                                                   if connection to repository server is
     *                                                   broken
     * @throws IOException                               if destination file could not be created
     */
    public java.io.File getContentAsFile()
            throws RepositoryServerConnectionFailedException,
            IOException, RepositoryServerErrorException,
            RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException {
        // Content lands in the JVM temporary directory and is not deleted here; the caller owns
        // the returned file.
        String tempLoc = System.getProperty("java.io.tmpdir");

        String version = getVersion();

        // strip everything from the first ':' of the version on
        int markerLoc = version.indexOf(":");
        if (markerLoc > 0) {
            version = version.substring(0, markerLoc);
        }

        // The temporary file name is the cleaned resource name plus the version, e.g. "report.sav"
        // version "3" gives "report.sav-3"; fetching the same version twice overwrites the same
        // file.
        String fullTempFileName = cleanFileName(getName())+"-"+version;

        java.io.File myFile = new java.io.File(tempLoc, fullTempFileName);

        java.io.File out = getContentAsFile(myFile);

        return out;
    }

    /**
     * Lower level implementation using mime attachments to transfer content
     * over the web service.
     *
     * @param f destination to write the content
     * @return local copy (same as input)
     * @throws IOException                               io error occurred
     * @throws RepositoryServerConnectionFailedException
     *                                                   failed to connect to remote service
     * @throws RepositoryServerErrorException            server side internal error
     * @throws RepositoryServerResourceNotFoundException
     *                                                   resource not found on the remote server
     * @throws RepositoryServerResourceAuthorizationException
     *                                                   not authorized to access resource.
     */
    private java.io.File getContentAsFileMime(java.io.File f)
            throws IOException, RepositoryServerConnectionFailedException,
            RepositoryServerErrorException, RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException {
        Repository rep = getRepository();
        ResourceSpecifier spec = null;
        try {
            ContentRepository contentStub = rep.getContentRepository();

            // build the identity of the file to acquire
            IdentificationSpecifier idSpec = getIdentificationSpecifier();

            spec = contentStub.getFile(idSpec, DeliveryType.MIME, null);

            com.qualara.repository.schema.File ares = (com.qualara.repository.schema.File)spec.getResource();

            // Only the first attachment reference is used; the server response is expected to
            // carry the content as a single MIME part, and its href is matched against the content
            // id of the attachments held by the stub.
            String id = ares.getBinaryContent().getAttachment()[0].getHref();

            Stub axisstub = (Stub) contentStub;

            // Attachments are read from the stub after the call, so they belong to the most recent
            // request made through this stub; another call on the same stub before this point
            // would replace them.
            Object[] attachments = axisstub.getAttachments();

            if (attachments.length != 0) {
                AttachmentPart a = null;
                boolean found = false;
                // After the loop, "a" holds the matching part only when "found" is true; without
                // the flag it would hold the last part examined even when nothing matched.
                for (int i=0; i<attachments.length; i++) {
                    a = (AttachmentPart) attachments[i];
                    if (a.getContentId().equals(id)) {
                        found = true;
                        break;
                    }

                }

                if (found) {

                    FileOutputStream fo = new FileOutputStream(f);

                    DataHandler dh = a.getDataHandler();
                    InputStream in = dh.getInputStream();

                    int bread = 0;
                    // The buffer is at least 4096 bytes and larger when the stream already reports
                    // more bytes available, so small attachments are usually read in one pass.
                    byte[] buff = new byte[Math.max(in.available(), 4096)];
                    while (true) {

                        bread = in.read(buff);

                        if (bread == -1) {

                            break;
                        } else {
                            fo.write(buff, 0, bread);
                        }
                    }
                    fo.close();
                    in.close();

                    // clean up - removes the reference to
                    // the disk cache file but it not used
                    // when the view of the file is in memory
                    DataSource ds = dh.getDataSource();
                    // Only a ManagedMemoryDataSource is known to spill to a disk cache file;
                    // deleting it releases that file once the content has been copied to the
                    // destination. Data held only in memory has no cache file and is left alone.
                    if (ds instanceof ManagedMemoryDataSource) {
                        ManagedMemoryDataSource mds = (ManagedMemoryDataSource) ds;
                        java.io.File fm = mds.getDiskCacheFile();
                        if (fm != null) {
                            mds.delete();
                        }
                    }
                    return f;

                } else {
                    throw new IOException("Attachment Part Not Found.");
                }

            } else {
                throw new IOException("No Attachment Parts Returned.");
            }

        } catch (SOAPException e) {
            throw new RepositoryServerConnectionFailedException(e);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // could not get the file - there was a problem
            RepositoryExceptionMapper.throwGetResourceException(e);
            // The mapper is expected to always throw; this line only satisfies the compiler and
            // signals a mapper that returned normally.
            throw new IllegalStateException("RepositoryExceptionMapper fell " +
                    "through throwGetResourceException.");
        }

    }

    /**
     * Get the content as a base 64 encoded byte array and write this content
     * to <code>f</code>
     *
     * @param f destination to write the content
     * @return local copy (same as input)
     * @throws IOException                               io error occurred
     * @throws RepositoryServerConnectionFailedException
     *                                                   failed to connect to remote service
     * @throws RepositoryServerErrorException            server side internal error
     * @throws RepositoryServerResourceNotFoundException
     *                                                   resource not found on the remote server
     * @throws RepositoryServerResourceAuthorizationException
     *                                                   not authorized to access resource.
     */
    private java.io.File getContentAsFileBase64(java.io.File f)
            throws IOException, RepositoryServerConnectionFailedException,
            RepositoryServerErrorException, RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException {

        Repository rep = getRepository();
        ResourceSpecifier spec = null;
        try {
            ContentRepository contentStub = rep.getContentRepository();

            // build the identity of the file to acquire
            IdentificationSpecifier idSpec = getIdentificationSpecifier();

            spec = contentStub.getFile(idSpec, DeliveryType.BASE64, null);

            com.qualara.repository.schema.File ares =
                    (com.qualara.repository.schema.File)spec.getResource();

            byte[] bytes = ares.getBinaryContent().getContent();
            FileOutputStream fout = new FileOutputStream(f);
            fout.write(bytes);
            fout.close();

            return f;

        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // could not get the file - there was a problem
            RepositoryExceptionMapper.throwGetResourceException(e);
            throw new IllegalStateException("RepositoryExceptionMapper fell " +
                    "through throwGetResourceException.");
        }
    }

    public RepositoryFileObject getFileObject()
            throws RepositoryServerConnectionFailedException,
            RepositoryServerResourceNotFoundException,
            RepositoryServerErrorException,
            RepositoryServerResourceAuthorizationException {

        // A fresh identifier built from the owning file's identifier string is used, without the
        // version marker.
        return getRepository().getFileObject(
                new DefaultIdentifier(fileIdentifier.getIdentifier()));
    }

    public URI toURI() {
        try {
            // A path or version that cannot form a URI yields null rather than an exception.
            return Repository.toVersionURI(getFullPathName(), getVersion());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setLabel(String label)
            throws RepositoryServerConnectionFailedException,
            RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException,
            RepositoryServerErrorException {
        setMetadataValue(LABEL, label);
    }

    protected void storeMetadataValue(String property, Object value)
            throws RepositoryServerConnectionFailedException,
            MalformedURLException, ServiceException, RemoteException,
            ResourceNotFoundException, RepositoryDatabaseException,
            ResourceAuthorizationException, ResourceConcurrencyException,
            RepositoryServerResourceNotFoundException,
            RepositoryServerResourceAuthorizationException,
            RepositoryServerErrorException,
            RepositoryServerDuplicateObjectNameException {

        // Only the label is pushed to the server here. The update sends a minimal resource
        // carrying just the path, the version marker and a one-element label array, so setting a
        // label replaces any existing labels; a null value sends a single null label.
        if (LABEL.equals(property)) {

            File resource = (File)createEmptyResource();
            Version version = resource.getVersion();
            String[] labels = new String[1];
            labels[0] = (String)value;
            version.setLabel(labels);

            ResourceSpecifier spec = new ResourceSpecifier();
            spec.setResource(resource);

            Repository repository = getRepository();

            ContentRepository stub = repository.getContentRepository();

            IdentificationSpecifier idSpec = getIdentificationSpecifier();

            stub.updateResource(idSpec, spec);

            // reload the label list when a new label was introduced
            if (value != null && !repository.getAllLabels().contains(value)) {
                repository.refreshAllLabels();
            }

        }

        // The superclass is always called, including after a label update, so the locally cached
        // value is updated as well.
        super.storeMetadataValue(property, value);
    }

    public String[] getMutableMetadata() {
        return MUTABLE_METADATA;
    }

    /**
     * Given an updated schema resource instance, apply the changes to the local
     * metadata values.
     * <p/>
     * <b>Note: this implementation calls super.populateMetadata(), then caches
     * the label, content size, creation date and creator of the version.</b>
     *
     * @param r        Updated resource instance
     * @param folderId Unique identifier of the parent folder instance
     * @param sync     flag passed on to the superclass
     */
    public void populateMetadata(Resource r, RepositoryIdentifier folderId, boolean sync) {
        super.populateMetadata(r, folderId, sync);
        initialize(r);
    }

    private void initialize(Resource r) {

        File rfile = (File)r;
        Version v = rfile.getVersion();
        // Only the first label is cached even when the version carries several; with no labels the
        // cached label is null.
        if (v.getLabelCount() > 0) {
            cacheMetadataValue(LABEL, v.getLabel(0));
        } else {
            cacheMetadataValue(LABEL, null);
        }

        ContentSize csize = rfile.getContentSize();
        if (csize != null) {
            // The content size is cached as an Integer, which getContentSize casts back; storing
            // any other type there would make the cast fail.
            cacheMetadataValue(CONTENT_SIZE, new Integer(csize.getValue()));
        } else {
            cacheMetadataValue(CONTENT_SIZE, null);
        }

        CreationDate cdate = r.getCreationDate();
        if (cdate != null) {
            cacheMetadataValue(CREATED_DATE, cdate.getValue());
        } else {
            cacheMetadataValue(CREATED_DATE, null);
        }

        CreatedBy createdby = r.getCreatedBy();

        if (createdby != null) {
            cacheMetadataValue(CREATED_BY, createdby.getValue());
        } else {
            cacheMetadataValue(CREATED_BY, null);
        }
    }

    protected Resource createEmptyResource() {
        com.qualara.repository.schema.File res = new com.qualara.repository.schema.File();
        ResourcePath rp = new ResourcePath();
        rp.setValue(getFullPathName());
        res.setResourcePath(rp);
        Version v = new Version();
        // The marker is the full version string, colon suffix included, so updates address this
        // exact version.
        v.setMarker(getVersion());
        res.setVersion(v);
        return res;
    }

    /**
     * Convenience method that makes a name safe for use as a Windows file name.
     *
     * @param fileName A filename possibly containing invalid characters.
     * @return A safe filename not containing the following characters:
     *         <pre>
     *
     *      /\:*?"<>|
     *
     *      </pre>
     *         where invalid characters are replaced with an underscore '_'
     *         character.
     */
    public static String cleanFileName(String fileName) {
        // A null name throws a NullPointerException. The result always has the same length as the
        // input, because each illegal character is replaced one for one.
        char[] chars = fileName.toCharArray();
        replaceInvalidFileChars(chars);
        return new String(chars);
    }

    public static final String ILLEGAL_WINDOWS_CHARS = "/\\:*?\"<>|";

    /**
     * Replaces invalid Windows file character with '_'.
     *
     * @param c the character array to replace the invalid characters
     */
    private static void replaceInvalidFileChars(char[] c) {
        for (int i = 0; i < c.length; i++) {
            char e = c[i];
            // A character is illegal when it occurs anywhere in ILLEGAL_WINDOWS_CHARS; control
            // characters and reserved device names are not handled.
            int index = ILLEGAL_WINDOWS_CHARS.indexOf(e);
            if (index != -1) {
                c[i] = '_';
            }
        }
    }
}
