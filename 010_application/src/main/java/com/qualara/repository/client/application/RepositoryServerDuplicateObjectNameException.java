package com.qualara.repository.client.application;

/**
 * An object of the same name already exists in the folder.
 */
public class RepositoryServerDuplicateObjectNameException extends RepositoryServerException
{
    public RepositoryServerDuplicateObjectNameException()
    {
        super();
    }

    public RepositoryServerDuplicateObjectNameException(String message)
    {
        super(message);
    }

    /**
     * The mapper raises this only for create and move, from a concurrency fault.
     */
    public RepositoryServerDuplicateObjectNameException(Throwable cause)
    {
        super(cause);
    }
}
