package com.qualara.repository.client.application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * RepositoryFileVersion objects are repository resources which are versioned.
 * This interface provides access to the version to label, creator, and content.
 * 
 * 
 */
public interface RepositoryFileVersion
	extends RepositoryResource, com.qualara.repository.client.application.jaxws.RepositoryFileVersion
{

	/**
	 * @return the version label.
	 */
	public abstract String getLabel()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * Sets the version label.
	 * 
	 * @param label
	 *            the label of this version.
	 */
	public abstract void setLabel(String label)
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * @return the unique version identifier, the version marker, this version.
	 */
	public abstract String getVersion()
		throws RepositoryServerConnectionFailedException;

	/**
     * @return the User that created this version.
     *
	 * @throws RepositoryServerConnectionFailedException if a connection to the
	 *                repository server cannot be made or fails.  This may occur
	 *                when the network path is lost or if the repository service
	 *                has been shut down.
	 *				
	 * @throws RepositoryServerResourceAuthorizationException if the current user is
	 *                lacking in permissions for the specified resource.
	 * 
     * @throws RepositoryServerResourceNotFoundException if the specified version of this file cannot be found.
     * 
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
	 */
	public abstract String getCreatedBy()
		throws RepositoryServerConnectionFailedException,RepositoryServerResourceNotFoundException,RepositoryServerResourceAuthorizationException,RepositoryServerErrorException;

	/**
	 * @return the size of the contents in bytes, or null
	 *         if the size was not determined.
	 */
	public abstract Integer getContentSize()
		throws RepositoryServerConnectionFailedException,
		RepositoryServerResourceNotFoundException,
		RepositoryServerResourceAuthorizationException,
		RepositoryServerErrorException;

	/**
     * Will return a stream which the user should close.  Note that
     * calling this will cause a new temporary file to be created if an
     * inputstream has not already been created
     * 
     * @return a binary stream of this file version's content.
     *
     * @throws RepositoryServerConnectionFailedException if a connection to the
	 *                repository server cannot be made or fails.  This may occur
	 *                when the network path is lost or if the repository service
	 *                has been shut down.
	 *				
	 * @throws IOException if the content cannot be read from the repository.
	 * 
	 * @throws RepositoryServerResourceAuthorizationException if the current user is
	 *                lacking in permissions for the specified resource.
	 * 
     * @throws RepositoryServerResourceNotFoundException if the specified version of this file cannot be found.
     * 
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
     */
    public abstract InputStream getContent()
        throws RepositoryServerConnectionFailedException, IOException, RepositoryServerErrorException,RepositoryServerResourceNotFoundException,RepositoryServerResourceAuthorizationException;

    
    /**
     * @param destination the file to write the content to.
     * 
     * @return the file corresponding to the version's content.
     *
	 * @throws RepositoryServerConnectionFailedException if a connection to the
	 *                repository server cannot be made or fails.  This may occur
	 *                when the network path is lost or if the repository service
	 *                has been shut down.
	 *				
	 * @throws IOException if the content cannot be read from the repository.
	 * 
	 * @throws RepositoryServerResourceAuthorizationException if the current user is
	 *                lacking in permissions for the specified resource.
	 * 
     * @throws RepositoryServerResourceNotFoundException if the specified version of this file cannot be found.
     * 
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
     */
    public abstract File getContentAsFile(File destination) 
        throws RepositoryServerConnectionFailedException, IOException, RepositoryServerErrorException, RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException;


    /**
     * @return the file corresponding to the version's content.
     *
	 * @throws RepositoryServerConnectionFailedException if a connection to the
	 *                repository server cannot be made or fails.  This may occur
	 *                when the network path is lost or if the repository service
	 *                has been shut down.
	 *				
	 * @throws IOException if the content cannot be read from the repository.
	 * 
	 * @throws RepositoryServerResourceAuthorizationException if the current user is
	 *                lacking in permissions for the specified resource.
	 * 
     * @throws RepositoryServerResourceNotFoundException if the specified version of this file cannot be found.
     * 
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
     */
    public File getContentAsFile() 
        throws RepositoryServerConnectionFailedException,IOException,RepositoryServerErrorException,RepositoryServerResourceNotFoundException,RepositoryServerResourceAuthorizationException;

	/**
	 * @return the file object corresponding to this version.
	 * 
     * @throws RepositoryServerConnectionFailedException if a connection to the
	 *                repository server cannot be made or fails.  This may occur
	 *                when the network path is lost or if the repository service
	 *                has been shut down.
	 *				
	 * @throws RepositoryServerResourceAuthorizationException if the current user is
	 *                lacking in permissions for the specified resource.
	 * 
     * @throws RepositoryServerResourceNotFoundException if the specified version of this file cannot be found.
     * 
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
	 */
	public abstract RepositoryFileObject getFileObject()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException, RepositoryServerErrorException, RepositoryServerResourceAuthorizationException;
	
	/**
	 * @return a URI representation of the object
	 */
	public URI toURI();

}
