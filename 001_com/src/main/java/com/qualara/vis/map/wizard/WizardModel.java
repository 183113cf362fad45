/*
 * Runs a four-step wizard that turns a shapefile (.shp) or an existing .smz map into a finished
 * .smz map file, with an optional data-file export and an optional import into the template
 * chooser. The steps array holds the chain: slot 0 is step One from construction, and later slots
 * are filled as next() advances. next() submits a compound task to the TaskProcessor whose
 * NextTask asks the current step for its successor and makes it current through setNext, which
 * fires a STEP_INDEX property change. Each step caches its successor in its own next field, so
 * going back and forward again reuses it while the relevant inputs are unchanged. Every submission
 * also registers a TaskNotCompletedHandler that restores the step index if the task fails or is
 * canceled. All steps share one MapModel reached through sourceInfo, and state marked GuardedBy is
 * accessed while holding the WizardModel instance lock.
 */
package com.qualara.vis.map.wizard;

import com.qualara.pes.help.Helper;
import com.qualara.pes.util.io.FileUtil;
import com.qualara.vis.Visualization;
import com.qualara.vis.component.VisualizationComponentErrorHandler;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.VisRepository;
import com.qualara.vis.graphboard.map.MapFactory;
import com.qualara.vis.graphboard.map.MapManager;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.implementation.ControllerCursors;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.map.MapConstants;
import com.qualara.vis.map.MapModel;
import com.qualara.vis.map.MapVisHelper;
import com.qualara.vis.map.ShpModel;
import com.qualara.vis.map.SmzModel;
import com.qualara.vis.map.model.ConvertTask;
import com.qualara.vis.map.model.LoadAttributesTask;
import com.qualara.vis.map.model.SaveSMZTask;
import com.qualara.vis.map.model.SmoothTask;
import com.qualara.vis.map.source.AttributeSource;
import com.qualara.vis.map.source.SourceInfo;
import com.qualara.vis.mapio.MapFileRegistry;
import com.qualara.vis.maptool.MapLayerType;
import com.qualara.vis.specification.coordinate.MapProjectionType;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.util.GuardedBy;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.ThreadSafe;
import com.qualara.vis.util.task.CompoundTask;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.TaskCanceledEvent;
import com.qualara.vis.util.task.TaskCompletedEvent;
import com.qualara.vis.util.task.TaskFailedEvent;
import com.qualara.vis.util.task.TaskProcessor;
import com.qualara.vis.util.task.TaskProcessorAdapter;
import com.qualara.vis.util.task.TaskProcessorListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The WizardModel class provides the function of model for Map Visualization
 * Wizard and communicates with EditModel for Data Visualization computation needs.
 */
@ThreadSafe
class WizardModel {
    
    /**
     * Property names passed to addPropertyChangeListener. STEP_INDEX also serves as a general
     * refresh signal, because step One fires it whenever its readiness is recomputed.
     */
    public static final String STEP_INDEX = "stepIndex";
    public static final String SHOW_COLOR = "showColor";
    public static final String SHOW_LABELS = "showLabels";

    /**
     * Created on first use by getPropertyChangeSupport, so every reader must go through that
     * method rather than this field.
     */
    @GuardedBy("this")
    private PropertyChangeSupport propertyChangeSupport = null;
    @GuardedBy("this")
    private int stepIndex;
    @GuardedBy("this")
    private boolean showColor = false;
    @GuardedBy("this")
    private boolean showLabels = false;

    /**
     * Starts at 1, so the first id handed out by getSourceId is "MapWizardSource_1". Being atomic
     * lets ids be taken without holding the wizard lock.
     */
    private AtomicInteger sourceIndex = new AtomicInteger(1);
    /**
     * Already normalized by cleanupFileName when set through setOutputFileName: trimmed, null if
     * blank, and ending in ".smz".
     */
    private String outputFileName = null;
    /**
     * Output name the user has already agreed to overwrite. Step One skips the overwrite question
     * when the same name comes back, and clears this once the file no longer exists.
     */
    private String outputFileOkToOverwrite = null;

    @GuardedBy("this")
    private Step [] steps;
    /**
     * Shared by every step: the MapModel inside it is read, converted and written by the steps,
     * tasks and preview code alike.
     */
    final SourceInfo sourceInfo;

    private String helpId = null;
    private Helper helper = null;

    /**
     * View-panel state for the current step, replaced on every forward or backward move so the
     * ViewPanel can redraw to match.
     */
    private ViewPanel.State vpState;
    private EditModel editModel = null;

    private TaskProcessor taskProcessor;
    /**
     * When true, FinishTask imports the written map into the template chooser as an extra, fifth
     * progress stage.
     */
    private boolean importToTemplateChooser = true;
    private boolean isExternalDataFile;
    /**
     * Set only by step Four when it writes an external data file, to the path it used under the
     * system temp directory.
     */
    private String tmpDataFilePath;
    /**
     * Passed on to the MapManager created during template-chooser import.
     */
    private boolean mShowMacNativeFileDialogs = false;

    /**
     * Starts on step One with an empty MapModel. The view-panel state for step 1 carries no task.
     */
    WizardModel() {
        taskProcessor = new TaskProcessor();
        sourceInfo = new SourceInfo(new MapModel());
        steps = new Step[4];
        
        steps[0] = new One();
        stepIndex = 0;
        vpState = new ViewPanel.State(ViewPanel.Step.STEP_1, null);
    }
    
    /**
     * The listener is added to the same processor that runs every wizard task, so it hears about
     * next, finish and internal-handler traffic alike.
     */
    void addTaskProcessorListener(TaskProcessorListener tpl){
        taskProcessor.addTaskProcessorListener(tpl);
    }
    
    TaskProcessor getTaskProcessor() {
        return taskProcessor;
    }
    
    // Dependency injection with setter
    void setEditModel(EditModel m){
        editModel = m;
    }
    
    EditModel getEditModel() {
        return editModel;
    }

    void setHelper(Helper h){
        helper = h;
    }

    /**
     * check current UI state to see if can go to next step.
     *
     * @param component
     * @return true if can go next.
     */
    public boolean canNext(Component component){
        return getCurrentStep().canNext(component);
    }
    
    public void setIsExternalDataFile(boolean b){
        isExternalDataFile = b;
    }
    
