/*
 * Shows log output in a non-modal dialog and is itself the java.util.logging Handler that produces
 * it. The constructor builds filter controls that write through to Log, sets up styles on the text
 * pane's own document, builds the dialog, and finally swaps Log's default handler for this
 * instance on the Log logger. publish appends each record as one styled line. show only makes the
 * already-built dialog visible, and records keep arriving while it is hidden.
 */
package com.qualara.vis.graphboard.debug;

import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.util.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class LogWindow extends Handler
{
    /**
     * Owner frame for the dialog; makeDialog reads it, so it is assigned first in the constructor.
     */
    private final Frame parent;
    private final JComboBox details;
    private final JComboBox level;
    private final JTextField pattern;
    private final JTextPane text;
    private final JButton clear;
    private final JDialog dialog;
    private final DateFormat timeFomart =
        DateFormat.getTimeInstance(  DateFormat.MEDIUM);

    private final StyledDocument document;
    private final Style nameStyle;
    private final Style methodStyle;
    private final Style paramsStyle;
    private final Style messageStyle;
    private final Style timeStyle;


    public LogWindow(Frame parent)
    {
        this.parent = parent;

        // Log details
        details = new JComboBox(new Object[] {Log.NO_DETAILS, Log.TIME_DETAIL, Log.MEMORY_DETAIL});
        // Selected before the listener is added, so the initial value does not trigger
        // Log.setLogging; this list offers three detail kinds, without the thread detail.
        details.setSelectedItem(Log.getDetails());
        details.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Keeps the current level and changes only the details.
                Log.setLogging(Log.getLevel(), (Log.LogDetails)details.getSelectedItem());
            }
        });

        // Log level
        level = new JComboBox(new Object[] {
            Level.OFF,
            Level.SEVERE,
            Level.WARNING,
            Level.INFO,
            Level.FINE,
            Level.FINER,
            Level.FINEST});
        // Selected before the listener exists, so displaying the current level does not reapply
        // it.
        level.setSelectedItem(Log.getLevel());
        level.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Keeps the current details and changes only the level.
                Log.setLogging((Level)level.getSelectedItem(), Log.getDetails());
            }
        });

        // Class Pattern
        pattern = new JTextField(16);
        pattern.setText(Log.getLoggedClass());
        pattern.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent event)
            {
                // The pattern is applied on focus loss only, not on each keystroke.
                Log.setLoggedClass(pattern.getText());
            }
        });

        // Message text
        this.text = new JTextPane();


        /////////////////////////////////////////////////////////////////////////////
        // Store some styles for the message
        document = text.getStyledDocument();
        // Styles are added to the pane's own document, which is the same one publish writes to;
        // the base fixes a 10-point size that the child styles inherit.
        Style baseStyle =
            text.addStyle("time", StyleContext.getDefaultStyleContext().getStyle(
                StyleContext.DEFAULT_STYLE));

        StyleConstants.setFontSize(baseStyle, 10);

        timeStyle = text.addStyle("time", baseStyle);
        StyleConstants.setItalic(timeStyle, true);
        StyleConstants.setForeground(timeStyle, new Color(80, 150, 255));

        nameStyle = text.addStyle("name", baseStyle);
        StyleConstants.setItalic(nameStyle, true);
        StyleConstants.setForeground(nameStyle, ColorNaming.toColor("navy"));

        methodStyle = text.addStyle("method", baseStyle);
        StyleConstants.setItalic(methodStyle, true);
        StyleConstants.setForeground(methodStyle, ColorNaming.toColor("navy"));

        paramsStyle = text.addStyle("params", baseStyle);
        StyleConstants.setForeground(paramsStyle, ColorNaming.toColor("red"));

        messageStyle = text.addStyle("message", baseStyle);
        StyleConstants.setForeground(messageStyle, ColorNaming.toColor("black"));
        //////////////////////////////////////////////////////////////////////////////


        this.clear = new JButton("Clear Contents");
        clear.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Empties the document that publish appends to, so new records start from the top.
                text.setText("");
            }
        });

        // Called only after every control and the text pane exist, since makeDialog places them.
        this.dialog = makeDialog();

        // Lastly, replace the default handler with this one
        final Logger logger = Log.getLogger();
        // Only the default handler is removed; any other handlers on the logger keep receiving
        // records alongside this window.
        logger.removeHandler(Log.getDefaultHandler());
        logger.addHandler(this);

    }

    private JDialog makeDialog()
    {
        JPanel filters = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 8));

        // Create Dialog
        final JDialog dialog = new JDialog(parent, "Log", false);
        // Closing hides rather than disposes, so the handler stays attached, the content is kept
        // and show can reopen it.
        dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        // Stores and restores the dialog's placement under this preferences key.
        GraphboardPreferences.persistLocation(
                dialog, "debug-log-window", 300, 300, 300, 200);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        dialog.getContentPane().add(filters, BorderLayout.SOUTH);

        // Add components
        filters.add(level);
        filters.add(details);
        filters.add(new JLabel("class:"));
        filters.add(pattern);
        filters.add(clear);

        // Done
        return dialog;
    }

    // Override some key methods
    public synchronized void publish(LogRecord record)
    {
        // The parameters are appended after the unformatted message instead of being substituted
        // into it.
        final String srcClass = record.getSourceClassName();
        final String srcMethod = record.getSourceMethodName();
        final Object[] parms = record.getParameters();
        final String text = record.getMessage();
        final Date date = new Date(record.getMillis());

        // A missing class, method or message becomes "???" so every line has the same layout.
        String className = (srcClass == null) ? "???" : srcClass;
        String methodName = (srcMethod == null) ? "???" : srcMethod;
        String message = (text == null) ? "???" : text;

        // Append the record to the document
        try
        {
	        // Appends in order time, class, method, message, parameters, newline; for class a.B,
	        // method run, message hi and parameters {1, x} the line is "<time>: a.B.run -- hi,  1,
	        // x".
	        document.insertString(document.getLength(), timeFomart.format(date)+": ", timeStyle);
	        document.insertString(document.getLength(), className, nameStyle);
	        document.insertString(document.getLength(), "."+methodName, methodStyle);
	        document.insertString(document.getLength(), " -- "+message, messageStyle);
	        if (parms != null) {
	            for (int i = 0; i < parms.length; i++)
	            {
	                // Null parameters produce no output at all.
	                if (parms[i] != null) {
	                    document.insertString(document.getLength(), ",  "+parms[i], paramsStyle);
	                }
	            }
	        }
	        document.insertString(document.getLength(), "\n", messageStyle);
        }
        catch(Exception e)
        {
            // An insert failure is printed and swallowed, so a partial line without its newline
            // can remain.
            e.printStackTrace();
        }

    }

    /**
     * Records go straight into the document, so there is nothing to flush or release.
     */
    public void flush()
    {
    }

    public void close()
    {
    }

    /**
     * Only makes the prebuilt dialog visible; records published earlier are already in the
     * document.
     */
    public void show()
    {
        dialog.setVisible(true);
    }
}
