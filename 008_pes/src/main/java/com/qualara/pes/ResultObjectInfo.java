package com.qualara.pes;

import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryConnectionDescriptor;
import com.qualara.repository.client.application.RepositoryFileObject;
import com.qualara.repository.client.application.RepositoryFileVersion;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.pes.util.ReportPromptParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Result of an SPSS/PES Browser UI operation.  Each operation may
 * or may not return different objects depending upon the flavor of the
 * UI requested by the callee.
 *
 */
public class ResultObjectInfo
{
  /**
   * Inside the Repository login dialog.
   */
  public static final int LONGIN_DLG = 0;
  
  
  /**
   * Inside the Store dialog.
   */
  public static final int STORE_DLG = 1;
  /**
   * Inside the Retrieve dialog.
   */
  public static final int RETRIEVE_DLG = 2;
  
  
  /**
   * The repository object if the connection succeeded.
   * May be null depending upon what the user did in the dialog.
   */
  private Repository repository;
  
  /**
   * The descriptor that was used to make a connection.
   * May be null depending upon what the user did in the dialog,
   * but usually always set for login operations.
   * NOTE: This is very different from the persisted login session information 
   */
  private RepositoryConnectionDescriptor descriptor;
  
  
  /**
   * Button within the particular dialog that was pasted.
   * <li>{@link #LONGIN_DLG}
   * <li>{@link #STORE_DLG}
   * <li>{@link #RETRIEVE_DLG}
   */
  private int whichPaste = -1;
  
 /**
   * Button within within a specific dialog that was hit.
   * <li>{@link #LONGIN_DLG}
   * <li>{@link #STORE_DLG}
   * <li>{@link #RETRIEVE_DLG}
   */
  private int whichOK = -1;
  
  
  /**
   * The object returned from the browser.  It may be a RepositoryFileObject,
   * a RepositoryFileVersion or a File object depending upon what was requested. 
   */
  private Object retrievedObject;
  
  /**
   * The SPSS syntax that is pasted from the repository.
   */
  private String pastedSyntax;

  /**
   * The repository file object stored or retrieved: its name, base MIME type, folder and URI.
   */
  private String remoteResourceName;
  private String remoteMimeType;
  private String remoteFolderPath;
  private String uriString;

  /**
   * The data set and prompt values chosen for a retrieved report, if any.
   */
  private String dataSet;
  private ReportPromptParameters reportPromptParameters;
  
  /**
   * Get the connected repository.
   * @return the connected repository.
   */
  public Repository getRepository()
  {
    return repository;
  }
  
  /**
   * Set the connected repository.
   * @param repostiory the connected repository.
   */
  public void setRepository(Repository repostiory)
  {
    this.repository = repostiory;
  }
  
  /**
   * Get the object containing the descriptor of the session.
   * @return the object containing the descriptor of the session.
   */
  public RepositoryConnectionDescriptor getDescriptor()
  {
    // When a repository is set, its live descriptor takes priority over the stored one.
    RepositoryConnectionDescriptor desc = descriptor;
    if (repository != null)
    {
      desc = repository.getRepositoryConnectionDescriptor();
    }
    return desc;
  }
  
  /**
   * Set the session descriptor.
   * @param descriptor the repository descriptor.
   */
  public void setDescriptor(RepositoryConnectionDescriptor descriptor)
  {
    this.descriptor = descriptor;
  }
  
  /**
   * Get flag for paste button pressed in dialog(s).
   * @return one of the following, or -1 for none pressed.
   * <li>{@link #LONGIN_DLG}
   * <li>{@link #STORE_DLG}
   * <li>{@link #RETRIEVE_DLG}
   */
  public int getWhichPaste()
  {
    return whichPaste;
  }

  /**
   * Set the paste button pressed in the corresponding dialog..
   * @param whichPaste the indicator for the pressed button.
   * may be one of the following, or -1 for none.
   * <li>{@link #LONGIN_DLG}
   * <li>{@link #STORE_DLG}
   * <li>{@link #RETRIEVE_DLG}
   */
  public void setWhichPaste(int whichPaste)
  {
    this.whichPaste = whichPaste;
  }
  
  /**
   * Get flag for OK button pressed in dialog(s).
   * @return one of the following, or -1 for none pressed.
   * <li>{@link #LONGIN_DLG}
   * <li>{@link #STORE_DLG}
   * <li>{@link #RETRIEVE_DLG}
   */
  public int getWhichOK()
  {
    return whichOK;
  }

