package com.qualara.vis.map.wizard;

import com.qualara.vis.maptool.MapLayerType;
import com.qualara.vis.util.Immutable;
import com.qualara.vis.util.NotThreadSafe;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base class for the individual wizard panels that display a single step/portion of the wizard.  This class keeps track
 * of the Wizard model it represents.
 */
@NotThreadSafe
abstract class ViewPanel extends JPanel{
    protected WizardModel model;
    protected GridBagLayout layout;
    protected GridBagConstraints cons;
    protected MapLayerType layerType;
    protected String helpId;

    abstract void updateFromModel();

    /**
     * Constructs a new instance with an empty instance of GridBagLayout.
     * @param model the <code>WizardModel</code> that this <code>ViewPanel</code> represents
     * @param helpFileId the id of the help file for this view panel.
     */
    protected ViewPanel(WizardModel model, String helpFileId){
        // Panels are built and used only on the event dispatch thread.
        assert SwingUtilities.isEventDispatchThread();
        this.model = model;
        setBorder(BorderFactory.createLineBorder(Color.gray));
        layout = new GridBagLayout();
        setLayout(layout);
        cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 0;
        cons.anchor = GridBagConstraints.NORTHWEST;
        // cons is shared by all additions, and each helper moves its grid position forward.
        cons.insets = new Insets(10, 10, 5, 10);
        helpId = helpFileId;
    }

    /**
     * Add blank space in the Y direction, any addition space will be added here. It currently handles positioning its
     * self. It does mess up anything added after it by this class.
     */
    void addSpacer(){
        assert SwingUtilities.isEventDispatchThread();
        cons.gridx = 0;
        // The spacer takes the next row, spans three columns and takes all extra weight, so
        // anything added later sits below the stretch.
        cons.gridy++;
        cons.gridwidth = 3;
        cons.weightx = 1;
        cons.weighty = 1;
        add(new JPanel(), cons);
    }

    String getHelpId(){
        assert SwingUtilities.isEventDispatchThread();
        return helpId;
    }

    /**
     * Allows subclasses to override this method to handle the getActionCode method specific to their view.
     */
    public void handleActionCode(){
        assert SwingUtilities.isEventDispatchThread();
    }

    /**
     * Allows subclasses to override this method to display the specific image for the current view.
     */
    public void replaceImage(){
        assert SwingUtilities.isEventDispatchThread();
    }
    
    void finish(){
        assert SwingUtilities.isEventDispatchThread();
    }

    /**
     * Enums enumerating all the primary steps within the {@link com.qualara.vis.map.wizard.MapConversionWizard}.
     */
    @Immutable
    enum Step{
        STEP_1,
        STEP_2,
        STEP_3,
        STEP_4
    }

    /**
     * Immutable container for maintaining the primary edit state of the wizard.
     */
    @Immutable
    static class State{
        private final Step step;
        private final Task edit;

        State(Step step, Task edit){
            this.step = step;
            this.edit = edit;
        }

        Step getStep(){
            return step;
        }

        Task getEdit(){
            return edit;
        }

        @Override
        public boolean equals(Object o){
            // Instances compare equal by identity of their step and edit enum values.
            if(o == null){
                return false;
            }

            if(o instanceof State){
                State s = (State)o;
                return s.step == step && s.edit == edit;
            }

            return false;
        }

        @Override
        public int hashCode(){
            // This uses the same two fields as equals. It throws NullPointerException if step or
            // edit is null.
            return step.hashCode() * 131 + edit.hashCode();
        }
    }
}
