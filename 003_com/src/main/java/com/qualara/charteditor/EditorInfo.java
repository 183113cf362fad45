package com.qualara.charteditor;

import com.qualara.charteditor.datamodel.ChartUndoManager;
import com.qualara.charteditor.datamodel.DataResolverEx;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.HighlightItemsHolder;
import com.qualara.charteditor.palettes.IPaletteManager;
import com.qualara.charteditor.template.TemplateManager;
import com.qualara.charteditor.util.CETracer;
import com.qualara.vis.Visualization;
import com.qualara.vis.specification.UndoManager;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JTextPane;

/**
 * Holds the shared state of one chart editor session: frame, selection, factory, model, undo
 * manager and the dirty flags that drive rendering and saving.
 */
public class EditorInfo {

	public static final String kDefaultUserBasePath = "/com/qualara";

    public static final String kUserNodePath    = "/charteditor/user";
    public static final String kEditorWinNode   = "editorwin";
    public static final String kPaletteWinNode  = "palettewin";
    public static final String kXLocation       = "xlocation";
    public static final String kYLocation       = "ylocation";
    public static final String kVisible         = "visible";

    public static final String kBigIcon         = "toolbariconsize";

    JFrame                  myFrame         = null;
    ISelection              sel             = null;
    boolean                 render          = false;
    ActionListener          listener        = null;
    IFactory                factory         = null;
    INotifier               notifier        = null;
    DebugOutputWindow       debug           = null;
    long                    navItem         = 0;
    ImageComponent          imageComponent  = null;
    MyEditor                editor          = null;
    EditorKeyboardListener  ekl             = null;
    IPaletteManager         paletteMgr      = null;
    private TemplateManager fTemplateManager = null;

    int						chartUnits = 0;

    // Chart as text.
    private JTextPane mTextEditor = null;

    private boolean isDrillbackEnabled = false;
    private boolean mExternalDataModified = false;

    // The base pref path for where the Charteditor stores user preference
    // settings. It can be changed with setBasePrefPath.
    private String mBasePrefPath = kDefaultUserBasePath;

	private boolean mXmlDirty = false;
	private boolean mDataDirty = false;

	private Visualization mVis = null;
	private HighlightItemsHolder mHighlightItemsHolder = null;
	private boolean mIsChartChanged = false;

	private ChartUndoManager mUndoManager = null;

	private static DataResolverEx sDataResolver = null;



    public EditorInfo() {



    	// The resolver is static and built by the first EditorInfo created, so every later
    	// instance shares the resolver bound to that first instance.
    	if(sDataResolver == null) {
    		sDataResolver = new DataResolverEx(this);
    	}


    }


    public ImageComponent getImageComponent() {
        return imageComponent;
    }


    public void setImageComponent(final ImageComponent p) {
        imageComponent = p;
    }


    public JFrame getFrame() {
        return myFrame;
    }


    public void setFrame(final JFrame f) {
        myFrame = f;
    }


    public ISelection getSelection() {
        return sel;
    }


    public void setSelection(final ISelection s) {
        sel = s;
    }


    public boolean isRenderNeeded() {
        return render;
    }


    public void setRenderNeeded(final boolean f) {
        render = f;
    }


    public ActionListener getEventScheduler() {
        return listener;
    }


    public void setEventScheduler(final ActionListener l) {
        listener = l;
    }


    public IFactory getFactory() {
        return factory;
    }


    public void setFactory(final IFactory f) {
        factory = f;
    }


    public INotifier getNotifier() {
        return notifier;
    }


    public void setNotifier(final INotifier n) {
        notifier = n;
    }


    public DebugOutputWindow getDebugOutputWindow() {
        return debug;
    }


    public void setDebugOutputWindow(final DebugOutputWindow w) {
        debug = w;
    }


    public void setNavItem(final long i) {
        navItem = i;
    }


    public long getNavItem() {
        return navItem;
    }


    public MyEditor getEditor() {
        return editor;
    }


    public void setEditor(final MyEditor e) {
        editor = e;
    }


    /**
     * Sets the Editor Keyboard Listener.
     *
     * @param ekl  The Editor Keyboard Listener.
     */
    public void setEkl(final EditorKeyboardListener ekl) {
        this.ekl = ekl;
    }


    /**
     * Returns the Editor Keyboard Listener.
     *
     * @return  The Editor Keyboard Listener.
     */
    public EditorKeyboardListener getEkl() {
        return ekl;
    }


