/*
 * Builds a log panel for the graphboard: a scrollable styled text pane above a row of controls for
 * level, detail kind, logged class pattern and clearing. The controls write straight through to
 * the shared Log settings, and each keeps the other current setting unchanged. A private Handler
 * subclass appends every record it receives to a styled document, and the text pane displays that
 * document. At construction the tool bar detaches any handler of that same private type from the
 * Log logger and attaches its own, so the most recently built tool bar is the one that receives
 * records.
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
import java.util.logging.Logger;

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
 * Creates a tool bar with controls for the log level, the log details and the
 * logged class pattern. The messages are printed to a document in the text box
 * corresponding to this tool bar.
 *
 */
public class LogToolBar extends GraphboardToolBar
{
    /**
     * Owns the styled document shown in the text pane; this same instance is registered on the Log
     * logger at the end of the constructor.
     */
    private final LogHandler handler;
    private final JComboBox details;
    private final JComboBox level;
    private final JTextField pattern;
    private final JTextPane text;

    public LogToolBar(Graphboard graphboard)
    {
        super("log-", graphboard, true, GraphboardToolBar.Behavior.ALWAYS_AVAILABLE);
        handler = new LogHandler();

        this.setName(PaletteInternationalization.getLocalizedMessage("logPalette"));
        this.setMnemonic(KeyEvent.VK_G);

        // Log details
        details = new JComboBox(new Object[]{Log.NO_DETAILS, Log.TIME_DETAIL, Log.THREAD_DETAIL, Log.MEMORY_DETAIL});
        UISkin.setFontSize(details);
        // The current detail setting is selected before the listener is attached, so this initial
        // selection does not call back into Log.setLogging.
        details.setSelectedItem(Log.getDetails());
        details.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Re-reads the current level so that changing details leaves the level untouched;
                // the cast holds because the combo box only contains the four Log detail
                // constants.
                Log.setLogging(Log.getLevel(), (Log.LogDetails)details.getSelectedItem());
            }
        });

        // Log level
        level = new JComboBox(new Object[]{
                Level.OFF,
                Level.SEVERE,
                Level.WARNING,
                Level.INFO,
                Level.FINE,
                Level.FINER,
                Level.FINEST});
        UISkin.setFontSize(level);
        // Selected before the listener exists, so showing the current level does not reapply it.
        level.setSelectedItem(Log.getLevel());
        level.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Keeps the current details and swaps only the level; choosing OFF passes
                // Level.OFF straight through to Log.
                Log.setLogging((Level)level.getSelectedItem(), Log.getDetails());
            }
        });

        // Class Pattern
        pattern = new JTextField(16);
        UISkin.setFontSize(pattern);
        // Starts from the class pattern Log currently uses, so the field reflects existing state
        // rather than a default.
        pattern.setText(Log.getLoggedClass());
        pattern.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent event)
            {
                // The pattern is committed only when the field loses focus; typing alone, or
                // pressing Enter while focus stays, does not change what Log filters on.
                Log.setLoggedClass(pattern.getText());
            }
        });

        // Message text
        this.text = new JTextPane();
        text.setMinimumSize(new Dimension(50, 30));
        text.setPreferredSize(new Dimension(200, 400));
        // Points the pane at the handler's document instead of its own, so text that publish
        // appends appears here without any copying.
        text.setStyledDocument(handler.getDocument());

        final JButton clear =
            new JButton(PaletteInternationalization.getLocalizedMessage("clear"));
        UISkin.setFontSize(clear);
        clear.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Clearing the pane empties the handler's shared document, so later records start
                // again at the top.
                text.setText("");
            }
        });

        // Filter Panel
        JPanel filters = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        filters.add(level);
        filters.add(details);
        filters.add(new JLabel(PaletteInternationalization.getLocalizedMessage("class")));
        filters.add(pattern);
        filters.add(clear);

        // Main
        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(new JScrollPane(text), BorderLayout.CENTER);
        mainPanel.add(filters, BorderLayout.SOUTH);
        add(mainPanel);

        // Make transparent
        filters.setOpaque(false);
        mainPanel.setOpaque(false);

        // First remove existing handlers, then add
        final Logger logger = Log.getLogger();
        // Only handlers of this private LogHandler type are removed and any other handlers on the
        // logger stay attached; without this loop every tool bar ever built would keep writing
        // into its own document.
        for(Handler h : logger.getHandlers())
        {
            if(h instanceof LogHandler)
                 logger.removeHandler(h);
        }
        logger.addHandler(handler);
    }

    // Handler that prints to styled document - created so we can keep a reference to the
    // document in order to set it as the document for the corresponding text pane
    private static final class LogHandler extends Handler
    {
        /**
         * Formats record times as a locale-dependent medium-length time with no date part.
         */
        private final DateFormat timeFomart =
            DateFormat.getTimeInstance(  DateFormat.MEDIUM );

        /**
         * Holds all published text; it is created here rather than by a text pane, so the tool bar
         * can attach it to its pane through getDocument.
         */
        private final StyledDocument document;
        private final Style nameStyle;
        private final Style methodStyle;
        private final Style paramsStyle;
        private final Style messageStyle;
        private final Style timeStyle;

        public LogHandler()
        {
            /////////////////////////////////////
            // Store some styles for the message
            document = new DefaultStyledDocument();

            // Base style derived from the default style context; the styles below are its children
            // and inherit its 10-point size.
            Style baseStyle =
                document.addStyle("time", StyleContext.getDefaultStyleContext().getStyle(
                    StyleContext.DEFAULT_STYLE));

            StyleConstants.setFontSize(baseStyle, 10);

            // Each child style adds italics and/or a colour on top of the base, and publish picks
            // one per piece of the line.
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

        /**
         * The tool bar constructor passes this document to its text pane, which is how published
         * records become visible.
         */
        public StyledDocument getDocument()
        {
            return document;
        }

        // Override some key methods
        public synchronized void publish(LogRecord record)
        {
            // The message and parameters are read separately: the message template is not
            // formatted with its parameters, which are appended after it instead.
            final String srcClass = record.getSourceClassName();
            final String srcMethod = record.getSourceMethodName();
            final Object[] parms = record.getParameters();
            final String text = record.getMessage();
            final Date date = new Date(record.getMillis());

            // A missing class, method or message becomes "???" so each line keeps the same shape.
            String className = (srcClass == null) ? "???" : srcClass;
            String methodName = (srcMethod == null) ? "???" : srcMethod;
            String message = (text == null) ? "???" : text;

            try
            {
                // Each insert goes at the current length, so the pieces append in order. For class
                // a.B, method run, message hi and parameters {1, null, x} the line reads "<time>:
                // a.B.run -- hi,  1,  x" followed by a newline.
                document.insertString(document.getLength(), timeFomart.format(date)+": ", timeStyle);
                document.insertString(document.getLength(), className, nameStyle);
                document.insertString(document.getLength(), "."+methodName, methodStyle);
                document.insertString(document.getLength(), " -- "+message, messageStyle);
                if (parms != null) {
	                for (int i = 0; i < parms.length; i++)
	                {
	                    // Null parameters are skipped entirely, leaving no empty comma slot.
	                    if (parms[i] != null) {
	                        document.insertString(document.getLength(), ",  "+parms[i], paramsStyle);
	                    }
	                }
                }
                document.insertString(document.getLength(), "\n", messageStyle);
            }
            catch(Exception e)
            {
                // A failed insert is only printed, not rethrown, so logging carries on; pieces
                // already inserted stay in the document without their newline.
                e.printStackTrace();
            }
        }
        /**
         * Nothing is buffered and no resources are held, so flush and close have nothing to do.
         */
        public void flush(){}
        public void close(){}
    }
}