    public boolean isExternalDataFile(){
        return isExternalDataFile;
    }
    
    public String getTmpDataFilePath(){
    	return tmpDataFilePath;
    }
    
    public boolean getShowMacNativeFileDialogs( )
    {
    	return mShowMacNativeFileDialogs;
    }
    
    public void setShowMacNativeFileDialogs(boolean b )
    {
    	mShowMacNativeFileDialogs = b;
    }

    /**
     * go to next step.
     */
    void next(){
        Step cStep = getCurrentStep();
        CompoundTask cTask = new CompoundTask();
        if (cStep instanceof Two){
            //only step 2 has progress.
            cTask.addTask( ((Two)cStep).getTaskForNext(), 99);
        }
        cTask.addTask(new NextTask(), 1);
        // Runs asynchronously. The step index changes only when NextTask executes, so callers see
        // the new step through the STEP_INDEX event, not on return.
        submit(cTask);
    }
    
    public boolean isImportToTemplateChooser(){
        return importToTemplateChooser;
    }
    
    public void setImportToTemplateChooser(boolean b){
        importToTemplateChooser = b;
    }
    
    /**
     * Add new step to chain.
     * 
     * @param s
     */
    private synchronized void setNext(Step s){
        assert(stepIndex < steps.length - 1);
        stepIndex++ ;
        steps[stepIndex] = s;
        vpState = s.getViewPanelState();
        getPropertyChangeSupport().firePropertyChange(STEP_INDEX, stepIndex - 1, stepIndex);
    }
    
    /**
     * Go to previous step.
     */
    public synchronized void back(){
        assert(stepIndex > 0);
        stepIndex--;
        vpState = steps[stepIndex].getViewPanelState();
        getPropertyChangeSupport().firePropertyChange(STEP_INDEX, stepIndex + 1, stepIndex);
    }
    
    public MapConstants.ActionCode getActionCode(){
        return getCurrentStep().getActionCode();
    }
    
    public synchronized SourceInfo getSourceInfo(){
        return sourceInfo;
    }
    
    synchronized String getInputFileName() {
        // Step One owns the input file name; later steps copy it when they are built.
        return steps[0].getInputFile();
    }
    
    public synchronized boolean isInputShapefile(){
        // Safe cast because slot 0 is filled with an instance of One in the constructor and
        // setNext writes only slots above 0.
        return ((One)steps[0]).isInputShapfile;
    }
    
    public String getOutputFileName(){
        return outputFileName;
    }
    
    /**
     * Normalizes the name first, then makes step One recompute its readiness, which fires
     * STEP_INDEX so the UI can refresh its Next button.
     */
    public synchronized void setOutputFileName(String outputFileName) {
        this.outputFileName = cleanupFileName(outputFileName, ".smz");
        ((One)steps[0]).updateIsReadyForNext();
    }

    void handleHelp(){
        handleHelp(helpId);
    }
    
    void handleHelp(String helpId){
        if (helper != null){
            helper.handleHelp(helpId);
        }
    }

    /**
     * Set current context helpId.
     *
     * @param helpId
     */
    void setHelpId(String helpId){
        this.helpId = helpId;
    }
    
    public synchronized int getStepIndex(){
        return stepIndex;
    }

    /**
     * Implement state pattern.
     *
     * @return The <code>State</code> of map wizard that controls the components
     * of <code>ViewPanel</code>.
     */
    ViewPanel.State getViewPanelState(){
        return vpState;
    }
    
    /**
     * Only a step whose canFinish() returns true gets its finish task submitted. For step Four,
     * canFinish may show dialogs and write the data file before the task is submitted.
     */
    public boolean finish() {
        Step currentStep = getCurrentStep();
        if (currentStep.canFinish()) {
            submit(currentStep.getTaskForFinish());
            return true;
        }
        return false;
    }
    
    /**
     * Disposes the map model, then empties and removes its temp directory. Each file's registry
     * entry is invalidated by URI before the file is deleted, so no cached map stays pointing at a
     * removed file.
     */
    public void cleanUpForExit(){
        File tempDir = sourceInfo.getMapModel().getTempDirectory();
        sourceInfo.getMapModel().dispose();
        for (File f : tempDir.listFiles()){
            MapFileRegistry.getInstance().invalidate(f.toURI().toString());
            f.delete();
        }
        tempDir.delete();
    }
    
    /**
     * Unchecked cast: the caller chooses T, and a type that doesn't match the current step fails
     * with ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends Step> T getStep() {
        return (T) getCurrentStep();
    }

    public Image getMapImage(int width, int height) {
        return getCurrentStep().getImage(width, height);
    }

    synchronized Step getCurrentStep() {
        return steps[stepIndex];
    }
    
    /**
     * Each call yields a new id, so every preview visualization gets its own user source name.
     */
    public String getSourceId(){
        int i = sourceIndex.getAndIncrement();
        return "MapWizardSource_" + i;
    }
    
    MapLayerType getMapLayerType() {
        return getCurrentStep().getMapLayerType();
    }
    
    /**
     * Trims the name, turns an all-blank name into null, and otherwise adds the extension unless
     * the name already ends with it in any case. For example, " roads " becomes "roads.smz",
     * "Roads.SMZ" is kept as is, and "   " becomes null.
     */
    private String cleanupFileName(String fileName, String extension) {
        if (fileName != null) {
            fileName = fileName.trim();
            if (fileName.length() < 1) {  // somebody typed all blank
                fileName = null;
            } else if (!fileName.toLowerCase().endsWith(extension)) {
                // always ensure filename has proper suffix
                fileName += extension;
            }
        }
        return fileName;
    }

    /**
     * Synchronized so concurrent first calls still create a single support object.
     */
    private synchronized PropertyChangeSupport getPropertyChangeSupport() {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return propertyChangeSupport;
    }
    
    public void addPropertyChangeListener(String property, PropertyChangeListener l) {
        getPropertyChangeSupport().addPropertyChangeListener(property, l);
    }
    
    /**
     * Submits this Task to the task processor.
     */
    protected synchronized void submit(com.qualara.vis.util.task.Task<? extends Object> task) {
        taskProcessor.addTaskProcessorListener(new TaskNotCompletedHandler(stepIndex));
        taskProcessor.submit(task);
    }
    