    /**
     * Returns the Palette Manager.
     *
     * @return  The Palette Manager.
     */
    public IPaletteManager getPaletteMgr() {
        return paletteMgr;
    }


    /**
     * Sets the Palette Manager.
     *
     * @param pm  The Palette Manager.
     */
    public void setPaletteMgr(final IPaletteManager pm) {
        paletteMgr = pm;
    }


    /**
     * Returns the template manager, creating it on first use.
     *
     * @return  The template manager.
     */
    public TemplateManager getTemplateManager() {
        if (fTemplateManager == null) {
            fTemplateManager = new TemplateManager(myFrame);
        }
        return fTemplateManager;
    }


    /**
     * This is NOT the same as a call to getTemplateManager since that call may create a new TemplateManager. This method will return NULL if null.
     *
     * @return  The template manager.
     */
    public TemplateManager getOriginalTemplateManager() {
        return fTemplateManager;
    }


    public void setChartUnits(final int amount) {
        chartUnits = amount;
    }


    public int getChartUnits() {
        return chartUnits;
    }


    /**
     * Returns the text editor.
     *
     * @return  JTextPane The text editor.
     */
    public JTextPane getTextEditor() {

        return mTextEditor;
    }


    /**
     * Sets the text editor.
     *
     * @param textPane  The text editor.
     */
    public void setTextEditor(final JTextPane textPane) {

        mTextEditor = textPane;
    }


    /**
     * Apply the user preferences.
     */
    public void applyPreferences() {
        // Preferences live under the base path plus kUserNodePath, so a changed base path moves
        // every stored setting; the frame must be a ChartEditorFrame and the palette manager must
        // be set before this runs.
        final Preferences userNode = Preferences.userRoot().node(mBasePrefPath + kUserNodePath);

        // let the various owners of the preferences apply their preferences
        Preferences p = userNode.node(kEditorWinNode);
        ((ChartEditorFrame) getFrame()).applyPreferences(p);

        p = userNode.node(kPaletteWinNode);
        getPaletteMgr().applyPreferences(p);
    }


    /**
     * Save the user preferences.
     */
    public void savePreferences() {
        // Mirrors applyPreferences and must use the same node layout, or saved values are not
        // found again on the next apply.
        final Preferences userNode = Preferences.userRoot().node(mBasePrefPath + kUserNodePath);

        // let the various owners of the preferences save their preferences
        Preferences p = userNode.node(kEditorWinNode);
        ((ChartEditorFrame) getFrame()).savePreferences(p);

        p = userNode.node(kPaletteWinNode);
        getPaletteMgr().savePreferences(p);
    }


    /**
     * Reset agents.
     */
    public void resetAgents() {

        if (listener != null) {
            // Point IDs are reset before the error bar agent; with no event scheduler set, both
            // resets do nothing.
            listener.actionPerformed(new MenuItemEvent(this, "ResetPointID"));
        }

        // RESET ErrorbarAgent
        resetErrorBarAgent();
    }


    /**
     * Reset ErrorBarAgent
     */
    public void resetErrorBarAgent() {

        if (listener != null) {
            listener.actionPerformed(new MenuItemEvent(this, "ResetErrorBar"));
        }
    }


    /**
     * Sets the drillback option. The default is false.
     *
     * @param flag Turns on/off the drillback feature.
     *
     */
    public void setDrillbackEnabled(final boolean flag) {

        isDrillbackEnabled = flag;
    }


    /**
     * Is the drillback option enabled?
     *
     * @return boolean Is the drillback feature enabled?
     *
     */
    public boolean getDrillbackEnabled() {

        return isDrillbackEnabled;
    }


    /**
     * Returns the Visualization that is the ChartEditor model..
     *
     * @return Visualization Returns the model.
     */
    public Visualization getVisualization() {
        return mVis;
    }


    /**
     * Sets the Visualization.
     *
     * <p>This method will clear the UndoManager. To set without clearing the UndoManger, call setVisualization_no_undo.
     *
     * @param vis
     */
    public void setVisualization(final Visualization vis) {

        // Toggle off undo
        if (vis != null) {
            if (vis.getSpecification() != null) {
                final VisualizationSpecification spec = vis.getSpecification();
                // A fresh UndoManager discards any undo history the incoming specification
                // carried.
                spec.setUndoManager(new UndoManager());
                // toggle the UILocale
                if ((spec != null) && (spec.getLocale() != null)) {
                    // The UI locale follows the chart's locale only when the specification has
                    // one; otherwise the current UI locale is kept.
                    UILocale.setLocale(spec.getLocale());
                }
            }
        }

        mVis = vis;
    }


