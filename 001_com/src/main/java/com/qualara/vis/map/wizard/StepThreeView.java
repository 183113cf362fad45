/*
 * Builds the step-three wizard screen, with a visualization picture in the center and a
 * card-layout stack of editing control panels at the line end, one panel per edit task. Each
 * control panel is registered under its State, and each Task is mapped to that State. A task
 * switch can be made directly or through the edit model's TASK property change; either way it
 * finishes the current panel, prepares the new one, passes its help id to the wizard model and
 * shows its card. The visualization is disposed when the enclosing window closes, and user
 * controllers are removed on finish and on model updates. Every method asserts that it runs on the
 * Swing event thread.
 */
package com.qualara.vis.map.wizard;

import com.qualara.vis.Visualization;
import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.util.NotThreadSafe;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Panel for Step Three interface.  Contains controlPanel and
 * visualization display panel.
 */
@NotThreadSafe 
final class StepThreeView extends ViewPanel {
    /**
     * Padding in pixels: V_PAD goes above and below, H_PAD_1 on the left of the picture and on
     * both sides of the controls, and H_PAD_2 on the right of the picture.
     */
    private static final int V_PAD = 10;
    private static final int H_PAD_1 = 10;
    private static final int H_PAD_2 = 5;
    
    protected Visualization visualization;
    protected VisualizationComponent visComponent;
    
    protected JPanel controlsPanel;
    
    private JComponent picturePanel;
    
    /**
     * taskMap resolves a Task to its State and controlMap resolves that State to the panel shown
     * for it; addControl is the only place that fills either map.
     */
    private Map<Task, ViewPanel.State> taskMap;
    private Map<ViewPanel.State, ControlPanel> controlMap;
    private CardLayout cardLayout;
    private ViewPanel.State currentState;
    
    private EditModel editModel;
    
