/*
 * Supplies the display text, mnemonic key codes and image paths for the repository login, store,
 * retrieve and version dialogs as a java.util.ListResourceBundle, whose lookup reads the static
 * contents table through getContents. Each row pairs a dotted key with one value. Keys ending in
 * _KEY map to Integer character codes (new Integer('S') holds 83), keys ending in _IMAGE map to
 * classpath-style paths built on IMAGES_DIR, such as "com/qualara/pes/images/syntax.gif", and the
 * other keys map to Strings. Values with {0}-style placeholders follow java.text.MessageFormat
 * pattern syntax, so formatting "Versions Found: {0,number,integer}" with 3 would give "Versions
 * Found: 3".
 */
package com.qualara.pes.resource;

import java.util.ListResourceBundle;

/**
 * <p>
 * Title: LabelsBundle
 * </p>
 * <p>
 * Description: Contains all the labels, file paths, keys displayed in the Repository and SPSS products to integrate
 * </p>
 * 
 */
public class LabelsBundle extends ListResourceBundle
{
    /** File paths */
    public static final String IMAGES_DIR = "com/qualara/pes/images/";

    /**
     * Get the contents of the bundle
     * 
     * @return Object[][] the contents of the <code>ListResourceBundle</code>
     * @see java.util.ListResourceBundle#getContents()
     */
    @Override
    public Object[][] getContents()
    {
        // Hands back the shared static table itself, so every instance of this bundle reads the
        // same rows. ListResourceBundle builds its key lookup from these rows, so each key must be
        // a non-null String and each value non-null. A key absent here, with no parent bundle to
        // supply it, makes getString or getObject throw MissingResourceException. Rows whose value
        // is an Integer must be read with getObject, since getString on them throws
        // ClassCastException.
        return contents;
    }

