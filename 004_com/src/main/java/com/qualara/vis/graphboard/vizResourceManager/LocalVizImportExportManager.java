/*
 * Base for the managers that import, export, rename, export map keys and delete visualization
 * resource files, leaving each operation to subclasses through the abstract handle methods.
 * Subclasses share helpers built on the parent frame and error handler. exportVizFiles asks about
 * each flagged target with a Yes/No/Cancel dialog and collects destination-to-source pairs. Only
 * once every answer is in does it pass them to exportFiles, which copies each pair through
 * copyFileContent. isValidateFilePath checks a proposed name, and showDeleteConfirm asks before a
 * delete.
 */
package com.qualara.vis.graphboard.vizResourceManager;

import com.qualara.vis.component.VisualizationComponentErrorHandler;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.VisRepository;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public abstract class LocalVizImportExportManager {

	/**
	 * Order matters: showOptionDialog returns the index of the chosen entry, and exportVizFiles
	 * reads 0 as Yes, 1 as No and 2 as Cancel.
	 */
	private static final Object[] options = {
			UIManager.get("OptionPane.yesButtonText"),
			UIManager.get("OptionPane.noButtonText"),
			UIManager.get("OptionPane.cancelButtonText") };
	/**
	 * isValidateFilePath rejects a name containing any one of these characters.
	 */
	private static final String INVALIDCHARS = "\\/:*?\"<>|";
	protected final VisRepository repository;

	protected final Frame parentFrame;
	protected final VisualizationComponentErrorHandler errorHandler;

	public LocalVizImportExportManager(final Frame parentFrame,
			final VisualizationComponentErrorHandler errorHandler,
			final VisRepository repository) {
		this.parentFrame = parentFrame;
		this.errorHandler = errorHandler;
		this.repository = repository;
	}

	protected abstract boolean handleImport() throws ImportException;

	protected abstract boolean handleExport(List selected);

	protected abstract boolean handleRename(Object object, String filePath);

	protected abstract boolean handleExportMapKey(List selected);

	protected abstract boolean handleDelete(List selected);

	/** Return: true if the files were exported, false if the user canceled **/
	protected boolean exportVizFiles(Map<File, Map<File, Boolean>> filesToExport) {
		// Keyed by destination, so each target file is copied at most once; the value is the
		// source to copy from.
		Map<File, File> copyFilesAction = new HashMap<File, File>();
		// Starts at 0 so that targets whose flag is false are copied without any prompt.
		int selectedConfirmation = 0;
		for (Map.Entry<File, Map<File, Boolean>> entry : filesToExport
				.entrySet()) {
			File source = entry.getKey();
			Map<File, Boolean> targets = entry.getValue();
			for (Map.Entry<File, Boolean> target : targets.entrySet()) {
				// Only targets flagged true get the overwrite prompt; the message names the target
				// file.
				if (target.getValue()) {
					selectedConfirmation = JOptionPane
							.showOptionDialog(
									parentFrame,
									GraphboardInternationalization
											.getLocalizedMessage(
													"confirmFileReplaceMessage",
													new Object[] { target
															.getKey().getName() }),
									GraphboardInternationalization
											.getLocalizedMessage("confirmFileReplace"),
									JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE, null, options,
									options[0]);
					// No skips only this target; resetting to 0 lets the following unflagged
					// targets still be copied.
					if (selectedConfirmation == 1) { // NO
						selectedConfirmation = 0;
						continue;
					} else if (selectedConfirmation == 2
							|| selectedConfirmation == JOptionPane.CLOSED_OPTION) { // CANCEL or closed
						// Cancel or closing the dialog aborts the whole export, and nothing has
						// been copied yet because copying happens after the loop.
						return false;
					}
				}
				// A closed dialog is treated as cancel, so only a yes answer or no prompt reaches
				// here.
				if (selectedConfirmation == 0) {
					copyFilesAction.put(target.getKey(), source);
				}
			}
		}
		// Copies run only after every prompt has been answered.
		exportFiles(copyFilesAction);
		return true;
	}

	/** sourceFiles: Dest->Src **/
	protected void exportFiles(Map<File, File> sourceFiles) {
		// Each copy failure goes to the error handler on its own, so the remaining files are still
		// attempted.
		for (File dest : sourceFiles.keySet()) {
			try {
				copyFileContent(sourceFiles.get(dest), dest);
			} catch (Exception e) {
				errorHandler.handleThrowable(e);
			}
		}
	}

	/**
	 * Returns the JOptionPane result, where YES_OPTION is 0 and closing the dialog gives
	 * CLOSED_OPTION.
	 */
	protected int showDeleteConfirm() {
		return JOptionPane.showConfirmDialog(
				parentFrame,
				GraphboardInternationalization
						.getLocalizedMessage("confirmFileDeleteMessage"),
				GraphboardInternationalization
						.getLocalizedMessage("confirmFileDelete"),
				JOptionPane.YES_NO_OPTION);
	}

	/**
	 * Checks run in order: length, then blank, then characters; for example, a 300-character name
	 * with maxChars 255 fails on length alone and shows one message. A whitespace-only name fails
	 * as blank.
	 */
	protected boolean isValidateFilePath(String s, int maxChars) {
		boolean isValid = true;
		if (s.length() > maxChars) {
			JOptionPane
					.showMessageDialog(
							parentFrame,
							ActionInternationalization
									.getLocalizedMessage("invalidFileNameTooLong"));
			isValid = false;
		} else if (s.trim().length() == 0) {
			JOptionPane.showMessageDialog(
					parentFrame,
					ActionInternationalization
							.getLocalizedMessage("invalidFileNameInvalidChars"));
			isValid = false;
		} else {
			char[] invalidch = INVALIDCHARS.toCharArray();
			for (char ch : invalidch) {
				if (s.indexOf(ch) != -1) {
					JOptionPane
							.showMessageDialog(
									parentFrame,
									ActionInternationalization
											.getLocalizedMessage("invalidFileNameInvalidChars"));
					isValid = false;
				}
			}
		}
		return isValid;
	}

	/**
	 * An empty source shows the empty-map error and returns before the destination file is opened,
	 * so no file is created.
	 */
	protected void copyFileContent(File src, File dest) throws IOException {
		FileInputStream fis = new FileInputStream(src);
		try {
			if (fis.available() == 0) {
				JOptionPane.showMessageDialog(parentFrame,
						GraphboardInternationalization
								.getLocalizedMessage("importEmptyMap"), null,
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			FileOutputStream fos = new FileOutputStream(dest);
			try {
				int len = 0;
				// Copies in chunks sized by what available() reports, until it reports zero.
				while ((len = fis.available()) > 0) {
					byte[] b = new byte[len];
					fis.read(b);
					fos.write(b);
				}
				// The output stream is closed before the input stream, each in its own finally
				// block.
				fos.flush();
			} finally {
				fos.close();
			}
		} finally {
			fis.close();
		}
	}

}
