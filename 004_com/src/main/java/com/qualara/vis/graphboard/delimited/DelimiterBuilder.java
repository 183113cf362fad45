/*
 * Shows a modal dialog for editing a delimited-file source spec, built once and then reused.
 * showSource stores the spec; the first call builds the delimiter, option, preview and button
 * panels, and later calls refresh the existing panels instead. The dialog is then titled with the
 * file name and shown, and setVisible(true) on the modal dialog blocks until it is hidden. Cancel,
 * Escape and closing the window each leave delimitedSpec null, and OK keeps it, so
 * getDelimitedSpec afterwards tells the caller which way the dialog ended.
 */
package com.qualara.vis.graphboard.delimited;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.UiHelper;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class DelimiterBuilder
{
    private final Graphboard graphboard;
    private JDialog dialog;
    /**
     * Package-private so DelimiterDialog can clear it on window close; null after the dialog
     * closes means it was cancelled.
     */
    DelimitedFileSourceSpecification delimitedSpec;
    private DelimiterPanel delimiterPanel;
    private OptionPanel optionPanel;
    private PreviewPanel previewPanel;


    public DelimiterBuilder(final Graphboard graphboard)
    {
        this.graphboard = graphboard;
    }


    public void showSource(final DelimitedFileSourceSpecification delimitedSpec)
    {
        this.delimitedSpec = delimitedSpec;
        Frame frame;

        try
        {


            frame = JOptionPane.getFrameForComponent(graphboard);
            if (null == dialog)
            {

                // Creating the dialog also assigns the three panel fields that the steps below
                // rely on.
                dialog = makeDialog(frame);
            }
            else
            {
                // When the dialog is reused, listeners are detached while the panels reload from
                // the new spec. They are then reattached by the shared step below, so each showing
                // registers them once.
                delimiterPanel.removeListener();
                optionPanel.removeListener();
                delimiterPanel.setData();
                optionPanel.setData();
                previewPanel.setData();
            }

            delimiterPanel.addListener();
            optionPanel.addListener();
            handleDialog(delimitedSpec, frame);


        }
        catch (Exception e)
        {
            // Any failure, from building the dialog through showing it, is passed to the
            // graphboard's error handler, and the dialog may then not appear.
            graphboard.getErrorHandler().handleThrowable(e);

        }

    }


    private JDialog makeDialog(Frame frame)
            throws VisualizationException
    {
        JPanel panel = new JPanel();
        JDialog dialog = new DelimiterDialog(this, frame, true);
        // Hiding rather than disposing keeps the dialog and its panels for the next showSource
        // call.
        dialog.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        // The panels stack top to bottom in the order they are added: delimiters, options,
        // preview, then buttons.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        //DelimiterPanel
        delimiterPanel = new DelimiterPanel(this);
        panel.add(delimiterPanel);

        //OptionPanel
        optionPanel = new OptionPanel(this);
        panel.add(optionPanel);

        //PreviewPanel
        previewPanel = new PreviewPanel(this);
        panel.add(previewPanel);

        //ButtonPanel
        ButtonPanel buttonPanel = new ButtonPanel(this);

        panel.add(buttonPanel);


        dialog.setContentPane(panel);


        dialog.getRootPane().setDefaultButton(buttonPanel.getOKButton());
        return dialog;
    }

    private void handleDialog(DelimitedFileSourceSpecification spec, Frame frame)
            throws VisualizationException, NviznModelException
    {
        //Update title of dialog
        File file;
        String fileAndExtension;
        file = new File(spec.getFilePath());
        fileAndExtension = file.getName();
        // With a file path ending in "a.csv", the title becomes the localized dialog title
        // followed by ": a.csv".
        dialog.setTitle(DelimiterInternationalization.getLocalizedMessage(DelimiterInternationalization.DIALOGTITLE)
                        + ": " + fileAndExtension);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);

    }


    public void hideDialog()
    {
        dialog.setVisible(false);
    }

    public DelimitedFileSourceSpecification getDelimitedSpec()
    {
        return this.delimitedSpec;
    }

    /**
     * Returns true only when the spec is non-null, the preview exists, and refreshing the preview
     * throws; that exception is reported first. A null spec, or no preview yet, stores the value
     * and returns false.
     */
    public boolean setDelimitedSpec(final DelimitedFileSourceSpecification delimitedSpec)
    {
        this.delimitedSpec = delimitedSpec;
        if (delimitedSpec != null && this.previewPanel != null)
        {
            try
            {
                this.previewPanel.setData();
                return false;
            }
            catch (VisualizationException e)
            {

                graphboard.getErrorHandler().handleThrowable(e);
            }
            return true;
        }
        return false;
    }

    /**
     * Sets the button's tooltip from the delimiter bundle using the given key. Only AbstractButton
     * instances get the Enter-key binding, but every button is added to the container.
     */
    public static void addButtonSetToolTipAndEnterKeybinding(JComponent container, JComponent button, String resourceBundleKey)
    {
        button.setToolTipText(DelimiterInternationalization.getLocalizedMessage(resourceBundleKey));

        if (button instanceof AbstractButton)
        {
            UiHelper.addEnterKeyToToggleButton((AbstractButton) button);
        }
        container.add(button);
    }


    class DelimiterDialog extends JDialog
    {

        DelimiterBuilder builder;

        DelimiterDialog(DelimiterBuilder builder, Frame frame, boolean modal)
        {
            super(frame, modal);
            this.builder = builder;
        }

        @Override
        protected void processWindowEvent(WindowEvent e)
        {
            // The default handling runs first; with HIDE_ON_CLOSE it hides the window, and then
            // the spec is cleared as a cancel.
            super.processWindowEvent(e);

            if (e.getID() == WindowEvent.WINDOW_CLOSING)
            {
                builder.delimitedSpec = null;
            }
        }

        @Override
        protected JRootPane createRootPane()
        {
            // The JDialog constructor calls createRootPane before this class's constructor assigns
            // builder, so the action reads builder only when Escape is pressed. The binding uses
            // WHEN_IN_FOCUSED_WINDOW, so Escape works whichever component has focus and acts like
            // Cancel.
            final KeyStroke key = KeyStroke.getKeyStroke("ESCAPE");
            final AbstractAction action = new AbstractAction()
            {

                public void actionPerformed(ActionEvent e)
                {

                    builder.setDelimitedSpec(null);
                    builder.hideDialog();

                }

            };
            JRootPane root = new JRootPane();

            root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, "ESCAPE");
            root.getActionMap().put("ESCAPE", action);

            return root;
        }
    }

}
