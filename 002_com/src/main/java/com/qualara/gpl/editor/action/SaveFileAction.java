/*
 * Saves the model's specification to a file. The user picks a target in GplFileChooser's save
 * dialog. If the file already exists, the user must answer yes in a confirm dialog. GplWriter then
 * turns the specification into text, which is written to the file. I/O, parsing and syntax
 * exceptions are reported in a message dialog over parentComponent and are not thrown to the
 * caller.
 */
package com.qualara.gpl.editor.action;

import com.qualara.gpl.editor.EditorModel;
import com.qualara.gpl.editor.FileAction;
import com.qualara.gpl.parser.GplParsingException;
import com.qualara.gpl.syntax.GplSyntaxException;
import com.qualara.gpl.writer.GplWriter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * An action to save the model's specification to a file.
 */
public final class SaveFileAction extends FileAction
{
    private final File             defaultDirectory;
    private final Component        parentComponent;
    /**
     * A single writer instance is reused for every save made through this action.
     */
    private final GplWriter gplWriter = new GplWriter();

    /**
     * Initialize.
     * 
     * @param editorModel to save the specification from
     * @param defaultDirectory to search for files in
     * @param parentComponent used to popup any dialogs needed
     */
    public SaveFileAction(EditorModel editorModel,
                          File defaultDirectory,
                          Component parentComponent)
    {
        super("Save...", editorModel);
        this.parentComponent = parentComponent;
        this.defaultDirectory = defaultDirectory;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        final JFileChooser fileChooser =
            new GplFileChooser(editorModel,
                               defaultDirectory);
        final int returnVal = fileChooser.showSaveDialog(parentComponent);

        if (returnVal != JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        final File file = fileChooser.getSelectedFile();
        // approveSelection has already appended ".gpl", so the existence check applies to the name
        // that will really be written.
        final boolean fileExists = file.exists();
        if (fileExists)
        {
            if (!isDeleteOK(file))
            {
                return;
            }
        }
        try
        {
            write(file);
        }
        catch (IOException e)
        {
            // Each of the three catch blocks shows the same dialog.
            handleException(parentComponent, file, e);
        }
        catch (GplParsingException e)
        {
            handleException(parentComponent, file, e);
        }
        catch (GplSyntaxException e)
        {
            handleException(parentComponent, file, e);
        }
    }

    /**
     * The message reads "Unable to write " and the file path, then a line break, "due to exception
     * " and the exception's toString.
     */
    private static void handleException(Component parentComponent, File file, Exception e)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Unable to write ");
        sb.append(file);
        sb.append("\ndue to exception ");
        sb.append(e);
        JOptionPane.showMessageDialog(parentComponent, sb.toString());
    }

    /**
     * Returns true only for YES. Answering NO or closing the dialog aborts the save.
     */
    private boolean isDeleteOK(File file)
    {
        final String title = "";
        final String message =
            new StringBuilder().append("Do you really want to overwrite ").append(file).append("?").toString();
        return JOptionPane.showConfirmDialog(parentComponent, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    private void write(File f)
        throws IOException, GplParsingException, GplSyntaxException
    {
        // The text is built before the file is opened, so a parsing or syntax exception leaves an
        // existing file untouched.
        final String s = gplWriter.write(editorModel.getGplSpecification());
        // FileWriter truncates or creates the file and encodes the text with the platform's
        // default charset.
        final Writer writer =
            new BufferedWriter(new FileWriter(f));

        writer.write(s);
        writer.close();
    }
}
