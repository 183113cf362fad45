package com.qualara.repository.client.application;

/**
 * The caller may not perform the operation on the resource.
 */
public class RepositoryServerResourceAuthorizationException extends RepositoryServerException
{
    public RepositoryServerResourceAuthorizationException()
    {
        super();
    }

    public RepositoryServerResourceAuthorizationException(String message)
    {
        super(message);
    }

    /**
     * The mapper builds this around a ResourceAuthorizationException from the web service.
     */
    public RepositoryServerResourceAuthorizationException(Throwable cause)
    {
        super(cause);
    }
}
