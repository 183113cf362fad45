package com.qualara.pesworker;

/**
 * The constants that the repository worker shares with its host program. The content type codes
 * that storeObject takes are those of {@link SPSSRepositoryFileType}.
 */
public interface Constants
{
}
