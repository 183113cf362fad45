package com.qualara.treemodeleditor;

import com.qualara.modelviewer.treeviewer.core.exceptions.TreeViewerException;
import com.qualara.modelviewer.treeviewer.core.external.ATreeStateInfoFactory;
import com.qualara.modelviewer.treeviewer.core.external.ICoordinateMap;
import com.qualara.modelviewer.treeviewer.core.external.ITreeStateInfo;
import com.qualara.modelviewer.treeviewer.panel.external.ATVMouseEvent;
import com.qualara.modelviewer.treeviewer.panel.external.ATreePanelRenderer;
import com.qualara.modelviewer.treeviewer.panel.external.ATreePanelRendererFactory;
import com.qualara.tree.treemodel.ATreeModelFactory;
import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.tree.treemodel.ITreeNode;
import com.qualara.tree.treemodel.exceptions.TreeModelException;
import com.qualara.treemodeleditor.actions.ActionMgr;
import com.qualara.treemodeleditor.display.TreeDisplay;
import com.qualara.treemodeleditor.palette.TreePalette;
import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * <code>TreeEditor</code> contains the creation of the Editor Window,
 * setting the CheckBox Properties,rendering the image and all other
 * properties supported by the Editor.
 */
public class TreeEditor {

    /**
     * Below are member variables which this class uses
     */
    private ActionMgr                   mActionMgr            = null; // An instance of ActionMgr
    private EditorFrame                 mFrame                = null; // An instance of EditorFrame
    private ATreePanelRenderer          mTpRenderer           = null; // An instance of ATreePanelRenderer
    private ITreeModel                  mTreeModel            = null; // An instance of ITreeModel
    private ITreeStateInfo              mTreeStateInfo        = null; // An instance of ITreeStateInfo
    private boolean                     mCenterNodes          = false;// Specific Property identifier
    private boolean                     mNeedsRendering       = false;// Whether rendering is required or not
    private int                         mThreadId             = 0;

    private TreeMapDialog               mTreeMapDialog        = null; // A Tree Map instance
    private NodeSummaryDialog           mNodeRendererDialog   = null; // Summary renderer
    private TreePalette                 mTreePalette          = null; // Properties palette
    private AccessibleTreeDlg           mAccessibleWindow     = null; // Accessible tree dialog

    private String                      mDisplayXML             = "";   // display data XML
    private byte[]                      mCompressedPmml         = null; // the original PMML in compressed form
    private int                         mLastNodeHit            = -1;   // the last known hit id from a mouse event

    private TreeImager                  mImager                 = new TreeImager();

    /**
     * stand-alone entry point, renders the PMML file given as first argument
     */
    public static void main(String[] args) {
        setClassLoaderContext();
        TreeEditor editor = null;
        try {
            editor = new TreeEditor();
            // EXIT_ON_CLOSE marks stand-alone mode; renderPMMLToScreen and renderToFile test this
            // close operation to decide whether default display settings or the stand-alone imager
            // mode apply.
            editor.mFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

            String fileName = "";
            if (args.length > 0) {
                fileName = args[0];
            }
            if (fileName == null || fileName.length() < 1) {
                System.out.println("No PMML file name provided");
                // performExit sends the close message and ends the VM, so the file read below is
                // never reached without a name.
                editor.performExit(0);
            }

            InputStream fileStream = TreeImager.getFileAsStream(fileName);
            // The buffer is sized from the file length and filled by a single read, so a short
            // read leaves trailing zero bytes in the PMML passed on.
            byte[] pmmlBytes = new byte[(int) new File(fileName).length()];
            fileStream.read(pmmlBytes);
            editor.renderPMMLToScreen(200, 200, 500, 500, pmmlBytes, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (editor != null) {
                editor.performExit(-1);
            }
        }
    }

    /**
     * default constructor
     */
    public TreeEditor() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            UIManager.put("Button.showMnemonics", Boolean.TRUE);
        } catch (Exception e) {
        }

        // create an action manager that the frame will need to get
        // actions used to create the menu bar
        mActionMgr = new ActionMgr(this);

