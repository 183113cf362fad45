package com.qualara.vis.graphboard.vismodel;

import com.qualara.gpl.parser.GplParser;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.translator.GplTranslator;
import com.qualara.vis.Credentials;
import com.qualara.vis.Source;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.filter.RemoveDataReductionAction;
import com.qualara.vis.action.filter.SetDataReductionAction;
import com.qualara.vis.action.guide.AutoTitleAction;
import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.deployment.exception.IncompleteMappingGPLTemplateException;
import com.qualara.vis.deployment.exception.InvalidTokenException;
import com.qualara.vis.deployment.template.GplTemplate;
import com.qualara.vis.deployment.template.GplTemplateConverter;
import com.qualara.vis.deployment.template.GplTemplateConverterException;
import com.qualara.vis.deployment.template.GplTemplateVariableDefinition;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.styleSheet.StyleSheetExtractor;
import com.qualara.vis.graphboard.styleSheet.StylesheetLoader;
import com.qualara.vis.graphboard.util.BuildGraphboardDirectories;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.model.data.source.ReportServicesProvider;
import com.qualara.vis.specification.Attribute;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.ReportSourceSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.template.SpecificationActionFactory;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.StringUtilities;
import com.qualara.vis.util.XmlSerialization;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The <code>NviznModel</code> manages the visualization for NViz.
 * The model supports GPL, GPL Templates and VizML
 */

public class NviznModel {
    
    private final ModelStack stack;
    private final List<PostActionModifier> postActionList = new ArrayList<PostActionModifier>();
    private final Collection<NviznModelEventListener> listeners = new LinkedList<NviznModelEventListener>();
    private final Map<String,Object> templateParameters = new HashMap<String,Object>();
    private final XmlSerialization serialization;
    private ModelBuildingInfo modelBuildingInfo;
    
    private HitInfo hit;
    private ElementSelectionLevel elementSelectionLevel;
    private VisualizationSpecification currentSpec;
    private String currentGpl;
    private String baseStyleSheet;
    private String workingStyleSheet = "";
    private String styleSheetFromDoc = "";
    private boolean rawMode = false;
    private boolean isAccelerated;
    /**
     * Stored negated until the constructor reads the preference, so row reduction stays off by
     * default; applyStyleSheetAndStandardActions only reduces when the count is positive.
     */
    private int rowReductionCount = -20000;
    private Credentials credentials;
    private Map<String,Boolean> showAgain;

    /** Create a message visualization
     */
    
    static public VisualizationSpecification makeMessage(String message, int width, int height, String styleSheet){
        VisualizationSpecification spec = new VisualizationSpecification();
        LabelFrameSpecification frameSpec = new LabelFrameSpecification(message);
        frameSpec.addLocation(new LocationSpecification(LocationPartType.WIDTH, new Length(width, UnitType.PX)));
        frameSpec.addLocation(new LocationSpecification(LocationPartType.HEIGHT, new Length(height, UnitType.PX)));
        spec.addFrame(frameSpec);
        try {
            if (styleSheet != null)
                new StyleSheetAction(styleSheet).modify(spec);
        } catch (VisualizationException ex){
            throw new VisualizationRuntimeException(ex);
        }
        return spec;
    }
    
    /** create a graphboard model
     */
    
    public NviznModel(){
        stack = new ModelStack();
        serialization = new XmlSerialization();
        try {
            File userDir = BuildGraphboardDirectories.getUserDir();
            File sByDir = new File(userDir, "stylesheets");
            StylesheetLoader styleLoader = new StylesheetLoader(sByDir);
            String baseSty = styleLoader.getDefaultStyleSheet();
            String keyValues = GraphboardInternationalization.UiBundle.getString("styleOverrides");
            // Called with saveAsDocStyle false so the empty working style sheet is kept.
            // currentSpec is still null here, so the apply step tries a GPL build, finds no GPL,
            // and returns without change.
            setBaseStyleSheet(baseSty + keyValues, false);
            // The preference is negated, so reduction starts disabled; a caller turns it on by
            // passing a positive count to setRowReductionCount. For example, the default 20000 is
            // stored as -20000.
            rowReductionCount = -GraphboardPreferences.getInt("model-row-reduction", 20000);
        }catch (Exception ex){
            Log.warning("Error reading stylesheet: " + ex.getMessage());
            if (GraphboardPreferences.getBoolean("debug", false))
                ex.printStackTrace();
            try {
                // Fallback when the user directory, stylesheet file or resource bundle cannot be
                // read. It keeps the model with a non-null base style sheet.
                setBaseStyleSheet("visualization {margin:10px}", false);
            }catch (NviznModelException e){
                Log.severe("SERIOUS Error reading stylesheet: " + e.getMessage());
            }
        }
    }
    
    public ModelBuildingInfo getUserSourceProvider(){
        return modelBuildingInfo;
    }
    
    public void setCredentials(Credentials credentials){ this.credentials = credentials; }
    
    public void setUserSourceProvider(ModelBuildingInfo usp){
        modelBuildingInfo = usp;
    }
    
    /** get the base style sheet that is applied after every visualization change
     */
    
    public String getBaseStyleSheet(){
        return baseStyleSheet;
    }
    
    /** Set the baseStyle sheet that will be applied automatically after every visualization
     * change. A typical baseStyle is size, margin and font style. Will force a redraw.
     @param baseStyle baseStyleSheet as a string
     @param saveAsDocStyle if true, the working style sheet is reset to the document style sheet
     @throws NviznModelException usually not serious 
     */
    
    public void setBaseStyleSheet(String baseStyle, boolean saveAsDocStyle)throws NviznModelException{
        // When true, the working edits are discarded and the document's own style sheet is used
        // again.
        if (saveAsDocStyle)
            workingStyleSheet = styleSheetFromDoc;
        baseStyleSheet = baseStyle;
        applyStyleSheetAndStandardActions();
        notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
    }
    