  /**
   * Set the OK button pressed in the corresponding dialog.
   * @param whichOK the indicator for the pressed button.
   * may be one of the following, or -1 for none.
   * <li>{@link #LONGIN_DLG}
   * <li>{@link #STORE_DLG}
   * <li>{@link #RETRIEVE_DLG}
   */
  public void setWhichOK(int whichOK)
  {
    this.whichOK = whichOK;
  }

  /**
   * The retrieve object after pressing OK with a Retrieve dialog selected.
   * Will be null in the case of a login dialog or a store dialog only.
   * May return a RepositoryFileObject, RepositoryFileVersion, or a File Object
   * depending upon the flavor of the dialog.  @see doRetrieveObject.
   * 
   * @return the retrieved object, may be null, or a RepositoryFileObject, RepositoryFileVersion or File
   */
  public Object getRetrievedObject()
  {
    return retrievedObject;
  }
  
  /**
   * Set the retrieved object after a repository retrieve dialog has been executed.
   * @param retrievedObject the retrieved object. @see #getRetrievedObject
   */
  public void setRetrievedObject(Object retrievedObject)
  {
    this.retrievedObject = retrievedObject;
  }
  
  
  /**
   * A convenience method for typecasting the retrieve file path.
   * It returns null if the retrieved object is not an instance of a File object.
   * @return A String representing the absolute path of the temporarily stored file.
   */
  public String getRetrievedObjectAsFilePath()
  {
    String rc = null;
    // instanceof is false for null, so a missing object also gives null.
    if (retrievedObject instanceof File)
    {
      rc = ((File)retrievedObject).getAbsolutePath();
    }
    return rc;
  }

  /**
   * Convenience method for typecasting the retrieved object, if the object is
   * not a #RepositoryFileObject than this method returns null.
   * @return the descriptive #RepositoryFileObject retrieved from the repository, null otherwise. 
   */
  public RepositoryFileObject getRetrievedObjectAsRepositoryFileObject()
  {
    RepositoryFileObject rc = null;
    // instanceof is false for null, so a missing object also gives null.
    if (retrievedObject instanceof RepositoryFileObject)
    {
      rc = (RepositoryFileObject) retrievedObject;
    }
    return rc;
  }

  /**
   * Convenience method for typecasting the retrieved object, if the object is
   * not a #RepositoryFileVersion than this method returns null.
   * @return the descriptive #RepositoryFileVersion retrieved from the repository, null otherwise. 
   */
  public RepositoryFileVersion getRetrievedObjectAsRepositoryFileVersion()
  {
    RepositoryFileVersion rc = null;
    // instanceof is false for null, so a missing object also gives null.
    if (retrievedObject instanceof RepositoryFileVersion)
    {
      rc = (RepositoryFileVersion) retrievedObject;
    }
    return rc;
  }
  
  /**
   * SPSS client method to get the pasted string.
   * @return the pasted string.
   */
  public String getPastedSyntax()
  {
    return pastedSyntax;
  }
  
  /**
   * Set the pasted string.
   * @param pastedSyntax the pasted string.
   */
  public void setPastedSyntax(String pastedSyntax)
  {
    this.pastedSyntax = pastedSyntax;
  }
  
  /**
   * Get the host name of the connection information.
   * @return the host name.
   */
  public String getHostName()
  {
    String rc = null;
    // Like the other connection getters, this reads from the repository first and falls back to
    // the stored descriptor; with neither set, it returns null.
    if (repository != null)
    {
      RepositoryConnectionDescriptor desc = repository.getRepositoryConnectionDescriptor();
      rc = desc.getHostName();
    }
    else if (descriptor != null)
    {
      rc = descriptor.getHostName();
    }
    return rc;
  }
  
  /**
   * Get the port number of the connection information.
   * @return the port number.
   */
  public int getPortNumber()
  {
    // -1 means there is no repository and no descriptor to read a port from.
    int rc = -1;
    if (repository != null)
    {
      RepositoryConnectionDescriptor desc = repository.getRepositoryConnectionDescriptor();
      rc = desc.getPortNumber();
    }
    else if (descriptor != null)
    {
      rc = descriptor.getPortNumber();
    }
    return rc;
  }
  
