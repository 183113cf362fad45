package com.qualara.repository.client.application;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.activation.MimeType;

/**
 * Repository file objects are repository controlled resources with additional
 * branched versioning capabilities.
 * 
 */
public interface RepositoryFileObject
	extends RepositoryControlledResource
{

    /**
     * @return the mime type of this file object
     * 
     * @throws RepositoryServerConnectionFailedException if a connection to the
     *                repository server cannot be made or fails.  This may occur
     *                when the network path is lost or if the repository service
     *                has been shut down.
     *
     * @throws RepositoryServerResourceNotFoundException if the mime type associated
     *                with this file cannot be found.
     *                
     * @throws RepositoryServerResourceAuthorizationException if the current user is
     *                lacking in permissions for the specified resource.
     *                
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
     */
    public abstract MimeType getMimeType() 
    	throws RepositoryServerConnectionFailedException, 
    	RepositoryServerResourceNotFoundException, 
    	RepositoryServerResourceAuthorizationException, 
    	RepositoryServerErrorException;
    
	/**
	 * @return the mime type of the contents of this file.
	 * 
 	 * @throws RepositoryServerConnectionFailedException if a connection to the
     *                repository server cannot be made or fails.  This may occur
     *                when the network path is lost or if the repository service
     *                has been shut down.
     *
     * @throws RepositoryServerResourceNotFoundException if the mime type associated
     *                with this file cannot be found.
     *                
     * @throws RepositoryServerResourceAuthorizationException if the current user is
     *                lacking in permissions for the specified resource.
     *                
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
     */
	public abstract String getBaseMimeType()
		throws RepositoryServerConnectionFailedException, 
		RepositoryServerResourceNotFoundException, 
		RepositoryServerResourceAuthorizationException, 
		RepositoryServerErrorException;

    /**
     * @return the most recent version of this resource.
     *
	 * @throws RepositoryServerConnectionFailedException if a connection to the
	 *                repository server cannot be made or fails.  This may occur
	 *                when the network path is lost or if the repository service
	 *                has been shut down.
	 *				
	 * @throws RepositoryServerResourceAuthorizationException if the current user is
	 *                lacking in permissions for the specified resource.
	 * 
     * @throws RepositoryServerResourceNotFoundException 
     *                if the specified version of this file cannot be found.
     * 
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
     */
    public abstract RepositoryFileVersion getLatestVersion()
        throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;
    
    /**
     * @return the specified version of this file object.
     * 
     * @throws RepositoryServerConnectionFailedException if a connection to the
	 *                repository server cannot be made or fails.  This may occur
	 *                when the network path is lost or if the repository service
	 *                has been shut down.
	 *				
	 * @throws RepositoryServerResourceAuthorizationException if the current user is
	 *                lacking in permissions for the specified resource.
	 * 
     * @throws RepositoryServerResourceNotFoundException 
     *                if the specified version of this file cannot be found.
     * 
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
     */
    public abstract RepositoryFileVersion getVersion(String versionId)
    	throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

    /**
     * @return the list of all versions of this file object.
     * 
     * @throws RepositoryServerConnectionFailedException if a connection to the
	 *                repository server cannot be made or fails.  This may occur
	 *                when the network path is lost or if the repository service
	 *                has been shut down.
	 *				
	 * @throws RepositoryServerResourceAuthorizationException if the current user is
	 *                lacking in permissions for the specified resource.
	 * 
     * @throws RepositoryServerResourceNotFoundException 
     *                if one or more of the versions of this file cannot be found.
     * 
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
     */
    public abstract List getVersions() 
        throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException, RepositoryServerErrorException, RepositoryServerResourceAuthorizationException;
    
     /**
     * Adds a file version to this file object.  Repository File Objects can have
     * file versions associated with them. The version must have a unique name.
     * 
     * @param name the name of the version.
     * 
     * @param content the file containing content to associate to this version.
     * 
     * @return the RepositoryFileVersion which was created.
     * 
     * @throws RepositoryServerConnectionFailedException if a connection to the
	 *                repository server cannot be made or fails.  This may occur
	 *                when the network path is lost or if the repository service
	 *                has been shut down.
	 *				
	 * @throws RepositoryServerResourceAuthorizationException if the current user is
	 *                lacking in permissions for the specified resource.
	 * 
     * @throws IOException if the content specified cannot be opened for reading.
     * 
     * @throws RepositoryServerDuplicateObjectNameException if an object with the
     *                specified name already exists.
     *
     * @throws RepositoryServerResourceNotFoundException if the folder cannot be
     *                found.  This can occur if there is a security problem or if
     *                the folder has been deleted.
     *
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
     */
    public abstract RepositoryFileVersion createNewVersion(String name, File content)
        throws RepositoryServerConnectionFailedException, RepositoryServerDuplicateObjectNameException, IOException, RepositoryServerErrorException, RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException;
    
	/**
	 * @return a List of <class>String</class> objects representing the
	 *         keywords of this file object.
	 * 
     * @throws RepositoryServerConnectionFailedException if a connection to the
	 *                repository server cannot be made or fails.  This may occur
	 *                when the network path is lost or if the repository service
	 *                has been shut down.
	 *				
	 * @throws RepositoryServerResourceAuthorizationException if the current user is
	 *                lacking in permissions for the specified resource.
	 * 
     * @throws RepositoryServerResourceNotFoundException if the associated keywords
     *                cannot be found.
     *                   
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
	 */
	public abstract List getKeywords()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * @return a List of <class>String</class> objects representing the topics of
	 *         this file object.
	 * 
     * @throws RepositoryServerConnectionFailedException if a connection to the
	 *                repository server cannot be made or fails.  This may occur
	 *                when the network path is lost or if the repository service
	 *                has been shut down.
	 *				
	 * @throws RepositoryServerResourceAuthorizationException if the current user is
	 *                lacking in permissions for the specified resource.
	 * 
     * @throws RepositoryServerResourceNotFoundException if the associated topics
     *                cannot be found.
     *                   
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
	 */
	public abstract List getTopics()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException, RepositoryServerErrorException, RepositoryServerResourceAuthorizationException;

	/**
	 * @return a String representin the author of this file object.
	 * 
     * @throws RepositoryServerConnectionFailedException if a connection to the
	 *                repository server cannot be made or fails.  This may occur
	 *                when the network path is lost or if the repository service
	 *                has been shut down.
	 *				
	 * @throws RepositoryServerResourceAuthorizationException if the current user is
	 *                lacking in permissions for the specified resource.
	 * 
     * @throws RepositoryServerResourceNotFoundException if the associated author
     *                cannot be found.
     *                   
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
	 */
	public abstract String getAuthor()
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * @param keywords a List of <class>String</class> objects representing the
	 *        keywords of this file object.
	 * 
     * @throws RepositoryServerConnectionFailedException if a connection to the
	 *                repository server cannot be made or fails.  This may occur
	 *                when the network path is lost or if the repository service
	 *                has been shut down.
	 *				
	 * @throws RepositoryServerResourceAuthorizationException if the current user is
	 *                lacking in permissions for the specified resource.
	 * 
     * @throws RepositoryServerResourceNotFoundException if the associated keywords
     *                cannot be found.
     *                   
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
	 */
	public abstract void setKeywords(List keywords)
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * @param topics a List of <class>String</class> objects representing the
	 *        topics of this file object.
	 * 
     * @throws RepositoryServerConnectionFailedException if a connection to the
	 *                repository server cannot be made or fails.  This may occur
	 *                when the network path is lost or if the repository service
	 *                has been shut down.
	 *				
	 * @throws RepositoryServerResourceAuthorizationException if the current user is
	 *                lacking in permissions for the specified resource.
	 * 
     * @throws RepositoryServerResourceNotFoundException if the associated topics
     *                cannot be found.
     *                   
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
	 */
	public abstract void setTopics(List topics)
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;

	/**
	 * @param author a String representing the author of this file object.
	 * 
     * @throws RepositoryServerConnectionFailedException if a connection to the
	 *                repository server cannot be made or fails.  This may occur
	 *                when the network path is lost or if the repository service
	 *                has been shut down.
	 *				
	 * @throws RepositoryServerResourceAuthorizationException if the current user is
	 *                lacking in permissions for the specified resource.
	 * 
     * @throws RepositoryServerResourceNotFoundException if the associated author
     *                cannot be found.
     *                   
     * @throws RepositoryServerErrorException is general server error has occured.  
     *                The original exception has been translated and is wrapped
     *                in this one.
	 */
	public abstract void setAuthor(String author)
		throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException, RepositoryServerResourceAuthorizationException, RepositoryServerErrorException;
	
	/**
	 * @return <code>true</code> if this instance represents an object
	 * stored locally, false otherwise.
	 */
	public boolean isLocal();
	
	/**
	 * @return a URI representation of the object
	 */
	public URI toURI();
}
