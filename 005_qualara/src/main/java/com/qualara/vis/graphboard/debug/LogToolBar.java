/*
 * Builds a debug tool bar that shows log records live in a styled text pane and lets the user
 * change the logging level, the detail mode and the logged class filter. Each control writes
 * straight back to the Log settings through its listener, combining the new value with the current
 * value of the other setting. Records reach the pane through a private Handler that appends them
 * to a StyledDocument it owns. The pane displays that same document, so appended records appear
 * without extra wiring, and clearing the pane empties the handler's document. Construction ends by
 * replacing any earlier LogHandler on the shared logger with this one's handler.
 */
package com.qualara.vis.graphboard.debug;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.util.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * A window for viewing logging output for graphboard classes during debugging.
 */
public class LogToolBar extends GraphboardToolBar {

    /**
     * Owns the document shown in the text pane; it is created at field initialisation so the
     * constructor can hand its document to the pane and attach the handler to the logger.
     */
    private final LogHandler handler = new LogHandler();
    private final JComboBox details;
    private final JComboBox level;
    private final JTextField pattern;
    private final JTextPane text;

    public LogToolBar(Graphboard graphboard) {
        super("log-", graphboard, true, GraphboardToolBar.Behavior.ALWAYS_AVAILABLE);

        setName(PaletteInternationalization.UiBundle.getString("logPalette"));
        setMnemonic(KeyEvent.VK_G);

        // The current detail setting is selected before the listener is added, so filling the
        // combo does not trigger setLogging.
        details = new JComboBox(new Object[] { Log.NO_DETAILS, Log.TIME_DETAIL, Log.THREAD_DETAIL, Log.MEMORY_DETAIL });
        UISkin.setFontSize(details);
        details.setSelectedItem(Log.getDetails());
        details.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Keeps the current level and changes only the detail mode, since setLogging takes
                // both at once.
                Log.setLogging(Log.getLevel(), (Log.LogDetails)details.getSelectedItem());
            }
        });
        
        // Levels run from OFF to FINEST, the order of increasing verbosity in java.util.logging.
        level = new JComboBox(new Object[] { 
            Level.OFF,
            Level.SEVERE,
            Level.WARNING,
            Level.INFO,
            Level.FINE,
            Level.FINER,
            Level.FINEST,
        });
        UISkin.setFontSize(level);
        level.setSelectedItem(Log.getLevel());
        level.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Changes only the level, passing the current detail mode back unchanged.
                Log.setLogging((Level)level.getSelectedItem(), Log.getDetails());
            }
        });
        
        pattern = new JTextField(16);
        UISkin.setFontSize(pattern);
        pattern.setText(Log.getLoggedClass());
        // The class filter is committed only when the field loses focus; typing alone or pressing
        // Enter does not change Log.
        pattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                Log.setLoggedClass(pattern.getText());
            }
        });
        
        text = new JTextPane();
        text.setMinimumSize(new Dimension(50, 30));
        text.setPreferredSize(new Dimension(200, 400));

        // Sharing the handler's document means every published record shows up here.
        text.setStyledDocument(handler.getDocument());
        
        JButton button = new JButton(PaletteInternationalization.UiBundle.getString("clear"));
        UISkin.setFontSize(button);
        button.addActionListener(new ActionListener() {
            // Setting empty text replaces the whole content of the shared document, discarding
            // every record shown so far; later records append to the now empty document.
            public void actionPerformed(ActionEvent e)
                { text.setText(""); }
        });
        
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        bottom.add(level);
        bottom.add(details);
        bottom.add(new JLabel(PaletteInternationalization.UiBundle.getString("class")));
        bottom.add(pattern);
        bottom.add(button);
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(text), BorderLayout.CENTER);
        panel.add(bottom, BorderLayout.SOUTH);
        add(panel);

        // Non-opaque panels do not paint their own background, so the tool bar's background shows
        // through.
        bottom.setOpaque(false);
        panel.setOpaque(false);
        
        // install ourselves.
        for (Handler h : Log.getLogger().getHandlers())
            if (h instanceof LogHandler) Log.getLogger().removeHandler(h);
        // Because every earlier LogHandler is removed first, only the most recently built log tool
        // bar receives records and older instances stop updating.
        Log.getLogger().addHandler(handler);
    }

    /**
     * Renders each record as one styled line: time, class, method, message, then each non-null
     * parameter.
     */
    private static final class LogHandler extends Handler {
        
        private final DateFormat timeFomart = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        private final StyledDocument document;
        /**
         * Character styles for each part of a line, all derived from the 10-point base style so
         * they share its font size.
         */
        private final Style nameStyle, methodStyle, paramsStyle, messageStyle, timeStyle;

        public LogHandler() {
            document = new DefaultStyledDocument();
            
            Style baseStyle = document.addStyle("time", StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
            StyleConstants.setFontSize(baseStyle, 10);

            timeStyle = document.addStyle("time", baseStyle);
            StyleConstants.setItalic(timeStyle, true);
            StyleConstants.setForeground(timeStyle, new Color(80, 150, 255));

            nameStyle = document.addStyle("name", baseStyle);
            StyleConstants.setItalic(nameStyle, true);
            StyleConstants.setForeground(nameStyle, ColorNaming.toColor("navy"));

            methodStyle = document.addStyle("method", baseStyle);
            StyleConstants.setItalic(methodStyle, true);
            StyleConstants.setForeground(methodStyle, ColorNaming.toColor("navy"));

            paramsStyle = document.addStyle("params", baseStyle);
            StyleConstants.setForeground(paramsStyle, ColorNaming.toColor("red"));

            messageStyle = document.addStyle("message", baseStyle);
            StyleConstants.setForeground(messageStyle, ColorNaming.toColor("black"));
        }
        
        public StyledDocument getDocument() {
            return document;
        }
        
        /**
         * Appends one line per record at the end of the document; this method does not check the
         * record's level or use a formatter. Missing class, method or message become "???". For
         * example, a record from class A, method run, with message "start" and parameters {5,
         * null, "x"} yields "<time>: A.run -- start,  5,  x" and a newline, with the null
         * parameter skipped. Insertion failures are printed and swallowed, so nothing is thrown
         * from here.
         */
        public synchronized void publish(LogRecord record) {
            String className = record.getSourceClassName();
            String methodName = record.getSourceMethodName();
            Object parameters[] = record.getParameters();
            String message = record.getMessage();
            Date timestamp = new Date(record.getMillis());
            
            if (className == null) className = "???";
            if (methodName == null) methodName = "???";
            if (message == null) message = "???";

            try {
                // The message is the raw record message; its parameters are appended after it
                // rather than substituted into it.
                document.insertString(document.getLength(), timeFomart.format(timestamp) + ": ", timeStyle);
                document.insertString(document.getLength(), className, nameStyle);
                document.insertString(document.getLength(), "." + methodName, methodStyle);
                document.insertString(document.getLength(), " -- " + message, messageStyle);
                if (parameters != null)
                    for (int i = 0; i < parameters.length; i++)
                        if (parameters[i] != null)
                            document.insertString(document.getLength(), ",  " + parameters[i], paramsStyle);
                document.insertString(document.getLength(), "\n", messageStyle);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
        
        /**
         * Nothing is buffered and no resources are held, so flush and close have nothing to do.
         */
        public void flush() {}

        public void close() {}
    }
}