    /** Contents of the bundle */
    static final Object[][] contents = 
    {
        { "DescriptorRendererHelper.spssSyntax_IMAGE",       IMAGES_DIR + "syntax.gif" },
        { "DescriptorRendererHelper.spssOutputViewer_IMAGE", IMAGES_DIR + "output.gif" },
        { "DescriptorRendererHelper.spssOutputDraft_IMAGE",  IMAGES_DIR + "draft.gif"  },
        { "DescriptorRendererHelper.spssData_IMAGE",         IMAGES_DIR + "data.gif"  },
        { "DescriptorRendererHelper.spssCsplan_IMAGE",       IMAGES_DIR + "csplan.gif"  },
        { "DescriptorRendererHelper.spssCsaplan_IMAGE",      IMAGES_DIR + "csaplan.gif"  },
        { "DescriptorRendererHelper.spssXml_IMAGE",          IMAGES_DIR + "xml.gif" },
        { "DescriptorRendererHelper.spssSgt_IMAGE",          IMAGES_DIR + "sgt.gif" },
        { "DescriptorRendererHelper.vizSpecification_IMAGE", IMAGES_DIR + "viz.gif" },
        { "DescriptorRendererHelper.vizTemplate_IMAGE",      IMAGES_DIR + "viztemplate.gif" },
        { "DescriptorRendererHelper.vizStyle_IMAGE",         IMAGES_DIR + "vizstyle.gif" },
        { "DescriptorRendererHelper.vizMap_IMAGE",           IMAGES_DIR + "vizmap.gif" },
        { "DescriptorRendererHelper.reportDesign_IMAGE",     IMAGES_DIR + "rptdesign.gif" },

        { "ResourceView.object_IMAGE",        IMAGES_DIR + "object.gif" },
        { "PESBrowser.hiddenFrame_IMAGE",     IMAGES_DIR + "spssmgr.gif" },
        { "BrowsePanel.repository", "Repository:" },
        { "BrowsePanel.saveIn", "Save in:" },
        { "BrowsePanel.saveIn_KEY", new Integer( 'S' ) },
        { "BrowsePanel.upFolder_TOOLTIP", "Up Folder" },
        { "BrowsePanel.newFolder_TOOLTIP", "New Folder" },
        { "BrowsePanel.objectName", "File name:" },
        { "BrowsePanel.objectName_KEY", new Integer( 'N' ) },
        { "BrowsePanel.desc", "Description:" },
        { "BrowsePanel.desc_KEY", new Integer( 'D' ) },
        { "BrowsePanel.keyword", "Keywords:" },
        { "BrowsePanel.keyword_KEY", new Integer( 'K' ) },
        { "BrowsePanel.version", "Version:" },
        { "BrowsePanel.version_KEY", new Integer( 'V' ) },
        { "BrowsePanel.objectType", "Save as type:" },
        { "BrowsePanel.objectType_KEY", new Integer( 'T' ) },
        { "ButtonPanel.ok", "OK" },
        { "ButtonPanel.cancel", "Cancel" },
        { "ButtonPanel.help", "Help" },
        { "ButtonPanel.store", "Store" },
        { "ButtonPanel.retrieve", "Retrieve" },
        { "ButtonPanel.continue", "Continue" },
        { "ButtonPanel.paste", "Paste" },
        { "ButtonPanel.paste_KEY", new Integer( 'P' ) },
        { "LoginDialog.title", "Predictive Enterprise Repository: Connect" },
        { "LoginDialog.pes", "Repository:" },
        { "LoginDialog.pes_KEY", new Integer( 'R' ) },
        { "LoginDialog.port", "Port:" },
        { "LoginDialog.port_KEY", new Integer( 'P' ) },
        { "LoginDialog.userId", "User ID:" },
        { "LoginDialog.userId_KEY", new Integer( 'U' ) },
        { "LoginDialog.password", "Password:" },
        { "LoginDialog.password_KEY", new Integer( 'W' ) },
        { "LoginDialog.domain", "Domain:" },
        { "LoginDialog.domain_KEY", new Integer( 'D' ) },
        { "LoginDialog.useSSL", "Ensure secure connection" },
        { "LoginDialog.useSSL_KEY", new Integer( 'S' ) },
        { "LoginDialog.setAsDefault", "Remember repository and user ID" },
        { "LoginDialog.setAsDefault_KEY", new Integer( 'M' ) },
        { "LoginDialog.invalidPort", "Invalid port number" },
        { "LoginDialog.invalidLogin", "A connection to the repository could not be established. "
          + "Please check login information and try again." },
        { "LoginDialog.curConnection", "Current Connection:" },
        { "LoginDialog.NoneRepositoryValue",   "None" },

        { "StoreDialog.title", "Predictive Enterprise Repository: Store" },
        { "StorePanel.label", "Label:" },
        { "StorePanel.label_KEY", new Integer( 'L' ) },
        { "StorePanel.latest", "Latest" },

        { "RetrieveDialog.title", "Predictive Enterprise Repository: Retrieve" },
        { "RetrievePanel.lookIn", "Look in:" },
        { "RetrievePanel.lookIn_KEY", new Integer( 'L' ) },
        { "RetrievePanel.fileType", "Files of type:" },
        { "RetrievePanel.fileType_KEY", new Integer( 'T' ) },
        { "RetrievePanel.SelectVersion", "Version..." },
        { "RetrievePanel.SelectVersion_KEY", new Integer( 'V' ) },

        { "FileVersionSelectionDialog.title", "Predictive Enterprise Repository: Select Version" },

        { "RetrieveFolderDialog.title", "Predictive Enterprise Repository: Select Folder" },
        { "RetrieveFolderDialog.folders", "Folders:" },
        { "RetrieveFolderDialog.files", "Files:" },
        { "FileVersionsPanel.TableLabel", "File Versions" },
        { "FileVersionsPanel.ObjectSizeKB", "{0} KB" },
        { "FileVersionTableModel.Name", "Name" },
        { "FileVersionTableModel.Type", "Type" },
        { "FileVersionTableModel.Size", "Size" },
        { "FileVersionTableModel.Label", "Label" },
        { "FileVersionTableModel.Version", "Version" },
        { "FileVersionTableModel.LastModified", "Last Modified" },
        { "FileVersionTableModel.Author", "Author" },
        { "FileVersionTableModel.Folder", "Folder" },
        { "FileObjectVersionsTableModel.Version", "Version" },
        { "FileObjectVersionsTableModel.Label", "Label" },
        { "FileObjectVersionsTableModel.Size", "Size" },
        { "FileObjectVersionsTableModel.CreationDate", "Creation Date" },
        { "FileObjectVersionsTableModel.CreatedBy", "Created By" },
        { "ObjectInformation.ObjectSelection_count", "({0} items selected)" },


        // Details panel labels
        {"ObjectInformation.FileObjectHeader", "Information for selected file:" },
        {"ObjectInformation.FileVersionHeader", "Information for selected version:" },
        {"ObjectInformation.ObjectName_name", "Name: {0}" },
        {"ObjectInformation.VersionsFound_count", "Versions Found: {0,number,integer}" },
        {"ObjectInformation.VersionName_name", "Version: {0}" },
        {"ObjectInformation.VersionLabel_name", "Label: {0}" },
        {"ObjectInformation.CreationDate_date", "Creation Date: {0,date,medium}" },
        {"ObjectInformation.CreatedBy_text", "Created By: {0}" },
        {"ObjectInformation.LastModifiedDate_date", "Last Modified Date: {0,date,medium}" },
        {"ObjectInformation.LastModifiedBy_text", "Last Modified By: {0}" },
        {"ObjectInformation.Description_text", "Description: {0}" },
        {"ObjectInformation.Keywords_text", "Keywords: {0}" },


        { "RepositoryFileType.anyType", "All files" },
        { "RepositoryFileVersion.noLabel", "(none)" },

        { "DescriptorRendererHelper.spssSyntax",       "Syntax" },
        { "DescriptorRendererHelper.spssOutputViewer", "Viewer Document" },
        { "DescriptorRendererHelper.spssOutputDraft",  "Draft Viewer Document"  },
        { "DescriptorRendererHelper.spssData",         "Data" },
        { "DescriptorRendererHelper.spssCsplan",       "Complex Samples Plan"  },
        { "DescriptorRendererHelper.spssCsaplan",      "Complex Samples Analysis Plan"  },
        { "DescriptorRendererHelper.spssSgt",          "Templates" },
        { "DescriptorRendererHelper.spssXml",          "Extensible Markup Language"  },
        { "RepositoryFileType.outputTitle", "Output" },
        { "DescriptorRendererHelper.vizSpecification", "Visualization" },
        { "DescriptorRendererHelper.vizTemplate",      "Visualization Template" },
        { "DescriptorRendererHelper.vizStyle",         "Visualization Style Sheet" },
        { "DescriptorRendererHelper.vizMap",           "Map" },
        { "DescriptorRendererHelper.reportDesign",     "Report Design" },

        /*
         * Information messages of the chart designer
         */
        { "infoMessage", "Information" },
        { "notShowMessage", "Do not show this message again" },
        { "showInfoForAddingElements",
          "The element was added to the visualization. Variables must be assigned to it before it is drawn." },
        { "showInfoForExtractingTemplate",
          "The template was saved as \"{0}\"." },
        { "showInfoForExtractingStylesheet",
          "The style sheet was saved as \"{0}\"." },
        { "showInfoForGplPaneTurnsToEmpty",
          "The last change left the visualization without a GPL specification. Use Undo to restore it." },

        { "RepositoryCommand.RenameFolder.LABEL",      "Rename Folder" },
        { "RepositoryCommand.NewFolder.newFolderName", "New Folder" },
        { "RepositoryCommand.NewFolder.LABEL",         "New Folder" },


        { "RepositoryCommand.SelectVersion.SelectorTitle", "Select Version" },

        /* 
         * Exception Messages 
         */ 
        { "ErrorMessage", "Error" },

        { "Repository.CannotAccessRepository",
           "Unable to connect to Predictive Enterprise Service" },
        { "Repository.CannotAccessRepository_name",
           "Unable to connect to Predictive Enterprise Service at \"{0}\"" },
        { "Repository.ResourceNotFound",
           "The object could not be found in the Predictive Enterprise Service" },
        { "Repository.ResourceNotFound_name",
           "Could not find \"{0}\" in the Predictive Enterprise Service" },
        { "Repository.ErrorAccessingRepository",
           "An error occurred while accessing the Predictive Enterprise Service" },
        { "Repository.ResourceAuthorizationException",
           "You do not have permission to perform this operation" },
        { "Repository.ResourceAuthorizationException_name",
           "You do not have permission to perform this operation on \"{0}\"" },
        { "Repository.DuplicateObjectNameException", 
           "An object with the specified name already exists" },
        { "Repository.DuplicateObjectNameException_name", 
           "An object called \"{0}\" already exists" },
        { "Repository.accessError",
           "Cannot Access Predictive Enterprise Service" },
        { "Repository.GenericError",
           "An error occurred during a Predictive Enterprise Repository operation" },
        { "Repository.StoreRequiresFileOrName",
           "Please select an existing file or type a file name" },
        { "Repository.IllegalObjectName",
          "An object name cannot contain the characters:\n< > / \\ : * ? \" |" },
        { "Repository.CannotOverwriteDifferentFileType_current_new",
           "Cannot replace on object of type \"{0}\"\nwith an object of type \"{1}\"" },
        { "Repository.NoWritePermission",
           "No permission for writing/storing"  },
        { "Repository.ErrorDuringStore",
           "An error occurred while attempting to store the object" },
        { "Repository.ErrorDuringOpenFolder",
           "An error occurred while attempting to open the folder" },
        { "RepositoryCommand.StoreVersion.overwriteLaterVersion_name",
           "The version of \"{0}\" you are storing is not the latest version.\n"
           + "Are you sure you want to overwrite the more recent version?" },
        { "RepositoryCommand.StoreVersion.overwriteLaterDate_name",
           "\"{0}\" has been modified since you retrieved it.\n"
           + "Are you sure you want to overwrite more recent changes?" },

        { "RepositoryCommand.RenameFolder.newFolderName_name", 
          "New name for folder \"{0}\"" },
        { "Repository.InvalidName_name",
          "\"{0}\" is not a valid name" },    
        { "Repository.IllegalFolderName",
          "A folder name cannot contain the characters:\n< > / \\ : * ? \" |" },
        { "Repository.DuplicateFolderName_name", 
          "A folder called \"{0}\" already exists" },
        { "Repository.ErrorDuringWritingToTempFile",
          "An error occurred while attempting to write a file to temporary directory" },

        { "Repository.ErrorDuringRetrieve",
           "An error occurred while attempting to retrieve the object" },
        { "Repository.NoRetrieveObjectName",
           "Please supply an object to retrieve" },
        { "Repository.NoVersionObjectName",
           "Please supply an object to display versions" },
        { "Repository.NotSupportedType",
           "Only syntax/output file can be retrieved at present" },
        { "Repository.CannotFindObjectName_name",
           "Cannot find an object called \"{0}\"" },
        { "Repository.NoRetrieveVersionSelected",
           "Please select a version to retrieve" },
        { "Repository.CannotRetrieveFileType_objectname",
           "Cannot retrieve \"{0}\" as it is an unknown file type" },

        { "Repository.OutofMemory",
           "There is not enough memory to store or retrieve the object." },

        { "Repository.MimetypeParseError",
          "An error occurred while parsing the MIME type" }
    };
} // LabelsBundle
