package com.qualara.pesworker;

import com.qualara.pes.util.RepositoryFileType;
import com.qualara.repository.client.application.DefaultResource;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryConnection;
import com.qualara.repository.client.application.RepositoryConnectionDescriptor;
import com.qualara.repository.client.application.RepositoryFileObject;
import com.qualara.repository.client.application.RepositoryFileVersion;
import com.qualara.repository.client.application.RepositoryFolder;
import com.qualara.repository.client.application.RepositoryServerConnectionFailedException;
import com.qualara.repository.client.application.RepositoryServerDuplicateObjectNameException;
import com.qualara.repository.client.application.RepositoryServerErrorException;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.repository.client.application.RepositoryServerResourceAuthorizationException;
import com.qualara.repository.client.application.RepositoryServerResourceNotFoundException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;

import javax.activation.MimeTypeParseException;

public class PESWorker implements Constants
{
    
    /** Connects to the PES and returns a Repository object
     *  @param host Hostname or IP address of the PES host system
     *  @param port JAX-RPC port number of the PES
     *  @param userName Name of the user's account, login user id
     *  @param password Password associated with the userName
     *  @param locale Locale of the user
     *  @param secureConnection Indicates this a secure connection
     *  @throws RepositoryServerConnectionFailedException
     */
    public static Repository connectTo(String host, int port, String userName, String password, String locale,
                                       boolean secureConnection) throws RepositoryServerConnectionFailedException
    {
        // The repository client may look up classes through the thread's context class loader, so
        // a loader is set before any repository object is built; each public entry point repeats
        // this because any thread may call it.
        setClassLoaderContext();
        
        RepositoryConnectionDescriptor descriptor = null;
        Repository repository = null;
        descriptor = new RepositoryConnectionDescriptor(host, port, userName, "", password, secureConnection);
        // An invalid descriptor fails here before any server contact is attempted, with no message
        // or cause attached to the exception.
        if (RepositoryConnection.isValidDescriptor(descriptor))
        {
            repository = new Repository(descriptor);
        }
        else
        {
            throw new RepositoryServerConnectionFailedException();
        }
        return repository;
    }
    
    /**
     * Returns an absolute path to the file specified by
     *  uri in the PES.
     * @param repository Repository object representing the PES
     * @param argUri URI representing the object
     * @param argDir The directory on this PWS host to retrieve the archived object
     * @return String containing absolute file path of the retrieved object
     * @throws URISyntaxException
     * @throws RepositoryServerConnectionFailedException
     * @throws RepositoryServerResourceNotFoundException
     * @throws RepositoryServerErrorException
     * @throws RepositoryServerResourceAuthorizationException
     * @throws IOException
     */
    public static String retrieveObjectAsFilePath(Repository repository, String argUri, String argDir)
            throws URISyntaxException, RepositoryServerConnectionFailedException,
                   RepositoryServerResourceNotFoundException, RepositoryServerErrorException,
                   RepositoryServerResourceAuthorizationException, IOException
    {
        setClassLoaderContext();
        
        String valid = null;
        
        // The URI string is rewritten before parsing, so a raw value with spaces still yields a
        // parsable URI.
        valid = toValidURIStr(argUri);
        
        RepositoryFileVersion fileVersion = repository.getFileVersion(new URI(valid));
        
        File file = createUniqueFile(fileVersion, argDir);
        
        // A null file means the chosen name would resolve outside argDir, and the caller then gets
        // null rather than an exception.
        if (file != null)
        {
            return fileVersion.getContentAsFile(file).getAbsolutePath();
        }
        else
        {
            return null;
        }
    }
    
