package com.qualara.pes;

import com.qualara.pes.util.RepositoryFileType;
import com.qualara.repository.client.application.RepositoryFileObject;
import com.qualara.repository.client.application.RepositoryFileVersion;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.repository.client.application.jaxws.RepositoryFolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reads, without any dialog, the files of one type in a repository folder: of each, the version
 * that carries a label, or the latest version when no label is given.
 */
public class SimpleRetrieve
{
    private final String label;
    private final RepositoryFileType fileType;

    /**
     * @param label the label of the versions to read, or null or "" for the latest versions
     * @param fileType the type of the files to read; {@link RepositoryFileType#OBJECT} for all
     */
    public SimpleRetrieve(String label, RepositoryFileType fileType)
    {
        this.label = label;
        this.fileType = fileType;
    }

    /**
     * @return the {@link RepositoryFileVersion}s read, by file name; files without a version of
     *         the label are left out.
     */
    public Collection retrieveSimple(RepositoryFolder folder) throws RepositoryServerException
    {
        // OBJECT stands for every type, so the folder is listed without a MIME type filter.
        List files = (fileType == RepositoryFileType.OBJECT) ? folder.getFileObjects()
            : folder.getFileObjects(fileType.getMimeType());
        List versions = new ArrayList();
        for (Iterator it = files.iterator(); it.hasNext();)
        {
            RepositoryFileVersion version = getVersion((RepositoryFileObject)it.next());
            // A null version means no version of the file carries the label, so the result can
            // hold fewer entries than the folder has files.
            if (version != null)
            {
                versions.add(version);
            }
        }
        // The versions are in the order in which the folder listed their files.
        return versions;
    }

    /**
     * @return the files read, with their content as UTF-8 text, by name.
     */
    public HashMap<String, RemoteFileInfo> retrieve(RepositoryFolder folder) throws RepositoryServerException
    {
        HashMap<String, RemoteFileInfo> infos = new HashMap<String, RemoteFileInfo>();
        for (Iterator it = retrieveSimple(folder).iterator(); it.hasNext();)
        {
            RepositoryFileVersion version = (RepositoryFileVersion)it.next();
            String name = version.getFileObject().getName();
            // If two versions share a file name, only the last one read stays in the map.
            infos.put(name, new RemoteFileInfo(name, version.getCreationDate(), readContent(version)));
        }
        return infos;
    }

    private RepositoryFileVersion getVersion(RepositoryFileObject file) throws RepositoryServerException
    {
        // Null and "" both mean the latest version.
        if (label == null || label.length() == 0)
        {
            return file.getLatestVersion();
        }
        // The first version whose label equals the given one wins, and case counts.
        for (Iterator it = file.getVersions().iterator(); it.hasNext();)
        {
            RepositoryFileVersion version = (RepositoryFileVersion)it.next();
            if (label.equals(version.getLabel()))
            {
                return version;
            }
        }
        // retrieveSimple leaves out files that get null here.
        return null;
    }

    private static String readContent(RepositoryFileVersion version) throws RepositoryServerException
    {
        try
        {
            InputStream in = version.getContent();
            try
            {
                // The whole content is held in memory before it is decoded.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer))
                {
                    out.write(buffer, 0, n);
                }
                // The bytes are decoded only once all of them are read, so a multi-byte character
                // split across two 8192-byte reads still decodes correctly.
                return out.toString("UTF-8");
            }
            finally
            {
                // The stream is closed even when a read fails.
                in.close();
            }
        }
        catch (IOException e)
        {
            // Read failures reach callers as the repository exception they already handle.
            throw new RepositoryServerException(e);
        }
    }
}
