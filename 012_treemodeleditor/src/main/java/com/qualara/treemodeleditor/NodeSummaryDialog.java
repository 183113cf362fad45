/*
 * Shows a summary of the nodes selected in the editor's tree, either as a table or chart image
 * drawn by a node renderer, or as generated rule text in a scrolling text area. The constructor
 * builds a menu bar and toolbar whose items all carry SumWinAction instances, and those actions
 * dispatch on their action id to swap panels or regenerate text. Only one of the two content
 * panels sits in the center of the main panel at a time, and the view actions swap them. The rules
 * panel's stored node ids are the shared selection that view switches and zoom fitting read back.
 * CalcZoom runs after construction, restructuring, resizing and table or chart switches so the
 * node image fits the panel.
 */
package com.qualara.treemodeleditor;

import com.qualara.modelviewer.treeviewer.core.exceptions.TreeViewerException;
import com.qualara.modelviewer.treeviewer.core.external.ANodeRendererFactory;
import com.qualara.modelviewer.treeviewer.core.external.INodeRenderer;
import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.modelviewer.treeviewer.panel.external.ATreePanelRenderer;
import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.tree.treemodel.IVariable;
import com.qualara.tree.treemodel.exceptions.TreeModelException;
import com.qualara.treemodeleditor.actions.TreeEditorAction;
import com.qualara.treemodeleditor.actions.TreeHelpAction;
import com.qualara.treemodeleditor.res.TreeResUtil;
import com.qualara.treemodeleditor.toolbar.MultiDockToolBarUI;
import com.qualara.treemodeleditor.toolbar.MyFlowLayout;
import com.qualara.treemodeleditor.toolbar.RaisedToolBarBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.BreakIterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Class for displaying the node summary window.
 */
