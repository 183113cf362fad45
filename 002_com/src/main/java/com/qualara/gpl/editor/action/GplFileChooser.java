/*
 * A Swing file chooser that the open and save actions share. It lists only directories and names
 * ending in ".gpl", and it preselects the model's current file when the model has one. It also
 * makes sure an approved name ends in ".gpl".
 */
package com.qualara.gpl.editor.action;

import com.qualara.gpl.editor.EditorModel;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

final class GplFileChooser extends JFileChooser
{
    private static final Pattern gplPattern = Pattern.compile(".*\\.gpl");
    private static final FileFilter gplFileFilter = new FileFilter()
    {

        @Override
        public boolean accept(File pathname)
        {
            if (pathname.isDirectory())
            {
                return true;
            }
            // matches() must cover the whole name, so "a.gpl" passes, while "a.gpl.bak" and
            // "a.GPL" are hidden.
            return gplPattern.matcher(pathname.getName()).matches();
        }

        @Override
        public String getDescription()
        {
            return "GPL files";
        }
    };

    GplFileChooser(EditorModel editorModel,
                   File defaultDirectory)
    {
        super(defaultDirectory);
        // Without this, an "All Files" entry would also be offered next to the GPL filter.
        setAcceptAllFileFilterUsed(false);
        setFileFilter(gplFileFilter);

        final File file = editorModel.getFile();
        if (file != null)
        {
            setSelectedFile(file);
        }
    }

    /**
     * Append ".gpl" if needed to file name
     */
    @Override
    public void approveSelection()
    {
        final File selectedFile = getSelectedFile();

        final String oldName = selectedFile.getName();
        // The check is case sensitive: "notes" becomes "notes.gpl" in the same parent directory,
        // "notes.gpl" is kept, and "A.GPL" becomes "A.GPL.gpl".
        if (!oldName.endsWith(".gpl"))
        {
            final String newName = oldName + ".gpl";
            setSelectedFile(new File(selectedFile.getParentFile(), newName));
        }
        super.approveSelection();
    }

}
