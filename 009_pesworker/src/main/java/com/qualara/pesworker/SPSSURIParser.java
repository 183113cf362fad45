package com.qualara.pesworker;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Splits the repository URI that a host program stores an object under, such as
 * "spsscr://folder/sub/name.sps#l.label#d.description#k.keyword1;keyword2", into the folder path,
 * the resource name, and the label, description and keywords given after '#' (in any order, each
 * at most once). "%20" stands for a space.
 */
public class SPSSURIParser
{
    private static final String SCHEME = "spsscr:";

    private String folderPath = "/";
    private String resourceName = "";
    private String label;
    private String description;
    private String keywords;

    public SPSSURIParser(String uri)
    {
        // Replaced before splitting, so spaces in the label, description and keywords are restored
        // too. Other percent escapes stay as they are.
        String rest = uri.replaceAll("%20", " ");
        // The scheme is matched ignoring case and is optional.
        if (rest.regionMatches(true, 0, SCHEME, 0, SCHEME.length()))
        {
            rest = rest.substring(SCHEME.length());
        }
        // No folder, name, label, description or keyword can hold '#'. String.split drops trailing
        // empty parts.
        String[] parts = rest.split("#");
        String path = parts[0].replaceAll("/+", "/");
        int slash = path.lastIndexOf('/');
        if (slash >= 0)
        {
            // Here slash is 11, so the folder path is "/folder/sub". With no slash at all, the
            // folder stays "/".
            folderPath = (slash == 0) ? "/" : path.substring(0, slash);
            // A relative path such as "folder/name.sps" still gives "/folder".
            if (!folderPath.startsWith("/"))
            {
                folderPath = "/" + folderPath;
            }
        }
        // With no slash, slash + 1 is 0 and the whole path is the name. A trailing slash gives an
        // empty name.
        resourceName = path.substring(slash + 1);
        // Parts with an unknown prefix are ignored. When an item is given twice, the later one
        // wins.
        for (int i = 1; i < parts.length; i++)
        {
            if (parts[i].startsWith("l."))
            {
                label = parts[i].substring(2);
            }
            else if (parts[i].startsWith("d."))
            {
                description = parts[i].substring(2);
            }
            else if (parts[i].startsWith("k."))
            {
                keywords = parts[i].substring(2);
            }
        }
    }

    /**
     * @return the full path of the folder, "/" for the root.
     */
    public String getFolderPath()
    {
        return folderPath;
    }

    public String getResourceName()
    {
        return resourceName;
    }

    /**
     * @return the label, or null if none is given.
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * @return the description, or null if none is given.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @return the keywords, separated by ';' in the URI.
     */
    public Vector getKeywordsAsVector()
    {
        Vector result = new Vector();
        if (keywords != null)
        {
            StringTokenizer tokenizer = new StringTokenizer(keywords, ";");
            while (tokenizer.hasMoreTokens())
            {
                // Keywords are trimmed and empty ones dropped, so "a; ;b" gives [a, b].
                String keyword = tokenizer.nextToken().trim();
                if (keyword.length() > 0)
                {
                    result.add(keyword);
                }
            }
        }
        return result;
    }
}
