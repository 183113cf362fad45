/*
 * Builds a modal dialog that saves the graphboard's current style (the model's base stylesheet
 * followed by its working stylesheet) under a name the user types, either as a .vizstyle file in
 * the local stylesheet directory or into a repository folder. The constructor reads both styles
 * from the model, then build() puts together a name and description panel, a list of existing
 * stylesheets whose selection fills those fields, and a button row. OKAction checks the name,
 * appends the description as a comment line, and picks saveFile or saveRemoteFile from the
 * RepositoryPathInfo it shares with the graphboard. The dialog listens to that RepositoryPathInfo
 * to keep its path label current and stops listening in dispose.
 */
package com.qualara.vis.graphboard.styleSheet;

import com.qualara.pes.PESBrowser;
import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.ui.dialog.RepositoryPathInfo;
import com.qualara.pes.ui.dialog.RepositoryPathInfoListener;
import com.qualara.pes.util.VisualizationType;
import com.qualara.pes.util.VizUtils;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.styleSheet.component.ColorSwatch;
import com.qualara.vis.graphboard.styleSheet.component.StyleSheetListPanel;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class MakeStyleDialog extends JDialog implements RepositoryPathInfoListener
{
    /**
     * Holds the combined style built in the constructor; OKAction replaces it with the named copy
     * that is then written out.
     */
    private StyleSheet          styleSheet;
    private Graphboard          graphboard;

    private JTextField          styleNameTextField;
    private JTextField          descriptionTextField;

    private StyleSheetListPanel listPanel;
    private StylesheetLoader    loader;
    /**
     * Shared with the graphboard: isLocal() chooses the save route, and the selected folder path
     * feeds both the remote save and pathLabel.
     */
    private RepositoryPathInfo  rpi;

    private JLabel              pathLabel             = new JLabel();
    /**
     * Chooses the title, the dialog height (40% or 30% of the screen) and whether the south panel
     * includes the location row.
     */
    private boolean             isMakeStyleDialog;
    private static final String HELP_ID               = "visworkbench_saving_makestylesheet";

    public MakeStyleDialog(Graphboard graphboard, boolean isMakeStyleDialog)
    {
        // The second argument makes the dialog modal; its owner is the frame that holds the
        // visualization component.
        super(JOptionPane.getFrameForComponent(graphboard.getVisualizationComponent().getJComponent()), true);
        this.isMakeStyleDialog = isMakeStyleDialog;
        this.graphboard = graphboard;

        rpi = this.graphboard.getRepositoryPathInfo();
        // Registration happens before the try block because the failure paths call dispose(),
        // which removes this listener from rpi.
        rpi.addListener(this);

        if (isMakeStyleDialog)
        {
            setTitle(GraphboardInternationalization.getLocalizedMessage("makeStylesheet")); //$NON-NLS-1$
        }

        try
        {
            loader = new StylesheetLoader(this.graphboard.getStylesheetDirectory());
            String workingStyleSheet = graphboard.getModel().getWorkingStyleSheet();
            if (workingStyleSheet == null)
            {
                // Without this, string concatenation would put the literal text "null" after the
                // base style.
                workingStyleSheet = ""; //$NON-NLS-1$
            }
            // The combined style is base then working style separated by a newline; if either
            // exception is caught, the dialog is disposed and not built.
            styleSheet = new StyleSheet("", this.graphboard.getModel().getBaseStyleSheet() + "\n" //$NON-NLS-1$ //$NON-NLS-2$ 
                    + workingStyleSheet);
        }
        catch (NviznModelException e)
        {
            this.graphboard.getErrorHandler().handleThrowable(e);
            dispose();
            return;
        }
        catch (StyleSheetLoaderException e)
        {
            this.graphboard.getErrorHandler().handleThrowable(e);
            dispose();
            return;
        }

        // build() ends with setVisible(true), which blocks on a modal dialog, so the constructor
        // returns only after the dialog is hidden.
        build();
    }

    private void build()
    {
        // Closing from the title bar only hides the dialog; the OK and Cancel paths also call
        // dispose().
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        // Must run before the panels are built, because buildNorthPanel and buildSouthPanel read
        // getPreferredSize().width.
        setProperLocationAndSize();
        setResizable(true);

        JPanel northPanel = buildNorthPanel();
        // Leaves listPanel null if the stylesheets cannot be loaded, so the null check below is
        // needed.
        buildListPanel();
        JPanel southPanel = buildSouthPanel();

        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(northPanel, BorderLayout.NORTH);
        if (listPanel != null)
        {
            getContentPane().add(listPanel, BorderLayout.CENTER);
        }
        getContentPane().add(southPanel, BorderLayout.SOUTH);

        // pack() sizes the dialog from the preferred size set in setProperLocationAndSize.
        pack();
        setVisible(true);
    }

    private JPanel buildNorthPanel()
    {
        JPanel northPanel = new JPanel();
        JLabel styleNameLabel = new JLabel(GraphboardInternationalization.getLocalizedMessage("stylesheetName"));
        styleNameTextField = new JTextField();
        styleNameTextField.setToolTipText(GraphboardInternationalization.getLocalizedMessage("stylesheetNameTooltip"));

        JLabel colorLabel = new JLabel(GraphboardInternationalization.getLocalizedMessage("colorsWithColon"));
        ColorSwatch cs = styleSheet.getColorSwatch();
        ColorSwatchPanel colorSwatchPanel = new ColorSwatchPanel();
        colorSwatchPanel.setToolTipText(GraphboardInternationalization.getLocalizedMessage("colorsWithColonTooltip"));

        JLabel descriptionLabel = new JLabel(GraphboardInternationalization.getLocalizedMessage("description"),
                SwingConstants.LEFT);
        descriptionTextField = new JTextField();
        descriptionTextField.setToolTipText(GraphboardInternationalization.getLocalizedMessage("descriptionTooltip"));
        JPanel westPanel = new JPanel();
        westPanel.setLayout(new GridLayout(2, 1, 5, 5));
        westPanel.add(styleNameLabel);
        westPanel.add(descriptionLabel);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new GridLayout(2, 1, 5, 5));
        centerPanel.add(styleNameTextField);
        centerPanel.add(descriptionTextField);

        // The height is fixed at 60 pixels, and the width follows the dialog's preferred width.
        northPanel.setPreferredSize(new Dimension(getPreferredSize().width, 60));
        northPanel.setLayout(new BorderLayout(5, 5));
        northPanel.add(westPanel, BorderLayout.WEST);
        northPanel.add(centerPanel, BorderLayout.CENTER);
        northPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
        return northPanel;
    }

    private void buildListPanel()
    {
        MouseAdapter mouseListener = new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A double click saves using whatever is in the fields; a single click copies the
                // clicked stylesheet's name and description into them.
                if (e.getClickCount() >= 2)
                {
                    OKAction();
                }
                else
                {
                    clickStylesheet();
                }
            }
        };

        KeyAdapter keyListener = new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // Enter pressed in the list saves, in the same way as the OK button.
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    OKAction();
                }
            }

            public void keyReleased(KeyEvent e)
            {
                // Handled on release rather than press so that the list selection has already
                // moved when clickStylesheet reads it.
                if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)
                {
                    clickStylesheet();
                }
            }
        };

        List listeners = new ArrayList();
        listeners.add(mouseListener);
        listeners.add(keyListener);
        try
        {
            // If loading fails, listPanel stays null and build() leaves the centre empty.
            listPanel = new StyleSheetListPanel(loader.getAllStyleSheets(), listeners);
        }
        catch (StyleSheetLoaderException e)
        {
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }

    private JPanel buildSouthPanel()
    {
        JPanel southPanel = new JPanel();
        JPanel leftSouthPanel = new JPanel();
        JPanel rightSouthPanel = new JPanel();
        JPanel subRightPanel = new JPanel();
        leftSouthPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JButton choosePath = new JButton(GraphboardInternationalization.getLocalizedMessage("location", new Object[]
        { "..." })); //$NON-NLS-1$
        // Clicking the location button runs the graphboard's STORE_STYLESHEET action; any change
        // it makes to rpi reaches pathLabel only through repositoryInfoChanged.
        choosePath.addActionListener(graphboard.getSwingActions().STORE_STYLESHEET);
        leftSouthPanel.add(choosePath);
        leftSouthPanel.add(pathLabel);
        // Sets the initial label text from rpi's current state.
        setPathLabel();

        subRightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        JButton okButton = new JButton(GraphboardInternationalization.getLocalizedMessage("ok"));
        JButton cancelButton = new JButton(GraphboardInternationalization.getLocalizedMessage("cancel"));
        //build help button.
        AbstractAction helpAction = HelpUtil.getHelpButtonAction(graphboard.getHelpHander(), HELP_ID);
        JButton helpButton = new JButton(helpAction);
        HelpUtil.addHelpKeyStroke(getRootPane(), helpAction);
        helpButton.setToolTipText(GraphboardInternationalization.getLocalizedMessage("help"));

        subRightPanel.add(okButton);
        subRightPanel.add(cancelButton);
        subRightPanel.add(helpButton);

        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                OKAction();
            }
        });
        // As the default button, OK also fires when Enter is pressed in the text fields.
        getRootPane().setDefaultButton(okButton);
        AbstractAction abstractAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelAction();
            }
        };
        cancelButton.addActionListener(abstractAction);
        // Escape cancels the dialog
        VizUtils.registerEscapeStorke(this, abstractAction);

        // The make-style layout is a 2x2 grid: the location row and an empty cell on top, then the
        // empty rightSouthPanel and the buttons. The other layout has only the buttons, so the
        // location cannot be changed there.
        if (isMakeStyleDialog)
        {
            southPanel.setPreferredSize(new Dimension(getPreferredSize().width, 80));
            southPanel.setLayout(new GridLayout(2, 2));
            southPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            southPanel.add(leftSouthPanel);
            southPanel.add(new JPanel());
            southPanel.add(rightSouthPanel);
            southPanel.add(subRightPanel);
        }
        else
        {
            southPanel.setPreferredSize(new Dimension(getPreferredSize().width, 60));
            southPanel.add(subRightPanel);
        }
        return southPanel;
    }

    private void OKAction()
    {
        try
        {
            // A blank name returns quietly and leaves the dialog open.
            if (styleNameTextField.getText().trim().equals("")) //$NON-NLS-1$
            {
                return;
            }
            else if (styleNameTextField.getText().trim().contains("\\")) //$NON-NLS-1$
            {
                showInvalidStylesheetNameMessageDialog();
                return;
            }
            else
            {
                // getStyle() strips everything from "//" to the end of each line, and then a
                // single description comment is appended. For example, "a {x:1;} // old" with
                // description "Blue" becomes "a {x:1;} " followed by "\n// description: Blue".
                styleSheet = new StyleSheet(getStylesheetFileName(), new Date(),
                        styleSheet.getStyle() + getFormattedDescription());
                if (!rpi.isLocal())
                {
                    // saveRemoteFile catches its own exceptions, so the dialog closes after the
                    // remote route whether or not the store succeeded.
                    saveRemoteFile(styleSheet.serialize(), rpi.getSelectFolderPath(), descriptionTextField.getText());
                }
                else
                {
                    // false means the user declined to overwrite an existing file, so the dialog
                    // stays open for another name.
                    if (!saveFile(styleSheet, false))
                    {
                        return;
                    }
                }
            }
        }
        catch (FileNotFoundException e)
        {
            // A FileNotFoundException from writing is reported as an invalid name and keeps the
            // dialog open; any other IOException is reported, and the dialog still closes.
            showInvalidStylesheetNameMessageDialog();
            return;
        }
        catch (IOException e)
        {
            graphboard.getErrorHandler().handleThrowable(e);
        }

        // dispose() also unregisters the rpi listener.
        setVisible(false);
        dispose();
    }

    /**
     * Save.
     * 
     * @param styleSheet
     *            the style sheet
     * @param save
     *            whether to overwrite an existing file without asking
     * @return true, if successful
     * @throws FileNotFoundException
     *             the file not found exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    protected boolean saveFile(StyleSheet styleSheet, boolean save) throws FileNotFoundException, IOException
    {
        // The file name comes from the name field, so a name containing a path separator resolves
        // to a subfolder of the stylesheet directory; mkdirs below creates any missing folders.
        File file = new File(graphboard.getStylesheetDirectory(), getStylesheetFileName());
        File parent = file.getParentFile();
        if (!parent.exists())
        {
            parent.mkdirs();
        }
        // With save false an existing file triggers an OK/Cancel prompt whose default is Cancel;
        // only OK overwrites, closing the prompt keeps the file.
        if (file.exists() && !save)
        {
            String[] options =
            { GraphboardInternationalization.getLocalizedMessage("ok"),
                    GraphboardInternationalization.getLocalizedMessage("cancel") };

            int option = JOptionPane.showOptionDialog(graphboard,
                    GraphboardInternationalization.getLocalizedMessage("saveStylesheetAlertMessage", //$NON-NLS-1$
                            new Object[]
                            { getStylesheetFileName() }),
                    GraphboardInternationalization.getLocalizedMessage("stylesheetExist"), JOptionPane.OK_CANCEL_OPTION, //$NON-NLS-1$
                    JOptionPane.WARNING_MESSAGE, null, options, options[1]);

            // index of the "ok" entry in options
            if (option != JOptionPane.OK_OPTION)
            {
                return false;
            }
        }

        // FileWriter uses the platform default charset, whereas the remote route writes UTF-8.
        FileWriter writer = new FileWriter(file);
        writer.write(styleSheet.serialize());
        writer.flush();
        writer.close();
        // The message appears while the preference is true; when showInfoMessage returns true, the
        // preference is switched off and later saves skip it.
        if (GraphboardPreferences.getBoolean("showInfoForExtractingStylesheet", true))
        {
            if (Utilities.showInfoMessage(graphboard, "showInfoForExtractingStylesheet", new Object[] //$NON-NLS-1$
                    { file.getName() }))
            {
                GraphboardPreferences.setBoolean("showInfoForExtractingStylesheet", false);
            }
        }
        return true;
    }

    private void showInvalidStylesheetNameMessageDialog()
    {
        JOptionPane.showMessageDialog(graphboard,
                GraphboardInternationalization.getLocalizedMessage("invalidStylesheetNameAlertMessage"),
                GraphboardInternationalization.getLocalizedMessage("invalidStylesheetName"), JOptionPane.ERROR_MESSAGE);
    }

    private String getFormattedDescription()
    {
        // This is the format that StyleSheet.getDescription matches with "// description: (.+)".
        // With an empty description nothing follows the space, the pattern finds no match, and the
        // description reads back as "".
        return "\n// description: " + descriptionTextField.getText();
    }

    private void cancelAction()
    {
        setVisible(false);
        dispose();
    }

    private void clickStylesheet()
    {
        // Called only from listeners on listPanel, so listPanel is non-null here; getName() gives
        // the file name without its last extension.
        StyleSheet selectedStyleSheet = listPanel.getSelected();
        styleNameTextField.setText(selectedStyleSheet.getName());
        descriptionTextField.setText(selectedStyleSheet.getDescription());
    }

    /**
     * Gets the stylesheet file name.
     * 
     * @return the stylesheet file name
     */
    protected String getStylesheetFileName()
    {
        // "blue" becomes "blue.vizstyle", and "blue.vizstyle" stays as it is. The check is
        // case-sensitive and uses the untrimmed text, so "blue.VIZSTYLE" becomes
        // "blue.VIZSTYLE.vizstyle".
        if (!styleNameTextField.getText().endsWith(".vizstyle")) //$NON-NLS-1$
        {
            return styleNameTextField.getText() + "." + "vizstyle"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return styleNameTextField.getText();
    }

    private void saveRemoteFile(String content, String repositoryPath, String desription)
    {
        try
        {
            // The temporary file takes the raw field text as its name, without the .vizstyle
            // suffix that the local route adds.
            File file = getContentFile(styleNameTextField.getText(), content);
            // The temporary file is stored into the selected repository folder as a STYLE object
            // along with the description text.
            PESBrowser.doStoreObject(repositoryPath, file, VisualizationType.STYLE, desription);

            if (GraphboardPreferences.getBoolean("showInfoForExtractingStylesheet", true))
            {
                if (Utilities.showInfoMessage(graphboard, "showInfoForExtractingStylesheet", new Object[] //$NON-NLS-1$
                        { file.getName() }))
                {
                    GraphboardPreferences.setBoolean("showInfoForExtractingStylesheet", false);
                }
            }
        }
        catch (Exception e)
        {
            // Every failure is reported here and never rethrown, so OKAction goes on to close the
            // dialog.
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }

    private File getContentFile(String fileName, String allText) throws Exception
    {
        // The file goes into the JVM's temporary directory, so a later save under the same name
        // overwrites it.
        String tempDir = System.getProperty("java.io.tmpdir");
        File tempFile = new File(tempDir, fileName);
        FileOutputStream fos = new FileOutputStream(tempFile);
        OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8"); //$NON-NLS-1$
        osw.write(allText);
        osw.close();
        fos.close();
        return tempFile;
    }

    private void setPathLabel()
    {
        // The local label is shown when the repository is local or when no folder path has been
        // selected.
        if (rpi.isLocal() || rpi.getSelectFolderPath() == null || rpi.getSelectFolderPath().length() == 0)
        {
            pathLabel.setText(GraphboardInternationalization.getLocalizedMessage("localRepository")); //$NON-NLS-1$
        }
        else
        {
            pathLabel.setText(rpi.getSelectFolderPath());
        }
    }

    /**
     * Sets the proper location and size.
     */
    private void setProperLocationAndSize()
    {
        // On a 1920x1080 screen the dialog sits at (480, 270), with a preferred size of 1152x432
        // for the make-style variant or 1152x324 otherwise.
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(dimension.width / 4, dimension.height / 4);
        if (isMakeStyleDialog)
        {
            setPreferredSize(new Dimension((int) (dimension.width * 0.6), (int) (dimension.height * 0.4)));
        }
        else
        {
            setPreferredSize(new Dimension((int) (dimension.width * 0.6), (int) (dimension.height * 0.3)));
        }
    }

    /**
     * Shows the colour swatch label for the outer styleSheet and rebuilds it whenever the panel is
     * resized or shown, so the label is drawn at the panel's current size. The first build runs
     * before layout, when the size is still 0x0.
     */
    class ColorSwatchPanel extends JPanel implements ComponentListener
    {

        public ColorSwatchPanel()
        {
            build();
            this.addComponentListener(this);
        }

        private void build()
        {
            Dimension dimension = this.getSize();
            add(styleSheet.getColorSwatch().getColorSwatchesLabel(dimension.width, dimension.height));
        }

        private void reBuild()
        {
            // removeAll comes first so that each rebuild replaces the label instead of adding
            // another one.
            removeAll();
            build();
            revalidate();
        }

        /**
         * (non-Javadoc)
         * 
         * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
         */
        public void componentResized(ComponentEvent event)
        {
            reBuild();
        }

        /**
         * (non-Javadoc)
         * 
         * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
         */
        public void componentMoved(ComponentEvent event)
        {
        }

        /**
         * (non-Javadoc)
         * 
         * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
         */
        public void componentShown(ComponentEvent event)
        {
            reBuild();
        }

        /**
         * (non-Javadoc)
         * 
         * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
         */
        public void componentHidden(ComponentEvent event)
        {
        }
    }

    /**
     * Called by rpi when its repository information changes, which keeps pathLabel in step with
     * the chosen location.
     */
    public void repositoryInfoChanged()
    {
        setPathLabel();
    }

    @Override
    public void dispose()
    {
        // Also runs when the constructor fails, which is why rpi is assigned and registered before
        // the try block.
        rpi.removeListener(this);
        super.dispose();
    }
}