    /** Adds the given file to the PES. If the file already exists, then
     *  a new version is added.
     * @param repository Repository object representing the PES
     * @param argFilePath Absolute path of the local file to be stored in the PES
     * @param argContentType Integer specifying the contentType of this file
     *                       (Syntax, Output, etc.)
     * @param argUri URI representing the object in the PES
     * @param argCodePage Specifies the characters set to be used.
     * @throws URISyntaxException
     * @throws RepositoryServerConnectionFailedException
     * @throws RepositoryServerResourceNotFoundException
     * @throws RepositoryServerResourceAuthorizationException
     * @throws RepositoryServerErrorException
     * @throws RepositoryServerDuplicateObjectNameException
     * @throws MimeTypeParseException
     * @throws IOException
     */
    public static void storeObject(Repository repository, String argFilePath, int argContentType, String argUri,
                                   String argCodePage) throws URISyntaxException,
                                                              RepositoryServerConnectionFailedException,
                                                              RepositoryServerResourceNotFoundException,
                                                              RepositoryServerResourceAuthorizationException,
                                                              RepositoryServerErrorException,
                                                              RepositoryServerDuplicateObjectNameException,
                                                              MimeTypeParseException, IOException
    {
        setClassLoaderContext();
        
        // The parser splits argUri into folder path, resource name, description, keywords and
        // label; every later step uses those parts and not argUri itself.
        SPSSURIParser parser = new SPSSURIParser(argUri);
        String folderPath = parser.getFolderPath();
        String lastResourceName = parser.getResourceName();
        RepositoryFolder folder = null;
        RepositoryFileObject repositoryFileObject = null;
        
        try
        {
            // get the parent folder
            folder = repository.getFolder(folderPath);
        }
        catch (RepositoryServerResourceNotFoundException notfoundexc)
        {
            // the parent folder was not there, so create it in its own parent
            folder = repository.createFolder(Repository.getBaseNameAndExtension(folderPath),
                repository.getFolder(DefaultResource.getParentFolderPathFromFullPath(folderPath)));
        }
        try
        {
            // get the file
            repositoryFileObject = (RepositoryFileObject)repository.getChildResource(folder, lastResourceName);
        }
        catch (RepositoryServerException ignore)
        {
        } // swallow all repository server exceptions
        // A new object gets the full MIME type with codepage, the connecting user as owner and the
        // parent folder's permissions; an existing object keeps its own type and permissions.
        if (repositoryFileObject == null)
        {
            // this is a new file object
            // must specify the content type when creating
            repositoryFileObject =
                  repository.createLocalFileObject(folder, lastResourceName,
                                                   formFullMimeTypeString(argContentType, argCodePage),
                                                   repository.getRepositoryConnectionDescriptor().getUserName(),
                                                   parser.getDescription(), parser.getKeywordsAsVector(),
                                                   Collections.EMPTY_LIST, folder.getObjectPermissions());
        }
        
        createRepositoryFileObject(argFilePath, repository, repositoryFileObject, parser);
    }
    
    /**
     * Sets the context class loader of the current thread to the system
     * class loader if it has none.
     */
    private static void setClassLoaderContext()
    {
        // An existing context loader is left untouched so a container's loader is never replaced.
        if (Thread.currentThread().getContextClassLoader() == null)
        {
            Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
        }
    }
    
    /** Returns a File object of a file which does not exist, with name based
     * on name of fileVersion; if that file exists, a counter is added to the
     * end of the file name.
     * @param fileVersion
     * @param argDir
     * @return File
     * @throws RepositoryServerConnectionFailedException
     * @throws RepositoryServerResourceNotFoundException
     * @throws RepositoryServerResourceAuthorizationException
     * @throws RepositoryServerErrorException
     */
    private static File createUniqueFile(RepositoryFileVersion fileVersion, String argDir)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
                   RepositoryServerResourceAuthorizationException, RepositoryServerErrorException
    {
        // never loop too long
        int counterMax = 100;
        // The extension comes from the object's base MIME type, not from its name, so a name such
        // as "report.txt" on a syntax object becomes "report.txt.sps".
        String name = fileVersion.getName();
        String extension = getExtension(fileVersion.getFileObject());
        String newName = name;
        int end = name.lastIndexOf('.');
        // The comparison ignores case, so "Model.SAV" with extension ".sav" becomes "Model" and is
        // written as "Model.sav". With an empty extension nothing is stripped, since a non-empty
        // suffix never equals "".
        if (end > -1 && name.substring(end).equalsIgnoreCase(extension))
        {
            // strip the extension; it is appended again below
            newName = name.substring(0, end);
        }
        
        File file = null;
        // argDir is joined by plain concatenation, so it must already end with a separator;
        // "/tmp/out" and "a.sps" give "/tmp/outa.sps".
        String fileStr = argDir + newName + extension;
        file = new File(fileStr);
        
        if (file.exists())
        {
            // file exists before writing to the file system, so create a new
            // unique name
            for (int i = 0; i < counterMax; i++)
            {
                String tmpNewName = newName + '_' + i;
                String tmpPathName = argDir + tmpNewName + extension;
                file = new File(tmpPathName);
                
                if (!file.exists())
                {
                    break;
                }
            }
        }
        // The name comes from the server, so a name holding path separators or ".." could point
        // outside argDir; such a file is rejected here.
        if (!isInDirectory(file, argDir))
        {
            return null;
        }
        return file;
    }
    
