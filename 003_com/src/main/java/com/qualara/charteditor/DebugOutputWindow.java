/*
 * A read-only text window that gathers trace output: each message is appended followed by a
 * newline, and a throwable's full stack trace is captured into a string before being appended as
 * one message.
 */
package com.qualara.charteditor;

import java.awt.BorderLayout;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Window that collects the chart editor's trace and error output (MyEditor.debug).
 */
public class DebugOutputWindow extends JFrame {

    private final JTextArea mText = new JTextArea(20, 80);

    public DebugOutputWindow() {
        super("Chart Editor Debug Output");
        mText.setEditable(false);
        getContentPane().add(new JScrollPane(mText), BorderLayout.CENTER);
        pack();
    }

    public void println(final String msg) {
        mText.append(msg);
        mText.append("\n");
    }

    public void printStackTrace(final Throwable t) {
        final StringWriter sw = new StringWriter();
        // The captured trace already ends with a line break, so the newline println adds leaves a
        // blank line after each trace.
        t.printStackTrace(new PrintWriter(sw));
        println(sw.toString());
    }
}
