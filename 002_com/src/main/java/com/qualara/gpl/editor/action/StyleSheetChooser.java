package com.qualara.gpl.editor.action;

import com.qualara.gpl.editor.EditorModel;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A file chooser that filters for style sheet files and ensures that ".vizstyle"
 * is appended to every file typed in.
 */
public class StyleSheetChooser extends JFileChooser
{
	/**
	 * The suffix includes the leading dot, so both the filter and the appending step match on
	 * ".vizstyle".
	 */
	public static final String STYLESUFFXI=".vizstyle";

    /**
     * The dot is escaped so that it matches a literal dot, e.g. "a.vizstyle" but not "avizstyle".
     */
    private static final Pattern gplPattern = Pattern.compile(".*\\"+STYLESUFFXI);
    private static final FileFilter styleFilter = new FileFilter()
    {

        @Override
        public boolean accept(File pathname)
        {
            // Directories always pass so the user can browse through folders.
            if (pathname.isDirectory())
            {
                return true;
            }
            return gplPattern.matcher(pathname.getName()).matches();
        }

        @Override
        public String getDescription()
        {
            return "Style Sheet files";
        }
    };

    /**
     * Initialize.
     * 
     * @param editorModel to get initial selected file name from
     * @param defaultDirectory to set initial directory
     */
    StyleSheetChooser(EditorModel editorModel,
                   File defaultDirectory)
    {
        super(defaultDirectory);
        setAcceptAllFileFilterUsed(false);
        setFileFilter(styleFilter);

        // Preselects the model's file, which may have a different suffix than the one this chooser
        // filters on.
        final File file = editorModel.getFile();
        if (file != null)
        {
            setSelectedFile(file);
        }
    }

    /**
     * Append ".vizstyle" if needed to file name
     */
    @Override
    public void approveSelection()
    {
        final File selectedFile = getSelectedFile();

        // A name such as "dark" becomes "dark.vizstyle"; one already ending in the suffix is kept
        // unchanged.
        final String oldName = selectedFile.getName();
        if (!oldName.endsWith(STYLESUFFXI))
        {
            final String newName = oldName + STYLESUFFXI;
            setSelectedFile(new File(selectedFile.getParentFile(), newName));
        }
        super.approveSelection();
    }

}
