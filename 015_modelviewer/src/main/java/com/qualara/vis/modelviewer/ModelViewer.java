package com.qualara.vis.modelviewer;

import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.component.VisualizationComponentErrorHandler;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponent;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.main.ModelViewerImpl;
import com.qualara.vis.modelviewer.view.ViewInfo;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * The ModelViewer component is an aggregate of {@link Graphboard} components
 * which use a provided data model and provides common functionality as well as
 * producing a number of useful views of the data model.
 * <p/>
 * The ModelViewer supplies a number of different, standard views of the model
 * which will be displayed in the ModelViewerUIComponent. Any of these views may
 * be saved as either an image or as another raw XML data file.
 */
public abstract class ModelViewer {

    /**
     * The factory always returns a new ModelViewerImpl; callers depend only on this abstract type.
     */
    public static ModelViewer make() {
        return new ModelViewerImpl();
    }

    /**
     * Set the VIZML model(the Pmml document as a Document object from a W3C DOM
     * model.
     * 
     * @param pmmlDoc
     *            the DOM Document corresponding to the input data (the saved
     *            mining model)
     */
    public abstract void setPmml(Document pmmlDoc);

    /**
     * Set the Pmml model as the content of a Reader.
     * 
     * @param pmmlContents
     *            a Reader with the xml contents
     */
    public abstract void setPmml(Reader pmmlContents);

    /**
     * Get the revised PmmlDocument.
     */
    public abstract Document getRevisedPmml();

    /**
     * Set the data for the model viewer as a Source.
     * 
     * @param data
     *            The data source to set.
     */
    public abstract void setData(Source data);

    /**
     * Set the suggestedLocale for the model viewer.
     * 
     * @param locale
     *            The locale to set.
     */
    public abstract void setOutputLocale(Locale locale);

    /**
     * Set the locale of the UI for the Model Viewer. If null, the default locale
     * is used.
     * 
     * @param locale
     *            Desired locale
     */
    public abstract void setUILocale(Locale locale);

    /**
     * Return the locale of the UI for the Model Viewer. If null, the default
     * locale is used.
     */
    public abstract Locale getUILocale();

    /**
     * Get the UI Component for this ModelViewer.
     * 
     * @return The UI Component for this ModelViewer.
     */
    public abstract ModelViewerUIComponent getComponent();

    /**
     * Returns an array of ViewInfo object constructed after processing the VIZML
     * model document. The ViewInfo objects in the array can be used to provide
     * useful information for user interfaces.
     * 
     * @see #handleThrowable(Throwable)
     * @return the array of ViewInfo objects or null if the setPmml() method
     *         throws an exception
     */
    public abstract ViewInfo[] getViewInformation();

    /**
     * Returns the Visualization for the passed view name.
     * 
     * @param viewName
     *            the name of the view for which the Visualization is desired
     * @throws WrongViewNameException
     *             if the passed name is not recognized
     * @see #showView(String, boolean)
     * @return The Visualization corresponding to the view name
     */
    public abstract Visualization makeVisualizationForView(String viewName);

    /**
     * Show or hide the view specified by the view name. The set of view names is
     * arbitrary since VIZML models may vary. However, names from the set of view
     * IDs given by the ViewInfo.getViewID()method should be recognized. If the
     * method is passed a viewName which is not recognized, then a
     * WrongViewNameException will be thrown. If attempting to show and the view
     * cannot be shown, then the method returns false.
     * 
     * @param viewName
     *            the String name of the View
     * @param show
     *            if true, show the View and if false hide the View.
     * @return true if the operation succeeded, false if the view could not be
     *         shown
     * @throws WrongViewNameException
     *             if the viewName is not recognized
     */
    public abstract boolean showView(String viewName, boolean show);

    /**
     * Serialize the view corresponding to the named view.
     * 
     * @param viewName
     *            the name of the view to serialize
     * @param os
     *            the ouput Stream to which the View object serial representation
     *            should be written
     */
    public abstract void serializeView(String viewName, OutputStream os);

    /**
     * Deserialize the view for the given name from the InputStream which presumably
     * is the result of the serializeView() method for the same view.
     * 
     * @param viewName
     *            the name of the view to deserialize
     * @param is
     *            the InputStream from which the serialized View should be read.
     */
    public abstract void deserializeView(String viewName, InputStream is);

    /**
     * Serialize the entire ModelViewer component.
     * 
     * @param oos
     *            the ObjectOutputStream used for serialization
     */
    public abstract void serialize(ObjectOutputStream oos);

    /**
     * Deserialize the entire ModelViewer component.
     * 
     * @param ois
     *            the ObjectInputStream used for deserialization
     */
    public abstract void deserialize(ObjectInputStream ois);

    /**
     * Return the current type of name being shown for graphics names.
     */
    public abstract NameType getDisplayNameType();

    /**
     * Set the type of name being shown for graphics names.
     * 
     * @param type
     *            the type of name to show
     */
    public abstract void setDisplayNameType(NameType type);

    /**
     * Returns the viewer to its default state; ResetAction calls this when the user asks to reset
     * the model.
     */
    public abstract void reset();

    /**
     * Releases the resources held by this viewer; the viewer should not be used afterwards.
     */
    public abstract void release();

    /**
     * Returns the values, fields and sets the user has currently selected.
     */
    public abstract UserSelection getUserSelection();

    /**
     * Returns the data source that holds importance values for the model.
     */
    public abstract Source getImportanceSource();

    /**
     * Handle the Throwable thrown by a method called on the ModelViewer.
     * 
     * @param t
     *            the Throwable to handle
     */
    public abstract void handleThrowable(Throwable t);

    /**
     * Notifies the registered UserDataModelListener objects that the model changed in the given
     * way.
     */
    public abstract void fireDataModelChanged(DataModelChangeType dataModelChangeType);

    /**
     * Registers a listener to be told when user operations change the VIZML model.
     */
    public abstract void addDataModelChangeListener(UserDataModelListener userDataModelListener);

    /**
     * Set an ErrorHandler object provided by the consumer of the API to handle
     * errors from making visualizations.
     * 
     * @param handler
     *            the VisualizationComponentErrorHandler to use with the
     *            created visualizations
     * @return true if the method succeeded
     */
    public abstract boolean setErrorHandler(VisualizationComponentErrorHandler handler);

    /**
     * Set a flag for the ModelViewer to indicate whether the views it manages may
     * be edited by the user.
     * 
     * @param value
     *            a boolean value to set the editModeEnabled value
     */
    public abstract void setEditModeEnabled(boolean value);

    /**
     * Returns an array of Visualizations for the specified viewName. There may be
     * more than one visualization in the case where a view name results in more than
     * one view being constructed.
     * 
     * @param viewName
     *            the name of the view for which the Visualizations are desired
     * @return the array of Visualization objects
     */
    public abstract Visualization[] makeVisualizationsForView(String viewName);
}