    /** Clear the working stylesheet. This removes all work stylesheet but not
     * base style sheet manipulations. If the SaveAsDocument flag is true
     * this will also clear the document styles.
     * @param saveAsDocStyle true if the document styles should be cleared as well
     * @throws NviznModelException usually not serious
     */
    
    public void clearWorkingStyleSheet(boolean saveAsDocStyle)throws NviznModelException{
        // The state is pushed before the change so the clear can be undone.
        stack.push(serialize());
        if (saveAsDocStyle)
            styleSheetFromDoc = "";
        workingStyleSheet = styleSheetFromDoc;
        applyStyleSheetAndStandardActions();
        notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
    }
    
    /** Set the baseStyle sheet that will be applied automatically after every visualization
     * change. A typical baseStyle is size, margin and font style. Will force a redraw.
     * The baseStyleSheet is read from an inputstream that is not URL-encoded
     @param input the stream to read from. It is not closed but the remaining is dumped to the end
     @param saveAsDocStyle if true, the working style sheet is reset to the document style sheet
     @throws NviznModelException usually not serious
     @throws IOException
     */
    
    public void setBaseStyleSheet(InputStream input, boolean saveAsDocStyle)throws IOException, NviznModelException{
        String baseStyle = toString(input);
        setBaseStyleSheet(baseStyle, saveAsDocStyle);
    }

    
    /** Get the element selection level if it has been set
     @return the elementLevel
     */
    
    public ElementSelectionLevel getElementSelectionLevel(){return elementSelectionLevel;}
    
    
    /** Get the GPL. Null if the visualization specification has been changed since it was set
     @return the current GPL
     */
    public String getGpl(){
        return currentGpl;
    }
    
    
    /** Set a new GPL base. The previous state is pushed on the stack.
     @param gpl new GPL
     @throws NviznModelException errors for parsing
     
     */
    public void setGpl(String gpl)throws NviznModelException {
        setBase(gpl, null);
    }
    
    
    /** Set a new GPL base read from a stream. The previous state is pushed on the stack.
     @param input the new GPL as from a stream. No url decoding is done
     @throws NviznModelException
     @throws IOException
     */
    public void setGpl(InputStream input)throws IOException, NviznModelException {
        setBase(input, null);
    }
    
    
    /** the VizModelTree has hit information the model can deal with.
     Get the hitInforamtion if it has been set
     @return the hit
     */
    
    public HitInfo getHitItem (){return hit;}
    
    
    public String getOverallDescription() throws NviznModelException{
        return createTemplate().getOverallDescription();
    }
    
    
    /** Get the data sources required by the template that have not been defined yet
     @throws NviznModelException
     @return typically one entry for each data Source. Never null    */
    public String[] getRequiredSources() throws NviznModelException{
        // This throws a NullPointerException when there is no GPL, because createTemplate returns
        // null.
        Collection<String> results = new LinkedList<String>(Arrays.asList(createTemplate().getAllSources()));
        results.removeAll(templateParameters.keySet());
        return results.toArray(new String[results.size()]);
    }
    
    
    /** Get the VisualizationSpecification.
     @throws NviznModelException
     @return the VisualizationSpecification. Returns null if there is no spec or it contains
     neither graphs nor label frames
     */
    public VisualizationSpecification getVisualizationSpecification() throws NviznModelException{
        if (isUseless(currentSpec))
            return null;
        else
            return currentSpec;
    }
    
    public String getWorkingStyleSheet()throws NviznModelException{
        return workingStyleSheet;
    }
    
    public Map getShowDialogAgainMap(){return showAgain;}
    
    public void addShowAgainEntry(String key, Boolean aboolean){
        if (showAgain==null)
            showAgain = new HashMap<String,Boolean>();
        showAgain.put(key, aboolean);
    }
    
    /** Is the current gpl a templateGPL (i.e. contains at least one closed tag
     at any level, so the UI will be instructed offer a choice for
     template before trying to rebuild
     @return true if a template; false otherwise
     */
    public boolean isTemplate(){
        if (currentGpl==null)
            return false;
        int start = currentGpl.indexOf("$[");
        if (start<0)
            return false;
        // Only an opening "$[" that comes before the first "]$" counts as a template. A lone "]$"
        // gives -1 and a lone "$[" fails the comparison, so neither makes a template.
        return start < currentGpl.indexOf("]$");
    }
    
    
    /** Add a new listener.
     @param listener a new listener
     */
    
    public void addListener (NviznModelEventListener listener){
        listeners.add(listener);
    }
    
    
    /** Remove new listener. A no-op if the listener was not there
     @param listener a new listener
     @return true if removed
     */
    public boolean removeListener(NviznModelEventListener listener){
        return listeners.remove(listener);
    }
    
    public void addtoStyleSheet(String addition) throws NviznModelException {
        addtoStyleSheet(addition, false);
    }
    
