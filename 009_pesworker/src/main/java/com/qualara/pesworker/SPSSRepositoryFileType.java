/*
 * Maps the SPSS content kinds to repository file types, each with a name, a MIME string and a file
 * extension. A caller's integer content code goes through matchRepositoryFileType to a type, whose
 * MIME string PESWorker extends with a codepage parameter when it creates a repository object. In
 * the other direction, getRepositoryFileType turns a stored object's base MIME type back into a
 * type, whose extension PESWorker uses to name retrieved files. That lookup reads a map shared
 * with RepositoryFileType, into which fill adds the eight SPSS pairs the first time they are
 * missing.
 */
package com.qualara.pesworker;

import com.qualara.pes.util.RepositoryFileType;

public final class SPSSRepositoryFileType extends RepositoryFileType
{
    /**
     * Registers each of the eight SPSS MIME strings against its instance in the map inherited from
     * RepositoryFileType. It runs from getRepositoryFileType, after class initialisation, so all
     * instances it puts are already built.
     */
    static void fill()
    {
        MIME_TYPE_TO_REPOSITORY_FILE_TYPE.put(SPSS_SYNTAX_MIME_TYPE, SPSS_SYNTAX);
        MIME_TYPE_TO_REPOSITORY_FILE_TYPE.put(SPSS_OUTPUT_VIEWER_MIME_TYPE, SPSS_OUTPUT_VIEWER);
        MIME_TYPE_TO_REPOSITORY_FILE_TYPE.put(SPSS_OUTPUT_DRAFT_MIME_TYPE, SPSS_OUTPUT_DRAFT);
        MIME_TYPE_TO_REPOSITORY_FILE_TYPE.put(SPSS_DATA_MIME_TYPE, SPSS_DATA);
        MIME_TYPE_TO_REPOSITORY_FILE_TYPE.put(SPSS_CSPLAN_MIME_TYPE, SPSS_CSPLAN);
        MIME_TYPE_TO_REPOSITORY_FILE_TYPE.put(SPSS_CSAPLAN_MIME_TYPE, SPSS_CSAPLAN);
        MIME_TYPE_TO_REPOSITORY_FILE_TYPE.put(SPSS_XML_MIME_TYPE, SPSS_XML);
        MIME_TYPE_TO_REPOSITORY_FILE_TYPE.put(SPSS_SGT_MIME_TYPE, SPSS_SGT);
    }
    
    /**
     * Integer content codes accepted by matchRepositoryFileType, for example the argContentType
     * passed to PESWorker.storeObject; each must keep a matching case in that switch.
     */
    public static final int                   SYNTAX_TYPE        = 0;
    public static final int                   OUTPUT_VIEWER_TYPE = 1;
    public static final int                   OUTPUT_DRAFT_TYPE  = 2;
    public static final int                   DATA_TYPE          = 3;
    public static final int                   CSPLAN_TYPE        = 4;
    public static final int                   CSAPLAN_TYPE       = 5;
    public static final int                   XML_TYPE           = 6;
    public static final int                   SGT_TYPE           = 7;
    
    /**
     * Each string is used twice: as the mimeType of its instance below and as its key in the
     * shared map, so the two stay equal by construction.
     */
    public static final String                SPSS_SYNTAX_MIME_TYPE                 = "application/x-vnd.spss-spss-syntax";
    public static final String                SPSS_OUTPUT_VIEWER_MIME_TYPE          = "application/x-vnd.spss-spss-output";
    public static final String                SPSS_OUTPUT_DRAFT_MIME_TYPE           = "application/x-vnd.spss-spss-draft";
    public static final String                SPSS_DATA_MIME_TYPE                   = "application/x-vnd.spss-spss-data";
    public static final String                SPSS_CSPLAN_MIME_TYPE                 = "application/x-vnd.spss-spss-csplan";
    public static final String                SPSS_CSAPLAN_MIME_TYPE                = "application/x-vnd.spss-spss-csaplan";
    public static final String                SPSS_XML_MIME_TYPE                    = "application/x-vnd.spss-spss-xml";
    public static final String                SPSS_SGT_MIME_TYPE                    = "application/x-vnd.spss-spss-sgt";
    
    /**
     * The <code>RepositoryFileType</code> for SPSS syntax objects.
     */
    public static final RepositoryFileType    SPSS_SYNTAX        = new SPSSRepositoryFileType("spssSyntax",
                                                                                              SPSS_SYNTAX_MIME_TYPE, ".sps");
    
