/*
 * Defines eight SPSS repository file types as shared instances, each pairing a name, a MIME type
 * and an extension, and registers them in the inherited MIME-type map so lookups by MIME type can
 * find them. Integer type codes are turned into these instances by matchRepositoryFileType, and
 * getSPSSFileTypes expands one type into the group it belongs to. Both lookup methods and the
 * title method compare by reference, so callers must pass the shared constants; a separately
 * constructed instance with equal fields falls through to the default branch.
 */
package com.qualara.pes.util;

import com.qualara.pes.util.locale.UILocale;

/**
 * This class identifies the various SPSS files useful to the user.
 */
public final class SPSSRepositoryFileType extends RepositoryFileType
{
    /**
     * Codes 0 to 7 are the inputs matchRepositoryFileType recognises; any other int yields OBJECT.
     */
    public static final int SYNTAX_TYPE = 0;
    public static final int OUTPUT_VIEWER_TYPE = 1;
    public static final int OUTPUT_DRAFT_TYPE = 2;
    public static final int DATA_TYPE = 3;
    public static final int CSPLAN_TYPE = 4;
    public static final int CSAPLAN_TYPE = 5;
    public static final int XML_TYPE = 6;
    public static final int SGT_TYPE = 7;

    public static final String SPSS_SYNTAX_MIME_TYPE = "application/x-vnd.spss-spss-syntax";
    public static final String SPSS_OUTPUT_VIEWER_MIME_TYPE = "application/x-vnd.spss-spss-output";
    public static final String SPSS_OUTPUT_DRAFT_MIME_TYPE = "application/x-vnd.spss-spss-draft";
    public static final String SPSS_DATA_MIME_TYPE = "application/x-vnd.spss-spss-data";
    public static final String SPSS_CSPLAN_MIME_TYPE = "application/x-vnd.spss-spss-csplan";
    public static final String SPSS_CSAPLAN_MIME_TYPE = "application/x-vnd.spss-spss-csaplan";
    public static final String SPSS_XML_MIME_TYPE = "application/x-vnd.spss-spss-xml";
    public static final String SPSS_SGT_MIME_TYPE = "application/x-vnd.spss-spss-sgt";

    /**
     * These instances must stay above the static block, because Java runs static initializers in
     * source order; moved below it, the block would register null values.
     */
    public static final RepositoryFileType SPSS_SYNTAX = new SPSSRepositoryFileType("spssSyntax",
            SPSS_SYNTAX_MIME_TYPE, ".sps");
    public static final RepositoryFileType SPSS_OUTPUT_VIEWER = new SPSSRepositoryFileType("spssOutputViewer",
            SPSS_OUTPUT_VIEWER_MIME_TYPE, ".spo");
    public static final RepositoryFileType SPSS_OUTPUT_DRAFT = new SPSSRepositoryFileType("spssOutputDraft",
            SPSS_OUTPUT_DRAFT_MIME_TYPE, ".rtf");
    public static final RepositoryFileType SPSS_DATA = new SPSSRepositoryFileType("spssData",
            SPSS_DATA_MIME_TYPE, ".sav");
    public static final RepositoryFileType SPSS_CSPLAN = new SPSSRepositoryFileType("spssCsplan",
            SPSS_CSPLAN_MIME_TYPE, ".csplan");
    public static final RepositoryFileType SPSS_CSAPLAN = new SPSSRepositoryFileType("spssCsaplan",
            SPSS_CSAPLAN_MIME_TYPE, ".csaplan");
    public static final RepositoryFileType SPSS_XML = new SPSSRepositoryFileType("spssXml",
            SPSS_XML_MIME_TYPE, ".xml");
    public static final RepositoryFileType SPSS_SGT = new SPSSRepositoryFileType("spssSgt",
            SPSS_SGT_MIME_TYPE, ".sgt");

