package com.qualara.vis.modelviewer.main;

import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.component.VisualizationComponentErrorHandler;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationParseException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardPool;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.modelviewer.ModelViewerSerializable;
import com.qualara.vis.modelviewer.NameType;
import com.qualara.vis.modelviewer.UserDataModelListener;
import com.qualara.vis.modelviewer.UserSelection;
import com.qualara.vis.modelviewer.WrongViewNameException;
import com.qualara.vis.modelviewer.component.ModelViewerOptionPane;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponent;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.component.ViewSwitcher;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.Cluster;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.Hyperlink;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.errors.ModelViewerErrorHandler;
import com.qualara.vis.modelviewer.exception.BadPMMLException;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.exception.StateSerializeException;
import com.qualara.vis.modelviewer.exception.ViewRenderingException;
import com.qualara.vis.modelviewer.pmml.PMMLParser;
import com.qualara.vis.modelviewer.pmml.revisor.PmmlReviser;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewInfo;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.adp.FieldProcessingSummaryView;
import com.qualara.vis.modelviewer.view.adp.FieldsMainFeaturesTableView;
import com.qualara.vis.modelviewer.view.adp.FieldsMainView;
import com.qualara.vis.modelviewer.view.adp.StepSummaryView;
import com.qualara.vis.modelviewer.view.npar.FieldInformationView;
import com.qualara.vis.modelviewer.view.npar.NparHypothesisTestView;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;

/**
 * Main class of Model Viewer.
 */
public class ModelViewerImpl extends ModelViewer implements ViewSwitcher, ModelViewerSerializable
{

    // This is the file we use to store the PMML file while it is used with this instance of ModelViewer
    private final File pmmlFile;

    // Attributes
    private final DataModel data = new DataModel();
    private final List<View> views = new LinkedList<View>();
    private final VisualizationBuilder builder = new VisualizationBuilder();
    private ModelViewerUIComponentImpl uiComponent;
    private VisualizationComponentErrorHandler errorHandler;
    protected Locale uiLocale = Locale.getDefault();
    private ArrayList<UserDataModelListener> dataModelListeners = new ArrayList<UserDataModelListener>();
    private boolean editModeEnabled = true;

