package com.qualara.vis.graphboard.styleSheet;

import com.qualara.vis.action.stylesheet.StyleParser;
import com.qualara.vis.action.stylesheet.StyleSheetException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.file.ExportFileFilter;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vizResourceManager.LocalVizImportExportManager;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * StyleSheetManager handles finding and importing/exporting stylesheets
 * The StyleSheetManager will import any file to
 * the local StyleSheet directory. The base class LocalVizImportExportManager does
 * the actual copying on export.
 */
public class StyleSheetManager extends LocalVizImportExportManager
{

	/**
	 * Every file this manager imports, exports, deletes or renames carries this extension. Target
	 * names are always built as name plus extension.
	 */
	private static String STYLESHEET_FILE_EXTENSION = ".vizstyle";

	/**
	 * Constructor
	 * @param graphboard Graphboard the vis panel
	 */
	public StyleSheetManager(Graphboard graphboard)
	{
		super(graphboard);
	}

	/**
	 * Show a file chooser, and when stylesheets are selected copy them to the stylesheet directory
	 * of the application. If a file with an identical name exists, a number is appended to the
	 * file name.
	 * @return the first style sheet imported, or null if none was imported
	 */
	public StyleSheet importStyle()
	{
		// The chooser returns null when the user cancels. In that case nothing is imported and the
		// method returns null.
		File[] files = new VisFileChooser(
			JOptionPane.getFrameForComponent(graphboard),
			GraphboardPreferences.getFile("importStylesheet"),
			new String[] {STYLESHEET_FILE_EXTENSION}, 
			STYLESHEET_FILE_EXTENSION,
			false, true).chooseFiles();
		StyleSheet result = null;
		if (files != null)
		{
			// Only the first chosen file is remembered, so the next import opens in that file's
			// folder.
			GraphboardPreferences.putFile("importStylesheet", files[0]);
			for (int i = 0; i < files.length; i++)
			{
				File file = files[i];
				String styleSheet = null;
				try
				{
				  // Each file is read and parsed before anything is copied, so an unparsable file
				  // never reaches the stylesheet directory. A load failure goes to the error
				  // handler and a parse failure shows a dialog. Either way the loop moves on to
				  // the next file.
				  styleSheet = new StyleSheet(file).getStyle();
					StyleParser.parseStatements(styleSheet);
				} catch (StyleSheetLoaderException e)
				{
					graphboard.getErrorHandler().handleThrowable(e);
					continue;
				}
				catch (StyleSheetException e)
				{
					JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(graphboard),
														GraphboardInternationalization.getLocalizedMessage(
																"badStylesheetAlertMessage",
																new Object[]{file.getName()},
																graphboard.getLocale()),
														GraphboardInternationalization.getString("badStylesheetAlertTitle", graphboard.getLocale()),
														JOptionPane.ERROR_MESSAGE);
					continue;
				}
				try
				{
					// An existing file is never overwritten. A numbered name is chosen instead.
					File toWrite = getFileForWriting(file.getName(), graphboard.getStylesheetDirectory());
					FileWriter w = new FileWriter(toWrite);
					w.write(styleSheet);
					w.flush();
					w.close();
					// Only the first file that is written successfully is returned. Later files
					// are still copied.
					if (result == null)
						result = new StyleSheet(toWrite);

				}
				catch (Exception e)
				{
					graphboard.getErrorHandler().handleThrowable(e);
				}
			}
		}
		return result;
	}

	/**
	 * Export style sheets: ask for a target file (one style sheet) or folder (several)
	 * and copy the style sheets there.
	 * @param styleSheets the collection of StyleSheets to export
	 */
	@Override
	public void handleExport(List styleSheets)

	{
		Map files;
		if (styleSheets == null || styleSheets.size() == 0)
		{
			return;
		}
		else if (styleSheets.size() > 1)
		{
			// UIManager settings are global. The label is saved here and restored in the finally
			// block, so other file choosers do not keep showing the folder label after this dialog
			// closes or throws.
			String originalLabel = UIManager.getString("FileChooser.fileNameLabelText");
			try
			{
				// Replace File Name: with Folder Name:
				UIManager.put("FileChooser.fileNameLabelText", GraphboardInternationalization.getLocalizedMessage("folderName", new Object[]{":"}, graphboard.getLocale()));
				JFileChooser folderChooser = VisFileChooser.getJFileChooser(GraphboardPreferences.getFile("exportStylesheet"));

				folderChooser.addChoosableFileFilter(new ExportFileFilter(new String[]{STYLESHEET_FILE_EXTENSION}, STYLESHEET_FILE_EXTENSION));

				folderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int answer = folderChooser.showSaveDialog(graphboard);

				if (answer == JFileChooser.APPROVE_OPTION)
				{
					File exportFolder = folderChooser.getSelectedFile();
					GraphboardPreferences.putFile("exportStylesheet", exportFolder);
					files = new HashMap();
					for (ListIterator iterator = styleSheets.listIterator(); iterator.hasNext();)
					{
						StyleSheet styleSheet = (StyleSheet)iterator.next();
						// Each entry maps a source file to a one-entry map of target file to
						// whether it already existed. The flag is captured before copying, so
						// exportVizFiles can tell new targets from files it overwrites.
						Map fileToExist = new HashMap();
						// The target name comes from the style sheet name, so two sheets with the
						// same name map to the same target file in the folder.
						File file = new File(exportFolder, styleSheet.getName() + STYLESHEET_FILE_EXTENSION);
						fileToExist.put(file, Boolean.valueOf(file.exists()));
						files.put(new File(styleSheet.getLocation()), fileToExist);

					}

					exportVizFiles(files);

				}
			}
			finally
			{
				UIManager.put("FileChooser.fileNameLabelText", originalLabel);

			}
		}
		else if (styleSheets.size() == 1)
		{
			JFileChooser fChooser = VisFileChooser.getJFileChooser(GraphboardPreferences.getFile("exportStylesheet"));

			fChooser.addChoosableFileFilter(new ExportFileFilter(new String[]{STYLESHEET_FILE_EXTENSION}, STYLESHEET_FILE_EXTENSION));

			fChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			StyleSheet styleSheet = (StyleSheet)styleSheets.get(0);
			String name = styleSheet.getName();
			// The sheet's name is preselected so the user only needs to confirm.
			fChooser.setSelectedFile(new File(name));
			int result = fChooser.showSaveDialog(graphboard);

			if (result == JFileChooser.APPROVE_OPTION)
			{
				name = fChooser.getSelectedFile().getName();
				// The chosen folder is remembered, not the file, so the next export opens in that
				// folder.
				File exportFolder = fChooser.getSelectedFile().getParentFile();
				GraphboardPreferences.putFile("exportStylesheet", exportFolder);
				files = new HashMap();
				Map fileToExist = new HashMap();

				// A missing extension is appended, so "dark" becomes "dark.vizstyle". A name that
				// already has it is left unchanged.
				if (!name.endsWith(STYLESHEET_FILE_EXTENSION))
				{
					name += STYLESHEET_FILE_EXTENSION;
				}
				File file = new File(exportFolder, name);
				fileToExist.put(file, Boolean.valueOf(file.exists()));
				files.put(new File(styleSheet.getLocation()), fileToExist);

				exportVizFiles(files);

			}
		}

	}


	/**
	 * Delegate to import style on button press from the ui
	 */
	@Override
	public void handleImport()
	{
		importStyle();
	}

	/**
	 * Delete the collection of stylesheets
	 * @param styleSheets the collection of StyleSheets to delete
	 */
	@Override
	public void handleDelete(List styleSheets)
	{
		// An empty or null selection returns before the confirmation dialog is shown.
		if (styleSheets == null || styleSheets.size() == 0)
		{
			return;
		}
		int result = showDeleteConfirm();
		if (result == JOptionPane.YES_OPTION)
		{
			for (ListIterator iterator = styleSheets.listIterator(); iterator.hasNext();)
			{
				StyleSheet styleSheet = (StyleSheet)iterator.next();
				try
				{
                    // The file is found by name inside the stylesheet directory, not by the
                    // sheet's location. A sheet with no file there is skipped silently.
                    File file = new File(graphboard.getStylesheetDirectory(), styleSheet.getName() + STYLESHEET_FILE_EXTENSION);
					if (file.exists())
					{
						file.delete();
					}
				}
				catch (Exception e)
				{
					graphboard.getErrorHandler().handleThrowable(e);
				}
			}
		}
	}

	/**
	 * This will change the name of a stylesheet file
	 * @param originalStylesheet a StyleSheet object
	 * @param newName new name for the file
	 */
	@Override
	public void handleRename(Object originalStylesheet, String newName)
	{
		StyleSheet styleSheet = (StyleSheet)originalStylesheet;
		// Nothing on disk is touched unless the new name passes this check. An invalid name makes
		// the call do nothing.
		if (isValidateFilePath(newName, 192))
		{
      File origFile = new File(graphboard.getStylesheetDirectory(), styleSheet.getName() + STYLESHEET_FILE_EXTENSION);
			if (origFile.exists())
			{
				// get the new File
        File newFile = new File(graphboard.getStylesheetDirectory(), newName + STYLESHEET_FILE_EXTENSION);

				// The rename never overwrites. An existing target only triggers an alert, and the
				// original file keeps its name.
				if (newFile.exists())
				// the file exists
				{
					JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(graphboard),
    					ActionInternationalization.getLocalizedMessage(
							"renameStylesheetAlert",
							new Object[]{newName}));
				}
				else
					// the file does not already exist, allow the rename
				{
					origFile.renameTo(newFile);
				}
			}
		}
	}

    /**
     * The filename is expected to end with the stylesheet extension, because that many characters
     * are stripped before a number is appended. For example, if "a.vizstyle" exists, the result is
     * "a2.vizstyle".
     */
    private File getFileForWriting(String filename, File directory)
    {
        File toWrite = new File(directory, filename);
        if (toWrite.exists())
        {
          toWrite = findUnusedFile(
            filename.substring(0, filename.length() - STYLESHEET_FILE_EXTENSION.length()),directory, 2);
        }
        return toWrite;
  }

  private File findUnusedFile(String file, File directory, int i)
{

	// Numbers are tried upward from the given start, one recursion level per name already taken:
	// "a2", then "a3", and so on until a free name is found.
	File toWrite = new File(directory, file + i + STYLESHEET_FILE_EXTENSION);
	if (toWrite.exists())
	{
		toWrite = findUnusedFile(file, directory, i + 1);
	}
	return toWrite;
}
}