    /** Add an entry to the working style sheet.
     @param addition style sheet statements such as "interval {color:red}"
     @param replace if true, earlier working statements for the same target that set only keys the
     addition sets again are dropped, so repeated edits of one property do not pile up
     @throws NviznModelException usually not serious
     */
    public void addtoStyleSheet(String addition, boolean replace) throws NviznModelException {
        // A vetoed change only fires a failure event; nothing is pushed or changed.
        if (modelBuildingInfo!=null && modelBuildingInfo.denyStyleChange()){
            notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGE_FAILED));
            return;
        }
        stack.push(serialize());
        if (replace)
            workingStyleSheet = removeReplacedStatements(workingStyleSheet, addition);
        workingStyleSheet = workingStyleSheet + "\n" + addition;
        applyStyleSheetAndStandardActions();
        notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
    }
    
    private static String removeReplacedStatements(String styleSheet, String addition) {
        Map<String, List<String>> added = new HashMap<String, List<String>>();
        for (String statement : addition.split("}")) {
            if (statement.indexOf('{') > 0)
                added.put(getTarget(statement), getKeys(statement));
        }
        StringBuilder sb = new StringBuilder();
        for (String statement : styleSheet.split("}")) {
            if (statement.trim().length() == 0)
                continue;
            List<String> keys = statement.indexOf('{') > 0 ? added.get(getTarget(statement)) : null;
            if (keys == null || !keys.containsAll(getKeys(statement)))
                sb.append(statement).append('}');
        }
        return sb.toString();
    }
    
    private static String getTarget(String statement) {
        return statement.substring(0, statement.indexOf('{')).trim().replaceAll("\\s+", " ");
    }
    
    private static List<String> getKeys(String statement) {
        List<String> keys = new ArrayList<String>();
        for (String assignment : statement.substring(statement.indexOf('{') + 1).split(";")) {
            if (assignment.indexOf(':') > 0)
                keys.add(assignment.substring(0, assignment.indexOf(':')).trim());
        }
        return keys;
    }
    
    /** Ask whether changes not yet submitted from a VizML or GPL editor may be dropped.
     @return true if there are none or the user chose to discard them
     */
    public boolean discardUnsubmittedVizml() {
        return modelBuildingInfo == null || !modelBuildingInfo.denyStyleChange();
    }
    
    /** Replace the visualization by VizML edited by the user. The state is pushed on the
     stack first, and the styles the VizML holds become the working style sheet.
     @param vizml the VizML text
     @throws NviznModelException explaining the problem
     */
    public void setVizml(String vizml) throws NviznModelException {
        setBase(vizml, Boolean.TRUE);
    }
    
    /** Apply a specification action to a visualization. The state is pushed on to the stack
     before the action is applied; if the action changes the spec, listeners are informed.
     <p>If the action has no target spec, the spec of the current hit object is used.
     If changed and the action modifies styles, the workingStyleSheet is extracted from the spec;
     otherwise a given modifiedWorkingStyleSheet replaces the workingStyleSheet.
     @param action the specification object to apply
     @param modifiedWorkingStyleSheet a style sheet change (if any). Can be null
     @throws NviznModelException usually not serious
     @return true if the modify returned a non-null object, false otherwise */
    
    public boolean apply(SpecificationAction action, String modifiedWorkingStyleSheet) throws NviznModelException{
        // modelBuildingInfo may swap or veto the action. A null result means refused, and the undo
        // stack is left untouched.
        if (modelBuildingInfo!=null)
            action = modelBuildingInfo.modifyAction(action);
        if (action==null) {
            notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGE_FAILED));
            return false;
        }
        // User sources from modelBuildingInfo are added to the action's collection, skipping
        // duplicates, so the embedded copy includes them.
        if (action instanceof ConvertToEmbeddedAction && modelBuildingInfo!=null){
            Collection<Source> vs = ((ConvertToEmbeddedAction)action).getUserSources();
            for (Source s : modelBuildingInfo.getUserSources()){
                if (!vs.contains(s))
                    vs.add(s);
            }            
        }
        // The state is pushed even if the action makes no change. This throws when there is no
        // spec.
        saveVisualizationOnStack();
        try {
            // Actions without a target act on the spec of the current hit.
            if (hit!=null && action.getTargetSpec()==null)
                action.setTargetSpec(hit.getSpecification());
            if (modelBuildingInfo!=null)
                modelBuildingInfo.aboutToMakeSpecificationChange();
            // A null return from modify means no change. Then styles are not reapplied and the GPL
            // is kept.
            boolean changed = action.modify(currentSpec)!=null;
            if (changed){
                if (action.modifiesStyles()) {
                    // An action that changes styles has its style sheet taken from the spec, so a
                    // separate replacement sheet would conflict.
                    if (modifiedWorkingStyleSheet!=null) throw new IllegalStateException("Cannot have both an action that modifies styles AND a " +
                            " modifiedWorkingStyleSheet");
                    workingStyleSheet = StyleSheetExtractor.extract(currentSpec);
                }else if (modifiedWorkingStyleSheet!=null)
                    workingStyleSheet = modifiedWorkingStyleSheet;
                postActionUpdate();
            }
            return changed;
        }catch (VisualizationException ex){
            throw new NviznModelException(ex);
        }
    }
    
    /** Apply a specification action to the current spec with no working style sheet change.
     @param action the specification object to apply
     @throws NviznModelException usually not serious
     @return true if the modify returned a non-null object, false otherwise.
     */
    public boolean apply(SpecificationAction action)throws NviznModelException{
        return apply(action, null);
    }
    
    /** perform the post action modifications, then push new spec into listeners.
     Applies the style sheet and standard model actions, clears the GPL and finally informs all
     listeners there has been a change. By keeping this call separate from
     other actions, a number of changes can be grouped into one update.
     @throws NviznModelException usually not serious
     */
    
    public void postActionUpdate()throws NviznModelException{
        // Modifiers run in the order they were added, before styles, so styles are applied to
        // their output.
        for (PostActionModifier element: postActionList) {
            element.modify(currentSpec);
        }
        applyStyleSheetAndStandardActions();
        // After a direct spec edit the GPL no longer describes the spec, so it is dropped and
        // serialize writes VizML.
        currentGpl = null;
        notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
    }
    
    /** used for when you are about to change the model (e.g. brush or something)
     @throws NviznModelException usually not serious
     */
    
    public void saveVisualizationOnStack()throws NviznModelException{
        if (currentSpec==null)
            throw new NviznModelException(new IllegalStateException("Cannot apply action when no specification"));
        String currentWorld = serialize();
        stack.push(currentWorld);
    }
    
    /** Can the user execute a redo command
     @return true if redo is possible
     */
    
    public boolean canRedo(){return !stack.redoEmpty();}
    
    /** create a backup of the current state on the stack
     */
    
    public void backupModelStack(){
        if (currentSpec==null)
            return;
        stack.push(serialize());
        // The state must be pushed before backUp so that the backup holds the current model.
        stack.backUp();
    }
    
    /** Reset the stack and undo to the top state if possible
     */
    
    public void resetModelStack(){
        // After a reset the top saved state is restored at once, if there is one.
        stack.reset();
        if (canUndo())
            undo();
    }
    
    /** Can the user execute an undo command
     @return true if undo is possible
     */
    
    public boolean canUndo(){
        return !stack.undoEmpty();
    }
    
    /** Removed all states from the undo stack. This can be done to save memory, or
     when for some reason you do not want the user to be able to revert to an earlier state
     */
    
    public void clearUndo(){
        stack.clear();
    }
    
    
    /** Define a parameter for the next GPL generation and re-evaluate the template.
     * @param parameterName the parameter name in the template (e.g. indicated by $[par1]$ in the template
     * @param value the value to add as a parameter.
     * @throws NviznModelException indicating if something bad happened. Not valid Gpl?
     * @see #defineSourceAsCSV(java.lang.String, java.lang.String)
     * @see #defineSourceAsUser(java.lang.String)
     */
    public void defineGeneralParameter(String parameterName, String value) throws NviznModelException{
        templateParameters.put(parameterName, value);
        evaluateTemplate(parameterName);
    }
    
    
    /** Define a CSV file with headers as the data source for a GPL data element.
     * * @throws NviznModelException usually not serious
     */
    
    public void defineSourceAsCSV(String name, String filePath) throws NviznModelException{
        // With GPL present, the source becomes a template parameter. Otherwise it is added
        // straight to the spec, which must not be null.
        if (currentGpl!=null){
            // The file path is put inside GPL quotes unescaped, so a path containing '"' produces
            // bad GPL.
            templateParameters.put(name, "csvSource(file(\"" +filePath + "\"))");
            evaluateTemplate(name);
        }else{
            currentSpec.addData(new DelimitedFileSourceSpecification(filePath));
        }
    }
    
    /** Define source as user Source
     * * @throws NviznModelException usually not serious
     */
    
    public void defineSourceAsUser(String name) throws NviznModelException{
        if (currentGpl!=null){
            templateParameters.put(name, "userSource(id(\"" +name + "\"))");
            evaluateTemplate(name);
        }else{
            currentSpec.addData(new UserSourceSpecification(name));
        }
    }
    
    
    /** Explicitly define a source variable in create a Template GPL.
     * You do not need to define every gpl-defined parameter.
     * * @param variable The variable expression
     * @throws NviznModelException usually not serious
     */
    
    public void defineSourceVariable(String variableName, String variable) throws NviznModelException {
        defineSourceVariableObject(variableName, variable);
    }
    
    
    /** Explicitly define a source variable in create a Template GPL.
     * You do not need to define every gpl-defined parameter.
     * * @throws NviznModelException usually not serious
     */
    
    public void defineSourceVariable(String variableName, String variable, boolean isCategorical)throws NviznModelException{
        GplTemplateVariableDefinition vd = new GplTemplateVariableDefinition(variable, isCategorical);
        defineSourceVariableObject(variableName, vd);
    }
    
    
    public Boolean getRequiredVariableIsCategorical(String variableName) throws NviznModelException{
        return createTemplate().isVariableCategorical(variableName);
    }
    
    public String[] getRequiredVariables(String sourceName)throws NviznModelException{
        Collection<String> results = new LinkedList<String>(Arrays.asList(createTemplate().getAllVariablesForSource(sourceName)));
        results.removeAll(templateParameters.keySet());
        return results.toArray(new String[results.size()]);
    }
    
    public String getUserInformation(String userName) throws NviznModelException{
        return createTemplate().getUserDescription(userName);
    }
    
    /** Make a gpl template from the existing GPL
     * @return the GPL source with unbound elements set as template elements, or null if no gpl (no graph)
     * @throws NviznModelException explaining the problem
     */
    
    public String makeTemplate() throws NviznModelException{
        if (currentGpl==null)
            return null;
        if (isTemplate())
            return currentGpl;
        try {
            GplTemplateConverter converter = new GplTemplateConverter();
            return converter.convert(getGpl());
        }catch (GplTemplateConverterException ex){
            throw new NviznModelException(ex.getCause());
        }
    }
    
    
    /** Read the VizML from an stream. Clears the stack and model information
     @param input the VizML
     @throws NviznModelException explaining the problem
     */
    
    public void read(InputStream  input) throws NviznModelException {
        try {
            deserialize(input);
            templateParameters.clear();
            stack.clear();
            notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
        }catch (Exception ex){
            throw new NviznModelException(ex.getCause()==null ? ex : ex.getCause());
        }
    }

    public void read(Reader input) throws NviznModelException {
        try {
            deserialize(input);
            templateParameters.clear();
            stack.clear();
            notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
        }catch (Exception ex){
            throw new NviznModelException(ex.getCause()==null ? ex : ex.getCause());
        }
    }
    
    /** serialize the VizML so can be read again using read
     @return the VizML, or null on failure
     */
    
    public String serialize(){
        // Used for undo snapshots. A null return is pushed onto the stack as is.
        try {
            StringWriter writer = new StringWriter(2000);
            serialize(writer,false);
            return writer.toString();
        }catch (Exception ex){
            return null;
        }
    }
    
    /** serialize the VizML so can be read again using read
     @param output the stream to write to
     @throws IOException usually means a connection problem
     @throws VisualizationException Not normal
     */
    
    public void serialize(OutputStream output)throws IOException, VisualizationException {
        serialize(output,false);
    }
    
    
    /** serialize the VizML so can be read again using read
     @param output the stream to write to
     @param includeStyleSheet if true, the specification is written without its applied styles
     @throws IOException usually means a connection problem
     @throws VisualizationException Not normal
     */
    public void serialize(OutputStream output, boolean includeStyleSheet)throws IOException, VisualizationException {
        // The writer is not closed, so the caller keeps ownership of the stream. The flush at the
        // end of the Writer overload pushes the bytes through.
        Writer writer = new OutputStreamWriter(output, "utf-8");
        serialize(writer, includeStyleSheet);
    }
    
    /**
     * Exactly one of GPL or VizML is written, with GPL taking priority. The working style sheet is
     * written separately so deserialize can restore it.
     */
    public void serialize(Writer output, boolean includeStyleSheet) throws IOException, VisualizationException{
        output.write(XmlSerialization.getDocumentHeader());
        output.write("<graphboard version=\"1.1\">\n");
        if (currentGpl!=null){
            output.write("<gpl>\n");
            output.write(currentGpl);
            output.write("</gpl>\n");
        }else if (currentSpec!=null){
            // Data reduction is removed before writing so the saved spec does not carry sampling.
            // It is not reapplied here; the next applyStyleSheetAndStandardActions adds it back.
            new RemoveDataReductionAction().modify(currentSpec);
            Document doc = serialization.makeDocument();
            if (includeStyleSheet){
                try {
                    // Styles are stripped only for the document copy, then the base plus working
                    // styles are applied again, so the in-memory spec keeps its look.
                    StyleSheetExtractor.stripStyles(currentSpec);
                    currentSpec.makeInDocument(doc);
                    new StyleSheetAction(baseStyleSheet + workingStyleSheet).modify(currentSpec);
                }catch (VisualizationException te){
                    // If restyling fails, the spec is written a second time into the same
                    // document.
                    currentSpec.makeInDocument(doc);
                }
            }else {
                currentSpec.makeInDocument(doc);
            }
            serialization.write(doc.getDocumentElement(), output);
        }
        
        // The field is null after destroy(), and then the stylesheet element is left out.
        if (workingStyleSheet!=null)    {
            output.write("<stylesheet>\n");
            output.write(workingStyleSheet);
            output.write("</stylesheet>\n");
        }
        output.write("</graphboard>");
        
        output.flush();
    }

    public void setBase(InputStream input, Boolean isVizBase)throws IOException, NviznModelException {
        String base = toString(input);
        setBase(base, isVizBase);
    }
    
    public void setBase(String base, Boolean isVizBase)throws NviznModelException{
        // The first base is not pushed, so undo cannot return to an empty model.
        if (currentGpl != null || currentSpec !=null)
            stack.push(serialize());
        setCurrent(base, isVizBase);
    }
    
    /** Set the new working stylesheet.
     @param styleSheet the modified stylesheet
     @throws NviznModelException usually not serious
     */
    
    public void setWorkingStyleSheet(String styleSheet)throws NviznModelException{
        workingStyleSheet = styleSheet;
        applyStyleSheetAndStandardActions();
        notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
    }
    
    
    /** Set the current GPL or VizML base. It is not
     pushed on the stack (used internally where an undo is already on the stack)
     @param base the GPL or VizML text
     @param isVizML true for VizML, false for GPL, null to detect it from the text
     @throws NviznModelException explaining the other exception
     */
    private void setCurrent(String base, Boolean isVizML)throws NviznModelException {
        // setCurrent pushes nothing onto the stack. Callers that want undo push first, as setBase
        // does.
        if (base==null)
            throw new NullPointerException("base");
        if (isVizML==null)
            isVizML = isVizML(base);
        try {
            if (isVizML){
                currentGpl = null;
                // For VizML, the working and document style sheets both come from the styles
                // already in the spec, so stripping and reapplying them keeps the look.
                currentSpec = new VisualizationSpecification(new StringReader(base));
                workingStyleSheet = StyleSheetExtractor.extract(currentSpec);
                styleSheetFromDoc = workingStyleSheet;
            } else {
                currentGpl = base;
                // For GPL, buildFromGPL fills the working style sheet from the translated spec.
                // Template GPL is not built, and currentSpec keeps its earlier value.
                workingStyleSheet = styleSheetFromDoc = "";
                buildFromGPL();
            }
            ensureCredentialsArePopulated();
            applyStyleSheetAndStandardActions();
            // Parameters are cleared only after a successful build, so a failed setCurrent leaves
            // the earlier template bindings.
            templateParameters.clear();
        }catch (NviznModelException e){
            // Listeners are told about the failure before the exception goes up, whatever the
            // cause.
            notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGE_FAILED));
            throw e;
        }catch (Exception e){
            notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGE_FAILED));
            throw new NviznModelException(e);
        }
        // This is reached only on success. A template GPL may leave the spec from an earlier base
        // here.
        if (currentSpec!=null)
            currentSpec.checkReferentialIntegrity();
        notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
    }
    
    private void ensureCredentialsArePopulated(){
        if (currentSpec==null)
            return;
        for (DataSpecification spec : currentSpec.getDataSpecifications()){
            if (spec instanceof ReportSourceSpecification)
                ensureCredentialsForReportSourceSpecification((ReportSourceSpecification)spec);
        }
    }
    
    private void ensureCredentialsForReportSourceSpecification(ReportSourceSpecification spec){
        if (credentials==null)
            return;
        new ReportServicesProvider().populateCredentials(spec, credentials);        
    }
    
    /** Set information to identify the visualization element that may have
     been clicked on by the user. This information is stored and
     is not acted upon by the model; listeners are informed with a HIT_CHANGE event. It can be recovered
     using methods like getHitItem.
     @param hit the hit element; null clears it. Nothing happens if both the old and new hit are null
     @param elementSelectionLevel the element selection level
     */
    
    public void setHitInformation(HitInfo hit, ElementSelectionLevel elementSelectionLevel){
        // Skips redundant clear events. Any non-null hit fires, even if it equals the old one.
        if (hit==null && this.hit==null)
            return;
        this.hit = hit;
        this.elementSelectionLevel = elementSelectionLevel;
        notifyListeners(new NviznModelEvent(NviznModelEvent.HIT_CHANGE));
    }
    
    
    public void undo(){
        // The current state is passed in so the stack can keep it for redo. A null result means
        // nothing to undo, and the model is left unchanged.
        String world=stack.pop(serialize());
        if (world!=null)
            inflate(world);
    }

    public void redo(){
        // Like undo, the current state is handed to the stack so a later undo can return to it.
        String world=stack.redo(serialize());
        if (world!=null)
            inflate(world);
    }
    
    /** Apply the style sheet and standard actions (like scatterplot reduction)
     */
    private void applyStyleSheetAndStandardActions()throws NviznModelException {
        // Tries to build from GPL when there is no spec. A template or missing GPL leaves it null,
        // and then nothing is applied.
        if (currentSpec == null)
            buildFromGPL();
        if (currentSpec == null)
            return;
        try {
            // A positive count turns on reduction with weights in the "__SAMPLE_WEIGHTS" field.
            // Zero or a negative count removes any reduction.
            if (rowReductionCount > 0)
                new SetDataReductionAction(rowReductionCount, "__SAMPLE_WEIGHTS").modify(currentSpec);
            else
                new RemoveDataReductionAction().modify(currentSpec);
            
            if (!rawMode){
                // Old styles are stripped before reapplying, so repeated calls do not pile up
                // styles. The working sheet comes after the base sheet so its rules win.
                StyleSheetExtractor.stripStyles(currentSpec);
                new StyleSheetAction(baseStyleSheet + workingStyleSheet).modify(currentSpec);
            };
        }catch (VisualizationException se){
            throw new NviznModelException(se);
        }
    }
    
    
    /** Build from GPl (after checking if in template)
     */
    private void buildFromGPL()throws NviznModelException {
        if (currentGpl != null){
            try {
                // Template GPL with unresolved $[...]$ markers is not parsed. currentSpec keeps
                // its previous value until evaluateTemplate gives plain GPL.
                if (!isTemplate()){
                    GplParser parser = new GplParser();
                    Specification gplSpec = parser.parse(currentGpl);
                    currentSpec = new GplTranslator().getVisualizationSpecification(gplSpec);
                    if (!rawMode)
                        new AutoTitleAction().modify(currentSpec);
                    // The working style sheet is rebuilt from the new spec, which drops earlier
                    // working edits.
                    workingStyleSheet = StyleSheetExtractor.extract(currentSpec);
                }
            } catch (Throwable t){
                throw new NviznModelException(t);
            }
        }
    }
    
    /**
     * Returns null when there is no GPL. Callers such as getRequiredSources and
     * defineSourceVariableObject then call a method on that null.
     */
    private GplTemplate createTemplate() throws NviznModelException{
        if (currentGpl==null)
            return null;
        try {
            return new GplTemplate(currentGpl);
        }catch (Exception ex){
            throw new NviznModelException(ex);
        }
    }
    
    private void defineSourceVariableObject(String variableName, Object definition) throws NviznModelException{
        GplTemplate template = createTemplate();
        String sources[] = template.getAllSources();
        List<String> variables = new LinkedList<String>();
        for (String source : sources)
            variables.addAll(Arrays.asList(template.getAllVariablesForSource(source)));
        // Only variable names found in one of the template's sources can be bound.
        if (!variables.contains(variableName))
            throw new IllegalArgumentException("Cannot define variable");
        templateParameters.put(variableName, definition);
        evaluateTemplate(variableName);
    }
    
    /** Read the state of this model from a given reader
     @param input the reader to read from
     @throws Exception on any read or parse problem
     */
    private void deserialize(Reader input) throws Exception {
        Document doc = serialization.parse(input);
        Element root = doc.getDocumentElement();
        // Documents at version 1.1 (anything above 1.05) hold gpl or visualization child elements.
        // Older ones hold the visualization as an attribute.
        float version = StringUtilities.parseFloat(root.getAttribute("version"));
        if (version>1.05){
            NodeList gplList = root.getElementsByTagName("gpl");
            if (gplList.getLength()>0){
                String gpl = XmlSerialization.getTextContent(gplList.item(0));
                // setCurrent resets the working style sheet and template parameters and notifies
                // listeners. The stored stylesheet element then overrides the style sheet.
                setCurrent(gpl, false);
            }else{
                Element specElem = (Element)root.getElementsByTagName("visualization").item(0);
                if (specElem==null)
                    currentSpec = null;
                else
                    currentSpec = new VisualizationSpecification(specElem);
                currentGpl = null;
            }
            Element style = (Element)root.getElementsByTagName("stylesheet").item(0);
            // getTextContent is called without a null check. serialize writes the stylesheet
            // element only when the working style sheet is not null.
            workingStyleSheet = XmlSerialization.getTextContent(style).trim();
            
            // Edit actions stored in the document are replayed through apply(), so each one pushes
            // an undo state and needs currentSpec to be non-null.
            SpecificationAction edits[] = SpecificationActionFactory.getActions(doc, currentSpec, null);
            for (SpecificationAction edit : edits)
                apply(edit);
            if (edits.length > 0)
                postActionUpdate();
        }else {
            // earlier version
            String vis = root.getAttribute("visualization");
            setCurrent(vis, null);
            NodeList actions = root.getElementsByTagName("styleSheetAction");
            if (actions.getLength()>0){
                Element actionElem = (Element)actions.item(0);
                workingStyleSheet = actionElem.getAttribute("styleSheet").trim();
            }else
                workingStyleSheet = "";
        }
        // The styles and row reduction are reapplied last, so the restored working style sheet
        // takes effect.
        applyStyleSheetAndStandardActions();
    }
    
    private void deserialize(InputStream input) throws Exception {
        Reader reader = new InputStreamReader(input, "utf-8");
        deserialize(reader);
    }
    
    /** Evaluate the template after the given parameter was defined.
     Update the model if successful
     */
    private void evaluateTemplate(String name)throws NviznModelException{
        try {
            // The template is evaluated with all parameters so far. An incomplete mapping is
            // ignored quietly, so parameters can be defined one at a time until the GPL is
            // complete.
            currentGpl = createTemplate().evaluate(templateParameters);
            buildFromGPL();
            applyStyleSheetAndStandardActions();
            notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
        }catch (IncompleteMappingGPLTemplateException ex){}
        catch (InvalidTokenException ex){
            // A bad token removes only the parameter just added, so earlier good bindings remain.
            templateParameters.remove(name);
            throw new IllegalArgumentException("Bad definition for key " + name);
        }
        catch (Exception ex){
            throw new NviznModelException(ex);
        }
    }
    
    /** Reinstate the model to the old or new state using just a string as the model description
     @param state the state that needs to be copied (created by serialize earlier)
     */
    public void inflate(String state){
        // deserialize applies any stored edits through apply(), which pushes onto the undo stack
        // while the state is being restored.
        try {deserialize(new StringReader(state));
            notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
        }catch (Exception ex){
            throw new VisualizationRuntimeException(ex);
        }
    }
    
    /** can this spec be used to visulaize.
     @param spec the spec to test
     @return true if the spec is null or contains neither graphs nor label frames
     */
    
    private boolean isUseless(VisualizationSpecification spec){
        if (spec==null)
            return true;
        return spec.findDescendantsOfType(GraphSpecification.class).length==0 &&
                spec.findDescendantsOfType(LabelFrameSpecification.class).length==0;
    }
    
    private Boolean isVizML (String gpl){
        if (gpl==null)
            return Boolean.FALSE;
        // Only leading whitespace is skipped. The first other character decides the format: '<'
        // means VizML, anything else means GPL.
        for (int i=0; i<gpl.length();i++){
            char c = gpl.charAt(i);
            if (c=='<')
                return Boolean.TRUE;
            else if (!Character.isWhitespace(c))
                return Boolean.FALSE;
        }
        return Boolean.FALSE;   // empty string
    }
    
    private void notifyListeners(NviznModelEvent event){
        setAcceleratedStatus();
        // A hit whose spec is no longer under its top spec is dropped before listeners see it.
        hit = ensureValid(hit);
        // A copy of the list is used so listeners can add or remove themselves during notification
        // without breaking the loop.
        Collection<NviznModelEventListener> copyList = new LinkedList<NviznModelEventListener>(listeners);
        for (NviznModelEventListener listener : copyList)
            listener.modelChanged(event);
    }
    
    /** test to make sure the hit is valid
     @return the hit if valid; otherwise null
     @param hit the hit to test
     */
    private HitInfo ensureValid (HitInfo hit){
        if (hit==null)
            return null;
        // The hit spec must be non-null; only its top may be null.
        VisualizationSpecification top = hit.getSpecification().getTop();
        if (top!=null && top.containsDescendent(hit.getSpecification()))
            return hit;
        else
            return null;
    }
    
    /** Set the accelerated status from the extensions of the current spec.
     For each accelerator extension, the status is taken from its "accelerated" attribute;
     the last accelerator found wins.
     */
    
    private void setAcceleratedStatus(){
        // Reset on each event. The last extension marked as an accelerator sets the value; a
        // missing "accelerated" attribute means false.
        isAccelerated = false;
        if (currentSpec==null)
            return;
        ExtensionSpecification exts[] = currentSpec.getExtensionSpecifications();
        for (ExtensionSpecification spec: exts){
            Attribute attr = spec.getAttribute("accelerator");
            if (attr!=null && attr.asBoolean()){
                Attribute acceleratedAttr = spec.getAttribute("accelerated");
                isAccelerated = acceleratedAttr!=null?acceleratedAttr.asBoolean():false;
            }
        }
    }
    
    /** Converts an inputStream to a string
     @param input the stream to read to EOF
     @throws IOException
     @return the text
     */
    static String toString(InputStream input) throws IOException{
        char buffer [] = new char[10000];
        // The pushback buffer is the same size as preData, so everything peeked can be unread
        // before the real decode.
        PushbackInputStream pIn = new PushbackInputStream(input, 1000);
        byte preData[] = new byte[1000];
        // A single read may return fewer than 1000 bytes, so the encoding is looked for only in
        // what came back. For example, if 300 bytes arrive, only those 300 are scanned.
        int read = pIn.read(preData);
        // An empty stream gives an empty string. setCurrent then treats that as GPL, because
        // isVizML is false for empty text.
        if (read < 0)
            return "";
        String encoding = getEncoding(preData,read);
        pIn.unread(preData,0,read);
        Reader reader;
        // UTF-8 is the default when no encoding attribute is found in the first bytes.
        if (encoding==null)
            reader = new InputStreamReader(pIn, "utf-8");
        else
            reader = new InputStreamReader(pIn, encoding);
        StringWriter writer = new StringWriter();
        int read2;
        while ((read2 = reader.read(buffer)) >= 0) {
            writer.write(buffer,0,read2);
        }
        return writer.toString();
    }
    
    private static String getEncoding(byte data[], int length){
        // The header bytes are decoded with the platform charset, which is enough to find an ASCII
        // encoding attribute. Lower-casing means the encoding name is returned in lower case.
        String xmlLine = new String(data, 0, length).toLowerCase();
        final String tag = "encoding=\"";
        int start = xmlLine.indexOf(tag);
        if (start<0)
            return null;
        int from = start + tag.length();
        // The search for the closing quote starts one character past the value start, so an empty
        // value (encoding="") never matches itself. A one-character name would be missed.
        int end = xmlLine.indexOf("\"", from + 1);
        if (end>from){
            String result = xmlLine.substring(from, end);
            Log.finer("Using encoding: " + result);
            return result;
        }else
            return null;
    }
    
    
    /**
     * Fires a BRUSHED_CHANGED event to the listeners of this Model.
     */
    public void fireBrushedChanged() {
        notifyListeners(new NviznModelEvent(NviznModelEvent.BRUSHED_CHANGED));
    }
    /**
     * Fires a SPECIFICATION_CHANGED event to the listeners of this Model.
     */
    public void fireChanged() {
        notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
    }
    
    /**
     * Fires a EDIT_MODE_CHANGED event to the listeners of this Model.
     */
    public void fireEditModeChanged() {
        notifyListeners(new NviznModelEvent(NviznModelEvent.EDIT_MODE_CHANGED));
    }
    
    /**
     * Install an empty base specification, clear selection and undo, and fire a
     * SPECIFICATION_CHANGED event.
     */
    public void setEmptyBase() {
        StringWriter sw;
        try {
            sw = new StringWriter();
            new VisualizationSpecification().writeXml(sw);
            // This pushes the previous state, then clearUndo below discards it, so the empty base
            // cannot be undone.
            setBase(sw.getBuffer().toString(), true);
            hit = null;
            elementSelectionLevel = null;
            clearUndo();
            // This is a second change event; setCurrent has already sent one.
            notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
        } catch (Exception e1) {
            Log.severe("Failed: " + e1.toString());
        }
    }
    
    
    /** make sure everything is deleted so memory cna be recovered
     Call is destroy after the last use
     */
    
    public void destroy(){
        // After this the base and working style sheets are null, so a later style application
        // joins the text "null".
        listeners.clear();
        templateParameters.clear();
        stack.clear();
        hit = null;
        elementSelectionLevel = null;
        currentSpec =null;
        currentGpl=null;
        baseStyleSheet=null;
        workingStyleSheet=null;
    }
    
    /** Simply test if a spec exists
     @return true if valid
     */
    
    
    public boolean isValid(){
        return currentSpec != null;
    }
    
    /** Attempt to remove the sections in the stylesheets responsible for the cycle
     @param entryName the cycle entry name
     @throws NviznModelException usually not serious
     */
    
    public void removeStyleSheetCycleEntry(String entryName)throws NviznModelException{
        // This matches keys written as "cycle <name>=". Each match deletes the block between the
        // previous '}' and the next '}', which is the rule holding the key.
        String key = "cycle " + entryName + '=';
        int keyPosition = workingStyleSheet.indexOf(key);
        while (keyPosition>=0){
            // If there is no '}' after the key, the rule runs to the end of the text, so the
            // whole tail is removed.
            int startPosition = workingStyleSheet.lastIndexOf("}", keyPosition);
            int endPosition = workingStyleSheet.indexOf("}",keyPosition);
            if (endPosition<0)
                endPosition = workingStyleSheet.length() - 1;
            // With no earlier '}', the key sits in the first rule, so everything up to and
            // including its closing brace is dropped.
            if (startPosition<0)
                workingStyleSheet = workingStyleSheet.substring(endPosition+1);
            else
                workingStyleSheet = workingStyleSheet.substring(0, startPosition + 1)
                + workingStyleSheet.substring(endPosition+1);
            // Search again from the start, because the text shifted after the removal. The loop
            // ends only when no key remains.
            keyPosition = workingStyleSheet.indexOf(key);
        }
        workingStyleSheet=workingStyleSheet.trim();
        applyStyleSheetAndStandardActions();
        notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
    }
    
    /** Turn on or off the rawMode (off by default). When not in raw mode, a spec built from GPL
     gets an AutoTitleAction and the style sheets are applied to the spec.
     If rawMode is true these transformations do not occur and the visualization is preserved
     literally.
     <p> Changing rawMode only affects later transformations, so set it before calling
     setBase if the alteration should take effect immediately.
     @param rawMode true if you want a spec not to have transformations applied.
     */
    
    public void setRawMode(boolean rawMode){this.rawMode = rawMode;}
    
    /** Is the current spec accelerated?
     @return true the spec uses an accelerator and it is set (no tests for errors)
     */
    
    public boolean isAccelerated(){
        return isAccelerated;
    }
    
    public Collection<NviznModelEventListener> getListeners(){return listeners;}
    
    /** get the scatterplot reduction
     @return the row reduction count (only applied when positive)
     */
    
    public int getRowReductionCount(){return rowReductionCount;}
    
    /** set the scatterplot reduction
     @param count the new row reduction count if this was different from the existing reduction
     @throws NviznModelException usually not serious
     */
    
    public void setRowReductionCount(int count)throws NviznModelException{
        // Setting an equal count does nothing. A new count with no spec is stored and used at the
        // next build.
        if (count==rowReductionCount)
            return;
        rowReductionCount = count;
        if (currentSpec==null)
            return;
        applyStyleSheetAndStandardActions();
        notifyListeners(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
    }
    
    /** Tell the model to do post action work when controls have been changed.
     @param extractStyleSheet true if the style sheet should be extracted before model updates
     @param brushedOnly true to fire only a brush change instead of a full post action update
     */
    
    public void handleControllerChanges(boolean extractStyleSheet, boolean brushedOnly){
        try {
            // modelBuildingInfo must be set, or this throws a NullPointerException that is not
            // caught here.
            modelBuildingInfo.aboutToMakeSpecificationChange();
            if (extractStyleSheet)
                workingStyleSheet = StyleSheetExtractor.extract(getVisualizationSpecification());
            if (brushedOnly)
                fireBrushedChanged();
            else
                postActionUpdate();
        }catch (NviznModelException ex){
            Log.severe("Controller chanegs caused error: " + ex.toString());
        }
    }
    
    /** Add a new action to the post action list, which can be used to transform the spec
     after an action but before the style sheet and standard actions are applied
     @param modifier a object to call
     */
    
    public void addPostActionModifier(PostActionModifier modifier){
        postActionList.add(modifier);
    }
    
    public void removePostActionModifier(PostActionModifier modifier){
        postActionList.remove(modifier);
    }
    
    /** Clear the post action list
     */
    
    public void clearPostActionModifiers(){
        postActionList.clear();
    }
    
}
