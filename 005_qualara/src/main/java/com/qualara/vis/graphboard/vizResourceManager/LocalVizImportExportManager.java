/*
 * Supplies the shared dialogs and file copying for managers that import, export, rename and delete
 * local visualization files, and leaves those four operations to subclasses. Export goes through
 * exportVizFiles. It first asks about each destination flagged as already existing and collects
 * the confirmed destination and source pairs, then copies them. The Yes/No/Cancel order in options
 * lets the index the dialog returns be compared with the JOptionPane constants. The name check and
 * the delete confirmation show their own dialogs, owned by the frame that holds the graphboard.
 */
package com.qualara.vis.graphboard.vizResourceManager;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/** Base of import and export managers
 *
 */
public abstract class LocalVizImportExportManager {
    /**
     * Button labels come from the look and feel. Their order matters because showOptionDialog
     * returns the chosen index, so Yes=0, No=1 and Cancel=2 line up with YES_OPTION, NO_OPTION and
     * CANCEL_OPTION.
     */
    private static final Object[] options = {UIManager.get("OptionPane.yesButtonText"),
                                             UIManager.get("OptionPane.noButtonText"),
                                             UIManager.get("OptionPane.cancelButtonText")};

    /**
     * isValidateFilePath rejects a name that contains any of these characters anywhere in it.
     */
    private static final String INVALIDCHARS = "\\/:*?\"<>|";

    abstract protected void handleImport();

    abstract protected void handleExport(List displayedList);

    abstract protected void handleRename(Object sampleItem, String newName);

    abstract protected void handleDelete(List deletingList);

    protected final Graphboard graphboard;

    /**
     * Creates the manager for the given graphboard
     * @param graphboard
     */
    public LocalVizImportExportManager(Graphboard graphboard) {
        this.graphboard = graphboard;
    }

    /*
     * Asks Yes/No/Cancel before overwriting an existing file:
     * Yes overwrites it, No skips that file, Cancel stops the whole copy.
     */
    protected boolean exportVizFiles(Map<File,Map<File,Boolean>> filesToExport) {
        // filesToExport maps each source file to a map of destination files and a flag telling whether the destination already exists.
        Map<File,File> confirmedFiles = new HashMap<File,File>();
        // Starts at 0, the value of both YES_OPTION and OK_OPTION, and is set back to 0 after a
        // No. A destination that is not flagged as existing is therefore always accepted.
        int choice = 0;
        for (File srcFile: filesToExport.keySet()) {
            Map<File,Boolean> src2DestFiles = filesToExport.get(srcFile);
            for (File dstFile: src2DestFiles.keySet()) {
                // check if it is overwriting
                if (src2DestFiles.get(dstFile)) {
                    // A dialog closed without a choice returns -1, which stops the copy like Cancel.
                    choice = JOptionPane.showOptionDialog(
                                JOptionPane.getFrameForComponent(graphboard),
                                GraphboardInternationalization.getLocalizedMessage("confirmFileReplaceMessage", new Object[] {dstFile.getName()}, graphboard.getLocale()),
                                GraphboardInternationalization.getString("confirmFileReplace", graphboard.getLocale()),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                options,
                                options[0]);
                    if (choice == JOptionPane.NO_OPTION) {
                        // skip this file and go on with the next ones
                        choice = JOptionPane.OK_OPTION;
                        continue;
                    } else if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION) {
                        // stop import
                        return false;
                    }
                }
                // Pairs are keyed by destination, so if two sources name the same destination, the
                // later one in iteration order replaces the earlier.
                if (choice == JOptionPane.OK_OPTION) {
                    confirmedFiles.put(dstFile, srcFile);
                }
            }
        }
        // file export
        for (File dstFile : confirmedFiles.keySet()) {
            // A failed copy goes to the error handler and the loop carries on. The method still
            // returns true, so false means only that the user cancelled.
            try {
                copyFileContent(confirmedFiles.get(dstFile), dstFile);
            } catch (Exception e) {
                graphboard.getErrorHandler().handleThrowable(e);
            }
        }
        return true;
    }

    /**
     * Returns the JOptionPane result: YES_OPTION, NO_OPTION, or CLOSED_OPTION when the dialog is
     * closed without a choice.
     */
    protected int showDeleteConfirm() {
        return JOptionPane.showConfirmDialog(
                    JOptionPane.getFrameForComponent(graphboard),
                    GraphboardInternationalization.UiBundle.getString("confirmFileDeleteMessage"),
                    GraphboardInternationalization.UiBundle.getString("confirmFileDelete"),
                    JOptionPane.YES_NO_OPTION);
    }

    /**
     * Checks length, then blank, then forbidden characters, and stops at the first failure, so at
     * most one message is shown. The length test uses the untrimmed path, and a blank path gets
     * the invalid-characters message. For example, "a:b" with maxChars 10 passes the first two
     * checks and fails on the colon.
     */
    protected boolean isValidateFilePath(String path, int maxChars) {
        boolean isValid = true;

        if (path.length() > maxChars) {
            JOptionPane.showMessageDialog(
                        JOptionPane.getFrameForComponent(graphboard),
                        ActionInternationalization.UiBundle.getString("invalidFileNameTooLong"));
            isValid = false;
        } else if (path.trim().length() == 0) {
            JOptionPane.showMessageDialog(
                        JOptionPane.getFrameForComponent(graphboard),
                        ActionInternationalization.UiBundle.getString("invalidFileNameInvalidChars"));
            isValid = false;
        } else {
            char[] invalidFilepathChars = INVALIDCHARS.toCharArray();
            for (int idx=0; idx<invalidFilepathChars.length; idx++) {
                if (path.indexOf(invalidFilepathChars[idx]) != -1) {
                    JOptionPane.showMessageDialog(
                                JOptionPane.getFrameForComponent(graphboard),
                                ActionInternationalization.UiBundle.getString("invalidFileNameInvalidChars"));
                    isValid = false;
                    break;
                }
            }
        }
        return isValid;
    }

    /**
     * Copies in chunks sized by what available() reports until it reports zero. The output is
     * flushed and closed before the input is closed.
     */
    private void copyFileContent(File srcFile, File dstFile) throws FileNotFoundException, IOException {
        FileInputStream srcFileStream = new FileInputStream(srcFile);
        FileOutputStream dstFileStream = new FileOutputStream(dstFile);
        for (int len;(len = srcFileStream.available()) > 0;) {
            byte[] buffer = new byte[len];
            srcFileStream.read(buffer);
            dstFileStream.write(buffer);
        }
        dstFileStream.flush();
        dstFileStream.close();
        srcFileStream.close();
    }
}