    /**
     * makeControlPanel must run before the initial state lookup because it creates and fills
     * taskMap; the edit model is given this view before the first panel is prepared.
     */
    protected StepThreeView( WizardModel model ) {
        super(model, "dummyThreeHelp Id");
        
        assert SwingUtilities.isEventDispatchThread();
        
        setLayout(new BorderLayout());
        
        this.visualization = VisualizationImplementation.makeVisualization(null);
        
        // Attaches the listener that hooks window closing once this panel gets a top-level
        // ancestor.
        this.addAncestorListener(new ShutdownHook());
        
        try {
            // Built in the background: EditModel waits for the finishedBuild after each edit, which
            // only this build method reports.
            this.visComponent = this.visualization.makeComponent(ComponentBuildMethod.THREAD);
            this.picturePanel = this.visComponent.getJComponent();
            this.picturePanel.setBackground(this.getBackground());
            this.picturePanel.setBorder(new EmptyBorder(V_PAD, H_PAD_1, V_PAD, H_PAD_2));
            this.add(this.picturePanel,BorderLayout.CENTER);
        } catch (VisualizationException ex) {
            // the picture panel is simply left out
        }
        
        // If the visualization component could not be made, picturePanel stays null and only the
        // control stack is added, so getPicturePanel then returns null.
        this.add(this.makeControlPanel(),BorderLayout.AFTER_LINE_ENDS);
        
        this.editModel = model.getEditModel();
        
        editModel.setStepThreeView(this);
        
        // Starts on the smoothing panel's state; if that lookup gave null, setControlPanel would
        // return without showing any card.
        this.currentState = this.taskMap.get(Task.getSmoothMapTask());
        this.setControlPanel(this.currentState);
        
        // Later task changes arrive here; the new value is cast to Task, so the TASK property must
        // carry Task values.
        this.editModel.addPropertyChangeListener(EditModel.TASK,new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent pce) {
                setControlPanel((Task) pce.getNewValue());
            }
        });
    }
    
    private Component makeControlPanel() {
        assert SwingUtilities.isEventDispatchThread();
        
        this.controlsPanel = new JPanel();
        this.controlsPanel.setBorder(new EmptyBorder(V_PAD,H_PAD_1,V_PAD,H_PAD_1));
        this.controlMap = new HashMap<ViewPanel.State,ControlPanel>();
        this.taskMap = new HashMap<Task,ViewPanel.State>();
        
        this.cardLayout = new CardLayout();
        this.controlsPanel.setLayout(this.cardLayout);
        
        this.addControl(new SmoothPanel(this.model, this, this.visualization), Task.getSmoothMapTask());
        this.addControl(new EditLabelsPanel(this.model, this, this.visualization), Task.getEditFeatureLabelTask());
        this.addControl(new MergePanel(this.model,this,this.visualization), Task.getMergeFeaturesTask());
        this.addControl(new MovePanel(this.model,this,this.visualization), Task.getMoveFeaturesTask());
        this.addControl(new DeleteFeaturePanel(this.model,this,this.visualization), Task.getDeleteFeaturesTask());
        this.addControl(new DeletePartsPanel(this.model,this,this.visualization), Task.getDeleteElementsTask());
        this.addControl(new ProjectionPanel(this.model, this, this.visualization), Task.getSetProjectionTask());
        
        
        // Fixes the preferred size at the value computed after every card is added (CardLayout
        // sizes to its largest card), and caps the width there while leaving the height free, so
        // the line-end region never grows wider than that.
        Dimension d = this.controlsPanel.getPreferredSize();
        this.controlsPanel.setPreferredSize(d);
        this.controlsPanel.setMaximumSize(new Dimension(d.width,Integer.MAX_VALUE));
        return this.controlsPanel;
    }
    
    private void addControl(ControlPanel controlPanel, Task type) {
        assert SwingUtilities.isEventDispatchThread();
        
        // The panel's State is the key in both maps and its edit name is the card name;
        // setControlPanel shows the card by that same name, so the two must match.
        this.taskMap.put(type, controlPanel.getState());
        this.controlMap.put(controlPanel.getState(),controlPanel);
        this.controlsPanel.add(controlPanel,controlPanel.getState().getEdit().getName());
    }
    
    /**
     * A task with no registered panel maps to null, and the State overload ignores it.
     */
    void setControlPanel(Task type) {
        assert SwingUtilities.isEventDispatchThread();
        
        State state = this.taskMap.get(type);
        this.setControlPanel(state);
    }
    
    State getState() {
        assert SwingUtilities.isEventDispatchThread();
        
        return this.currentState;
    }
    
    void finish() {
        assert SwingUtilities.isEventDispatchThread();
        
        this.controlPanelFinish();
        this.clearUserControllers();
    }      
    
    /**
     * Finishes the panel that belongs to currentState; if no panel is registered for it, nothing
     * happens.
     */
    void controlPanelFinish() {
        assert SwingUtilities.isEventDispatchThread();
        
        ControlPanel oldPanel = this.controlMap.get(this.currentState);
        
        if ( oldPanel != null ) {
            oldPanel.finish();
        }
    }
    
    /**
     * The outgoing panel is finished before the new one is looked up and prepared, and
     * currentState changes only once a panel exists for the new state.
     */
    void setControlPanel(State state) {
        assert SwingUtilities.isEventDispatchThread();
        
        if ( state == null ) {return;}
        
        this.controlPanelFinish();
        
        ControlPanel newPanel = this.controlMap.get(state);
        
        if ( newPanel == null ) {return;}
        
        this.currentState = state;
        
        newPanel.prepare();
        
        // The help id is stored on this view and also passed to the wizard model, so help follows
        // the visible panel.
        this.helpId = newPanel.getHelpId();
        this.model.setHelpId(this.helpId);
                
        this.cardLayout.show(this.controlsPanel,state.getEdit().getName());
    }
    
    /**
     * Removes every user controller the visualization reports; finish calls this after the panel's
     * finish, and updateFromModel calls it before preparing the current panel again.
     */
    protected void clearUserControllers() {
        assert SwingUtilities.isEventDispatchThread();
        
        for ( Iterator it = this.visualization.getUserControllers().iterator(); it.hasNext(); ) {
            this.visualization.removeUserController((Controller) it.next());
        }
    }
    
    VisualizationComponent getVisualizationComponent() { 
        assert SwingUtilities.isEventDispatchThread(); 
        
        return this.visComponent; 
    }
    
    /**
     * Prepares the current panel again after the controllers are cleared; currentState must have a
     * registered panel.
     */
    void updateFromModel() {
        assert SwingUtilities.isEventDispatchThread(); 
        
        this.clearUserControllers();
        this.controlMap.get(this.currentState).prepare();
    }
    
    @NotThreadSafe
    private class DisposeVisOnClose extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            assert SwingUtilities.isEventDispatchThread(); 
            
            visualization.dispose();
        }
    }
    
    @NotThreadSafe
    private class ShutdownHook implements AncestorListener {
        /**
         * Runs each time this panel gains an ancestor; the closing listener is attached only when
         * the top-level container is a Window, so in any other host the visualization is not
         * disposed here.
         */
        public void ancestorAdded(AncestorEvent event) {
            assert SwingUtilities.isEventDispatchThread(); 
            
            Container c = getTopLevelAncestor();
            if ( c instanceof Window ) {
                Window w = (Window) c;
                w.addWindowListener(new DisposeVisOnClose());
            }
        }
        
        public void ancestorMoved(AncestorEvent event){assert SwingUtilities.isEventDispatchThread(); }
        public void ancestorRemoved(AncestorEvent event){assert SwingUtilities.isEventDispatchThread(); }
    }
    
    public JComponent getPicturePanel() {
        assert SwingUtilities.isEventDispatchThread(); 
        
        return this.picturePanel;
    }
}
