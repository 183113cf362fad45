package com.qualara.pes;

import java.io.File;

/**
 * Supplies the file that the repository browser stores, written when it is asked for.
 */
public interface FileSource
{
    /**
     * Writes the content to be stored to a local file.
     *
     * @param name the name the content is to be stored under
     * @param hasPrompt whether the content is stored with prompt parameters, so that it has to
     *        carry its data with it
     * @return the file written, or null if it could not be written.
     */
    public File createFile(String name, boolean hasPrompt);
}
