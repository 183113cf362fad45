package com.qualara.repository.client.application;

/**
 * The resource asked for does not exist in the repository.
 */
public class RepositoryServerResourceNotFoundException extends RepositoryServerException
{
    public RepositoryServerResourceNotFoundException()
    {
        super();
    }

    public RepositoryServerResourceNotFoundException(String message)
    {
        super(message);
    }

    /**
     * Query and label lookups do not declare this, so there the mapper rewraps it as a server
     * error.
     */
    public RepositoryServerResourceNotFoundException(Throwable cause)
    {
        super(cause);
    }
}
