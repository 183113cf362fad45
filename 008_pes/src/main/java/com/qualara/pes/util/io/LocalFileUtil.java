package com.qualara.pes.util.io;

/**
 * Helpers for the names of local files.
 */
public class LocalFileUtil
{
    /** The characters that no file or folder name may hold. */
    public static final String ILLEGAL_CHARS = "<>/\\:*?\"|";

    protected LocalFileUtil()
    {
    }

    /**
     * @return the name with each character that no file name may hold replaced by '_'; a null name
     *         stays null.
     */
    public static String cleanFileName(String name)
    {
        if (name == null)
        {
            return null;
        }
        char[] chars = name.toCharArray();
        // One character is replaced by one, so the length stays the same. For example, "a/b:c"
        // becomes "a_b_c".
        for (int i = 0; i < chars.length; i++)
        {
            if (ILLEGAL_CHARS.indexOf(chars[i]) >= 0)
            {
                chars[i] = '_';
            }
        }
        return new String(chars);
    }
}