    /**
     * Set the Visualization. DOES NOT Clear the Undo Mgr.
     *
     * @param vis
     */
    public void setVisualization_no_undo(final Visualization vis) {

        // Keeps whatever undo manager the specification already has.
        mVis = vis;
    }


    /**
     * Returns whether the chart has been changed.
     */
    public boolean isChartDirt() {

        return mIsChartChanged;
    }


    /**
     * Sets whether the chart has been changed; a changed chart also marks the XML dirty.
     *
     * @param isDirt
     */
    public void setChartDirt(final boolean isDirt) {

        mIsChartChanged = isDirt;
        // Render-needed always follows the chart flag, so clearing the chart flag also cancels a
        // pending render.
        setRenderNeeded(mIsChartChanged);

        // Marking a chart dirty sets the XML flag, but clearing it never clears the XML flag; that
        // must be done with setXmlDirty.
        if (isDirt == true) {
            setXmlDirty(true);
        }
    }


    /**
     * Sets whether the chart has been changed.
     *
     * <p>This method allows for the XML flag to be set to dirty or not.
     *
     * @param isDirt
     * @param isXmlDirty
     */
    public void setChartDirt(final boolean isDirt, final boolean isXmlDirty) {

        mIsChartChanged = isDirt;
        setRenderNeeded(mIsChartChanged);

        // The XML flag is set only when both arguments are true, and is never cleared here.
        if ((isDirt == true) && (isXmlDirty == true)) {
            setXmlDirty(true);
        }
    }


    /**
     * Gets the class that holds the highlight items.
     */
    public HighlightItemsHolder getHighlightItemsHolder() {

        return mHighlightItemsHolder;
    }


    /**
     * Set the highlight holder.
     */
    public void setHighlightItemsHolder(final HighlightItemsHolder holder) {

        mHighlightItemsHolder = holder;
    }


    /**
     * A convenience method to get the VisualizationSpecification of the Visualization.
     *
     * @return VisualizationSpecification
     */
    public VisualizationSpecification getVisualizationSpecification() {

        VisualizationSpecification vs = null;

        if (mVis != null) {
            vs = mVis.getSpecification();
        }

        return vs;
    }


    /**
     * Get the DataResolver shared by all EditorInfo instances.
     */
    public static DataResolverEx getDataResolver() {

        return sDataResolver;
    }


    /**
     * @return the mUndoManager associated with the chart.
     */
    public ChartUndoManager getUndoManager() {

        return mUndoManager;
    }


    /**
     * @param pUndoManager the undo manager associated with the chart
     */
    public void setUndoManager(final ChartUndoManager pUndoManager) {

        mUndoManager = pUndoManager;
    }


    /**
     * Retrieve whether or not the spec has been changed.
     */
    public boolean getChartDirt() {

        return mIsChartChanged;
    }


    /**
     * Determine whether the data being displayed has been modified externally.
     */
    public boolean dataIsModified() {

        return mExternalDataModified;
    }


    /**
     * Set status of whether chart data has been modified, the default is false.
     *
     * @param pIsDataModified
     */
    public void setDataModified(final boolean pIsDataModified) {

        mExternalDataModified = pIsDataModified;
    }


    public boolean isXmlDirty() {
		return mXmlDirty;
	}


	public void setXmlDirty(final boolean mXmlDirty) {
		CETracer.println("setXmlDirty( " + mXmlDirty + " )", debug);
		this.mXmlDirty = mXmlDirty;
	}


	public boolean isDataDirty() {
		return mDataDirty;
	}


	public void setDataDirty(final boolean mDataDirty) {
		CETracer.println("setDataDirty( " + mDataDirty + " )", debug);
		this.mDataDirty = mDataDirty;
    	// The external-data-modified flag is overwritten too, so clearing data dirt also clears
    	// it.
    	setDataModified(mDataDirty);
	}


	/**
	 * Affects only later applyPreferences and savePreferences calls; stored values are not moved.
	 */
	public void setBasePrefPath(String basePref) {
		mBasePrefPath = basePref;
	}
}