        // create the editor window
        mFrame = new EditorFrame(this, TreeResUtil.getString("Editor_Title"));
    }


    //---------------------------//
    // private methods           //
    //---------------------------//
    /**
     * createTreeModel method.
     * @param inputStream,InputStream
     * @return ITreeModel,returning the tree model.
     */
    private ITreeModel createTreeModel(InputStream inputStream)
    {
        ITreeModel treeModel = null;
        try {
            treeModel = ATreeModelFactory.createTreeModel(inputStream, 0, null, Locale.getDefault());
        } catch (TreeModelException tme) {
            handleException(tme);
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return treeModel;
    }

    /**
     * toggleTreeMap method
     */
    public void toggleTreeMap() {
        if (mTreeMapDialog == null) {
            showTreeMap();
        } else hideTreeMap();
    }

    /**
     * toggleSummaryWindow(),when summaryWindow is clicked on the menu
     * it is either made visible or invisible based upon it's prior state.
     */
    public void toggleSummaryWindow() {
        if (mNodeRendererDialog == null) {
            showSummaryWindow();
        } else hideSummaryWindow();
    }

    /**
     * togglePropertiesWindow(),when propertiesWindow is clicked on the menu
     * it is either made visible or invisible based upon it's prior state.
     */
    public void togglePropertiesWindow() {
        boolean state = !mTreePalette.isVisible();
        mTreePalette.showPaletteWin(state);
        mFrame.setPropWindowItemState(state);
    }

    /**
     * toggleAccessibleWindow(),when accessibleWindow is clicked on the menu
     * it is either made visible or invisible based upon it's prior state
     */
    public void toggleAccessibleWindow() {
        if (mAccessibleWindow == null) {
            showAccessibleWindow();
        } else hideAccessibleWindow();
    }

    /**
     * getSummaryWindow method.
     * @return  the Summary window instance.
     */
    NodeSummaryDialog getSummaryWindow() {
        return mNodeRendererDialog;
    }

    /**
     * getDisplayData method.
     * @return the the display data instance.
     */
    public TreeDisplay getDisplayData() {return mImager.getDisplayData();}

    /**
     * getActionMgr method.
     * @return the action manager instance.
     */
    public ActionMgr getActionMgr() {return mActionMgr;}

    /**
     * getTreePalette method.
     * @return the tree palette instance.
     */
    public TreePalette getTreePalette() {return mTreePalette;}

    /**
     * getTreeMap method.
     * @return the tree map instance.
     */
    public TreeMapDialog getTreeMap() {return mTreeMapDialog;}


    public long[] getSizeArray() {
        setClassLoaderContext();

        Dimension renderedSize = mImager.getSize(mTpRenderer);

        long[] result = new long[2];

        result[0] = renderedSize.width;
        result[1] = renderedSize.height;

        return result;
    }

    public long[] calculateSizeArray(byte[] bytesIn, byte[] settingsIn) {
        setClassLoaderContext();

        return mImager.calculateSizeArray(bytesIn, settingsIn);
    }

    public void renderPMMLToScreen(int x, int y, int width, int height, byte[] bytesIn, byte[] settingsIn) {
        setClassLoaderContext();

        // this is the PMML to keep around for later extraction
        mCompressedPmml = bytesIn;

        // decompress the PMML
        byte[] pmmlIn = decompressBytes(bytesIn);

        try {
            // determine if the editor runs stand-alone
            boolean standAlone = (mFrame.getDefaultCloseOperation() == WindowConstants.EXIT_ON_CLOSE);

            // create the settings, if any
            String displaySettings = "";
            // An empty settings array keeps displaySettings empty in all modes; only a null array
            // in stand-alone mode pulls in the default display setup.
            if ((settingsIn != null) && (settingsIn.length > 0)) {
                displaySettings = new String(settingsIn, "UTF-8");
            } else if ((settingsIn == null) && standAlone) {
                displaySettings = TreeImager.setupDisplayData();
            }

            // create the display data (signifies a full window rendering)
            TreeDisplay displayData = mImager.getNewDisplayData();

            // create the editor (which creates the frame and applies the menu bar)
            mFrame.createMainPanel();
            // Settings are applied to the display data only after the main panel exists; an empty
            // string leaves the new display data at its defaults.
            if (displaySettings.length() > 0) {
                displayData.setModel(displaySettings);
            }

            // create the properties palette if not done yet
            if (mTreePalette == null) mTreePalette = new TreePalette(this);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure nothing is rendered, but mCompressedPmml already holds the new input.
            return;
        }

        // create an input stream from the pmmlIn
        ByteArrayInputStream bais = new ByteArrayInputStream(pmmlIn);
        // The decompressed bytes are parsed; the original bytes stay in mCompressedPmml for
        // extractCompressedPMML.
        renderXMLToScreen(x, y, width, height, bais);
    }


    /**
     * renderToFile method
     * @param  bytesIn,byte[]
     * @param  settingsIn,byte[]
     * @param  fileName,String
     * @param  imageType,int
     * @return boolean
     * @throws Exception
     */
    public boolean renderToFile(byte[] bytesIn, byte[] settingsIn, String fileName, int imageType, boolean resize) throws Exception
    {
        setClassLoaderContext();

        // set the stand-alone mode of the editor
        if (mFrame.getDefaultCloseOperation() == WindowConstants.EXIT_ON_CLOSE) {
            mImager.setStandAloneEditor();
        }

        boolean retval = mImager.renderToFile(bytesIn, settingsIn, fileName, imageType, resize);

        // see if we had to down-sample for any sub-trees
        int downScaleLevel = mImager.getDownScale();
        // A down-scale level of -1 means no sub-tree was down-sampled; any other value is reported
        // to the user and the adjusted settings are kept.
        if (downScaleLevel > -1) {
            String message = MessageFormat.format(TreeResUtil.getString("MemoryWarningMessage"), new Integer(downScaleLevel));

            // make some noise and display the message box
            Toolkit.getDefaultToolkit().beep();

            JOptionPane.showMessageDialog(null,
                                          message,
                                          TreeResUtil.getString("MemoryWarningTitle"),
                                          JOptionPane.ERROR_MESSAGE);

            // keep the down-scaled display settings
            TreeDisplay displayData = mImager.getDisplayData();

            if (displayData != null) {
                // put the modified settings back in the save settings string
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                if (displayData.writeDom(baos)) {
                    // The down-scaled settings replace the saved display XML and the rerender flag
                    // is raised so the caller picks up the changed layout.
                    mDisplayXML = baos.toString("UTF-8");
                    setNeedsRerendering(true);
                }
            }
        }

        // clean up
        mImager.setDisplayData(null);

        return retval;
    }


    /**
     * deActivate method
     */
    public void deActivate()
    {
        setClassLoaderContext();

        try {
            // save the display data (if this was a full window editor)
            TreeDisplay displayData = getDisplayData();
            // Settings are written back only if saveSettings reports a full window editor;
            // otherwise mDisplayXML keeps its previous value.
            if ((displayData != null) && displayData.saveSettings(this)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                if (displayData.writeDom(baos)) {
                    mDisplayXML = baos.toString("UTF-8");
                }
            }

            // clean up tree map listeners
            if (mTreeMapDialog != null) {
                mTreeMapDialog.removeListeners();
            }

            // clean up summary window listeners
            if (mNodeRendererDialog != null) {
                mNodeRendererDialog.removeListeners();
            }

            // clean up the frame
            if ((mFrame != null) && mFrame.isVisible()) {
                // The main panel is destroyed only when the frame was visible, so a second
                // deActivate on a hidden frame skips it.
                mFrame.setVisible(false);
            	mFrame.destroyMainPanel();
            }
        } catch (Exception e) {
            // Failures during shutdown are sent to the output channel rather than thrown, so the
            // slots below are still cleared.
            TreeUpdater updater = new TreeUpdater();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(baos, true));
            String message = new String(e.toString() +"\n" + baos.toString());
            System.out.println(message);
            (updater).sendOutputMessage(message);
        }

        mImager.setDisplayData(null);

        // set slots to null to free up some memory
        mTpRenderer = null;
        mTreeModel = null;
        mTreeStateInfo = null;
        mCompressedPmml = null;
    }


    /**
     * extractCompressedPMML method
     * @return byte[]
     */
    public byte[] extractCompressedPMML()
    {
        setClassLoaderContext();
        return mCompressedPmml;
    }

    /**
     * extractDisplayData method
     * @return byte[]
     */
    public byte[] extractDisplayData()
    {
        setClassLoaderContext();
        byte[] retVal = null;

        try {
            // Returns the UTF-8 bytes of the last saved display XML; this is an empty array until
            // settings are saved or down-scaled.
            retVal = mDisplayXML.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * needsRerendering(),return needsLayout value on termination.
     * @return  mNeedsRendering boolean, m NeedsRendering returned.
     */
    public boolean needsRerendering() {setClassLoaderContext();return mNeedsRendering;}

    /**
     * setNeedsRerendering for setting mNeedsRendering to true or false.
     * @param state boolean
     */
    public void setNeedsRerendering(boolean state) {setClassLoaderContext();mNeedsRendering = state;}

    /**
     * close(),when window is closed this routine is called.
     */
    public void close() {setClassLoaderContext();deActivate();}

   /**
    * set the schema path
    *
    * @param schemaPath the path (including file name) of the schema to use
    */
    public void setSchemaPath(String schemaPath) {
        setClassLoaderContext();

       	mImager.setSchemaPath(schemaPath);
    }

	public void setDPI(int dpi) {
        setClassLoaderContext();
    }

    public void setThreadId(int threadId) { setClassLoaderContext();mThreadId = threadId;}
    public int getThreadId() {return mThreadId;}

    /*
     * handleException(TreeModelException exc)
     *
     */
    public void handleException(TreeModelException exc){
        String excMessage = exc.getMessage();
        // The wrapper's own text is printed when it has a message or the wrapped cause has none;
        // otherwise the wrapped cause is printed instead.
        if ((excMessage != null && !excMessage.equals("")) || exc.getOriginalThrowable() == null
                || exc.getOriginalThrowable().getMessage() == null
                || exc.getOriginalThrowable().getMessage().equals(""))
            System.out.println(exc.toString());
        else
            System.out.println(exc.getOriginalThrowable().toString());
    }

    /*
     * handleException(TreeViewerException exc)
     *
     */
    public void handleException(TreeViewerException exc){
        String excMessage = exc.getMessage();
        // Same message choice as the TreeModelException overload.
        if ((excMessage != null && !excMessage.equals("")) || exc.getOriginalThrowable() == null
                || exc.getOriginalThrowable().getMessage() == null
                || exc.getOriginalThrowable().getMessage().equals(""))
            System.out.println(exc.toString());
        else
            System.out.println(exc.getOriginalThrowable().toString());
    }


    /*
     * getCenterNodes(),it is used as a get accessor for centering the nodes
     * @return mCenterNodes boolean.
     */
    public boolean getCenterNodes() {return mCenterNodes;}

    /*
     * getTreeModel(),return instance of the tree model.
     */
    public ITreeModel getTreeModel() {return mTreeModel;}

    /*
     * getModelRenderer(),return instance of the model renderer.
     */
    public ATreePanelRenderer getModelRenderer() {return mTpRenderer;}

    public EditorFrame getFrame() { return mFrame;}


    public void performClose() {
        TreeUpdater updater = new TreeUpdater();
        updater.sendCloseMessage(mThreadId);
    }

    public void performExit(int exitCode) {
        performClose();

        System.exit(exitCode);
    }

    public int isValidVarName(String name) {
        TreeUpdater updater = new TreeUpdater();
        return updater.isValidVarName(name);
    }

    public void selectNode(int id, boolean multipleSelected)
    {
       // A false flag clears this node only; a true flag selects it and then clears every ancestor
       // and descendant, so selected nodes never lie on one root-to-leaf path.
       if (!multipleSelected) {
          mTreeStateInfo.setNodeSelected(id,false);
       }
       else {
           mTreeStateInfo.setNodeSelected(id,true);
           // Assumes the id exists in the model; an unknown id gives a null node here.
           ITreeNode tn = mTreeModel.getTreeNode(id);
           tn = tn.getParent();
           while(tn !=null){
              mTreeStateInfo.setNodeSelected(tn.getId(),false);
              tn = tn.getParent();
           }

         // deselect all descendent nodes
           deselectDescendentNodes(id);

       }
    }

    /**
     * if there is no classloader context, set it to the system classloader
     */
    public static void setClassLoaderContext() {
        // Only fills a missing context class loader and never replaces one already set, which is
        // why each public entry point calls it first.
        if (Thread.currentThread().getContextClassLoader() == null) {
            Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
        }
    }


    //---------------------------------//
    // private methods                 //
    //---------------------------------//
    private void renderXMLToScreen(int x, int y, int width, int height, InputStream inputStream)
    {
        try {
            mTreeModel = mImager.setupTreeModel(inputStream);

            // A model that fails to parse leaves the window untouched; mTreeModel is then null for
            // later callers.
            if (mTreeModel == null) {
                return;
            }

            TreeDisplay displayData = getDisplayData();

            mTpRenderer = ATreePanelRendererFactory.createTreePanelRenderer(null,
                                                                            displayData.getOutputLocale(),
                                                                            displayData.getNumericLocale());

            // create and set mouse listeners
   		    mTpRenderer.addMouseListener(new ClientMouseListener());
    		mTpRenderer.addKeyListener(new ClientKeyListener());

            // this should only be done here
            mTreeStateInfo = ATreeStateInfoFactory.createTreeStateInfo();

            mTpRenderer.setTreeStateInfo(mTreeStateInfo);


            mTpRenderer.setTreeModel(mTreeModel);

            // apply the initial display settings
            displayData.applySettings(mTreeModel,
                                      mTpRenderer.getTreeDisplaySettings(),
                                      mTreeStateInfo);

            // apply initial menu state
            mFrame.setMenuState(displayData);

            // apply initial toolbar colors
            mFrame.setupToolbarColors();

            // set default widths based a percentage of the screen size
            Toolkit tk = Toolkit.getDefaultToolkit();
            Dimension screenSize = tk.getScreenSize();
            // Default size is three quarters of the screen in each direction, then capped at the
            // requested size plus 4 pixels; a 1600x1200 screen with width 500 gives min(1200, 504)
            // = 504.
            Dimension windowSize = new Dimension((screenSize.width / 4) * 3,
                                                 (screenSize.height / 4) * 3);

            // limit the window to the width and height given
            windowSize.width  = (windowSize.width  < (width + 4)  ? windowSize.width  : (width + 4));
            windowSize.height = (windowSize.height < (height + 4) ? windowSize.height : (height + 4));

            // set the size and center on the screen
            mTpRenderer.setPreferredSize(windowSize);
            // Centres the window from the final size, so the capping must happen first.
            mFrame.setLocation((screenSize.width - windowSize.width) / 2,
                               (screenSize.height - windowSize.height) / 2);
            mFrame.getContentPane().add(mTpRenderer);
            mTpRenderer.setFocusable(true);
            mFrame.pack();

            // must do this last
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    mTpRenderer.redraw();
                    mFrame.setVisible(true);
                    mFrame.showStatusBar(true);
                    mFrame.toFront();
                    int rootId = mTreeModel.getRoot().getId();
                    mTreeStateInfo.setActiveNode(rootId);
                    // The root becomes active and selected, and with the true flag all of its
                    // descendants are cleared.
                    selectNode(rootId,true);
                    mTpRenderer.ensureVisible(mTreeModel.getRoot().getId(),true);
                    if (mNodeRendererDialog != null) {
                        // update summary window for the new tree
                        mNodeRendererDialog.reinitialize();
                        // add the listeners now that the new tree is created
                       	mNodeRendererDialog.addListeners();
                    }
                    if (mTreeMapDialog != null) {
                       	mTreeMapDialog.addListeners();
                    }

                    // update any other windows
                    updateWindows(null);

                    // update the properties palette
                    if (mTreePalette != null) {
                        mTreePalette.refresh(true);
                    }

                    //grabbing focus for editor
                    mTpRenderer.grabFocus();

                } // end run() method
            } );
        } catch(TreeViewerException tve) {
            handleException(tve);
        } catch (TreeModelException tme) {
            handleException(tme);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private byte[] compressBytes(byte[] bytes)
    {
        // if the incoming bytes are already compressed
        // just return them
        if (bytes[0] == (byte) 0x78) return bytes;

        byte[] compressedBytes = null;
        DeflaterOutputStream zipStream;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            zipStream = new DeflaterOutputStream(baos);
            zipStream.write(bytes);
            zipStream.close();
            compressedBytes = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // On a compression failure the uncompressed input is returned instead of null.
            return bytes;
        }

        return compressedBytes;
    }

    public byte[] decompressBytes(byte[] b) {
        return mImager.decompressBytes(b);
    }


    private InputStream getProperInputStream(byte[] b) {
        InputStream retVal = null;

        // An empty array gives null rather than an empty stream; a leading 0x78 byte selects zlib
        // inflation.
        if (b.length > 0) {
            if (b[0] == (byte) 0x78) {
                retVal = new InflaterInputStream(new ByteArrayInputStream(b));
            } else {
                retVal = new ByteArrayInputStream(b);
            }
        }

        return retVal;
    }

    /**
     * showTreeMap() creates an instance of the treemapDialog,and sets the
     * its visibilty to true.
     */
    private void showTreeMap() {

        String title = mTreeModel.getTreeModelName();
        String treeMapString =  TreeResUtil.getString("TreeMap_Window_Title");
        // The model name is used as a title prefix only when it has at least two characters.
        if (title != null && title.length() > 1)
            treeMapString = title + " - " + treeMapString;

        mTreeMapDialog = new TreeMapDialog(this, treeMapString, false);
        mTreeMapDialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) { hideTreeMap();}
        });
        mTreeMapDialog.mTreeMap.addMouseListener(new TreeMapMouseListener());

        mFrame.setTreeMapItemState(true);
        mTreeMapDialog.show();
    }

    /**
     * hideTreeMap() sets the visibilty of treeMapDialog to false
     */
    private void hideTreeMap() {
        try {
            if (mTreeMapDialog != null) {
                mTreeMapDialog.setVisible(false);
                mTreeMapDialog.destroyTreeMap();
                mFrame.setTreeMapItemState(false);
            }
        }
        catch(Exception ex){
            TreeUpdater updater = new TreeUpdater();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ex.printStackTrace(new PrintStream(baos, true));
            String s = new String("Java error: "+ex.toString()+"\n"+ baos.toString() + "\n" );
            (updater).sendOutputMessage(s);
        }

        // Cleared even when hiding failed, so the next toggle always creates a new dialog.
        mTreeMapDialog = null;
    }

    /**
     * showSummary() creates an instance of the NodeRendererDialog and sets
     * its visibilty to true.
     */
    private void showSummaryWindow()
    {
        String summaryString =  TreeResUtil.getString("Summary_Window_Title");
        summaryString += " "+ String.valueOf(mTreeStateInfo.getActiveNode());

        mNodeRendererDialog = new NodeSummaryDialog(mFrame, summaryString, false, this);

        mNodeRendererDialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) { hideSummaryWindow(); }
        });
        mFrame.setSummaryWindowItemState(true);
        mNodeRendererDialog.setNodeIds(mTreeStateInfo.getSelectedNodeIds());

        mNodeRendererDialog.show();
    }

    public void hideSummaryWindow()
    {
        if (mNodeRendererDialog != null) {
			mNodeRendererDialog.setVisible(false);
        	mNodeRendererDialog.destroySummaryWindow();
			mNodeRendererDialog = null;
            mFrame.setSummaryWindowItemState(false);
		}
    }

    /**
     * showAccessibleWindow() creates an instance
     */
    private void showAccessibleWindow()
    {
        String accessibleString = TreeResUtil.getString("ACCESSIBLE_WINDOW_TITLE");
        accessibleString += " "+ String.valueOf(mTreeStateInfo.getActiveNode());

        mAccessibleWindow = new AccessibleTreeDlg(mFrame, accessibleString, false, this);

        mAccessibleWindow.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) { hideAccessibleWindow(); }
        });

        mFrame.setAccessibleWindowItemState(true);
        mAccessibleWindow.show();
    }

    private void hideAccessibleWindow()
    {
        if (mAccessibleWindow != null) {
            mAccessibleWindow.dispose();
            mAccessibleWindow = null;
            mFrame.setAccessibleWindowItemState(false);
        }
    }


    /**
     * Recurses through every descendant; depth equals the subtree height, so a very deep tree
     * risks stack overflow.
     */
    protected void deselectDescendentNodes(int id)
    {
       ITreeNode tn = mTreeModel.getTreeNode(id);
       ITreeNode rootNode = tn;
       if (rootNode != null) {
          int iChildren = rootNode.getNumChildren();
            for (int i = 0; i < iChildren; i++) {
                tn = rootNode.getChild(i);
                mTreeStateInfo.setNodeSelected(tn.getId(),false);
                deselectDescendentNodes(tn.getId());
            }
       }
    }


    /*
     * getMemory(),get the used memory after running garbage collection
     */
    private static long getMemory() {
        try {
            // Four rounds of runGC, each running until used memory stops falling.
            for (int i = 0; i < 4; i++) {
                runGC();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }
    /*
     * runGC(),run garbage collection until the used memory stops dropping
     */
    private static void runGC() throws Exception {
        Runtime r = Runtime.getRuntime();
        long mem1 = r.totalMemory() - r.freeMemory();
        long mem2 = Long.MAX_VALUE; // some huge number
        int  run = 0;

        // Loops while used memory keeps dropping, capped at 500 rounds; mem2 starts at
        // Long.MAX_VALUE so the first round always runs.
        while(mem1 < mem2 && run < 500) {
            r.runFinalization();
            r.gc();
            Thread.currentThread();
            Thread.yield();

            mem2 = mem1;
            mem1 = r.totalMemory() - r.freeMemory();
            run++;
        }
    }

    public void updateWindows(Component comp) {
        // The component that triggered the update is skipped so it does not refresh itself;
        // passing null refreshes all open windows.
        if (mTreeMapDialog != null && comp != mTreeMapDialog) {
            mTreeMapDialog.updateTreeMap();
        }

        if (mNodeRendererDialog != null && comp != mNodeRendererDialog) {
            mNodeRendererDialog.setNodeIds(mTreeStateInfo.getSelectedNodeIds());
        }

        if (mAccessibleWindow != null && comp != mAccessibleWindow) {
            mAccessibleWindow.updateAccessibleTreeMap();
        }
    }

    //---------------------------------//
    // inner classes                   //
    //---------------------------------//
    public class TreeMapMouseListener extends MouseAdapter {
        /**
         * A mouse button has been pressed.
         * Updates the summary window with the current selection.
         */
        public void mousePressed(MouseEvent evt) {
            // Only plain presses update the summary; presses with meta (right button) or alt leave
            // it as is.
            if ((mNodeRendererDialog != null) && !evt.isMetaDown() && !evt.isAltDown()) {
                mNodeRendererDialog.setNodeIds(mTreeStateInfo.getSelectedNodeIds());
            }
        }
    }
    /**
     * Class Added for KeyBoard Event
     */
    public class ClientKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent ke){
            int kcode =ke.getKeyCode();
            int activeNode = mTreeStateInfo.getActiveNode();
            int id   =   activeNode;
            int mod = ke.getModifiersEx();
            boolean ctrl = (mod & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK;
            boolean shift = (mod & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK;
            // Arrow keys only compute the target id; the selection update at the end applies it
            // when the id changed.
            ITreeNode tn = mTreeModel.getTreeNode(mTreeStateInfo.getActiveNode());

            // right arrow key
            if(kcode == KeyEvent.VK_RIGHT) {
                if (tn != null) {
                    ITreeNode parentnode = tn.getParent();
                    ITreeNode sib = null;
                    if (parentnode != null) {
                        int n = parentnode.getNumChildren();
                        for (int i = 0; i < n; i++) {
                            ITreeNode child = parentnode.getChild(i);
                            // Sibling lookup by position in the parent; the first and last child
                            // stay put on left and right, and the root has no siblings.
                            if (child.equals(tn)) {
                                if (i < n - 1)
                                    sib = parentnode.getChild(i + 1);
                                break;
                            }
                        }
                        if (sib != null)
                            id = sib.getId();
                    }
                }
            } else if(kcode== KeyEvent.VK_LEFT){
                if (tn != null) {
                    ITreeNode parentnode = tn.getParent();
                    ITreeNode sib = null;
                    if (parentnode != null) {
                        int n = parentnode.getNumChildren();
                        for (int i = 0; i < n; i++) {
                            ITreeNode child = parentnode.getChild(i);
                            if (child.equals(tn)) {
                                if (i > 0)
                                    sib = parentnode.getChild(i - 1);
                                break;
                            }
                        }
                        if (sib != null)
                            id = sib.getId();
                    }
                }
            } else if(kcode == KeyEvent.VK_UP) {
                if (tn != null) {
                    ITreeNode parentnode = tn.getParent();
                    if (parentnode != null)
                        id = parentnode.getId();
                }

	        } else if (kcode == KeyEvent.VK_DOWN){
                if (tn != null) {
                    ITreeNode child = null;
                    if(tn.getNumChildren()>0)
                        child = tn.getChild(0);
					if (child != null)
                        id = child.getId();
                }
            }else if(kcode == KeyEvent.VK_SPACE){
               boolean multipleSelected = true;
               if (ctrl)
                 multipleSelected = !mTreeStateInfo.isNodeSelected(id);
               selectNode(id,multipleSelected);
            } else if (kcode == KeyEvent.VK_F10) {
				if (shift) {
					// Shift+F10 opens the context menu later on the event thread, first sending
					// escape to close any open menu.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							KeyEvent escPressed = new KeyEvent(mTpRenderer, KeyEvent.KEY_PRESSED,
								                               0L, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
							mFrame.dispatchEvent(escPressed);
							int[] ids = mTreeStateInfo.getSelectedNodeIds();
							if (ids != null && ids.length > 0) {
								MouseEvent fakeEvent = null;
								ICoordinateMap coordinateMap =  mTpRenderer.getCoordinateMap();
								// The menu is anchored 2 pixels inside the top-left corner of the
								// first selected node.
								int x = coordinateMap.getNodeDisplaySettings(ids[0]).getLeftX() + 2;
								int y = coordinateMap.getNodeDisplaySettings(ids[0]).getTopY() + 2;
								mLastNodeHit = ids[0];
								if (mLastNodeHit > -1)
									mTpRenderer.ensureVisible(mLastNodeHit, getCenterNodes());
								// Event id 2 and the final true flag make this synthetic event a
								// popup-trigger click on the renderer.
								fakeEvent = new MouseEvent(mTpRenderer, 2, 0L, 0, x, y,
														   1, true);
								new ContextMenu(TreeEditor.this, fakeEvent);
							}
						}
					});
				}
            }
           // update selection
           if (id != activeNode || kcode == KeyEvent.VK_SPACE) {
              // Plain navigation replaces the selection with the new node; ctrl navigation moves
              // the active node only, and space keeps the selection done above.
              boolean unSelectPrevNode = !ctrl && kcode != KeyEvent.VK_SPACE;
              if (unSelectPrevNode) {
                 mTreeStateInfo.unselectAllNodes();
                 selectNode(id,true);
              }
              mTreeStateInfo.setActiveNode(id);
              mTpRenderer.ensureVisible(id,getCenterNodes());
              mTpRenderer.redraw();
              updateWindows(null);
           }
        }
    }




    /**
     * Class added for Mouse Event
     */
    public class ClientMouseListener extends MouseAdapter {
        /**
         * A mouse button has been pressed.
         */
        public void mousePressed (MouseEvent evt) {
            //grabbing focus for editor
           mTpRenderer.grabFocus();
           // Only renderer events carry a node id and element type; other mouse events just take
           // focus.
           if(!(evt instanceof ATVMouseEvent))
             return;
           ATVMouseEvent bmaEvt = (ATVMouseEvent)evt;

           // if left mouse button was hit...
           int anyMetaDown = MouseEvent.BUTTON1_DOWN_MASK;
            int multiSelect = MouseEvent.CTRL_DOWN_MASK | MouseEvent.BUTTON1_DOWN_MASK;
           int mod = evt.getModifiersEx();
            // Stored for every press, including right presses, so mouseReleased can use it for the
            // popup menu.
            mLastNodeHit = bmaEvt.getId();
           // Only presses with the left button down change active node or selection.
           if ((mod & anyMetaDown) == anyMetaDown) {
            if (mLastNodeHit >= 0) {
              mTreeStateInfo.setActiveNode(mLastNodeHit);
                   }

                   // double mouse click causes properties window to be raised
                   if (evt.getClickCount() >= 2) {
                       // A double click only opens the properties palette, never closes it, and
                       // skips the selection handling below.
                       if (!mTreePalette.isVisible()) {
						   togglePropertiesWindow();
                       }

                       return;
                   }

                   // element type 1 is a node box, 4 an expansion handle
                   if (bmaEvt.getElementType() == 1) {
                       mTpRenderer.ensureVisible(mLastNodeHit,getCenterNodes());
                       boolean fSelected = false;
                       // Without ctrl the click starts a new selection; with ctrl it toggles the
                       // clicked node within the existing one.
                       if((mod & multiSelect) != multiSelect){
                          mTreeStateInfo.unselectAllNodes();
                       }
                       fSelected = mTreeStateInfo.isNodeSelected(mLastNodeHit);
                       selectNode(mLastNodeHit,!fSelected);
                   } else if (bmaEvt.getElementType() == 4) {
                        // Toggles the collapse state of the clicked node and flags the layout as
                        // changed.
                        boolean toExpand = !mTreeStateInfo.isNodeCollapsed(mLastNodeHit);
                        mTreeStateInfo.setNodeCollapsed(mLastNodeHit, toExpand);
                        setNeedsRerendering(true);
                   }
                  mTpRenderer.redraw();

                   // update any other windows
                   updateWindows(null);
           }
		}

        /**
         * Report a mouse button that's no longer down.
         */
        public void mouseReleased (MouseEvent evt) {

            if (evt.isPopupTrigger()) {
               if(mLastNodeHit >-1)
                  mTpRenderer.ensureVisible(mLastNodeHit,getCenterNodes());
               int anyMetaDown = evt.getModifiersEx();
               int ctrlDown = MouseEvent.CTRL_DOWN_MASK;
               boolean ctrl = (anyMetaDown & ctrlDown) == ctrlDown;
               // A right click outside the current selection replaces it with the hit node; a
               // click on a selected node keeps a multiple selection for the menu.
               if (!ctrl && !mTreeStateInfo.isNodeSelected(mLastNodeHit)) {
                   mTreeStateInfo.unselectAllNodes();
               }
                  if (!ctrl && mLastNodeHit > -1) {
                     if (!mTreeStateInfo.isNodeSelected(mLastNodeHit)) {
                       selectNode(mLastNodeHit,true);
                     }
                  }
                   if (!ctrl && mLastNodeHit > -1) {
                     mTreeStateInfo.setActiveNode(mLastNodeHit);
                   }
                   mTpRenderer.redraw();
                   // update any other windows
                   updateWindows(null);
                   int[] selectedNodeIds = mTreeStateInfo.getSelectedNodeIds();
               // The context menu opens only when at least one node ends up selected.
               if (selectedNodeIds != null && selectedNodeIds.length > 0) {
                  new ContextMenu(TreeEditor.this,evt);
               }
            }

        }
    }

}   //end TreeEditor
