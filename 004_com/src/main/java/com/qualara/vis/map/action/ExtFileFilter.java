package com.qualara.vis.map.action;

import com.qualara.vis.map.wizard.MapLocalization;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Implementation of a file filter that matches file name extensions
 *
 *
 */
public class ExtFileFilter extends FileFilter
{

    private String[] extensions;

    /**
     * Constructor
     *
     * @param anExt the file extension to check against (e.g. ".java")
     */
    public ExtFileFilter(String anExt)
    {
        this(new String[] { anExt });
    }

    /**
     * Constructor
     *
     * @param anExtentions file extensions to check against (e.g. { ".java", ".htm", ".txt" } )
     */
    public ExtFileFilter(String[] anExtentions)
    {
        extensions = anExtentions;
    }

    /**
     * Decides which files are acceptable
     *
     * @param aFile the file to check
     * @return true if the file is acceptable
     */
    @Override
    public boolean accept(File aFile)
    {
        // The name is lower-cased before matching, so extensions must be given in lower case to
        // match at all.
        return aFile.isDirectory() || matches(aFile.getName().toLowerCase());
    }

    private boolean matches(String aFile)
    {
        for (String ext : extensions)
        {
            if (aFile.endsWith(ext))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The filter description to show in OS file browsers
     */
    @Override
    public String getDescription()
    {
        String rv = null;
        // Descriptions read "a", "a and b", or "a, b and c"; the joining word comes from
        // localization.
        switch (extensions.length)
        {
            case 1 :
                rv = extensions[0];
                break;
            case 2 :
                rv = extensions[0] + getAnd() + extensions[1];
                break;
            default :
                StringBuilder sb = new StringBuilder();
                // Every extension except the last two takes ", "; those two are joined by the
                // localized "and".
                for (int i = 0; i < extensions.length - 2; i++)
                {
                    sb.append(extensions[i]).append(", "); //$NON-NLS-1$
                }
                // An empty extension array falls through to here and gives an empty description.
                if (extensions.length > 0)
                {
                    sb.append(extensions[extensions.length - 2]).append(getAnd()).append(extensions[extensions.length - 1]);
                }
                rv = sb.toString();
                break;
        }
        return rv;
    }

    private String getAnd()
    {
        return " " + MapLocalization.getLocalizedMessage("and") + " ";
    }
}