    /** Returns true if the given file lies directly in the folder that
     *  argDir denotes as a prefix for file names.
     * @param file
     * @param argDir
     * @return boolean
     */
    private static boolean isInDirectory(File file, String argDir)
    {
        try
        {
            // Appending "x" makes argDir name a child, so its canonical parent is argDir itself
            // whether or not argDir ends with a separator. With "/tmp/out/" the base is
            // "/tmp/out".
            File base = new File(argDir + "x").getCanonicalFile().getParentFile();
            File parent = file.getCanonicalFile().getParentFile();
            // Only the immediate parent is compared, so a file in a subfolder of argDir is also
            // rejected.
            return base == null ? parent == null : base.equals(parent);
        }
        catch (IOException e)
        {
            // A path that cannot be canonicalised counts as outside the directory.
            return false;
        }
    }
    
    /** Method to create a new repository file object from a local file if
     *  the given object is local, or else to add a new version of it.
     * @param argFilePath Path of the local file
     * @param repository The repository
     * @param repositoryFileObject The File Object
     * @param parser SPSSURIParser
     * @return RepositoryFileObject
     * @throws RepositoryServerConnectionFailedException
     * @throws RepositoryServerDuplicateObjectNameException
     * @throws RepositoryServerResourceNotFoundException
     * @throws RepositoryServerErrorException
     * @throws RepositoryServerResourceAuthorizationException
     * @throws IOException
     */
    private static RepositoryFileObject createRepositoryFileObject(String argFilePath, Repository repository,
                                                                   RepositoryFileObject repositoryFileObject,
                                                                   SPSSURIParser parser)
            throws RepositoryServerConnectionFailedException, RepositoryServerDuplicateObjectNameException,
                   RepositoryServerResourceNotFoundException, RepositoryServerErrorException,
                   RepositoryServerResourceAuthorizationException, IOException
    {
        
        File file = new File(argFilePath);
        
        RepositoryFileObject fileObject = null;
        
        // A local object exists only on this side, from createLocalFileObject, and is sent to the
        // server together with the file's first content. A server object instead gets a new
        // version.
        if (repositoryFileObject.isLocal())
        {
            fileObject = repository.createFileObject(repositoryFileObject, file, parser.getLabel());
        }
        else
        {
            fileObject = repositoryFileObject.createNewVersion(parser.getLabel(), file).getFileObject();
            // Description and keywords from the URI only fill gaps on an existing object and never
            // overwrite values already set on the server.
            if (fileObject.getDescription() == null)
            {
                fileObject.setDescription(parser.getDescription());
            }
            if (fileObject.getKeywords().isEmpty())
            {
                fileObject.setKeywords(parser.getKeywordsAsVector());
            }
        }
        
        return fileObject;
    }
    
    /**
     * @param fileObject
     * @return the file extension for the object's base MIME type, or an empty string
     * @throws RepositoryServerConnectionFailedException
     * @throws RepositoryServerResourceNotFoundException
     * @throws RepositoryServerResourceAuthorizationException
     * @throws RepositoryServerErrorException
     */
    public static String getExtension(RepositoryFileObject fileObject)
            throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
                   RepositoryServerResourceAuthorizationException, RepositoryServerErrorException
    {
        
        RepositoryFileType type = null;
        String extension = "";
        
        // Goes through the SPSS subclass so its MIME table is filled before the lookup.
        type = SPSSRepositoryFileType.getRepositoryFileType(fileObject.getBaseMimeType());
        if (type != null)
        {
            // Unknown MIME types give an empty extension, so the local file name is then used as
            // the server gives it.
            extension = type.getExtension();
        }
        
        return extension;
    }
    
    /**
     * Builds a value such as "application/x-vnd.spss-spss-syntax;codepage=UTF-8" for content type
     * 0 and code page "UTF-8". An unknown content type falls back to the generic OBJECT MIME type,
     * and a null code page is appended as "null".
     */
    public static String formFullMimeTypeString(int argContentType, String argCodePage)
    {
        RepositoryFileType repositoryFileType = SPSSRepositoryFileType.matchRepositoryFileType(argContentType);
        StringBuilder sb = new StringBuilder();
        sb.append(repositoryFileType.getMimeType()).append(";").append("codepage").append("=").append(argCodePage);
        
        return sb.toString();
    }
    
    private static String toValidURIStr(String argUri)
    {
        String result = argUri;
        // blind replace using prefix strings
        result = result.replaceAll(" ", "%20");
        // Only the first "//" anywhere in the string is collapsed to "/", and the match is not
        // limited to the scheme part.
        result = result.replaceFirst("//", "/");
        // The regex "." matches any character, so the first "#M" followed by any character is
        // rewritten with a lowercase "m".
        result = result.replaceFirst("#M.", "#m.");
        return result;
    }
}
