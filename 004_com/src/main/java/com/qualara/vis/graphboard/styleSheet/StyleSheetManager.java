/*
 * Imports, exports, deletes and renames .vizstyle files in the repository's style sheet directory,
 * using the frame, error handler and repository inherited from LocalVizImportExportManager. Import
 * parses each chosen file before copying it in and asks for another name when one is already
 * taken. Export maps each sheet's location to a target file and whether that file already exists,
 * then passes the map to the inherited exportVizFiles. Delete and rename find files by sheet name
 * plus extension. Chosen folders are kept in preferences under "importStylesheet" and
 * "exportStylesheet".
 */
package com.qualara.vis.graphboard.styleSheet;

import com.qualara.vis.action.stylesheet.StyleParser;
import com.qualara.vis.action.stylesheet.StyleSheetException;
import com.qualara.vis.component.VisualizationComponentErrorHandler;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.VisRepository;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.file.ExportFileFilter;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.NameConflictDialog;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vizResourceManager.LocalVizImportExportManager;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Manages importing, exporting, deleting and renaming of .vizstyle style sheets
 *
 */
public class StyleSheetManager extends LocalVizImportExportManager {

	private static final String STYLESHEET_FILE_EXTENSION = ".vizstyle";

	public StyleSheetManager(Frame parentFrame, VisualizationComponentErrorHandler errorHandler, VisRepository repository) {
		super(parentFrame, errorHandler, repository);
	}

	/**
	 * Initiate import of a new style sheet
	 */
	public StyleSheet importStyle(){
		File[] files = new VisFileChooser(parentFrame, GraphboardPreferences.getFile("importStylesheet"), new String[]{ STYLESHEET_FILE_EXTENSION }, STYLESHEET_FILE_EXTENSION, false, true).chooseFiles();
		String styleSheetStream = null;
		StyleSheet s = null;
		if( files != null ){
			// Only the first chosen file is remembered as the next starting point.
			GraphboardPreferences.putFile("importStylesheet", files[0]);

			for(File file : files){
				try{
					// A file that cannot be read goes to the error handler, and one that does not
					// parse raises an alert. Both are skipped, so no unparsable sheet is ever
					// written into the directory.
					styleSheetStream = new StyleSheet(file).getStyle();
					StyleParser.parseStatements(styleSheetStream);
				}
				catch(StyleSheetLoaderException e){
					errorHandler.handleThrowable(e);
					continue;
				}
				catch(StyleSheetException e){
					JOptionPane.showMessageDialog(parentFrame, GraphboardInternationalization.getLocalizedMessage("badStylesheetAlertMessage",
																													new Object[] { file.getName() }),
																GraphboardInternationalization.getLocalizedMessage("badStylesheetAlertTitle"),
																JOptionPane.ERROR_MESSAGE);
					continue;
				}
				try{
					// A dot at position 1 or later is required. Example: "blue.vizstyle" gives
					// index 4 and base name "blue", while a name with no dot or starting with one
					// is skipped silently.
					int index = file.getName().lastIndexOf('.');
					if(index >= 1){
						File dir = repository.getStylesheetDirectory();
						boolean useTheOne = true;
						File useTheFile = new File(dir, file.getName());
						if(useTheFile.exists()){
							useTheOne = false;
							boolean dowanted = true;
							boolean allowedNaming = false;
							List<String> usedName = getStylesheetUsedNames(dir);
							String messageTitle =GraphboardInternationalization.getLocalizedMessage("vizResourceStyleSheet");
							NameConflictDialog dialog = new NameConflictDialog(null,messageTitle,usedName, file.getName().substring(0, index));
							// The dialog is shown again until the user cancels or enters a name it
							// allows, and the text field is marked red after each showing.
							while (dowanted && !allowedNaming) {
								dialog.setVisible(true);
								dowanted = dialog.isWanted();
								allowedNaming = dialog.isAllowedName();
								dialog.setRedBorderOnTextfield();
							}
							// On cancel, useTheOne stays false, so this file is not written.
							if (dowanted) {
								String name = dialog.getReplacementName();
								useTheOne = true;
								useTheFile = new File(dir, name + STYLESHEET_FILE_EXTENSION);
							}
							dialog.dispose();
						}

						if(useTheOne){
							// Writes the text that was parsed above. The writer is closed in
							// finally even if the write fails.
							FileWriter fileWriter = new FileWriter(useTheFile);
							try{
								fileWriter.write(styleSheetStream);
							}
							finally{
								fileWriter.close();
							}
							// Only the first sheet written is returned, so handleImport reports
							// true if at least one file was imported.
							if(s == null){
								s = new StyleSheet(useTheFile);
							}
						}
					}
				}
				catch(Exception e){
					errorHandler.handleThrowable(e);
				}
			}
		}
		return s;
	}

	@Override
	public boolean handleImport() {
		return importStyle() != null;
	}

