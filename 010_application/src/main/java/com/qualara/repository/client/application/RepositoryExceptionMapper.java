/*
 * Translates what a content repository web service call threw into the client's exception types
 * and throws the result. Each package-level method pairs one service operation with map, which
 * picks the client type, and a throw helper that lets out only what that operation declares. The
 * helpers chain from throwNamedResourceException to throwResourceException to
 * throwServerException, each throwing its own types and passing the rest on. Only create and move
 * map with nameConflict set, and every path ends in a throw, so none of these methods returns
 * normally.
 */
package com.qualara.repository.client.application;

import com.qualara.repository.RepositoryDatabaseException;
import com.qualara.repository.ResourceAuthorizationException;
import com.qualara.repository.ResourceConcurrencyException;
import com.qualara.repository.ResourceNotFoundException;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

/**
 * Translates what a call of the content repository web service threw into the repository client's
 * exceptions, and throws them. Each method throws only the exceptions that the operation it is
 * named after declares; anything else becomes a {@link RepositoryServerErrorException}.
 */
final class RepositoryExceptionMapper
{
    private RepositoryExceptionMapper()
    {
    }

    /**
     * Get, update and delete share this path; for them a concurrency fault is not a name conflict.
     */
    static void throwGetResourceException(Exception e)
        throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
        RepositoryServerResourceAuthorizationException, RepositoryServerErrorException
    {
        throwResourceException(map(e, false));
    }

    static void throwUpdateResourceException(Exception e)
        throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
        RepositoryServerResourceAuthorizationException, RepositoryServerErrorException
    {
        throwResourceException(map(e, false));
    }

    static void throwDeleteResourceException(Exception e)
        throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
        RepositoryServerResourceAuthorizationException, RepositoryServerErrorException
    {
        throwResourceException(map(e, false));
    }

    /**
     * A name conflict in the target folder becomes a {@link RepositoryServerDuplicateObjectNameException}.
     */
    static void throwCreateResourceException(Exception e)
        throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
        RepositoryServerResourceAuthorizationException, RepositoryServerErrorException,
        RepositoryServerDuplicateObjectNameException
    {
        throwNamedResourceException(map(e, true));
    }

    /**
     * A name conflict in the target folder becomes a {@link RepositoryServerDuplicateObjectNameException}.
     */
    static void throwMoveResourceException(Exception e)
        throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
        RepositoryServerResourceAuthorizationException, RepositoryServerErrorException,
        RepositoryServerDuplicateObjectNameException
    {
        throwNamedResourceException(map(e, true));
    }

    static void throwQueryException(Exception e)
        throws RepositoryServerConnectionFailedException, RepositoryServerErrorException
    {
        throwServerException(map(e, false));
    }

    static void throwFindAllLabelsException(Exception e)
        throws RepositoryServerConnectionFailedException, RepositoryServerErrorException
    {
        throwServerException(map(e, false));
    }

    /**
     * Checks run in order and the first match wins; the service faults extend AxisFault, which
     * Axis derives from RemoteException, so they are tested before the RemoteException check, or
     * every fault would come out as a failed connection.
     */
    private static RepositoryServerException map(Exception e, boolean nameConflict)
    {
        // An exception already in the client's terms passes through unchanged, so mapping it twice
        // leaves it as it was.
        if (e instanceof RepositoryServerException)
        {
            return (RepositoryServerException)e;
        }
        if (e instanceof ResourceNotFoundException)
        {
            return new RepositoryServerResourceNotFoundException(e);
        }
        if (e instanceof ResourceAuthorizationException)
        {
            return new RepositoryServerResourceAuthorizationException(e);
        }
        // Only create and move pass true: createResource throwing a ResourceConcurrencyException
        // gives a RepositoryServerDuplicateObjectNameException here, which
        // throwNamedResourceException then throws.
        if (e instanceof ResourceConcurrencyException && nameConflict)
        {
            return new RepositoryServerDuplicateObjectNameException(e);
        }
        // With nameConflict false a concurrency fault is a plain server error: an updateResource
        // ResourceConcurrencyException goes through throwResourceException and is thrown by
        // throwServerException.
        if (e instanceof ResourceConcurrencyException || e instanceof RepositoryDatabaseException)
        {
            return new RepositoryServerErrorException(e);
        }
        // A malformed service URL, a JAX-RPC ServiceException or any other remote failure counts
        // as a failed connection.
        if (e instanceof MalformedURLException || e instanceof ServiceException || e instanceof RemoteException)
        {
            return new RepositoryServerConnectionFailedException(e);
        }
        // Anything else, such as a runtime exception, is wrapped as a server error.
        return new RepositoryServerErrorException(e);
    }

    /**
     * Used only by create and move, the two operations that declare the duplicate-name exception;
     * every other type goes on to the resource checks.
     */
    private static void throwNamedResourceException(RepositoryServerException e)
        throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
        RepositoryServerResourceAuthorizationException, RepositoryServerErrorException,
        RepositoryServerDuplicateObjectNameException
    {
        if (e instanceof RepositoryServerDuplicateObjectNameException)
        {
            throw (RepositoryServerDuplicateObjectNameException)e;
        }
        throwResourceException(e);
    }

    /**
     * Throws the not-found and authorization types that resource operations declare and passes the
     * rest to throwServerException.
     */
    private static void throwResourceException(RepositoryServerException e)
        throws RepositoryServerConnectionFailedException, RepositoryServerResourceNotFoundException,
        RepositoryServerResourceAuthorizationException, RepositoryServerErrorException
    {
        if (e instanceof RepositoryServerResourceNotFoundException)
        {
            throw (RepositoryServerResourceNotFoundException)e;
        }
        if (e instanceof RepositoryServerResourceAuthorizationException)
        {
            throw (RepositoryServerResourceAuthorizationException)e;
        }
        throwServerException(e);
    }

    /**
     * Query and findAllLabels come straight here, since they declare only these two types.
     */
    private static void throwServerException(RepositoryServerException e)
        throws RepositoryServerConnectionFailedException, RepositoryServerErrorException
    {
        if (e instanceof RepositoryServerConnectionFailedException)
        {
            throw (RepositoryServerConnectionFailedException)e;
        }
        if (e instanceof RepositoryServerErrorException)
        {
            throw (RepositoryServerErrorException)e;
        }
        // Any other type, one the calling operation does not declare, is wrapped in a new
        // RepositoryServerErrorException.
        throw new RepositoryServerErrorException(e);
    }
}