  /**
   * Get the domain name of the connection information.
   * @return the domain name.
   */
  public String getDomainName()
  {
    String rc = null;
    if (repository != null)
    {
      RepositoryConnectionDescriptor desc = repository.getRepositoryConnectionDescriptor();
      rc = desc.getDomainName();
    }
    else if (descriptor != null)
    {
      rc = descriptor.getDomainName();
    }
    return rc;
  }
  
  /**
   * Get the user name of the connection information.
   * @return the user name.
   */
  public String getUserName()
  {
    String rc = null;
    if (repository != null)
    {
      RepositoryConnectionDescriptor desc = repository.getRepositoryConnectionDescriptor();
      rc = desc.getUserName();
    }
    else if (descriptor != null)
    {
      rc = descriptor.getUserName();
    }
    return rc;
  }
  
  /**
   * Get the password of the connection information.
   * @return the password.
   */
  public String getPassword()
  {
    String rc = null;
    if (repository != null)
    {
      RepositoryConnectionDescriptor desc = repository.getRepositoryConnectionDescriptor();
      rc = desc.getPassword();
    }
    else if (descriptor != null)
    {
      rc = descriptor.getPassword();
    }
    return rc;
  }    
  
  /**
   * Get the use SSL of the connection information.
   * @return the use SSL option.
   */
  public boolean getUseSSL()
  {
    // false is returned when there is no repository and no descriptor.
    boolean rc = false;
    if (repository != null)
    {
      RepositoryConnectionDescriptor desc = repository.getRepositoryConnectionDescriptor();
      rc = desc.getUseSSL();
    }
    else if (descriptor != null)
    {
      rc = descriptor.getUseSSL();
    }
    return rc;
  }

  /**
   * Records the repository file object that was stored or retrieved.
   * @param fileObject the file object.
   * @throws RepositoryServerException if its type or folder cannot be read.
   */
  public void setRemoteFileObject(RepositoryFileObject fileObject) throws RepositoryServerException
  {
    remoteResourceName = fileObject.getName();
    remoteMimeType = fileObject.getBaseMimeType();
    remoteFolderPath = Repository.getFolderName(fileObject.getFullPathName());
    try
    {
      uriString = new URI(Repository.URI_SCHEME, null, getHostName(), getPortNumber(),
          fileObject.getFullPathName(), null, null).toString();
    }
    catch (URISyntaxException e)
    {
      uriString = null;
    }
  }

  /**
   * @return the name of the repository file object stored or retrieved, or null if none was.
   */
  public String getRemoteResourceName()
  {
    return remoteResourceName;
  }

  /**
   * @return the base MIME type of the repository file object stored or retrieved.
   */
  public String getRemoteMimeType()
  {
    return remoteMimeType;
  }

  /**
   * @return the full path of the folder of the repository file object stored or retrieved.
   */
  public String getRemoteFolderPath()
  {
    return remoteFolderPath;
  }

  /**
   * @return the URI of the repository file object stored or retrieved, with the host and port of
   * the repository, such as spsscr://host:8080/folder/name.
   */
  public String getUriString()
  {
    return uriString;
  }

  /**
   * @return the data set chosen for a retrieved report, or null.
   */
  public String getDataSet()
  {
    return dataSet;
  }

  public void setDataSet(String dataSet)
  {
    this.dataSet = dataSet;
  }

  /**
   * @return the prompt values given for a retrieved report, or null.
   */
  public ReportPromptParameters getReportPromptParameters()
  {
    return reportPromptParameters;
  }

  public void setReportPromptParameters(ReportPromptParameters reportPromptParameters)
  {
    this.reportPromptParameters = reportPromptParameters;
  }

  /**
   * Opens the content of the retrieved object: the retrieved file, or the content of the
   * retrieved version (of the latest version for a file object).
   * @return the content, or null if nothing was retrieved.
   * @throws IOException if the content cannot be read.
   * @throws RepositoryServerException if the repository cannot give the content.
   */
  public InputStream getRetrievedObjectAsInputStream() throws IOException, RepositoryServerException
  {
    if (retrievedObject instanceof File)
    {
      return new FileInputStream((File)retrievedObject);
    }
    if (retrievedObject instanceof RepositoryFileObject)
    {
      return ((RepositoryFileObject)retrievedObject).getLatestVersion().getContent();
    }
    if (retrievedObject instanceof RepositoryFileVersion)
    {
      return ((RepositoryFileVersion)retrievedObject).getContent();
    }
    return null;
  }
}