    // Register the SPSS types so they can be looked up by mime type
    static {
        // Keys are bare MIME strings without any codepage suffix. The entries exist only once this
        // class has been initialized, so a lookup made before that point finds none of them.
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
     * A new instance built here never equals the constants under the reference checks below, so it
     * maps to OBJECT in getSPSSFileTypes.
     */
    public SPSSRepositoryFileType(String name, String mimeType, String extension)
    {
        super(name, mimeType, extension);
    }

    /**
     * Maps one of the *_TYPE constants to its repository file type.
     * @return the matching file type, or OBJECT if the type is unknown
     * @param sourceType one of the *_TYPE constants
     */
    public static RepositoryFileType matchRepositoryFileType(int sourceType)
    {
    	RepositoryFileType rc = null;
    	// Each code has exactly one case, even though the case order differs from the numbering.
    	// For example, 4 returns SPSS_CSPLAN and 5 returns SPSS_CSAPLAN, while 8 or -1 reach the
    	// default branch.
    	switch (sourceType) {
	    	case SYNTAX_TYPE:
	    		rc = SPSS_SYNTAX;
	    		break;
	    	case OUTPUT_VIEWER_TYPE:
	    		rc = SPSS_OUTPUT_VIEWER;
	    		break;
	    	case OUTPUT_DRAFT_TYPE:
	    		rc = SPSS_OUTPUT_DRAFT;
	    		break;
	    	case DATA_TYPE:
	    		rc = SPSS_DATA;
	    		break;
	    	case CSAPLAN_TYPE:
	    		rc = SPSS_CSAPLAN;
	    		break;
	    	case CSPLAN_TYPE:
	    		rc = SPSS_CSPLAN;
	    		break;
	    	case SGT_TYPE:
	    		rc = SPSS_SGT;
	    		break;
	    	case XML_TYPE:
	    		rc = SPSS_XML;
	    		break;
	    	default:
	    		rc = RepositoryFileType.OBJECT;
	    		break;
    	}
        return rc;
    }

    public static RepositoryFileType[] getSPSSFileTypes(RepositoryFileType sourceType)
    {
    	RepositoryFileType[] rc;
        
    	// Related types come back as one group with a fixed order. SPSS_OUTPUT_DRAFT yields
    	// {SPSS_OUTPUT_VIEWER, SPSS_OUTPUT_DRAFT}, and SPSS_CSAPLAN yields {SPSS_CSPLAN,
    	// SPSS_CSAPLAN}. A null or unmatched argument yields a one-element array holding OBJECT,
    	// and every call returns a fresh array.
    	if (sourceType == SPSS_SYNTAX) {
    		rc = new RepositoryFileType[]{SPSS_SYNTAX};
    	}
    	else if ((sourceType == SPSS_OUTPUT_VIEWER) || (sourceType == SPSS_OUTPUT_DRAFT)) {
    		rc = new RepositoryFileType[]{SPSS_OUTPUT_VIEWER, SPSS_OUTPUT_DRAFT};
    	}
    	else if (sourceType == SPSS_DATA) {
    		rc = new RepositoryFileType[]{SPSS_DATA};
    	}
    	else if ((sourceType == SPSS_CSPLAN) || (sourceType == SPSS_CSAPLAN)) {
    		rc = new RepositoryFileType[]{SPSS_CSPLAN, SPSS_CSAPLAN};
    	}
    	else if ((sourceType == SPSS_SGT)) {
    		rc = new RepositoryFileType[]{SPSS_SGT};
    	}
    	else if ((sourceType == SPSS_XML)) {
    		rc = new RepositoryFileType[]{SPSS_XML};
    	}
    	else {
    		rc = new RepositoryFileType[]{RepositoryFileType.OBJECT};
    	}

        return rc;
    }

    /**
     * Generate the file type description.
     */
    @Override
    public String getTitleDescription() {
        String rc;
        // Viewer and draft outputs share a single label. Every other type builds its key from the
        // prefix plus getFileTypeName(), so adding a type needs a matching locale entry.
        if (this == SPSS_OUTPUT_VIEWER || this == SPSS_OUTPUT_DRAFT) {
            rc = UILocale.getLabel("RepositoryFileType.outputTitle");
        }
        else {
            rc = UILocale.getLabel("DescriptorRendererHelper." + getFileTypeName());
        }
        return rc;
    }

}