public class NodeSummaryDialog
    extends JDialog
    implements TreeMenuConstants
{
    ///// Data
    private static final Dimension      PANEL_SIZE = new Dimension(336, 250);

    /**
     * Source of the tree model, the main model renderer and the output locale; also receives the
     * Exit request.
     */
    private TreeEditor                  mEditor = null;                     // parent editor
    private ITreeModel                  mTreeModel = null;                  // current model
    private JPanel                      mMainPanel = null;                  // big Panel
    private NodePanel                   mNodePanel = null;                  // Panel for table/chart view
    private RulesPanel                  mRulesPanel = null;                 // Panel for rules view
    private JPanel                      mTBPanel = null;                    // toolbar Panel
    private JToolBar                    mToolBar = null;                    // toolbar
    private INodeRenderer               mNodeRenderer = null;               // node renderer
    /**
     * The main editor's renderer; its tree state info supplies the selected node ids, and its
     * display settings are copied into mNodeRenderer.
     */
    private ATreePanelRenderer          mTpRenderer = null;                 // tree render for main editor
    /**
     * Created once in the constructor and kept so removeListeners can unregister the same instance
     * that addListeners registered.
     */
    private ResizeListener              mResizeListener = null;             // listener for panel resize event
    /**
     * Guard flag that keeps the resize listener from being registered twice or removed when it is
     * not registered.
     */
    private boolean                     mListenersAdded = false;            // indicates is listeners were already added

    private JMenuBar                    mMainMenuBar = null;                // main menu bar
    /**
     * The three view items share one button group, so selecting one deselects the others;
     * initializeNodeRenderer reads mChartView to pick its starting view type.
     */
    private JRadioButtonMenuItem        mTableView = null;                  // view:table menu item
    private JRadioButtonMenuItem        mChartView = null;                  // view:chart menu item
    private JRadioButtonMenuItem        mRulesView = null;                  // view:rules menu item
    private JMenuItem                   mApplyRules = null;                 // rules:apply menu item
    private JMenuItem                   mExportRules = null;                // rules:export menu item
    /**
     * Format and mode items are read by RulesPanel.redraw and exportRulesMenuAction; SPSS maps to
     * format code 0 and SQL to code 1.
     */
    private JRadioButtonMenuItem        mSPSSFormat = null;                 // format:SPSS menu item
    private JRadioButtonMenuItem        mSQLFormat = null;                  // format:SQL menu item
    private JRadioButtonMenuItem        mSelectingCases = null;             // mode:select menu item
    private JRadioButtonMenuItem        mAssigningValues = null;            // mode:assign menu item

    /**
     * Toolbar toggles sit in their own button group, separate from the menu group, so the view
     * actions set both selections explicitly to keep them in step.
     */
    private JToggleButton               mTableButton = null;                // toolbar:table button
    private JToggleButton               mChartButton = null;                // toolbar:chart button
    private JToggleButton               mRulesButton = null;                // toolbar:rules button
        
    /**
     * Builds the whole window. buildMenuBar must run before initializeNodeRenderer, because that
     * method reads mChartView.isSelected(). buildToolBar must run before mTBPanel is added to the
     * main panel. Both content panels are created, but only the node panel is placed in the center
     * at first.
     */
    public NodeSummaryDialog (Frame owner, String title, boolean modal, TreeEditor editor)
        throws HeadlessException
    {
        super (owner, title, modal);
        
        mEditor = editor;
        // The model and renderer are captured here and fetched again in reinitialize, because the
        // editor may hand out new instances after a structure change.
        mTreeModel = mEditor.getTreeModel();
        mTpRenderer = mEditor.getModelRenderer();
        
        // create menu and toolbars
        buildMenuBar();
        // Creates mTBPanel, which is added to the top of the main panel further down.
        buildToolBar();
        
        // create big baby
        mMainPanel = new JPanel ();
        mMainPanel.setLayout(new BorderLayout());
        
        // create node panel
        mNodePanel = new NodePanel();
        mNodePanel.setBackground(Color.white);
        // Fixed starting size so pack has a preferred size to lay out before any resize event;
        // ResizeListener later replaces it on both panels.
        mNodePanel.setPreferredSize (PANEL_SIZE);
        
        // create rules panel
        mRulesPanel = new RulesPanel();
        mRulesPanel.setBackground(Color.white);
        // Same starting size as the node panel, so swapping views does not change the packed
        // window size at first.
        mRulesPanel.setPreferredSize (PANEL_SIZE);

        // create node renderer
        initializeNodeRenderer();
        
        // patch together
        mMainPanel.add(mTBPanel, BorderLayout.PAGE_START);
        mMainPanel.add(mNodePanel, BorderLayout.CENTER);
        // At this point the node panel is in the center and the rules panel is not attached, so
        // the rules panel's redraw below only stores the ids.
        setContentPane (mMainPanel);
        
        // add components listener
        mResizeListener = new ResizeListener();
        // The listener field must already exist here, because addListeners registers whatever
        // mResizeListener holds.
        addListeners();
        
        // set size and location
        pack();
        // pack runs before CalcZoom, so the node panel has a real width and height when the zoom
        // is measured.
        setLocation (50, 100);
        
        // init with rules
        mRulesPanel.redraw(mTpRenderer.getTreeStateInfo().getSelectedNodeIds());
        
        // calc initial zoom factor
        CalcZoom();
    }
    
    /**
     * add resize listener
     */
    public void addListeners()
    {
        // Setting the flag before registering makes repeated calls no-ops, so at most one copy of
        // the listener is registered.
        if (!mListenersAdded) {
            mListenersAdded = true;
            addComponentListener (mResizeListener);
        }
    } // addListeners()


    /**
     * remove listeners
     */
    public void removeListeners()
    {
        // Mirrors addListeners; does nothing unless the listener is currently registered.
        if (mListenersAdded) {
            mListenersAdded = false;
            removeComponentListener (mResizeListener);
        }
    } // removeListeners()

    /**
     * Handle onClose event
     */
    public void destroySummaryWindow()
    {
        // Verify that the summary window is not already destroyed.
        if ((mNodePanel != null) && (getContentPane() != null))
        {
            // Remove the node panel from the dialog's content pane.
            setVisible(false);
            // Setting mNodePanel to null marks the window as destroyed, and the guard above then
            // turns later calls into no-ops; dispose releases the dialog's native resources.
            getContentPane().remove(mNodePanel);
            mNodePanel = null;
            dispose();
        }
    }
    
    /**
     * handle structure modification
     */
    public void reinitialize()
    {
       // Refreshes everything that depends on the model after a structure change. The renderer is
       // rebuilt first so the node panel redraws with it, then the rule generator gets the new
       // model, then both panels get the current selection, and finally the zoom is refit. Any
       // exception is caught and reported as text instead of propagating to the caller.
       try {
            mTreeModel = mEditor.getTreeModel();
            mTpRenderer = mEditor.getModelRenderer();
            
            // create node renderer
            initializeNodeRenderer();
            
            // reset rules genrator as well
            mRulesPanel.mRuleGenerator.setModel(mTreeModel);
            
            // set new node ids
            setNodeIds(mTpRenderer.getTreeStateInfo().getSelectedNodeIds());
            
            // recalc zoom
            CalcZoom();
        }
        catch (Exception e) {
            // The stack trace is printed into an in-memory stream so the whole trace can be sent
            // as a single output message.
            TreeUpdater updater = new TreeUpdater();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(stream, true));
            // Message format is "Java error: " plus the exception string, then the full trace,
            // each followed by a newline.
            updater.sendOutputMessage("Java error: " + e.toString() + "\n" + stream.toString() + "\n");
        }
    } // reinitialize()
    
    /**
     * set new node ids
     */
    public void setNodeIds(int[] ids)
    {
        // Both panels receive the same array reference. The rules panel's copy is the one later
        // read by CalcZoom and the view actions.
        mRulesPanel.redraw(ids);
        mNodePanel.redraw(ids);
    } // setNodeIds()

    /**
     * build menu bar
     */
    private void buildMenuBar()
    {
        // Builds the File, View, Rules and Help menus. View, format and mode items each get their
        // own ButtonGroup, so each set is exclusive within itself and independent of the others.
        JMenu menu;
        JMenuItem menuItem;
        AbstractAction action;
        ButtonGroup menuGroup;
        
        mMainMenuBar = new JMenuBar();
        setJMenuBar (mMainMenuBar);
        
        // set menu border
        UIDefaults defaults = UIManager.getLookAndFeelDefaults();
        // Uses the look-and-feel's menu bar shadow color, so the thin border matches the current
        // theme.
        ThinMenuBarBorder border = new ThinMenuBarBorder(defaults.getColor("MenuBar.shadow"));
        mMainMenuBar.setBorder(border);
        
        // Add "File" menu
        menu = new JMenu (TreeResUtil.getString("File_Menu"));
        menu.setMnemonic (TreeResUtil.getAccessKey("File_Menu").intValue());
        mMainMenuBar.add(menu);
        
        // add "Exit" menu item
        action = new AbstractAction(TreeResUtil.getString("Exit_Menu_Item")) {
                // Exit does not dispose this dialog itself; it asks the editor to hide it, so the
                // editor controls the window's lifecycle.
                public void actionPerformed(ActionEvent e) {
                    // let the editor hide the summary window
                    mEditor.hideSummaryWindow();
                }
            };
        menuItem = new JMenuItem (action);
        menuItem.setMnemonic (TreeResUtil.getAccessKey("Exit_Menu_Item").intValue());
        menu.add(menuItem);
        
        // Add "View" menu
        menu = new JMenu (TreeResUtil.getString("View_Menu"));
        menu.setMnemonic (TreeResUtil.getAccessKey("View_Menu").intValue());
        mMainMenuBar.add(menu);
        
        // Group for Table, Chart and Rules, so only one view item can be selected at a time.
        menuGroup = new ButtonGroup();
        
        // add "Table" menu item
        mTableView = new JRadioButtonMenuItem(new SumWinAction(mEditor, "Table_Menu_Item"));
        // add "Table" item
        menuGroup.add(mTableView);
        menu.add(mTableView);

        // add "Chart" menu item
        mChartView = new JRadioButtonMenuItem(new SumWinAction(mEditor, "Chart_Menu_Item"));
        // add "Chart" item
        menuGroup.add(mChartView);
        menu.add(mChartView);
        
        // add Rules menu item
        mRulesView = new JRadioButtonMenuItem(new SumWinAction(mEditor, "Rules_Menu_Item"));
        // add "Rules" item
        menuGroup.add(mRulesView);
        menu.add(mRulesView);
        
        // Add "Rules" menu
        menu = new JMenu (TreeResUtil.getString("Rules_Menu"));
        menu.setMnemonic (TreeResUtil.getAccessKey("Rules_Menu").intValue());
        mMainMenuBar.add(menu);
        
        // add "Apply Rules" menu item
        mApplyRules = new JMenuItem(new SumWinAction(mEditor, "Apply_Rules_Menu_Item"));
        menu.add(mApplyRules);
        
        // add "Export Rules" menu item
        mExportRules = new JMenuItem(new SumWinAction(mEditor, "Export_Rules_Menu_Item"));
        menu.add(mExportRules);

        // add separator
        menu.addSeparator();
        
        // A fresh group is created here so the format pair is exclusive only within itself and
        // does not clear the view selection.
        menuGroup = new ButtonGroup();

        // add "Format:SPSS" menu item
        mSPSSFormat = new JRadioButtonMenuItem(new SumWinAction(mEditor, "SPSS_Format_Menu_Item"));
        menuGroup.add(mSPSSFormat);
        menu.add(mSPSSFormat);

        // add "Format:SQL" menu item
        mSQLFormat = new JRadioButtonMenuItem(new SumWinAction(mEditor, "SQL_Format_Menu_Item"));
        menuGroup.add(mSQLFormat);
        menu.add(mSQLFormat);

        // add separator
        menu.addSeparator();

        // Fresh group for the select and assign modes, independent of the format group.
        menuGroup = new ButtonGroup();

        // add "Select Cases" menu item
        mSelectingCases = new JRadioButtonMenuItem(new SumWinAction(mEditor, "Select_Cases_Menu_Item"));
        menuGroup.add(mSelectingCases);
        menu.add(mSelectingCases);

        // add "Assign Values" menu item
        mAssigningValues = new JRadioButtonMenuItem(new SumWinAction(mEditor, "Assign_Values_Menu_Item"));
        menuGroup.add(mAssigningValues);
        menu.add(mAssigningValues);
        
        // Add "Help" menu
        menu = new JMenu (TreeResUtil.getString("Help_Menu"));
        menu.setMnemonic (TreeResUtil.getAccessKey("Help_Menu").intValue());
        mMainMenuBar.add(menu);
        
        // simple menu item
        menuItem = new JMenuItem (new TreeHelpAction(mEditor, "Sum_Help_Topics_Menu_Item"));
        menu.add(menuItem);
        
        // select default toggle's
        mTableView.setSelected(true);
        // These defaults match the code-0 branches in RulesPanel.redraw and exportRulesMenuAction
        // (SPSS format, select-cases mode); Table is selected just above, so the renderer starts
        // in table view.
        mSPSSFormat.setSelected(true);
        mSelectingCases.setSelected(true);

    } // buildMenuBar()
    
    /**
     * build toolabar
     */
    private void buildToolBar()
    {
        // panel for toolbar
        mTBPanel = new JPanel ();
        // Left-aligned flow with no gaps holds the toolbar at the top of the window.
        mTBPanel.setLayout(new MyFlowLayout (FlowLayout.LEFT, 0, 0, true));
        
        // create border
        UIDefaults defaults = UIManager.getLookAndFeelDefaults();
        RaisedToolBarBorder border = new RaisedToolBarBorder(
            defaults.getColor("ToolBar.shadow"), 
            defaults.getColor("ToolBar.highlight"));
        
        // create toolbar
        mToolBar = new JToolBar ("", JToolBar.HORIZONTAL);
        // Border colors come from the look-and-feel's toolbar shadow and highlight, like the menu
        // bar border.
        mToolBar.setBorder(border);
        mToolBar.setUI(new MultiDockToolBarUI());
        mToolBar.setRollover(true);
        mToolBar.setMargin(new Insets(0, 4, 0, 4));
        
        // button group
        ButtonGroup buttonGroup = new ButtonGroup();
        
        // "Table" button
        mTableButton = new JToggleButton(new SumWinAction(mEditor, "Table_Menu_Item"));
        // The buttons reuse the menu action ids, so a click runs the same dispatch as the matching
        // View item; clearing the text leaves only the icon that is set here.
        mTableButton.setIcon(new ImageIcon(TreeResUtil.getImageResource("table.gif")));
        mTableButton.setMargin(new Insets(0,0,0,0));
        mTableButton.setText("");
        mToolBar.add (mTableButton);
        // The button group makes the three toggles exclusive among themselves only.
        buttonGroup.add(mTableButton);
        
        // "Chart" button
        mChartButton = new JToggleButton(new SumWinAction(mEditor, "Chart_Menu_Item"));
        mChartButton.setIcon(new ImageIcon(TreeResUtil.getImageResource("chart.gif")));
        mChartButton.setMargin(new Insets(0,0,0,0));
        mChartButton.setText("");
        mToolBar.add (mChartButton);
        buttonGroup.add(mChartButton);
        
        // "Rules" button
        mRulesButton = new JToggleButton(new SumWinAction(mEditor, "Rules_Menu_Item"));
        mRulesButton.setIcon(new ImageIcon(TreeResUtil.getImageResource("rules.gif")));
        mRulesButton.setMargin(new Insets(0,0,0,0));
        mRulesButton.setText("");
        mToolBar.add (mRulesButton);
        buttonGroup.add(mRulesButton);
        
        // pack together
        mTBPanel.add (mToolBar);
        
        // select default
        mTableButton.setSelected(true);
        
    } // buildToolBar()
    
    /**
     * init node renderer
     */
    private void initializeNodeRenderer()
    {
        // Creates a new renderer bound to the current model and to the main renderer's tree state
        // info object, then copies the main renderer's display settings into it so the summary
        // looks like the main tree. Copied settings are label wrapping, mean and stddev for scale
        // targets, font, category or graph paints, and per-variable number formats. If the factory
        // throws, mNodeRenderer keeps its previous value, null on the first call, which is why
        // CalcZoom and NodePanel check it for null.
        try {
            // create renderer
            mNodeRenderer = ANodeRendererFactory.createNodeRenderer(null, mEditor.getDisplayData().getOutputLocale());
            mNodeRenderer.setTreeModel(mTreeModel);
            // The same state info object is shared, so the selection seen by the summary is the
            // main editor's selection.
            mNodeRenderer.setTreeStateInfo(mTpRenderer.getTreeStateInfo());
            
            // get settings
            ITreeDisplaySettings newDS = mNodeRenderer.getTreeDisplaySettings();
            ITreeDisplaySettings currDS = mTpRenderer.getTreeDisplaySettings();
            
            // Upper, lower and category label wrapping are each copied as a flag plus its factor
            // or maximum width.
            newDS.getCustomSettings().setUpperLabelWrapping (currDS.getCustomSettings().getUpperLabelWrapping());
            newDS.getCustomSettings().setUpperLabelWrappingFactor (currDS.getCustomSettings().getUpperLabelWrappingFactor());
            
            newDS.getCustomSettings().setLowerLabelWrapping (currDS.getCustomSettings().getLowerLabelWrapping());
            newDS.getCustomSettings().setLowerLabelWrappingFactor (currDS.getCustomSettings().getLowerLabelWrappingFactor());
            
            newDS.getCustomSettings().setCategoryLabelWrapping (currDS.getCustomSettings().getCategoryLabelWrapping());
            newDS.getCustomSettings().setCategoryLabelWrappingMaxWidth (currDS.getCustomSettings().getCategoryLabelWrappingMaxWidth());
            
            // mean/stddev settings depend on the target's measurement level
            if (mTreeModel.getMetadata().getTarget().getMeasurementLevel() == IVariable.MEASUREMENT_SCALE) {
                // Mean and stddev display states are copied only when the target's measurement
                // level is scale; for other targets the new renderer keeps its own defaults.
                newDS.getCustomSettings().showMean (currDS.getCustomSettings().getMeanDisplayState());
                newDS.getCustomSettings().showStdDev (currDS.getCustomSettings().getStdDevDisplayState());
            }
        
            // start in the view selected in the menu (table unless chart is selected)
            newDS.setViewType (mChartView.isSelected() ? ITreeDisplaySettings.VIEW_CHART : ITreeDisplaySettings.VIEW_TABLE);
            
            // graph fonts
            newDS.setFont (currDS.getFont());
            
            // get valid values
            String[] valueNames = mTreeModel.getMetadata().getTarget().getValidValueNames();
            // A target with valid value names gets one paint copied per value name. For example,
            // two names produce two setCatPaint calls. A null or empty list falls back to copying
            // the single graph paint.
            if ((valueNames != null) && (valueNames.length > 0)) {
                // get colors for category values
                for (int inx = 0;inx < valueNames.length;inx++) {
                   newDS.setCatPaint(valueNames[inx], currDS.getCatPaint(valueNames[inx]));
                }
            }
            else {
                newDS.setGraphPaint (currDS.getGraphPaint());
            }
            
            // number formats
            List vars = mTreeModel.getMetadata().getVariables();
            // Number formats are copied for every variable in the metadata, looked up by variable
            // name.
            for (int inx = 0;inx < vars.size();inx++) {
                String varName = ((IVariable)vars.get(inx)).getName();
                
                newDS.setVariableFormat (varName, currDS.getVariableFormat(varName));
            }
        } catch (TreeModelException e) {
            // Errors are only printed; the method returns normally, and the renderer may be partly
            // configured at that point.
            e.printStackTrace();
        } catch (TreeViewerException e) {
            e.printStackTrace();
        }
        
    } // initializeNodeRenderer()
    
    /** 
     * calc zoom factor
     */
    void CalcZoom()
    {
        // Fits the node image into the node panel. The zoom is reset to 100 before getImage, so
        // the image is measured at natural size. The smaller of the width and height ratios is
        // then used, so the whole image fits. Does nothing without a renderer, and keeps 100 if no
        // image is produced.
        if (mNodeRenderer != null) {
            // start with 100%
            ITreeDisplaySettings treeSettings = mNodeRenderer.getTreeDisplaySettings();
            treeSettings.setZoomFactor (100);
            
            // Reads the rules panel's ids, the selection kept by setNodeIds and the view actions.
            int[] nodes = mRulesPanel.mNodeIds;
            // If we don't have a node (e.g., all content has been deleted)
            // use node 0 as a reference node.
            if ((nodes == null) || (nodes.length == 0))
            {
                // Node 0 stands in as the reference node, so a zoom can still be computed after
                // all content is gone.
                nodes = new int[1];
                nodes[0] = 0;
            }
            
            // do the calculation
            BufferedImage image = mNodeRenderer.getImage (nodes);
            if (image != null) {
                Dimension tableDim = new Dimension (image.getWidth(), image.getHeight());

                // calculate desired zoom factor (in percent)
                double xZoom = mNodePanel.getWidth() / tableDim.getWidth();
                double yZoom = mNodePanel.getHeight() / tableDim.getHeight();
                double zoomFactorD = xZoom > yZoom ? yZoom : xZoom;
                // The cast truncates, so 0.499 becomes 49. A panel larger than the image gives a
                // factor above 100; for example, a 400x300 panel with a 200x100 image gives 200.
                int zoomFactor = (int)(100 * zoomFactorD);
                
                // set new factor
                treeSettings.setZoomFactor (zoomFactor);
            }
        }
    } // CalcZoom()

    ///////////////////////////////////////////
    //           Inner classes
    ///////////////////////////////////////////
    
    /**
     * node panel class
     */
    class NodePanel
        extends JPanel
    {
        /**
         * Ids most recently passed to redraw; null means nothing is drawn beyond the background.
         */
        int[]                   mNodeIds = null;                    
        
        /**
         * paint the selected nodes
         */
        protected void paintComponent(Graphics g)
        {
            // Paints the white background before the renderer draws on top of it.
            super.paintComponent (g);

            // paint component!
            if ((mNodeIds != null) && (mNodeRenderer != null)) {
                // The renderer draws the nodes at the zoom factor last set by CalcZoom.
                mNodeRenderer.redraw (g, mNodeIds);
            }
        }

        /**
         * new node
         */
        public void redraw(int[] nodeIds)
        {
            // The field is overwritten even for null, so after a null call the next paint shows
            // only the background.
            mNodeIds = nodeIds;
            if (mNodeIds == null)
                return;

            // update title
            if ((NodeSummaryDialog.this != null) && (mMainPanel.isAncestorOf(this))) {
                String newTitle = new String (
                    TreeResUtil.getString("Summary_Window_Title") + 
                    " " + 
                    RuleGenerator.generateNodeList (mNodeIds)
                    );
                
                // Always uses the singular title key, unlike RulesPanel, followed by a space and
                // the generated node list.
                NodeSummaryDialog.this.setTitle (newTitle);
            }

            // repaint
            repaint();
        } // redraw()
    } // class NodePanel
    
    
    /**
     * rules panel class
     */
    class RulesPanel
        extends JScrollPane
    {
        /**
         * The selection shared with the rest of the dialog; CalcZoom and the view and format
         * actions read it back from here.
         */
        int[]               mNodeIds = null;
        String              mNodeName = "";
        String              mRulesString = "";
        JLabel              mTitle = new JLabel();
        JTextArea           mText = new JTextArea();
        /**
         * Rebuilt with a new model in reinitialize, so rule text follows structure changes.
         */
        RuleGenerator       mRuleGenerator = null;
        
        /**
         * constructor
         */
        RulesPanel()
        {
            // The generator is built from the editor when the panel is created.
            mRuleGenerator = new RuleGenerator (mEditor);

            // title
            mTitle.setBorder (null);
            mTitle.setHorizontalAlignment (SwingConstants.CENTER);
            mTitle.setVerticalAlignment (SwingConstants.BOTTOM);
            mTitle.setBackground(Color.WHITE);
            // JLabel is not opaque by default, so this is needed for the white background to be
            // painted behind the title.
            mTitle.setOpaque (true);
            
            // text    
            mText.setBorder (new EmptyBorder (5, 5, 5, 5));
            
            // assemble
            setViewportView (mText);
            // Placing the title in the column header keeps it fixed while the rule text scrolls
            // beneath it.
            setColumnHeaderView (mTitle);
            
            // JScrollPane has no pack method, so this call resolves to the enclosing dialog's
            // pack.
            pack();
        }
        
        /**
         * paint myself
         */
        protected void paintComponent(Graphics g)
        {
            // Only delegates to the scroll pane's own painting.
            super.paintComponent (g);
        } // paintComponent()
        
        /**
         * Set wrap style
         */
        public void SetLineWrap(boolean lineWrap)
        {
            // Word-boundary wrapping only has an effect while line wrapping is on, so both are
            // switched together.
            mText.setLineWrap (lineWrap);
            mText.setWrapStyleWord (lineWrap);
        }
        
        /**
         * new node list
         */
        public void redraw(int[] ids)
        {
            // The ids are stored before the early return, so an empty array still replaces the
            // shared selection, and CalcZoom then falls back to node 0.
            mNodeIds = ids;
            if ((mNodeIds == null) || (mNodeIds.length == 0))
                return;
            
            // Rule text and title are regenerated only while the rules view is attached.
            // Otherwise, as during construction, only the ids are stored and the panel is
            // validated.
            if ((NodeSummaryDialog.this != null) && (mMainPanel.isAncestorOf(this))) {
                // update title
                String nodeTitle = mNodeIds.length > 1 ? "Summary_Plural_Window_Title"
                    : "Summary_Window_Title";
                // Uses the plural title key when more than one node is selected, followed by a
                // space and the generated node list.
                mNodeName = new String (
                    TreeResUtil.getString(nodeTitle) + 
                    " " +
                    RuleGenerator.generateNodeList (mNodeIds)
                    );
                
                if (mMainPanel.isAncestorOf(this))
                    NodeSummaryDialog.this.setTitle (mNodeName);
                
                // The header label shows the same text as the window title.
                mTitle.setText (mNodeName);

                // get format
                int format = 0;
                // Format code is 0 for SPSS and 1 for SQL. If neither item is selected, the code
                // stays 0. If neither mode item is selected, mRulesString keeps its previous text.
                if (mSPSSFormat.isSelected())
                    format = 0;
                else
                if (mSQLFormat.isSelected())
                    format = 1;
                
                // get text
                if (mSelectingCases.isSelected())
                    mRulesString = mRuleGenerator.generateSelectionSyntax (mNodeIds, format, mNodeName, false, true);
                else
                if (mAssigningValues.isSelected())
                    mRulesString = mRuleGenerator.generateAssignSyntax (mNodeIds, format, false, true);

                // set new text
                mText.setText (mRulesString);
                
                // reset scrollbar
                SwingUtilities.invokeLater (new Runnable() {
                        // Runs later on the event thread, after the text area has been laid out
                        // for its new text, so the view returns to the top instead of keeping the
                        // old scroll position.
                        public void run() {
                            // A small rectangle at the origin is enough to scroll both bars back
                            // to the top-left.
                            mText.scrollRectToVisible (new Rectangle(0, 0, 10, 10));
                        }
                    });
            }

            // repaint
            validate();
        } // redraw()
        
        /**
         * render rules
         */
        private void renderRules (Graphics2D g2)
        {
            // Draws mRulesString by hand, wrapped to 300 pixels and starting at (20, 80). Each
            // line advances the pen by its ascent before drawing, so pen.y is the baseline, then
            // by descent plus leading. Right-to-left lines are shifted by the unused width so they
            // align right.
            AttributedString attrString = new AttributedString (mRulesString);
            AttributedCharacterIterator paragraph= attrString.getIterator();

            Point pen = new Point (20, 80);
            float wrappingWidth = 300f;
            
            FontRenderContext frc = g2.getFontRenderContext();
            LineBreakMeasurer measurer = new LineBreakMeasurer (paragraph, BreakIterator.getLineInstance(), frc);

            // draw lines
            while (true) {
                TextLayout layout = measurer.nextLayout (wrappingWidth);
                if (layout == null)
                    break;

                // The int cast drops fractions on each line; for example, an ascent of 12.8 moves
                // pen.y from 80 to 92.
                pen.y = (int)(pen.y + layout.getAscent());
                float dx = 0;
                
                if (!layout.isLeftToRight())
                    dx = wrappingWidth - layout.getAdvance();
            
                layout.draw (g2, pen.x + dx, pen.y);
            
                pen.y = (int)(pen.y + (layout.getDescent() + layout.getLeading()));
            }
            
        }
    } // class RulesPanel
    
    ///////////////////////////////////////////
    //           Listeners
    ///////////////////////////////////////////
    
    /** 
     * handle resize
     */
    class ResizeListener
        extends ComponentAdapter
    {
        /**
         * Takes the size of the visible panel and gives it to both panels as their preferred size,
         * so a later pack after a view switch keeps the user's size. CalcZoom then refits the node
         * image to the new size.
         */
        public void componentResized(ComponentEvent e)
        {
            Dimension newSize;

            // The Rules toggle tells which panel is attached; the table and chart views both use
            // the node panel.
            if (mRulesButton.isSelected())
                newSize = mRulesPanel.getSize();
            else
                newSize = mNodePanel.getSize();
            
            // Both panels get the same size object, so each keeps the current window size when
            // swapped in.
            mNodePanel.setPreferredSize (newSize);
            mRulesPanel.setPreferredSize (newSize);
            
            CalcZoom();
        }
    } // class ResizeListener
    

    /**
     * Shared action for the summary window's menu items and toolbar buttons. It is keyed by a
     * resource action id that actionPerformed uses to pick the handler.
     */
    class SumWinAction 
        extends TreeEditorAction
    {
        SumWinAction(TreeEditor editor, String actionId)
        {
            // The action id is passed to TreeEditorAction, and actionPerformed compares it as
            // mActionId.
            super(editor, actionId);
            configureAction(false);
        }

        /**
         * Compares the action id against each known id in turn; an id that matches none does
         * nothing.
         */
        public void actionPerformed(ActionEvent e)
        {
            // get summary window
            mEditor.getSummaryWindow();
            
            // perform dispatch
            if (mActionId.equals("Table_Menu_Item")) {
                tableMenuAction();
            }
            else
            if (mActionId.equals("Chart_Menu_Item")) {
                chartMenuAction();
            }
            else
            if (mActionId.equals("Rules_Menu_Item")) {
                rulesMenuAction();
            }
            else
            if (mActionId.equals("Apply_Rules_Menu_Item")){
                applyRulesMenuAction();
            }
            else
            if (mActionId.equals("Export_Rules_Menu_Item")) {
                exportRulesMenuAction();
            }
            else
            if (mActionId.equals("SPSS_Format_Menu_Item")) {
                spssFormatMenuAction();
            }
            else
            if (mActionId.equals("SQL_Format_Menu_Item")) {
                sqlFormatMenuAction();
            }
            else
            if (mActionId.equals("Generic_Format_Menu_Item")) {
                genericFormatMenuAction();
            }
            else
            if (mActionId.equals("Select_Cases_Menu_Item")) {
                selectCasesMenuAction();
            }
            else
            if (mActionId.equals("Assign_Values_Menu_Item")) {
                assignValuesMenuAction();
            }
            else
            if (mActionId.equals("Use_Labels_Menu_Item")) {
                useLabelsMenuAction();
            }
            
        } // actionPerformed()
        
        /**
         * Table menu action
         */
        private void tableMenuAction()
        {
            // change view
            mMainPanel.remove (mRulesPanel);
            // Removing the rules panel when it is not attached has no effect, so the table action
            // also works when switching from chart view.
            mMainPanel.add (mNodePanel, BorderLayout.CENTER);
            // The view type is set before pack and CalcZoom, so the zoom is measured on the table
            // image rather than the chart.
            mNodeRenderer.getTreeDisplaySettings().setViewType(ITreeDisplaySettings.VIEW_TABLE);
            // Selects both the menu item and the toolbar button, because they are in separate
            // button groups.
            mTableView.setSelected (true);
            mTableButton.setSelected (true);
            // pack runs before CalcZoom so the zoom uses the node panel's newly laid-out size.
            pack();
            CalcZoom();

            // redraw
            repaint();
            // Passes the shared ids to the node panel, which also updates the title now that the
            // panel is attached.
            mNodePanel.redraw (mRulesPanel.mNodeIds);
        }
        
        /**
         * Chart menu action
         */
        private void chartMenuAction()
        {
            // change view
            mMainPanel.remove (mRulesPanel);
            mMainPanel.add (mNodePanel, BorderLayout.CENTER);
            // Same sequence as the table action, with the chart view type set before the zoom is
            // measured.
            mNodeRenderer.getTreeDisplaySettings().setViewType(ITreeDisplaySettings.VIEW_CHART);
            mChartView.setSelected (true);
            // Keeps the toolbar toggle in step with the Chart menu item.
            mChartButton.setSelected (true);
            pack();
            CalcZoom();

            // redraw
            repaint();
            // The node panel takes the shared selection from the rules panel.
            mNodePanel.redraw (mRulesPanel.mNodeIds);
        } // chartMenuAction()
        
        /**
         * Show rules panel
         */
        private void rulesMenuAction()
        {
            // change view
            mMainPanel.remove (mNodePanel);
            // No CalcZoom here, because the rules view shows text rather than the node image.
            mMainPanel.add (mRulesPanel, BorderLayout.CENTER);
            mRulesView.setSelected (true);
            mRulesButton.setSelected (true);
            pack();
            
            // redraw
            repaint();
            // Redrawing with its own ids regenerates the rule text and title now that the panel is
            // attached.
            mRulesPanel.redraw (mRulesPanel.mNodeIds);
        } // rulesMenuAction()
        
        /**
         * Apply rules
         */
        private void applyRulesMenuAction()
        {
            // create dialog
            ApplyRulesDlg dlg = new ApplyRulesDlg (
                mEditor, 
                NodeSummaryDialog.this, 
                mTpRenderer.getTreeStateInfo().getSelectedNodeIds());
            
            // go for it
            dlg.show();
        } // applyRulesMenuAction()
        
        /**
         * Export rules
         */
        private void exportRulesMenuAction()
        {
            // The dialog receives the main editor's current selection from tree state info, not
            // the ids stored in the rules panel.
            ExportRulesDlg dlg = new ExportRulesDlg (
                mEditor, 
                NodeSummaryDialog.this, 
                mTpRenderer.getTreeStateInfo().getSelectedNodeIds());

            // Uses the same codes as RulesPanel.redraw: format 0 for SPSS, 1 for SQL, and mode 0
            // for select, 1 for assign; unselected pairs default to 0.
            int format = 0, mode = 0;
            if (mSPSSFormat.isSelected())
                format = 0;
            else
            if (mSQLFormat.isSelected())
                format = 1;
            
            if (mSelectingCases.isSelected())
                mode = 0;
            else
            if (mAssigningValues.isSelected())
                mode = 1;
            
            // Starts the export dialog from the summary window's current format and mode choices.
            dlg.setDefaults (format, mode, false);
            
            dlg.show();
        } // exportRulesMenuAction()
        
        /**
         * SPSS format menu action
         */
        private void spssFormatMenuAction()
        {
            // set line wrapping
            mRulesPanel.SetLineWrap (false);
            
            // SPSS text is shown unwrapped, and both mode items stay available.
            mSelectingCases.setEnabled (true);
            mAssigningValues.setEnabled (true);

            //reset text
            mRulesPanel.redraw (mRulesPanel.mNodeIds);
        } // spssFormatMenuAction()
        
        /**
         * SQL format menu action
         */
        private void sqlFormatMenuAction()
        {
            // set line wrapping
            mRulesPanel.SetLineWrap (true);

            // SQL text is word-wrapped, and both mode items stay available.
            mSelectingCases.setEnabled (true);
            mAssigningValues.setEnabled (true);
            
            //reset text
            mRulesPanel.redraw (mRulesPanel.mNodeIds);
        } // sqlFormatMenuAction()
        
        /**
         * Generic format menu action
         */
        private void genericFormatMenuAction()
        {
        	// set line wrapping
        	mRulesPanel.SetLineWrap (true);

            // The generic format disables both mode items, so the mode choice cannot be changed
            // while it is active.
            mSelectingCases.setEnabled (false);
            mAssigningValues.setEnabled (false);
            
            // reset text
            mRulesPanel.redraw (mRulesPanel.mNodeIds);
        } // genericFormatMenuAction()
        
        /**
         * Select cases menu action
         */
        private void selectCasesMenuAction()
        {
            //reset text
            mRulesPanel.redraw (mRulesPanel.mNodeIds);
        } // selectCasesMenuAction()
        
        /**
         * assign rules menu action
         */
        private void assignValuesMenuAction()
        {
            //reset text
            mRulesPanel.redraw (mRulesPanel.mNodeIds);
        } // assignValuesMenuAction()
        
        /**
         * use labels menu action
         */
        private void useLabelsMenuAction()
        {
            //reset text
            mRulesPanel.redraw (mRulesPanel.mNodeIds);
        } // useLabelsMenuAction()
    } // class SumWinAction
} // class NodeSummaryDialog
