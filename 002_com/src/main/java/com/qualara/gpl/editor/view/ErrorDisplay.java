/*
 * Shows a throwable and its whole cause chain as read-only text inside a red-bordered, scrollable
 * area that fills the panel. The constructor turns the throwable into text with getText, then
 * wraps that text with buildDisplay.
 */
package com.qualara.gpl.editor.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.MatteBorder;

final class ErrorDisplay extends JPanel {
    ErrorDisplay(Throwable t) {
        super(new BorderLayout());
        String text = getText(t);
        final JComponent display = buildDisplay(text);
        add(display, BorderLayout.CENTER);
    }

    /**
     * Walks the chain from t through getCause, writing each class name and message on its own
     * line, with "caused by" between links. For example, an IOException caused by an EOFException
     * gives five lines. A null message prints as "null", and a null t gives an empty string.
     */
    private static String getText(Throwable t) {
        CharArrayWriter charArrayWriter = new CharArrayWriter();
        PrintWriter pw = new PrintWriter(charArrayWriter);
        Throwable ex = t;;
        while(ex != null) {
            pw.println(ex.getClass().getName());
            pw.println(ex.getMessage());
            ex = ex.getCause();
            if(ex != null) {
                pw.println("caused by");
            }
        }
        pw.close();
        return charArrayWriter.toString();
    }

    private static JComponent buildDisplay(final String string) {
        JTextArea textArea = new JTextArea(string);
        textArea.setBorder(new MatteBorder(5, 5, 5, 5, Color.RED));
        textArea.setEditable(false);
        return new JScrollPane(textArea);
    }
}
