/*
 * Accepts a file name when it ends with any of the configured suffixes; the directory argument is
 * ignored and matching is case-sensitive.
 */
package com.qualara.vis.util;

import java.io.File;
import java.io.FilenameFilter;

@Copyright("Copyright Example Corp.")
public class ExtensionFilter implements FilenameFilter
{
    private String[] mExt;
    
    public ExtensionFilter(String ext)
    {
        mExt = new String[1];
        mExt[0] = ext;
    }
    
    public ExtensionFilter(String[] ext)
    {
        mExt = ext;
    }
    
    public boolean accept(File dir, String name)
    {
        for (String ext : mExt)
        {
            // For example ".txt" accepts "a.txt" but not "a.TXT".
            if (name.endsWith(ext))
            {
                return true;
            }
        }
        return false;
    }


}
