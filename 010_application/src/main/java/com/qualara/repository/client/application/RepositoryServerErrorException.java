package com.qualara.repository.client.application;

/**
 * The repository server reported an error, or the exchange with it failed.
 */
public class RepositoryServerErrorException extends RepositoryServerException
{
    public RepositoryServerErrorException()
    {
        super();
    }

    public RepositoryServerErrorException(String message)
    {
        super(message);
    }

    public RepositoryServerErrorException(Throwable cause)
    {
        // The mapper's fallback: database faults, concurrency faults and anything unrecognised
        // arrive here.
        super(cause);
    }
}