    /**
     * Create a new ModelViewer instance.
     */
    public ModelViewerImpl()
    {
        try
        {
            errorHandler = new ModelViewerErrorHandler(this);
            // pmmlFile is final, so a failure here cannot leave a half-built instance. The error
            // is reported and then rethrown as a RuntimeException.
            pmmlFile = File.createTempFile("pmmlCache", "xml");
            pmmlFile.deleteOnExit();

            // Store a reference to the datamodel statically in the option pane
            ModelViewerOptionPane.setDataModel(data);
        }
        catch (Exception e)
        {
            Log.warning("Could not create temp file for PMML");
            handleThrowable(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Process the PMML document and builds the datamodel.
     *
     * @param document document to be parsed.
     */
    public void setPmml(final Document document)
    {
        try
        {
            setPmml(document, false, null);
        }
        catch (ModelViewerException e)
        {
            handleThrowable(e);
        }
    }

    /**
     * Process the PMML document and builds the datamodel.
     *
     * @param reader reader of the PMML document
     */
    public void setPmml(final Reader reader)
    {
        try
        {
            Log.fine("Read");
            setPmml(parsePMML(reader));
        }
        catch (VisualizationParseException e)
        {
            // Parse failures become BadPMMLException; every other failure is reported as a
            // rendering error.
            handleThrowable(new BadPMMLException(e.getCause()));
        }
        catch (VisualizationException e)
        {
            handleThrowable(new ViewRenderingException(e));
        }
        catch (Throwable e)
        {
            handleThrowable(new ViewRenderingException(e));
        }
    }

    /**
     * Calls {#parsePMML(Reader)} and {#setPmml(Document)}
     *
     * @param r         reader of the PMML document
     * @param rangeUser User ranges from previous model, null if none
     */
    private void setPmml(final Reader r, final boolean reset, final List<Cluster> rangeUser) throws ModelViewerException
    {
        Document document;
        try
        {
            document = parsePMML(r);
            setPmml(document, reset, rangeUser);
        }
        catch (VisualizationParseException e)
        {
            throw new BadPMMLException(e);
        }
        catch (VisualizationException e)
        {
            throw new ViewRenderingException(e);
        }
        catch (IOException e)
        {
            throw new BadPMMLException(e);
        }
    }

    private Document parsePMML(final Reader r) throws VisualizationException, IOException
    {
        Document document;
        Log.fine("Start:  Parsing PMML into DOM");
        XmlSerialization serializer = new XmlSerialization();
        document = serializer.parse(r);
        Log.fine("Finish: Parsing PMML into DOM");

        return document;
    }

    private void setPmml(final Document document, final boolean reset, final List<Cluster> rangeUser)
            throws ModelViewerException
    {
        // The parser fills data and views and receives the cache file; getRevisedPmml and
        // performReset read the PMML back from that file later.
        final PMMLParser parser = new PMMLParser(data, views, pmmlFile);
        parser.buildFromPMML(document);

        // The reset runs after the build so it works on the freshly parsed model, carrying over
        // the user cluster ranges when given.
        if (reset)
            data.reset(true, rangeUser);

        data.setUiLocale(uiLocale);

        initializeComponent();
    }

    /**
     * Get the revised PMML document stored in the model viewer instance.
     * <p/>
     * The cached PMML is read again and revised according to the current datamodel.
     *
     * @return revised pmml document
     */
    public Document getRevisedPmml()
    {
        Document retVal = null;
        try
        {
            retVal = parsePMML(new InputStreamReader(new FileInputStream(pmmlFile), "utf-8"));
        }
        catch (Exception e)
        {
            handleThrowable(e);
        }
        final PmmlReviser revisor = new PmmlReviser(data);
        revisor.revisePMML(retVal);
        return retVal;
    }

    /**
     * Initialize the UI component for a model using the currently shown views
     *
     * @throws ModelViewerException
     */
    private void initializeComponent() throws ModelViewerException
    {
        if (uiComponent != null)
        {
            uiComponent.resetGraphboard();
            final View first = View.getShownView(views, true);
            final View second = View.getShownView(views, false);
            builder.updateUIComponent(first, second, uiComponent);

            data.setChangePerformer(uiComponent);
            // Undo history is discarded after the rebuild so no edit can be undone into the
            // previous model.
            uiComponent.getUndoManager().discardAllEdits();
            uiComponent.getInteractionMedia().reset(); // Clear selections

            // Rebuilding the component leaves the edit and interactive actions to the graphboards.
            // When editing is turned off, they are disabled again on the main view and then on the
            // other view.
            if (!editModeEnabled)
            {
                changeEditModeState(true, false);
                changeEditModeState(false, false);
            }
        }
    }

    /**
     * Set an additional data source and notify the UI component.
     *
     * @see #getImportanceSource()
     */
    public void setData(Source data)
    {
        this.data.setAdditionalSource(data);
        if (uiComponent != null)
            uiComponent.dataModelChanged(DataModelChangeType.ADDITIONALSOURCE);
    }

    /**
     * Set the locale to be used in the output of the model viewer.
     *
     * @param locale new output locale
     */
    public void setOutputLocale(final Locale locale)
    {
        // Nothing changes unless the builder reports a different locale. The data model is updated
        // only while a component exists.
        if (builder.setOutputLocale(locale))
        {
            if (uiComponent != null)
            {
                data.setOutputLocale(locale);
                uiComponent.setOutputLocale(locale);
            }
        }
    }

    /**
     * Set the locale to be used in the UI.
     *
     * @param locale new UI locale
     */
    public void setUILocale(final Locale locale)
    {
        // A null locale throws NullPointerException here. The data model follows the new locale
        // even when no component exists yet.
        if (!locale.equals(this.uiLocale))
        {
            this.uiLocale = locale;
            if (uiComponent != null)
                uiComponent.setUILocale(locale);
            data.setUiLocale(locale);
        }
    }

    /**
     * Get the locale currently used by the UI
     *
     * @return locale
     */
    public Locale getUILocale()
    {
        return this.uiLocale;
    }

    /**
     * Build a fresh visualization for a specific view.
     *
     * @param viewName name of view
     * @return visualization (might return null in process of rendering an error)
     */
    public Visualization makeVisualizationForView(final String viewName)
    {
        // Returns null when the view fails to build; the error has already been reported.
        Visualization retVal = null;
        try
        {
            final View view = View.getView(viewName, views);
            retVal = builder.makeVisualization(view);
        }
        catch (VisualizationException e)
        {
            handleThrowable(new ViewRenderingException(e));
        }
        return retVal;
    }

    /**
     * Switch the shown the view in the UI component.
     *
     * @param viewName name of the view to be shown
     * @param main     first or second graphboard
     * @return if the new view shows without throwing an exception
     */
    public boolean showView(String viewName, boolean main)
    {
        return showView(viewName, main, RebuildMethod.NONE);
    }

    /**
     * @return Returns a swing component for the specification.
     */
    public ModelViewerUIComponent getComponent()
    {
        // The component is built lazily on first call. If building fails, the error is reported
        // and null may be returned.
        if (uiComponent == null)
        {
            Graphboard first = null;
            Graphboard second = null;
            try
            {
                first = builder.makeGraphboard(View.getShownView(views, true), null, data);
                second = builder.makeGraphboard(View.getShownView(views, false), null, data);
                first.setErrorHandler(errorHandler);
                second.setErrorHandler(errorHandler);

                // The constructor's error handler is installed on both graphboards before the
                // component is assembled.
                uiComponent = builder.makeUIComponent(first, second, this);
                initializeComponent();
            }
            catch (ModelViewerException e)
            {
                handleThrowable(e);
            }
        }
        return uiComponent;
    }

    /**
     * Write the view data.
     *
     * @param viewName view name.
     * @param os       stream to write to
     */
    public void serializeView(final String viewName, final OutputStream os)
    {
        try
        {
            View view = View.getView(viewName, views);

            // Get the feedback data from the current UI component
            if (uiComponent == null || !view.isShowing())
                throw new IllegalStateException("Could not serialize a view that was not showing in a component");

            if (view.isMainView())
                serializeGraphboard(os, uiComponent.getGraphboard(true));
            else
                serializeGraphboard(os, uiComponent.getGraphboard(false));
        }
        catch (Exception e)
        {
            handleThrowable(new ViewRenderingException(e));
        }
    }

    /**
     * Serializes a graphboard.  If user sources are present they are converted to embedded data before the model is
     * written.
     */
    private void serializeGraphboard(final OutputStream os, final Graphboard gb) throws VisualizationException,
            NviznModelException, IOException
    {
        List<Source> sources = new ArrayList<Source>();
        sources.addAll(gb.getUserSources());
        boolean embed = sources != null && sources.size() > 0;
        // User sources are converted into embedded data in the specification. The result is loaded
        // into a pooled graphboard and serialized from there.
        if (embed)
        {
            // Create the spec and modify the data sources
            VisualizationSpecification spec = gb.getVisualizationComponent().getVisualization().getSpecification();
            new ConvertToEmbeddedAction(sources).modifyWhole(spec);
            // Extract the modified nviz model
            GraphboardPool pool = GraphboardPool.getInstance(1);
            Graphboard temp = pool.get();
            temp.getModel().setBase(spec.toXml(), true);
            temp.getModel().serialize(os);
            pool.release(temp);
        }
        else
        {
            gb.getModel().serialize(os);
        }
    }

    public void deserializeView(String viewName, InputStream is)
    {
        try
        {
            View view = View.getView(viewName, views);

            // Get the feedback data from the current UI component
            if (uiComponent == null || !view.isShowing())
                throw new IllegalStateException("Could not deserialize a view that was not showing in a component");

            if (view.isMainView())
                uiComponent.getGraphboard(true).getModel().read(is);
            else
                uiComponent.getGraphboard(false).getModel().read(is);
        }
        catch (Exception e)
        {
            handleThrowable(new ViewRenderingException(e.getCause()));
        }
    }

    /**
     * This implementation is a no-op. It always returns DISPLAYNAME.
     */
    public NameType getDisplayNameType()
    {
        return NameType.DISPLAYNAME;
    }

    /**
     * This implementation is a no-op. Calling this method will have no effect.
     */
    public void setDisplayNameType(NameType displayNameType)
    {
    }

    /**
     * Resets the PMML to the original state. This clears the undo history.
     */
    public void reset()
    {
        try
        {
            boolean reset = false;

            // Did the user make custom cluster definitions
            if (data.isClusterCustomDefined())
            {
                String msg = ModelViewerInternationalization
                        .getLocalizedMessage("resetAlertMsg", data.getUiLocale());
                String title = ModelViewerInternationalization.getLocalizedMessage("resetAction", data.getUiLocale());
                int optionVal = ModelViewerOptionPane.showConfirmDialog(uiComponent.getTopLevelAncestor(),
                        msg,
                        title, JOptionPane.YES_NO_CANCEL_OPTION);
                // Cancel or close leaves the model untouched
                if (optionVal == JOptionPane.YES_OPTION || optionVal == JOptionPane.NO_OPTION)
                {
                    reset = optionVal == JOptionPane.YES_OPTION;
                    performReset(reset, data.getClusteringModel().getClusters());
                }
            }
            else
            {
                // With no custom clusters, the model is simply rebuilt from the cached PMML.
                performReset(reset, null);
            }

        }
        catch (Exception e)
        {
            handleThrowable(e);
        }
    }

    private void performReset(boolean reset, List<Cluster> user_clusters) throws Exception
    {
        Reader r = new InputStreamReader(new FileInputStream(pmmlFile), "utf-8");
        setPmml(r, reset, user_clusters);
        // The component is notified only after setPmml has rebuilt the model, so listeners see the
        // new state. This path requires a non-null uiComponent.
        uiComponent.dataModelChanged(DataModelChangeType.RESET);
        r.close();
    }

    /**
     * Release all resources held by the model viewer instance.
     *
     * @see {@link com.qualara.vis.modelviewer.ModelViewer#release()}
     */
    public void release()
    {
        // The cache file is deleted first, so reset and getRevisedPmml cannot reread the PMML
        // after release.
        pmmlFile.delete();
        data.clear();
        views.clear();
        if (uiComponent != null)
        {
            uiComponent.release();
            // Both graphboards are fetched from the component before the field is cleared, so the
            // builder can take them back.
            builder.release(uiComponent.getGraphboard(true));
            builder.release(uiComponent.getGraphboard(false));
            uiComponent = null;
        }
    }

    /**
     * Obtain the selected data associated with the current view.
     *
     * @return associated selections or null
     */
    public UserSelection getUserSelection()
    {
        if (uiComponent != null)
            return builder.getBrushedValues(uiComponent);
        return null;
    }

    /**
     * Get the first data source of the variable importance view, or null if there is no such view.
     */
    public Source getImportanceSource()
    {
        try
        {
            final View pi = View.getView(ViewType.VARIABLEIMPORTANCE.getName(), views);
            if (pi == null)
                return null;

            // This takes the first source; an empty source list makes List.get throw
            // IndexOutOfBoundsException.
            return pi.getSources(builder.getOutputLocale()).get(0);
        }
        catch (VisualizationException e)
        {
            throw new VisualizationRuntimeException(e);
        }
    }

    /**
     * @see com.qualara.vis.modelviewer.component.ViewSwitcher
     */
    public boolean showView(final String viewName, final boolean main, final RebuildMethod rebuildMethod)
    {
        boolean retVal = true;

        // Check if this View is already showing. No need to bother rebuilding
        final View current = View.getShownView(views, main);
        // With RebuildMethod.NONE, asking for the view already shown on that graphboard is a no-op
        // that reports success.
        if (rebuildMethod == RebuildMethod.NONE && current != null && current.getName().equals(viewName))
            return retVal;

        final View view = View.getView(viewName, views);
        if (view == null)
            throw new WrongViewNameException(viewName);

        // The showing flags change before loading. Without a component, only these flags change
        // and true is returned.
        View.showView(view, views, main);
        if (uiComponent != null)
        {
            final Graphboard graphboard = uiComponent.getGraphboard(main);
            try
            {
                builder.loadIntoGraphboard(view, graphboard, uiComponent, rebuildMethod);
            }
            catch (Exception e)
            {
                // Make another attempt by reverting back to original view
                try
                {
                    e.printStackTrace();
                    builder.loadIntoGraphboard(current, graphboard, uiComponent, rebuildMethod);
                }
                catch (ModelViewerException e1)
                {
                    graphboard.reset();
                    view.setShowing(false);
                }
                retVal = false;
                handleThrowable(e);
            }
            finally
            {
                // Runs on success and on failure, so the component always learns which view was
                // requested.
                uiComponent.shownViewWasChanged(view);
            }
        }
        return retVal;
    }

    /**
     * Get the data model.
     *
     * @return instance of {@link DataModel}
     */
    public DataModel getDataModel()
    {
        return data;
    }

    /**
     * Get the views held by the data model
     *
     * @return a list of views
     */
    public List<View> getViews()
    {
        // This is the internal list, not a copy, so changes made by callers change the views of
        // this instance.
        return views;
    }

    /**
     * @see com.qualara.vis.modelviewer.ModelViewer#getViewInformation()
     */
    public ViewInfo[] getViewInformation()
    {
        // The array follows the order of the views list.
        ViewInfo[] viewInfos = new ViewInfo[views.size()];
        int x = 0;
        for (View view : views)
            viewInfos[x++] = view;
        return viewInfos;
    }

    public void handleThrowable(final Throwable throwable)
    {
        errorHandler.handleThrowable(throwable, false);
    }

    public synchronized void fireDataModelChanged(DataModelChangeType c)
    {
        for (UserDataModelListener l : dataModelListeners)
        {
            l.dataModelChanged(c);
        }
    }

    /**
     * The current implementation only allows a max of one listener to be associated with the ModelViewer
     */
    public void addDataModelChangeListener(final UserDataModelListener l)
    {
        // While a listener is registered, further listeners are silently ignored.
        if (dataModelListeners.size() == 0)
            dataModelListeners.add(l);
    }

    public void removeDataModelListeners()
    {
        dataModelListeners.removeAll(dataModelListeners);
    }

    /**
     * If error handler is set and currently rendered views are non-null then this set the error handler on currently
     * rendered views.
     */
    public boolean setErrorHandler(final VisualizationComponentErrorHandler errorHandler)
    {
        // With no component or a null handler, the current handler is kept and false is returned.
        // A handler set before getComponent is therefore not stored.
        if (uiComponent != null && errorHandler != null)
        {
            this.errorHandler = errorHandler;
            Graphboard gb = uiComponent.getGraphboard(true);
            if (gb != null)
                gb.setErrorHandler(this.errorHandler);

            gb = uiComponent.getGraphboard(false);
            if (gb != null)
                gb.setErrorHandler(this.errorHandler);
            return true;
        }
        return false;
    }

    /**
     * Set editMode
     *
     * @param editModeEnabled if true, it is possible to enter the edit mode.
     */
    public void setEditModeEnabled(boolean editModeEnabled)
    {
        // Without a component, the new state is stored and applied by initializeComponent.
        if (this.editModeEnabled == editModeEnabled)
            return;

        this.editModeEnabled = editModeEnabled;

        // Without a component the state is applied when the component is initialized
        if (uiComponent == null)
            return;

        changeEditModeState(true, editModeEnabled);
        changeEditModeState(false, editModeEnabled);
    }

    /**
     * Enables or disables the mode actions of the main or the other view.
     */
    private void changeEditModeState(boolean mainView, boolean enableAction)
    {
        final Graphboard gb = uiComponent.getGraphboard(mainView);
        if (null == gb)
            return;

        gb.getSwingActions().INTERACTIVE_MODE.setEnabled(enableAction);
        gb.getSwingActions().EDIT_MODE.setEnabled(enableAction);

        // Disabling leaves the active flags untouched. Enabling re-activates edit or interactive
        // mode according to the graphboard's edit state.
        if (enableAction)
        {
            if (gb.isEditEnabled())
                gb.getSwingActions().EDIT_MODE.setActive(enableAction);
            else
                gb.getSwingActions().INTERACTIVE_MODE.setActive(enableAction);
        }
    }

    /**
     * The read order must mirror serialize exactly: main view name, other view name, PMML bytes,
     * data model state, then for each non-empty view name its spec bytes followed by its
     * navigation. Any change on one side without the other misaligns every later read.
     */
    public void deserialize(ObjectInputStream ois)
    {
        try
        {
            // Read PMML and Views
            String shownMainViewName = (String) ois.readObject();
            String shownOtherViewName = (String) ois.readObject();
            byte[] pmmlData = deserializeByteArray(ois);
            if (pmmlData == null)
                throw new StateSerializeException(new Throwable("PMML data missing!"));

            Reader r = new InputStreamReader(new ByteArrayInputStream(pmmlData), "utf-8");
            Document document =  new XmlSerialization().parse(r);
            r.close();
            setPmml(document);
            data.deserialize(ois);
            // Show the stored views
            if (shownMainViewName != null && shownMainViewName.length() > 0)
                showView(shownMainViewName, true, RebuildMethod.NORMAL);

            if (shownOtherViewName != null && shownOtherViewName.length() > 0)
                showView(shownOtherViewName, false, RebuildMethod.NORMAL);

            // Read spec and other view feedback
            if (shownMainViewName != null && shownMainViewName.length() > 0)
            {
                byte[] spec = deserializeByteArray(ois);

                if (spec != null)
                {

                    // The stream holds the spec first and then the navigation, so the navigation
                    // is read before the spec is applied. Both need a non-null uiComponent;
                    // without one the call fails and the error is reported.
                    deserializeNavigation(ois, true);
                    deserializeView(shownMainViewName, new ByteArrayInputStream(spec));
                }
            }
            if (shownOtherViewName != null && shownOtherViewName.length() > 0)
            {
                byte[] spec = deserializeByteArray(ois);
                if (spec != null)
                {
                    deserializeNavigation(ois, false);
                    deserializeView(shownOtherViewName, new ByteArrayInputStream(spec));
                }
            }
        }
        catch (Exception e)
        {
            handleThrowable(e);
        }
    }

    /**
     * Writes nothing at all when the model type is null, so a matching deserialize call fails on
     * its first read and reports the error through handleThrowable.
     */
    public void serialize(ObjectOutputStream os)
    {
        try
        {
            final DataModel dm = data;
            if (dm == null)
                return;
            final DataModel.ModelType type = dm.getModelType();
            if (type == null)
                return;

            // Write PMML and Views
            String shownMainViewName = getShownView(true);
            if (shownMainViewName == null)
                shownMainViewName = "";

            os.writeObject(shownMainViewName);
            String shownOtherViewName = getShownView(false);
            if (shownOtherViewName == null)
                shownOtherViewName = "";

            os.writeObject(shownOtherViewName);
            // Serialize revised PMML
            Document d = getRevisedPmml();
            ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
            OutputStreamWriter w = new OutputStreamWriter(outBytes, "utf-8");
            new XmlSerialization().write(d,w);
            w.close();
            byte[] pmmlData = outBytes.toByteArray();
            serializeByteArray(os, pmmlData);
            outBytes.close();
            dm.serialize(os);
            if (shownMainViewName != null && shownMainViewName.length() > 0)
            {
                ByteArrayOutputStream viewBytes = new ByteArrayOutputStream(1000);
                // If the view cannot be serialized, the error is reported and viewBytes stays
                // empty. An empty (not null) array is still written, which keeps the stream
                // aligned for the reader.
                serializeView(shownMainViewName, viewBytes);
                byte[] spec = viewBytes.toByteArray();
                serializeByteArray(os, spec);
                // Navigation follows the spec bytes, and only for pan/zoom navigation; see
                // serializeNavigation.
                serializeNavigation(os, true);
            }
            if (shownOtherViewName != null && shownOtherViewName.length() > 0)
            {
                ByteArrayOutputStream viewBytes = new ByteArrayOutputStream(1000);
                serializeView(shownOtherViewName, viewBytes);
                byte[] spec = viewBytes.toByteArray();
                serializeByteArray(os, spec);
                serializeNavigation(os, false);
            }
        }
        catch (Exception e)
        {
            handleThrowable(e);
        }
    }

    /**
     * @param main indicates if it should return the main view or the secondary view
     * @return String representing the name of the view which is the selected view for main or secondary component.
     */
    public String getShownView(boolean main)
    {

        // Returns the first view in list order that is showing on the requested graphboard, or
        // null.
        String shown = null;
        for (View v : getViews())
        {
            if (v.isMainView() == main && v.isShowing())
            {
                shown = v.getName();
                break;
            }
        }

        return shown;
    }

    private void serializeNavigation(ObjectOutputStream os, boolean main) throws IOException
    {
        final ComponentNavigation navigation = uiComponent.getGraphboard(main).getVisualizationComponent()
                .getNavigation();

        // Only pan/zoom navigation writes magnification (a double) then offset (a Point).
        // deserializeNavigation skips reading unless the graphboard on the reading side also uses
        // pan/zoom, so the methods on both sides must agree.
        if (ComponentNavigation.Method.PAN_ZOOM != navigation.getMethod())
            return;

        os.writeDouble(navigation.getMagnification());
        os.writeObject(navigation.getOffset());
    }

    private void deserializeNavigation(ObjectInputStream ois, boolean main) throws IOException,
            ClassNotFoundException
    {
        final ComponentNavigation navigation = uiComponent.getGraphboard(main).getVisualizationComponent()
                .getNavigation();

        if (ComponentNavigation.Method.PAN_ZOOM != navigation.getMethod())
            return;
        navigation.setMagnification(ois.readDouble());
        navigation.setOffset((Point) ois.readObject());


    }

    private static void serializeByteArray(ObjectOutputStream os, byte[] data) throws ModelViewerException
    {
        try
        {
            ByteData bd = new ByteData();
            bd.data = data;
            os.writeObject(bd);
        }
        catch (Exception t)
        {
            throw new StateSerializeException(t);
        }
    }

    private static byte[] deserializeByteArray(ObjectInputStream is) throws ModelViewerException
    {
        try
        {
            ByteData bd = (ByteData) is.readObject();
            // Both a null wrapper and a null array inside it come back as null, which callers
            // treat as "no data".
            return (bd == null ? null : bd.data);
        }
        catch (Exception t)
        {
            throw new StateSerializeException(t);
        }
    }

    /**
     * Serializable wrapper for a byte array
     */
    private static class ByteData implements Serializable
    {
        /**
         * Changing this value makes previously stored state unreadable through standard Java
         * deserialization.
         */
        private static final long serialVersionUID = 8237545833885327956L;
        private byte[] data;
    }


    /**
     * Can return an empty array.  Creates visualizations for all hyperlinks in the view.  Returns a single
     * visualization for non-linked views.
     */
    public Visualization[] makeVisualizationsForView(String viewName)
    {
        View v = View.getView(viewName, views);
        if (v == null)
            return new Visualization[0];

        if (data == null)
            return new Visualization[0];

        DataModel.ModelType type = data.getModelType();
        if (type == null)
            return new Visualization[0];


        switch (type)
        {
            case NPar:
                // This is a view for the main graphboard
                if (v.isMainView())
                    return makeDefaultVisualizationsForView(viewName);
                else
                {
                    List<Visualization> vizList = makeVisualizationsForNparView(v);
                    return vizList.toArray(new Visualization[vizList.size()]);
                }


            case ADP:
                // This is a view for the main graphboard including predictor importance view
                if (v.isMainView() || v.getType() == ViewType.PREDICTIVEPOWER)
                    return makeDefaultVisualizationsForView(viewName);
                else
                {
                    List<Visualization> vizList = makeVisualizationsForADPView(v);
                    return vizList.toArray(new Visualization[vizList.size()]);
                }

            default:
                return makeDefaultVisualizationsForView(viewName);
        }
    }


    private List<Visualization> makeVisualizationsForADPView(View v)
    {
        List<Visualization> retVal = new ArrayList<Visualization>();

        // One visualization per link type of the first FieldProcessingSummaryView, skipping
        // NOLINK. With no such view, the method falls through and returns an empty list.
        if (v.getType() == ViewType.ADP_FEATURESTABLE)
        {
            //Get Processing Summary
            FieldProcessingSummaryView fps = null;
            for (View v1 : views)
            {
                if (v1 instanceof FieldProcessingSummaryView)
                {
                    fps = (FieldProcessingSummaryView) v1;
                    break;
                }
            }
            if (fps != null)
            {
                Hyperlink previousLink = data.getCurrentLink(FieldProcessingSummaryView.class);
                try
                {
                    // Get Links to use
                    for (FieldProcessingSummaryView.FPSHyperLinkType link : fps.getLinkClassificationMap().values())
                    {
                        if (link == FieldProcessingSummaryView.FPSHyperLinkType.NOLINK)
                            continue;
                        data.setCurrentLink(FieldProcessingSummaryView.class, new Hyperlink(link));
                        retVal.add(makeVisualizationForView(v.getName()));
                    }
                }
                catch (Exception e)
                {
                    handleThrowable(e);
                }
                finally
                {
                    // The current link is restored even after a failure, so the UI's own link
                    // selection is unaffected by this batch.
                    data.setCurrentLink(FieldProcessingSummaryView.class, previousLink);
                }
                return retVal;
            }

        }
        else if (v.getType() == ViewType.ADP_FIELDLINK)
        {
            // Previously set the Current Link
            Hyperlink previouslink = data.getCurrentLink(FieldsMainView.class);
            boolean includeNonRecommended = data.isIncludeNonRecommendedFields();
            try
            {
                // Show both predictor and excluded
                data.setIncludeNonRecommendedFields(true);
                if (data.getTarget() != null)
                {
                    // The target field, when present, comes first in the result.
                    data.setCurrentLink(FieldsMainView.class, new Hyperlink(data.getTarget(), 1));
                    retVal.add(makeVisualizationForView(v.getName()));
                }
                FieldsMainView fmf = null;
                for (View v1 : views)
                {
                    if (v1 instanceof FieldsMainView)
                    {
                        fmf = (FieldsMainView) v1;
                        // The FieldsMainView visualization is built first so its features view is
                        // current before its name map is read.
                        makeVisualizationForView(v1.getName()); // Create/Update first
                        break;
                    }
                }
                if (fmf != null)
                {
                    // A features view of another class raises ClassCastException, which the catch
                    // below reports, returning whatever was built so far.
                    Collection<String> fieldList = ((FieldsMainFeaturesTableView) fmf.getFeaturesView()).getRealNameMap()
                            .values();
                    for (String s : fieldList)
                    {
                        data.setCurrentLink(FieldsMainView.class, new Hyperlink(s, 1));
                        retVal.add(makeVisualizationForView(v.getName()));
                    }
                }
            }
            catch (Exception e)
            {
                handleThrowable(e);
            }
            finally
            {
                data.setIncludeNonRecommendedFields(includeNonRecommended);
                data.setCurrentLink(FieldsMainView.class, previouslink);
            }
        }
        else if (v.getType() == ViewType.ADP_STEPSUMMARY_LINKED)
        {
            // See method: StepSummaryView.translateLinkedSSV();
            // Generate viz for drill down on valid supporting views.
            Hyperlink previouslink = data.getCurrentLink(StepSummaryView.class);
            try
            {
                // The plain step summary is built first, before any linked drill-down is
                // generated.
                makeVisualizationForView(ViewType.ADP_STEPSUMMARY.getName());
                // Step ids 9 to 17 inclusive are tried as strings; only those that
                // translateLinkedSSV maps to a non-null value yield a visualization.
                for (int i = 9; i <= 17; i++)
                {
                    if (StepSummaryView.translateLinkedSSV(i + "") != null)
                    {
                        data.setCurrentLink(StepSummaryView.class, new Hyperlink(i + ""));
                        retVal.add(makeVisualizationForView(v.getName()));
                    }
                }
            }
            catch (Exception e)
            {
                handleThrowable(e);
            }
            finally
            {
                data.setCurrentLink(StepSummaryView.class, previouslink);
            }
        }

        // Any other view type yields an empty list.
        return retVal;
    }

    private Visualization[] makeDefaultVisualizationsForView(String viewName)
    {
        Visualization[] ret = new Visualization[1];
        ret[0] = makeVisualizationForView(viewName);
        return ret;
    }


    private List<Visualization> makeVisualizationsForNparView(View v)
    {
        List<Visualization> visualizations = new ArrayList<Visualization>();

        if (data == null)
            return visualizations;

        NparModel nparModel = data.getNparModel();
        if (nparModel == null)
            return visualizations;


        //Get all hypothesis test algorithms from the nparModel
        List<Algorithm> hypothesisTestAlgorithmList = new ArrayList<Algorithm>();
        for (Algorithm al : nparModel.getAlgorithms(Algorithm.AlgorithmType.hypothesis_test))
        {
            hypothesisTestAlgorithmList.add(al);
        }

        // If no hypothesis tests found, return an empty list
        if (hypothesisTestAlgorithmList.size() == 0)
            return visualizations;

        Iterator<Algorithm> itr = hypothesisTestAlgorithmList.iterator();
        Algorithm previousAlg = nparModel.getSelectedAlgorithm();

        // Keep a list of fields we've seen so we can perform a field stable traversal for the CatFieldView
        List<DataField> reviewedFields = new ArrayList<DataField>();

        try
        {
            while (itr.hasNext())
            {
                // Set Selected Algorithm
                Algorithm a = itr.next();
                nparModel.setSelectedAlgorithm(a);

                if (v instanceof NparHypothesisTestView)
                {
                    NparHypothesisTestView hypotheisView = (NparHypothesisTestView) v;
                    if (hypotheisView.getTestClassfication() != a.getClassification())
                    {
                        // A null keeps one entry per hypothesis test, so positions match the
                        // algorithm order even when a test does not belong to this view.
                        visualizations.add(null);
                        continue;
                    }
                }

                if (v instanceof FieldInformationView)
                {
                    // Field information views add zero or more entries per algorithm, so for them
                    // positions no longer line up with algorithms.
                    makeVizForNparFieldInfo(v, visualizations, nparModel, a, reviewedFields);
                }
                else
                {
                    visualizations.add(makeVisualizationForView(v.getName()));
                }
            }
        }
        catch (Exception e)
        {
            handleThrowable(e);
        }
        finally
        {
            // The selected algorithm is restored so this batch leaves the model's selection as it
            // was.
            nparModel.setSelectedAlgorithm(previousAlg);
        }

        return visualizations;
    }

    /**
     * For every field of the algorithm that matches the view's field type and was not reviewed yet, create a
     * visualization.
     */
    private void makeVizForNparFieldInfo(View v, List<Visualization> vizList, NparModel nparModel, Algorithm a,
                                         List<DataField> reviewedFields)
    {

        boolean hasCategoricalFieldType = v.getType() == ViewType.NPAR_CATEGORICALFIELD;

        DataField prevField = nparModel.getSelectedField();
        try
        {
            // Create once to allow the UI to update itself
            makeVisualizationForView(v.getName());
            for (DataField df : getDataFieldList(a, hasCategoricalFieldType))
            {

                // indexOf compares by equals, so equal fields count as already reviewed.
                if (reviewedFields.indexOf(df) >= 0)
                    continue;

                reviewedFields.add(df);

                nparModel.setSelectedField(df);
                vizList.add(makeVisualizationForView(v.getName()));
            }
        }
        catch (Exception e)
        {
            handleThrowable(e);
        }
        finally
        {
            nparModel.setSelectedField(prevField);
        }
    }

    /**
     * Get the list of {@link DataField} named by the algorithm's field parameters whose categorical state matches
     * catField.
     */
    private List<DataField> getDataFieldList(Algorithm a, boolean catField)
    {
        List<String> algoNameList = a.getFieldParameterValueList();

        List<DataField> fieldList = new ArrayList<DataField>();
        for (String stringName : algoNameList)
        {

            // Names with no matching field are skipped; the result keeps the algorithm's parameter
            // order.
            DataField df = data.getDataField(stringName, true);

            if (null != df)
            {
                boolean cf = df.getOptypeAsObject().isCategorical();

                if (cf == catField)
                {
                    fieldList.add(df);
                }
            }
        }
        return fieldList;
    }
}
