/*
 * Defines five file types of the chart designer as constants, each with a name, a MIME type and an
 * extension. The static block registers each of them under its MIME type in RepositoryFileType's
 * shared map, so getRepositoryFileType can resolve these MIME types to them. Lookups made before
 * this class is initialized find none of them and return OBJECT.
 */
package com.qualara.pes.util;

/**
 * The file types of the chart designer in the repository: visualizations, templates, style sheets,
 * maps, and the report designs that data can be taken from.
 */
public class VisualizationType extends RepositoryFileType
{
    public static final VisualizationType SPECIFICATION =
        new VisualizationType("vizSpecification", "application/x-vnd.qualara-viz", ".viz");

    public static final VisualizationType TEMPLATE =
        new VisualizationType("vizTemplate", "application/x-vnd.qualara-viztemplate", ".viztemplate");

    public static final VisualizationType STYLE =
        new VisualizationType("vizStyle", "application/x-vnd.qualara-vizstyle", ".vizstyle");

    public static final VisualizationType MAP =
        new VisualizationType("vizMap", "application/x-vnd.qualara-vizmap", ".smz");

    public static final VisualizationType RPTDESIGN =
        new VisualizationType("reportDesign", "application/x-vnd.qualara-rptdesign", ".rptdesign");

    /**
     * The static block comes after the constant declarations in the source, so the constants are
     * already built when they are registered.
     */
    static
    {
        MIME_TYPE_TO_REPOSITORY_FILE_TYPE.put(SPECIFICATION.getMimeType(), SPECIFICATION);
        MIME_TYPE_TO_REPOSITORY_FILE_TYPE.put(TEMPLATE.getMimeType(), TEMPLATE);
        MIME_TYPE_TO_REPOSITORY_FILE_TYPE.put(STYLE.getMimeType(), STYLE);
        MIME_TYPE_TO_REPOSITORY_FILE_TYPE.put(MAP.getMimeType(), MAP);
        MIME_TYPE_TO_REPOSITORY_FILE_TYPE.put(RPTDESIGN.getMimeType(), RPTDESIGN);
    }

    /**
     * Instances made through this constructor are not registered; only the five constants are.
     */
    public VisualizationType(String name, String mimeType, String extension)
    {
        super(name, mimeType, extension);
    }
}