    /**
     * The <code>RepositoryFileType</code> for SPSS output viewer objects.
     */
    public static final RepositoryFileType    SPSS_OUTPUT_VIEWER = new SPSSRepositoryFileType("spssOutputViewer",
                                                                                              SPSS_OUTPUT_VIEWER_MIME_TYPE,
                                                                                              ".spo");
    
    /**
     * The <code>RepositoryFileType</code> for SPSS output draft objects.
     */
    public static final RepositoryFileType    SPSS_OUTPUT_DRAFT  = new SPSSRepositoryFileType("spssOutputDraft",
                                                                                              SPSS_OUTPUT_DRAFT_MIME_TYPE,
                                                                                              ".rtf");
    
    /**
     * The <code>RepositoryFileType</code> for SPSS data objects.
     */
    public static final RepositoryFileType    SPSS_DATA          = new SPSSRepositoryFileType("spssData",
                                                                                              SPSS_DATA_MIME_TYPE, ".sav");
    
    /**
     * The <code>RepositoryFileType</code> for SPSS csplan objects.
     */
    public static final RepositoryFileType    SPSS_CSPLAN        = new SPSSRepositoryFileType("spssCsplan",
                                                                                              SPSS_CSPLAN_MIME_TYPE,
                                                                                              ".csplan");
    
    /**
     * The <code>RepositoryFileType</code> for SPSS csaplan objects.
     */
    public static final RepositoryFileType    SPSS_CSAPLAN       = new SPSSRepositoryFileType("spssCsaplan",
                                                                                              SPSS_CSAPLAN_MIME_TYPE,
                                                                                              ".csaplan");
    
    /**
     * The <code>RepositoryFileType</code> for SPSS XML objects.
     */
    public static final RepositoryFileType    SPSS_XML           = new SPSSRepositoryFileType("spssXml",
                                                                                              SPSS_XML_MIME_TYPE, ".xml");
    
    /**
     * The <code>RepositoryFileType</code> for SPSS SGT objects. 
     */
    public static final RepositoryFileType    SPSS_SGT           = new SPSSRepositoryFileType("spssSgt",
                                                                                              SPSS_SGT_MIME_TYPE, ".sgt");
    
    public SPSSRepositoryFileType(String name, String mimeType, String extension)
    {
        super(name, mimeType, extension);
    }
    
    /**
     * Turns a content code into its type by a plain switch. For example, code 3 gives SPSS_DATA,
     * and PESWorker.formFullMimeTypeString(3, "UTF-8") then yields
     * "application/x-vnd.spss-spss-data;codepage=UTF-8".
     */
    public static RepositoryFileType matchRepositoryFileType(int argContentType)
    {
        RepositoryFileType repositoryFileType = null;
        
        switch (argContentType)
        {
            case SYNTAX_TYPE:
                repositoryFileType = SPSS_SYNTAX;
                break;
            case OUTPUT_VIEWER_TYPE:
                repositoryFileType = SPSS_OUTPUT_VIEWER;
                break;
            case OUTPUT_DRAFT_TYPE:
                repositoryFileType = SPSS_OUTPUT_DRAFT;
                break;
            case DATA_TYPE:
                repositoryFileType = SPSS_DATA;
                break;
            case CSPLAN_TYPE:
                repositoryFileType = SPSS_CSPLAN;
                break;
            case CSAPLAN_TYPE:
                repositoryFileType = SPSS_CSAPLAN;
                break;
            case XML_TYPE:
                repositoryFileType = SPSS_XML;
                break;
            case SGT_TYPE:
                repositoryFileType = SPSS_SGT;
                break;
            // Any code outside 0 to 7, such as 9 or -1, falls back to the generic OBJECT type
            // instead of returning null.
            default:
                repositoryFileType = RepositoryFileType.OBJECT;
                break;
        }
        return repositoryFileType;
    }
    
    /**
     * Declaring this static method here means a call made through this class fills the shared map
     * first and only then looks the MIME type up.
     */
    public static RepositoryFileType getRepositoryFileType(String argMimeType)
    {
        // The SPSS types are put into the shared map on the first lookup that does not find them.
        if (!MIME_TYPE_TO_REPOSITORY_FILE_TYPE.containsKey(SPSS_SYNTAX_MIME_TYPE))
        {
            // Testing one key is enough, because fill puts all eight pairs in the same call.
            fill();
        }
        
        // The superclass lookup decides the result; when it yields null, PESWorker.getExtension
        // falls back to an empty extension.
        return RepositoryFileType.getRepositoryFileType(argMimeType);
    }
}