    /**
     * Shows a localized warning with the name inserted into the message. It runs directly on the
     * event dispatch thread, or otherwise blocks the calling thread through invokeAndWait until
     * the dialog is closed. Interruption or an exception inside the dialog is only printed.
     */
    void showWarningDialog(final String msgKey, final Component component, final String name){
        try {
            Runnable showMsg = new Runnable() {
                @Override
                public void run() {
                    URL url = this.getClass().getResource("/com/qualara/vis/map/wizard/resource/Warning.png");
                    ImageIcon warningIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(url));
                    String msg = MapLocalization.getLocalizedMessage(msgKey, new String[]{name});
                    JOptionPane.showMessageDialog(component, msg, "", JOptionPane.WARNING_MESSAGE, warningIcon);
                }
            };
            if (SwingUtilities.isEventDispatchThread()){
                showMsg.run();
            } else {
                SwingUtilities.invokeAndWait(showMsg);
            }
        } catch (InterruptedException e) {
            // shouldn't interrupted, do nothing.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // shouldn't so, do nothing.
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the JOptionPane answer. If waiting for the event thread is interrupted or the dialog
     * throws, it returns NO_OPTION, which callers treat the same as the user answering No.
     */
    int showConfirmDialog(final String msgKey, final Component component, final String name){
        try {
            ConfirmRunnable cRunnable = new ConfirmRunnable(msgKey, name, component);
            if (SwingUtilities.isEventDispatchThread()){
                cRunnable.run();
            } else {
                SwingUtilities.invokeAndWait(cRunnable);
            }
            return cRunnable.getResult();
        } catch (InterruptedException e) {
            // shouldn't interrupted, do nothing.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // shouldn't so, do nothing.
            e.printStackTrace();
        }
        return JOptionPane.NO_OPTION;
    }
    
    public synchronized boolean isShowColor() {
        return showColor;
    }

    /**
     * Fires SHOW_COLOR only on an actual change, with the negated new value as the old value; the
     * preview image cache compares this flag to decide whether to re-render.
     */
    public synchronized void setShowColor(boolean b) {
        if (b != showColor) {
            showColor = b;
            getPropertyChangeSupport().firePropertyChange(SHOW_COLOR, !showColor, showColor);
        }
    }
    
    public synchronized boolean isShowLabels() {
        return showLabels;
    }

    /**
     * Same pattern as setShowColor. The label flag also takes part in MapAndImage's decision to
     * re-render.
     */
    public synchronized void setShowLabels(boolean b) {
        if (b != showLabels) {
            showLabels = b;
            getPropertyChangeSupport().firePropertyChange(SHOW_LABELS, !showLabels, showLabels);
        }
    }

    /**
     * Carries the dialog answer from the event dispatch thread back to the caller. The caller
     * reads result only after run() has finished, either directly or through invokeAndWait.
     */
    private class ConfirmRunnable implements Runnable{

        private final String msgKey;
        private final String name;
        private final Component component;
        private int result;

        public ConfirmRunnable(String msgKey, String name, Component component){
            this.msgKey = msgKey;
            this.name = name;
            this.component = component;
        }

        @Override
        public void run() {
            URL url = this.getClass().getResource("/com/qualara/vis/map/wizard/resource/Warning.png");
            ImageIcon warningIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(url));
            String msg = MapLocalization.getLocalizedMessage(msgKey, new String[]{name});
            result = JOptionPane.showConfirmDialog(component, msg, "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, warningIcon);
        }

        public int getResult(){
            return result;
        }
    }

    /**
     * Task not completed handler.
     *
     */
    private class TaskNotCompletedHandler extends TaskProcessorAdapter{
        int originalStepIndex;

        TaskNotCompletedHandler(int n){
            originalStepIndex = n;
        }
        
        @Override
        public void taskCompleted(TaskCompletedEvent event){
            taskProcessor.removeTaskListener(this);
        }

        @Override
        public void taskFailed(TaskFailedEvent event){
            resetStep();
        }

        @Override
        public void taskCanceled(TaskCanceledEvent event){
            resetStep();
        }
        
        /**
         * Runs later on the event thread but takes the wizard lock, so it cannot interleave with
         * setNext or back. It writes stepIndex directly, so no STEP_INDEX event is fired.
         */
        private void resetStep(){
             SwingUtilities.invokeLater(new Runnable(){
                 @Override
                 public void run() {
                     synchronized(WizardModel.this){
                         stepIndex = originalStepIndex;
                         getCurrentStep().next = null;
                         taskProcessor.removeTaskListener(TaskNotCompletedHandler.this);
                     }
                 }
             });
        }
    }
    
    /**
     * Handle "Next" step by creating the next step and making it current.
     */
    private class NextTask extends com.qualara.vis.util.task.Task<WizardMemento> {
        
        @Override
        protected WizardMemento execute() throws Exception {
            setNext(getCurrentStep().next());
            return null;
        }

    }

    /**
     * Handle "Finish" step from step 2/3 (for shapefile input) to create a
     * GIS map in .smz format. (1) create SMZ file; (2) create preview image;
     * (3) add preview image to SMZ file; (4) add to template chooser.
     */
    private class FinishTask extends com.qualara.vis.util.task.Task<Object> {

        @Override
        protected WizardMemento execute() throws Exception {
            Progress p = getProgress();
            p.setProgressString("Setting projection");
            p.setIndeterminate(false);
            // The extra stage for import makes the progress bar reach its maximum only after the
            // import has run.
            if (importToTemplateChooser) {
                p.setMaximum(5);
            } else {
                p.setMaximum(4);
            }
            MapModel mapModel = sourceInfo.getMapModel();
            SmzModel smzModel = mapModel.getSmzModel();
            // A map without a projection that is not in longitude/latitude gets the LOCAL
            // projection. A longitude/latitude map without one is left unprojected.
            if (smzModel.getProjection() == null) {
                if (!smzModel.isLongitudeLatitude()) {
                    smzModel.setProjection(MapProjectionType.LOCAL.toString());
                }
            }
            p.setValue(1);
            p.setProgressString("Setting label locations");
            // Default label locations are computed only for area layers, and only when the model
            // does not already prefer its own labels.
            if (!smzModel.isPreferedLabels()) {
                MapLayerType layerType = smzModel.getLayerInfo().getType();
                if (layerType == MapLayerType.AREA) {
                    smzModel.setDefaultLabelLocations();
                }
            }
            p.setValue(2);
            p.setProgressString("Adding preview image");
            mapModel.addPreviewImage();
            p.setValue(3);
            // update map anchor
            smzModel.setMapKeyIndex(((Two)steps[1]).aggregationAttribute);

            p.setProgressString("Writing final map file");
            // Writes to the output name normalized in step One, so it ends in ".smz".
            mapModel.writeMapFile(outputFileName);
            p.setValue(4);
            if (importToTemplateChooser) {
                // Waits 501 ms before the import runs on the event thread through invokeAndWait,
                // which also blocks this task until the import is done.
                Thread.sleep(501);
                SwingUtilities.invokeAndWait(new Runnable(){
                    @Override
                    public void run(){
                        try {
                            VisRepository evr = new VisRepository();
                            MapFactory mapFactory = evr.getMapFactory();
                            Frame owningFrame = JOptionPane.getFrameForComponent(getCurrentStep().getEditModel().getJComponent());
                            // Discards every error reported while importing, so a failed import
                            // does not stop the wizard from finishing.
                            VisualizationComponentErrorHandler handler = new VisualizationComponentErrorHandler(){
                                @Override
                                public void handleThrowable(Throwable throwable) {
                                    // skip
                                }

                                @Override
                                public void handleThrowable(Throwable throwable, boolean messageOnly) {
                                    // skip
                                }
                            };
                            MapManager mm = new MapManager(mapFactory, owningFrame, handler, evr, mShowMacNativeFileDialogs);
                            mm.importFile(new File(outputFileName));
                        } catch (VisualizationException e) {
                            // silently handled, do nothing
                        }
                        // Placed after the catch, so progress reaches 5 even when the import
                        // throws VisualizationException.
                        p.setValue(5);
                    }
                });
            }
            return null;
        }
    }

    /**
     * Represent Step 3: editing the map built from the options chosen in step 2.
     */
    public class Three extends Step {
        private OptionsForTwo options;

        private Three(OptionsForTwo options, String inputFile, boolean isLonLat, Task firstTask, MapLayerType type) {
            // Takes the smz file currently loaded in the shared map model and starts the view
            // panel on the first edit task passed in by Two. The step can finish and is ready for
            // next from the start.
            super(sourceInfo.getMapModel().getSmzFile(), true, new ViewPanel.State(ViewPanel.Step.STEP_3, firstTask));
            this.inputFile = inputFile;
            isReadyForNext = true;
            this.options = options;
            this.isLonLat = isLonLat;
            this.layerType = type;

            // the editModel task process might be still going
            // clear the old tasks to clean processing as necessary with the new model
            // otherwise, tasks would be applied to the new model but still in the
            // process of being applied.
            editModel.clearOldTask();
        }
        
        /**
         * Compares the stored options from Two with a new set. Two calls it to decide whether to
         * keep this step and its edits or build a new one.
         */
        public boolean isSame(OptionsForTwo options) {
            return this.options.same(options);
        }

        public List<String> getAttributesToKeep() {
            return this.options.getAttributesToKeep();
        }

        @Override
        Step next() {
            String newSmzFile = sourceInfo.getMapModel().getSmzFile();
            if ((next == null) || !next.getSmzFile().equals(newSmzFile)) {
                next = new Four(newSmzFile);
            }
            return next;    
        }
        
        @Override
        void reset() {
            // does nothing
        }
        
        @Override
        public com.qualara.vis.util.task.Task getTaskForFinish() {
            return new FinishTask();
        }
    }
    
    /**
     * Represent Step 4: 
     * Tasks for Finish involves: 
     *  - set default projection and label locations, 
     *  - save final SMZ map.
     */
    public class Four extends Step {
        private MapAndImage mai;
        /**
         * Path chosen for exporting the map attributes. Null means no export, and canFinish then
         * has nothing to write.
         */
        private String dataFile;
        
        Four(String smzFile) {
            super(smzFile, true, new ViewPanel.State(ViewPanel.Step.STEP_4, null));
            mai = new MapAndImage();
            isReadyForNext = false;
        }

        @Override
        Step next() {
            return null;
        }

        @Override
        public Image getImage(int width, int height) {
            return mai.getImage(width, height);
        }

        @Override
        void reset() {
            // do nothing.
        }

        public void setDataFile(String dataFile) {
            this.dataFile = dataFile;
        }

        public String getDataFile() {
            return dataFile;
        }

        @Override
        boolean canFinish() {
            if (dataFile == null) {
                return true; // nothing to do so can be finished
            } else {
                // When an existing local data file is found and the user does not say yes,
                // finishing goes ahead without writing it. External data files are never checked;
                // they go to the temp directory under their own base name.
                if(!isExternalDataFile() && (new File(dataFile)).exists()){
                    int confirm = showConfirmDialog("fileExistsMsg", editModel.getJComponent(), dataFile);
                    if (confirm != JOptionPane.YES_OPTION) {
                        return true; // finish without overwriting the existing file
                    }
                }
                try {
                	
                	String newFileName = dataFile;
                	// For an external file, for example "/data/x.csv", only the base name and
                	// extension are kept, so the file is written as "x.csv" in java.io.tmpdir and
                	// that path is stored for getTmpDataFilePath.
                	if( isExternalDataFile() )
                	{
                		String filename = FileUtil.getBaseNameAndExtension( dataFile);
                		File tmpFile = new File( System.getProperty("java.io.tmpdir"), filename);
                		newFileName = tmpFile.getAbsolutePath();
                	}
                    // The writer is picked from the original dataFile suffix, not from
                    // newFileName; for external files these share the same base name and
                    // extension.
                    if (dataFile.toLowerCase().endsWith(".sav")) {
                        MapVisHelper.writeSavFileFromMap(newFileName, sourceInfo.getMapModel().getSmzModel());
                    } else {
                        MapVisHelper.writeDataFileFromMap(newFileName, sourceInfo.getMapModel().getSmzModel());
                    }
                    
                    if (!isExternalDataFile())
                    	GraphboardPreferences.putFile("csvMapExport", new File(newFileName));
                    else
                    	tmpDataFilePath = newFileName;
                } catch (IOException e) {
                    // the wizard stays on this step, so another folder or name can be chosen
                    showWarningDialog("invalidOutputPath", editModel.getJComponent(), null);
                    return false;
                }
            }
            return true;
        }
        
        @Override
        public com.qualara.vis.util.task.Task<Object> getTaskForFinish() {
            return new FinishTask();
        }
    }

    /**
     * Represent Step 2:
     * - choose the aggregation attribute;
     * - choose to include more attributes;
     * Construction of this class just read in the .shp/.smz does not do more work.
     * TaskForNext: for shp, convert it; for smz, load it to sourceInfo.
     * Finish  : For shp, convert and save the SMZ, then FinishTask;
     *           For smz, PrepSmzTask, a conversion if thinning or removing boundaries, then FinishTask.
     */
    public class Two extends Step {
        private String aggregationAttribute;
        private List<String> attributesToKeep;
        private String[] attributes; //all attributes
        /**
         * For a shapefile, the attribute with the most unique values, used as the default
         * aggregation attribute. For an smz input, the map's existing key name.
         */
        private String attributeMostUniqueValues;
        /**
         * Set only for longitude/latitude data whose bounds span almost the whole of -180..180,
         * from the shape model's test for x shifting.
         */
        private boolean isCross180;
        private boolean shiftFor180;
        private boolean isShiftToWesternHemisphereAllowed;
        private boolean isShiftToEasternHemisphereAllowed;
        private boolean isShpInput;
        private boolean thinMap;
        private boolean removeInternalBoundaries;
        private SmzModel smzModel;

        /**
         * Reads the input at once and throws IOException only from shapefile parsing. Thinning
         * starts enabled for area layers or an unknown type, and is decided here after parsing,
         * whichever input was read.
         */
        private Two(String smzFile, String inputFile) throws IOException {
            super(smzFile, true, new ViewPanel.State(ViewPanel.Step.STEP_2, null));
            
            this.inputFile = inputFile;
            String path = inputFile.trim().toLowerCase();
            isShpInput = path.endsWith(".shp");
            
            // input parsing
            if(isShpInput) {
                setShpInfo();
            } else {
                setSmzInfo();
            }
            thinMap = (layerType == null) || (layerType == MapLayerType.AREA);
            isReadyForNext = true;
        }
        
        /**
         * Loads the smz into the shared map model, so a later step sees it as the currently loaded
         * file. An IOException here is swallowed and leaves the step's fields unset.
         */
        private void setSmzInfo() {
            try {
                sourceInfo.getMapModel().setSmzFile(inputFile);
                sourceInfo.getMapModel().readSmzFile(new File(inputFile));
                smzModel = sourceInfo.getMapModel().getSmzModel();
                attributes = smzModel.getLayerInfo().getAttributes();
                String key = smzModel.getMapKeyName();
                attributeMostUniqueValues = key;
                attributesToKeep = new ArrayList<String>();
                attributesToKeep.add(key);
                isLonLat = smzModel.isLongitudeLatitude();
                layerType = smzModel.getLayerType();
            } catch (IOException e) {
                // won't happen since the file has been verified previously, do nothing for now
            }
        }
        
        /**
         * Picks the attribute with the most unique values; on a tie the earlier one is kept. At
         * least one attribute must exist, because the search starts from index 0.
         */
        private void setShpInfo() throws IOException {
            ShpModel shpModel = new ShpModel(new File(inputFile));
            layerType = shpModel.getMapLayerType(); // default type 
            ShpModel.Attribute[] shpAttributes = shpModel.getAttributes();
            this.attributes = new String[shpAttributes.length];
            ShpModel.Attribute mostUniqueValues = shpAttributes[0];
            for (int i = 0; i < attributes.length; i++){
                attributes[i] = shpAttributes[i].getName();
                if (shpAttributes[i].getNumberOfUniqueValues() > mostUniqueValues.getNumberOfUniqueValues()) {
                    mostUniqueValues = shpAttributes[i];
                }
            }
            // thinmap is not enabled for points/lines
            if (layerType != MapLayerType.AREA) {
                thinMap = false;
            }
            attributeMostUniqueValues = mostUniqueValues.getName();
            aggregationAttribute = attributeMostUniqueValues;
            attributesToKeep = new ArrayList<String>();
            attributesToKeep.add(aggregationAttribute);

            Rectangle2D mapBound = shpModel.getBounds();
            double n = mapBound.getMaxY();
            double s = mapBound.getMinY();
            double e = mapBound.getMaxX();
            double w = mapBound.getMinX();
            removeInternalBoundaries=false;
            // Bounds just inside -180.1..360.1 in x and -90.1..90.1 in y are taken as
            // longitude/latitude. For example, x from -179.5 to 179.9 passes the outer test and
            // also the near-full-width test below.
            if (w > -180.1 && e < 360.1 && n < 90.1 && s > -90.1){
                isLonLat = true;
                if (w < -179 && e > 179.7) {
                    // only 360-degree coordinates need shift
                    isCross180 = shpModel.isXSuitableForShift();
                    // The two flags are exclusive: a shift is allowed only when the longitudes
                    // look like one of the two regions and not the other. shiftFor180 needs that
                    // together with isCross180.
                    isShiftToEasternHemisphereAllowed = shpModel.isEurasiaLongitude() && !shpModel.isAmericasLongitude();
                    isShiftToWesternHemisphereAllowed = !shpModel.isEurasiaLongitude() && shpModel.isAmericasLongitude();
                    shiftFor180 = isCross180 && (isShiftToEasternHemisphereAllowed || isShiftToWesternHemisphereAllowed);
                    // Internal boundaries are removed by default only for area layers spanning the
                    // full longitude range; otherwise the flag stays false.
                    removeInternalBoundaries = (layerType == MapLayerType.AREA);
                }
            }
        }
        
        public String[] getAttributes(){
            // Returns a copy, so callers cannot change the step's attribute array.
            return attributes.clone();
        }
        
        public boolean isRemoveInternalBoundaries(){
            return removeInternalBoundaries;
        }

        public String getAttributeMostUniqueValues() {
            return attributeMostUniqueValues;
        }
        
        public void setAggregationAttribute(String s) {
            this.aggregationAttribute = s;
        }
        
        public String getAggregationAttribute() {
            return this.aggregationAttribute;
        }
        
        public List<String> getAttributesToKeep() {
            return attributesToKeep;
        }
        
        public void setAttributesToKeep(List<String> attributesToKeep) {
            this.attributesToKeep = attributesToKeep;
        }
        
        public void setThinMap(boolean b) {
            thinMap = b;
        }
                
        public void setRemoveInternalBoundaries(boolean b) {
            this.removeInternalBoundaries = b;
        }
        
        public boolean hasNext(){
            return next != null;
        }

        /**
         * Represents the task to be sent to transition to next step. If input is shp,
         * the next step shall do a background conversion to get .smz file & new sdcMap
         * for previewing. If input is smz, just need background task to prepare the
         * aggregated .smz file & sdcMap for previewing.
         */
        private com.qualara.vis.util.task.Task getTaskForNext(){
            if (isShpInput) {
                return TaskHelper.getConvertTask(thinMap, sourceInfo.getMapModel(),
                                            layerType, aggregationAttribute,
                                            removeInternalBoundaries, inputFile,
                                            attributesToKeep, this);
            } else { 
                //isShpInput == false, input data is .smz file
                File oldSmz = new File(inputFile);
                if( !oldSmz.getAbsolutePath().equals(sourceInfo.getMapModel().getSmzFile())) {
                    // if input is the same as the loaded .smz file, don't deserialize
                    try {
                        sourceInfo.getMapModel().readSmzFile(oldSmz);
                    } catch (IOException ex) {
                        // pre-check for validation, shouldn't happen, do nothing for now.
                    }
                }
                return TaskHelper.getSmzTask(thinMap, removeInternalBoundaries,
                                            attributesToKeep, aggregationAttribute,
                                            sourceInfo.getMapModel(), editModel, this);
            }
        }
        
        @Override
        public com.qualara.vis.util.task.Task getTaskForFinish() {
            // Builds the whole finish as one compound task of subtasks weighted 100 each. A
            // thinned shapefile gives 8 subtasks, counting FinishTask, so each is worth one eighth
            // of the bar.
            CompoundTask cTask = new CompoundTask();
            Set<String> columnsKept = new HashSet<>(attributesToKeep);
            if (isShpInput) {
                // The shapefile path converts straight from the input, saves to the model's temp
                // file, reads that back and sets labels and the LOCAL projection before FinishTask
                // runs.
                String oldSmzFile = sourceInfo.getMapModel().getTempFileName(); //old smz file used for recreate SMZ
                //1. create smz;
                cTask.addTask(new LoadAttributesTask(new File(inputFile)), 100);
                cTask.addTask(new ConvertTask(new File(inputFile), aggregationAttribute, columnsKept, removeInternalBoundaries), 100);
                if (thinMap){
                    // Thinning always uses the fixed smoothing arguments 15.0 and 99.4 on both
                    // finish paths.
                    cTask.addTask(new SmoothTask(15.0, 99.4), 100);
                }
                cTask.addTask(new SaveSMZTask(new File(oldSmzFile)), 100);
                cTask.addTask(new TaskHelper.ReadSmzTask( getMapModel(), oldSmzFile, aggregationAttribute ), 100);
                cTask.addTask(new TaskHelper.SetLabelLocationsTask(getMapModel()), 100);
            	cTask.addTask(new TaskHelper.SetProjectionTask(getMapModel(), MapProjectionType.LOCAL.toString()), 100);
            } else {
                MapModel mapModel = sourceInfo.getMapModel();
                // On the smz path the aggregation attribute is taken out of the kept columns
                // before reconverting. The shapefile path keeps it in.
                columnsKept.remove(aggregationAttribute);
                File oldSmz = new File(mapModel.getTempFileName());
                cTask.addTask(new TaskHelper.PrepSmzTask(this), 100);
                // The smz is reconverted only if thinning or boundary removal was asked for.
                // Reading the saved file back replaces the map that later tasks work on.
                if (thinMap || removeInternalBoundaries){
                    cTask.addTask(new LoadAttributesTask(new File(mapModel.getSmzFile())), 100);
                    cTask.addTask(new ConvertTask(new File(mapModel.getSmzFile()), aggregationAttribute, columnsKept, removeInternalBoundaries), 100);
                    if (thinMap){
                        cTask.addTask(new SmoothTask(15.0, 99.4), 100);
                    }
                    cTask.addTask(new SaveSMZTask(oldSmz), 100);
                    //recreate sdcMap, so that subsequent steps work on new sdcMap.
                    cTask.addTask(new TaskHelper.ReadSmzFileTask(oldSmz, aggregationAttribute, mapModel), 100);
                }
            }
            cTask.addTask(new FinishTask(), 100);
            return cTask;
        }
        
        @Override
        Step next() throws Exception {
            Log.entering();
            OptionsForTwo options = new OptionsForTwo(attributesToKeep, 
                    aggregationAttribute, shiftFor180, removeInternalBoundaries, 
                    thinMap);
            if (next == null || !((Three)next).isSame(options)) {
                Vector<Task> taskList = buildTasksForMap();
                editModel.updateTaskList(taskList);
                next = new Three(options, inputFile, isLonLat, taskList.get(0), layerType);
            }
            Log.exiting(next);
            return next;
        }

        /**
         * The order of this list is the order of tasks in step Three. For an area map the first
         * entry is smoothing; for other layer types it is feature label editing. A projection task
         * is added last only for longitude/latitude input.
         */
        private Vector<Task> buildTasksForMap() {
            Vector<Task> taskList = new Vector<Task>();
            // smoothing only applies to area maps
            if (layerType == MapLayerType.AREA){
                taskList.add(Task.getSmoothMapTask());
            }
            taskList.add( Task.getEditFeatureLabelTask() );
            taskList.add( Task.getMergeFeaturesTask() );
            taskList.add( Task.getMoveFeaturesTask() );
            taskList.add( Task.getDeleteFeaturesTask() );
            taskList.add( Task.getDeleteElementsTask() );
            if (isLonLat) {
                taskList.add(Task.getSetProjectionTask());
            }
            return taskList;
        }

        @Override
        void reset() {
            //do nothing
        }
    } 
    
    /**
     * Presents Step 1: select shp/smz file:
     * - set .shp or .smz file as input, set .smz as output.
     */
    public class One extends Step {
        boolean isInputShapfile;
        private String oldInputFile;

        private One() {
            super(null, false, new ViewPanel.State(ViewPanel.Step.STEP_1, null));
        }

        /**
         * Remembers the previous input only when step Three was already reached with it, so
         * reset() can bring that input back when the user refuses to lose changes.
         */
        public void setInputFile(String inputFile) {
            if (hasVisitedStep3WithCurrentInput()) {
                oldInputFile = this.inputFile;
            }
            this.inputFile = inputFile;
            String path = inputFile.trim().toLowerCase();
            if (path.endsWith(".shp")) {
                isInputShapfile = true;
            } else {
                isInputShapfile = false;
            }
            updateIsReadyForNext();
        }

        /**
         * True once this step's successor has a successor of its own, that is, once step Two has
         * built a step Three.
         */
        private boolean hasVisitedStep3WithCurrentInput() {
            synchronized (WizardModel.this) {
                // next is Two(step2), next.next is step3
                return (next != null && next.next != null);
            }
        }
        
        /**
         * Ready only when both names are set, the input is an existing .shp or .smz file, and a
         * shapefile has its .dbf beside it. STEP_INDEX is fired on every call as a refresh signal,
         * even if readiness did not change.
         */
        private synchronized void updateIsReadyForNext() {
            isReadyForNext = (outputFileName != null && inputFile != null);
            if (isReadyForNext) {
                isReadyForNext = inputFileExistsAndValidSuffix();
                if (isReadyForNext) {
                    isReadyForNext = isDbfPresentIfNeeded();
                }
            }
            getPropertyChangeSupport().firePropertyChange(STEP_INDEX, stepIndex - 1, stepIndex);
        }

        /**
         * Replaces the last three characters of the path, the "shp" suffix, with "dbf" and then
         * "DBF". For example, "/maps/roads.shp" is accepted when "/maps/roads.dbf" or
         * "/maps/roads.DBF" exists.
         */
        private boolean isDbfPresentIfNeeded() {
            String path = new File(inputFile).getAbsolutePath().trim();
            if (path.toLowerCase().endsWith(".smz")) {
                return true;
            } else {
                String basePath = path.substring(0, path.length() - 3);
                boolean hasDBF = (new File(basePath + "dbf").exists());
                if (hasDBF) {
                    return true;
                }
                return (new File(basePath + "DBF").exists());
            }
        }
        
        @Override
        public boolean canNext(Component component){
            synchronized(WizardModel.this){
                // This branch gives no dialog when only the output name is missing, because
                // neither check inside it fails in that case.
                if (!isReadyForNext) {
                    if (!inputFileExistsAndValidSuffix()) {
                        showWarningDialog("invalidInputFileMsg", component, inputFile);
                        actionCode = MapConstants.ActionCode.FOCUS_INPUT_FILE;
                    } else if (!isDbfPresentIfNeeded()) {
                        showWarningDialog("missingDbfFileMsg", component, inputFile);
                        actionCode = MapConstants.ActionCode.FOCUS_INPUT_FILE;
                    }
                    return false;
                }

                // map type is null for .shp files with an unsupported type, don't let go.
                if (isInputShapfile && new ShpModel(new File(inputFile)).getMapLayerType() == null){
                    showWarningDialog("unsupportedMapTypeWarning", component, inputFile);
                    actionCode = MapConstants.ActionCode.FOCUS_INPUT_FILE;
                    return false;
                }
                if (!isOutputPathValid()) {
                    showWarningDialog("invalidOutputPath", component, null);
                    actionCode = MapConstants.ActionCode.FOCUS_OUTPUT_FILE;
                    return false;
                } else {
                    // Lowercases the whole name when adding the suffix; for example, "C:/Out/Map"
                    // becomes "c:/out/map.smz".
                    if (!outputFileName.trim().toLowerCase().endsWith(".smz")) {
                        outputFileName = outputFileName.toLowerCase() + ".smz";
                    }
                }

                if (hasVisitedStep3WithCurrentInput()) {
                    // If the user does not want to lose earlier edits, the input reverts to the
                    // one used for the existing step Two, and the UI is told to show it again.
                    if (!next.inputFile.equals(inputFile)) {
                        if (JOptionPane.NO_OPTION == showConfirmDialog("looseChangesWarning", component, null)) {
                            inputFile = next.inputFile;
                            actionCode = MapConstants.ActionCode.RESET_INPUT_FILE;
                            return false;
                        }
                    }
                }

                // Asks only once per output name. A Yes is stored in outputFileOkToOverwrite, and
                // a name whose file does not exist clears it.
                if (new File(outputFileName).exists()) {
                    if (!outputFileName.equals(outputFileOkToOverwrite)) {
                        if (JOptionPane.YES_OPTION != showConfirmDialog("fileExistsMsg", component, outputFileName)) {
                            // keep asking for another name, don't move forward
                            actionCode = MapConstants.ActionCode.FOCUS_OUTPUT_FILE;
                            return false;
                        }
                        outputFileOkToOverwrite = outputFileName;
                    }
                } else {
                    outputFileOkToOverwrite = null;
                }
                actionCode = null;
                return isReadyForNext;
            }
        }

        /**
         * Requires a parent folder that exists and a file name that is more than just the ".smz"
         * suffix. For example, "/tmp/.smz" fails.
         */
        private boolean isOutputPathValid() {
            if (outputFileName == null) {
                return false;
            } else {
                File f = new File(outputFileName);
                return f.getParentFile() != null && f.getParentFile().exists() 
                        && !f.getName().toLowerCase().equals(".smz");
            }
        }

        /**
         * @return true if input file exists and validated, false otherwise.
         */
        boolean inputFileExistsAndValidSuffix() {
            if (inputFile == null){
                return false;
            }
            File iFile = new File(inputFile);
            if (iFile.exists() && iFile.isFile()) {
                String ifn = iFile.getName().toLowerCase().trim();
                return ifn.endsWith(".shp") || ifn.endsWith(".smz");
            } else {
                return false;
            }
        }

        @Override
        Step next() throws IOException {
            synchronized(WizardModel.this) {
                if ( next == null || !next.inputFile.equals(inputFile) ) {
                    ControllerCursors.loadCustomCursors();
                    next = new Two(smzFile, inputFile);
                } else {
                    next.smzFile = smzFile;
                }
                return next;
            }
        }

        @Override
        void reset() {
            inputFile = oldInputFile;
        }
        
        @Override
        public com.qualara.vis.util.task.Task getTaskForFinish() {
            throw new IllegalStateException();
        }
    }

    /** 
     * The abstract class to present Step 
     */
    public abstract class Step {
        protected String smzFile;
        protected String inputFile;
        private final boolean canFinish;
        protected boolean isReadyForNext;
        @GuardedBy("WizardModel.this")
        private ViewPanel.State vpState; // for ViewPanel, to update the state and background image
        @GuardedBy("WizardModel.this")
        protected Step next;
        protected MapLayerType layerType;
        /**
         * Set by canNext checks to tell the UI which field to act on; null after a successful
         * check.
         */
        protected MapConstants.ActionCode actionCode;
        /* Note that isLonLat is the information stored in .shp/.smz. 
         * The Vis map layer could be "projected" by setting setProjectionTask and has local x/y. 
         */
        protected boolean isLonLat;

        /**
         * canFinish is fixed per step at construction. One passes false, and the other three steps
         * pass true.
         */
        private Step(String smzFile, boolean canFinish, ViewPanel.State vpState) {
            this.smzFile = smzFile;
            this.canFinish = canFinish;
            this.vpState = vpState;
        }

        abstract Step next() throws Exception;
        abstract com.qualara.vis.util.task.Task getTaskForFinish();
        abstract void reset();
        
        private ViewPanel.State getViewPanelState() {
            synchronized(WizardModel.this){
                return vpState;
            }
        }
        
        MapModel getMapModel(){
            return sourceInfo.getMapModel();
        }
        
        EditModel getEditModel(){
            return editModel;
        }
        
        public String getSmzFile(){
            return smzFile;
        }
        
        public String getInputFile() {
            return inputFile;
        }
        
        public MapLayerType getMapLayerType(){
            return layerType;
        }
        
        public boolean canNext(Component component){
            return isReadyForNext;
        }
        
        public Image getImage(int w, int h){
            return null;
        }
        
        public MapConstants.ActionCode getActionCode() {
            return actionCode;
        }
        
        boolean canFinish() {
            return canFinish;
        }
    }

    /**
     * OptionsForTwo contains all the options user can set in WizardModel.Two.
     * It is used as contract between Step2 and Step3
     */
    public class OptionsForTwo {
        private String aggregationAttribute;
        private List<String> attributesToKeep;
        private boolean removeInternalBoundaries;
        private boolean thinMap;
        private boolean shiftFor180;
        
        OptionsForTwo(List<String> attributesToKeep, String aggregationAttribute,
                boolean shiftFor180, boolean removeInternalBoundaries, boolean thinMap) {
            this.aggregationAttribute = aggregationAttribute;
            this.attributesToKeep = attributesToKeep;
            this.shiftFor180 = shiftFor180;
            this.thinMap = thinMap;
            this.removeInternalBoundaries = removeInternalBoundaries;
        }
        
        /**
         * Every field must match; the kept attributes are compared as lists, so order matters: [A,
         * B] is not the same as [B, A].
         */
        public boolean same(OptionsForTwo options) {
            return this.thinMap == options.thinMap
                    && this.shiftFor180 == options.shiftFor180
                    && this.removeInternalBoundaries == options.removeInternalBoundaries
                    && this.aggregationAttribute.equals(options.aggregationAttribute)
                    && this.attributesToKeep.equals(options.attributesToKeep);
        }

        private List<String> getAttributesToKeep() {
            return this.attributesToKeep;
        }
    }
    
    /**
     * Holds a preview image of the map and keeps track of whether the
     * current size, display options or map require a new image.
     */
    private class MapAndImage {
        private Image image;
        private String smzFile;
        private String mapKey;
        private boolean isColor;
        private boolean hasLabel;
        private Dimension imageSize;
        
        MapAndImage() {
        }

        /**
         * Re-renders only when needed. If rendering throws, the previously held image, possibly
         * null, is returned.
         */
        public Image getImage(int width, int height) {
            try {
                if (needsNewImage(width, height)) {
                    image = makeImage(width, height);
                }
            } catch (VisualizationException e) {
                // on error keep the previous image
            }
            return image;
        }
        
        /**
         * A new image is needed when there is none yet, or when the size, color flag, label flag,
         * loaded smz file or map key differ from those recorded at the last render.
         */
        private boolean needsNewImage(int width, int height) {
            if (image == null || imageSize == null
                    || isColor != isShowColor() || hasLabel != isShowLabels()
                    || imageSize.width != width || imageSize.height != height
                    || smzFile == null || !smzFile.equals(sourceInfo.getMapModel().getSmzFile())) {
                return true;
            }
            return mapKey == null || !mapKey.equals(sourceInfo.getMapKey());
        }
        
        /**
         * Records the size, flags, key and file before rendering, so the next needsNewImage call
         * compares against them.
         */
        private Image makeImage(int width, int height) throws VisualizationException{
            imageSize = new Dimension(width, height);
            hasLabel = isShowLabels();
            isColor = isShowColor();
            mapKey = sourceInfo.getMapKey();
            smzFile = sourceInfo.getMapModel().getSmzFile();
            Visualization v = makeVisualization();
            v.setOutputSize(width, height);
            return v.makeImage();
        }
        
        /**
         * Each call takes a new source id, for example "MapWizardSource_3", links the map's key
         * attributes to it, and builds the visualization from the edit model's specification for
         * that map name.
         */
        private Visualization makeVisualization(){
            String mapName = sourceInfo.getMapKey();
            String sourceId = getSourceId();
            AttributeSource attributeSource = new AttributeSource(sourceId, mapName, sourceInfo.getMapModel().getSmzModel().getAttributesForMapKey());
            UserSourceSpecification sSource = new UserSourceSpecification(sourceId);
            Visualization v = VisualizationImplementation.makeVisualization(editModel.makeVisSpec(mapName, sSource));
            v.addUserSource(attributeSource);
            return v;
        }
    }

}