	/**
	 * Export the given style sheets to a chosen folder or file.
	 * @param objects the style sheets to export
	 */
	@Override
	public boolean handleExport(List objects) {
		// An empty or null list returns false. Any other list returns true, even if the user
		// cancels.
		if(objects == null || objects.size() == 0){
			return false;
		}
		if(objects.size() > 1){
			// The chooser's file-name label is switched to a folder-name text, and the saved value
			// is restored in finally.
			String fileNameLabelText = UIManager.getString("FileChooser.fileNameLabelText");
			try{
				UIManager.put("FileChooser.fileNameLabelText", GraphboardInternationalization.getLocalizedMessage("folderName", new Object[]{":"}));
				JFileChooser chooser = VisFileChooser.getJFileChooser(GraphboardPreferences.getFile("exportStylesheet"));
				chooser.addChoosableFileFilter( new ExportFileFilter(new String[] {STYLESHEET_FILE_EXTENSION}, STYLESHEET_FILE_EXTENSION) );
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int result = chooser.showSaveDialog(parentFrame);
				if(result == JFileChooser.APPROVE_OPTION){
					File folder = chooser.getSelectedFile();
					GraphboardPreferences.putFile("exportStylesheet", folder);
					Map<File, Map<File, Boolean>> exportMap = new HashMap<File, Map<File, Boolean>>();
					for(Iterator i = objects.iterator(); i.hasNext(); ){
						StyleSheet sheet = (StyleSheet)i.next();
						Map<File, Boolean> innerMap = new HashMap<File, Boolean>();
						// Each sheet is written into the folder as its name plus the extension.
						File outputFile = new File(folder, sheet.getName() + STYLESHEET_FILE_EXTENSION);
						// Records whether the target already exists, for exportVizFiles to act on.
						innerMap.put(outputFile, outputFile.exists());
						exportMap.put(new File(sheet.getLocation()), innerMap);
					}
					exportVizFiles(exportMap);
				}
			}
			finally{
				UIManager.put("FileChooser.fileNameLabelText", fileNameLabelText);
			}
		}
		else if(objects.size() == 1){
			JFileChooser chooser = VisFileChooser.getJFileChooser(GraphboardPreferences.getFile("exportStylesheet"));
			chooser.addChoosableFileFilter( new ExportFileFilter(new String[] {STYLESHEET_FILE_EXTENSION}, STYLESHEET_FILE_EXTENSION) );
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			StyleSheet sheet = (StyleSheet)objects.get(0);
			String defaultName = sheet.getName();
			chooser.setSelectedFile(new File(defaultName));
			int result = chooser.showSaveDialog(parentFrame);
			if(result == JFileChooser.APPROVE_OPTION){
				String outputFileName = chooser.getSelectedFile().getName();
				File outputDirectory = chooser.getSelectedFile().getParentFile();
				GraphboardPreferences.putFile("exportStylesheet", outputDirectory);
				Map<File, Map<File, Boolean>> exportMap = new HashMap<File, Map<File, Boolean>>();
				Map<File, Boolean> innerMap = new HashMap<File, Boolean>();
				// Example: "blue" becomes "blue.vizstyle", and "blue.vizstyle" is left as it is.
				if( ! outputFileName.endsWith(STYLESHEET_FILE_EXTENSION) ){
					outputFileName+=STYLESHEET_FILE_EXTENSION;
				}
				File outputFile = new File(outputDirectory, outputFileName);

				innerMap.put(outputFile, outputFile.exists());
				exportMap.put(new File(sheet.getLocation()), innerMap);
				exportVizFiles(exportMap);
			}
		}
		return true;
	}

	/**
	 * Always reports false.
	 */
	protected boolean handleExportMapKey(List objects){
		return false;
	}

	/**
	 * Deletes the given stylesheets after confirmation
	 */
	public boolean handleDelete(java.util.List objects) {
		if(objects == null || objects.size() == 0){
			return false;
		}
		boolean deleted = false;
		int dialogReturnVal = showDeleteConfirm();
		if(dialogReturnVal == JOptionPane.YES_OPTION){
			for(Iterator i = objects.iterator(); i.hasNext(); ){
				StyleSheet sheet = (StyleSheet)i.next();
				try{
					// The file is found by the sheet's name in the style sheet directory, not by
					// its location. The flag is set for each sheet reached without an exception,
					// whether or not a file was there.
					File file = new File(repository.getStylesheetDirectory(), sheet.getName() + STYLESHEET_FILE_EXTENSION);
					if(file.exists()){
						file.delete();
					}
					deleted = true;
				}
				catch(Exception e){
					errorHandler.handleThrowable(e);
				}
			}
		}
		return deleted;
	}

  /**
	 * Renames the selected StyleSheet to the newName.
	 * @return always true
	 */
	public boolean handleRename(Object style, String newName){
		StyleSheet sheet = (StyleSheet)style;
		// Only when the name passes the inherited path check is the file renamed. Otherwise
		// nothing happens and true is still returned.
		if (isValidateFilePath(newName, 192)) {
			File old = new File(repository.getStylesheetDirectory(), sheet.getName() + STYLESHEET_FILE_EXTENSION);
			if (old.exists()) {
				File newFile = new File(repository.getStylesheetDirectory(), newName + STYLESHEET_FILE_EXTENSION);
				// An existing target raises an alert and leaves the old file untouched.
				if (newFile.exists()) {
					JOptionPane.showMessageDialog(parentFrame,ActionInternationalization.getLocalizedMessage("renameStylesheetAlert", new Object[] { newName }));
				} else {
					old.renameTo(newFile);
				}
			}
		}
		return true;
	}


	/**
	 * Collects the base names of the directory's entries for the conflict dialog. Example:
	 * "dark.vizstyle" gives "dark", and entries with no dot or a leading dot are left out.
	 */
	private List<String> getStylesheetUsedNames(File dir) {
		List<String> list = new ArrayList<String>();
		for (String name : dir.list()) {
			int index = name.lastIndexOf('.');
			if(index >= 1){
				list.add(name.substring(0, index));
			}
		}
		return list;
	}

}
