package com.qualara.repository.client.application;

/**
 * No connection to the repository server can be established, or the server refused the credentials.
 */
public class RepositoryServerConnectionFailedException extends RepositoryServerException
{
    public RepositoryServerConnectionFailedException()
    {
        super();
    }

    public RepositoryServerConnectionFailedException(String message)
    {
        super(message);
    }

    /**
     * The mapper wraps MalformedURLException, ServiceException and RemoteException in this.
     */
    public RepositoryServerConnectionFailedException(Throwable cause)
    {
        super(cause);
    }
}
