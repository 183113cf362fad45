/*
 * Gets the compressed PMML from the editor and asks for a file in a save dialog titled with the
 * action's text. After confirming any overwrite, it writes what decompressBytes returns. Each
 * cancel ends quietly, while a failed write beeps and shows an error.
 */
package com.qualara.treemodeleditor.actions;

import com.qualara.treemodeleditor.TreeEditor;
import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Saves the PMML of the tree shown (uncompressed) to a file the user picks.
 */
public class ExportPmmlAction extends TreeEditorAction {

    public ExportPmmlAction(TreeEditor editor, String actionId) {
        super(editor, actionId);
        configureAction(false);
    }

    public void actionPerformed(ActionEvent e) {
        byte[] pmml = mEditor.extractCompressedPMML();
        // With no PMML there is nothing to export, so no dialog opens.
        if (pmml == null || pmml.length == 0) {
            return;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(TreeResUtil.getString(mActionId));
        if (chooser.showSaveDialog(mEditor.getFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        // An existing file is replaced only on Yes; No or closing the prompt cancels.
        if (file.exists()
            && JOptionPane.showConfirmDialog(mEditor.getFrame(), file.getPath() + "\n" + TreeResUtil.getString("File_Exist_Msg"),
                                             TreeResUtil.getString("File_Exist_Title"),
                                             JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(mEditor.decompressBytes(pmml));
            } finally {
                // Closing in finally releases the file even when decompressing or writing throws.
                out.close();
            }
        } catch (Exception ex) {
            // Failures from opening, decompressing or writing all land here, and the stack trace
            // goes to standard error.
            ex.printStackTrace();
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(mEditor.getFrame(), TreeResUtil.getString("File_Write_Error"),
                                          TreeResUtil.getString("File_Name_Title"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
