package com.qualara.pes.util;

import com.qualara.pes.util.locale.UILocale;

import java.util.HashMap;
import java.util.Map;

/**
 * A type of the files that the repository browser stores and retrieves: a name, a MIME type and a
 * file name extension. The subclasses register their types by MIME type in
 * {@link #MIME_TYPE_TO_REPOSITORY_FILE_TYPE}.
 */
public class RepositoryFileType
{
    /** The registered file types by MIME type. */
    protected static final Map MIME_TYPE_TO_REPOSITORY_FILE_TYPE = new HashMap();

    /** Any type of file. */
    public static final RepositoryFileType OBJECT = new RepositoryFileType("object", "application/octet-stream", "");

    private final String name;
    private final String mimeType;
    private final String extension;

    /**
     * @param name the name of the type, which its label and image are looked up by
     * @param mimeType the base MIME type of the files of this type
     * @param extension the file name extension, with its dot
     */
    public RepositoryFileType(String name, String mimeType, String extension)
    {
        this.name = name;
        this.mimeType = mimeType;
        this.extension = extension;
    }

    /**
     * @return the registered file type of the base MIME type, or {@link #OBJECT} if there is none.
     */
    public static RepositoryFileType getRepositoryFileType(String mimeType)
    {
        // The key must match exactly, without parameters or other case. Types register only when
        // their class initializes, so until VisualizationType has loaded, its MIME types also give
        // OBJECT.
        RepositoryFileType type = (RepositoryFileType)MIME_TYPE_TO_REPOSITORY_FILE_TYPE.get(mimeType);
        return (type != null) ? type : OBJECT;
    }

    public String getFileTypeName()
    {
        return name;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public String getExtension()
    {
        return extension;
    }

    /**
     * @return the name of the type for titles and lists.
     */
    public String getTitleDescription()
    {
        // Compared by identity: another type named "object" is not OBJECT and gets a
        // DescriptorRendererHelper key.
        if (this == OBJECT)
        {
            return UILocale.getLabel("RepositoryFileType.anyType");
        }
        // For example, the name "vizMap" gives the key "DescriptorRendererHelper.vizMap".
        return UILocale.getLabel("DescriptorRendererHelper." + name);
    }

    /**
     * @return the key of the image of this type in the labels bundle.
     */
    public String getImageKey()
    {
        return (this == OBJECT) ? "ResourceView.object" : "DescriptorRendererHelper." + name;
    }

    public String toString()
    {
        // Combo boxes and lists show the title, since their default renderers use toString.
        return getTitleDescription();
    }
}
