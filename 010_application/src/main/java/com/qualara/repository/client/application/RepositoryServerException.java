package com.qualara.repository.client.application;

/**
 * The base of the exceptions that the repository client throws when an operation on the
 * repository server fails.
 */
public class RepositoryServerException extends Exception
{
    public RepositoryServerException()
    {
        super();
    }

    public RepositoryServerException(String message)
    {
        super(message);
    }

    /**
     * The mapper passes any subclass through unchanged and never wraps it twice.
     */
    public RepositoryServerException(Throwable cause)
    {
        super(cause);
    }
}
