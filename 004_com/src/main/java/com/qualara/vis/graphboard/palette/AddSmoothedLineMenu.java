package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.specification.statistic.SmoothMethodType;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * A popup menu containing options to add a smoothed line.
 * @see         AddSmootherAction
 */
public class AddSmoothedLineMenu extends JPopupMenu {

    /**
     * The "Add smoother" action, which will be used by all actions of this menu.
     */
    private Action smootherAction;

    /**
     * Constructor.
     * @param       graphboard the Graphboard for which the menu is created
     */
    public AddSmoothedLineMenu(Graphboard graphboard) {
        // Every entry of this menu forwards to this one shared action, so it must be resolved
        // before build() creates the entries.
        smootherAction = graphboard.getSwingActions().ADD_SMOOTHER;
        build(); 
    }
    
    /**
     * Builds the menu.
     */
    private void build() {  
        // Menu entries appear in this array's order; the enum constant's toString() serves as both
        // the visible label and the command handed to the smoother action.
        SmoothMethodType[] types = {
                SmoothMethodType.LINEAR,
                SmoothMethodType.QUADRATIC,
                SmoothMethodType.CUBIC,
                SmoothMethodType.SPLINE,
                SmoothMethodType.LOESS,
                SmoothMethodType.LOG,
                SmoothMethodType.MEAN,
                SmoothMethodType.MEDIAN,
                SmoothMethodType.MONOTONIC,
                SmoothMethodType.POWER,
                SmoothMethodType.STEP_CENTER,
                SmoothMethodType.STEP_LEFT,
                SmoothMethodType.STEP_RIGHT,
                SmoothMethodType.TRIM
        };
        
        for (int i = 0; i < types.length; i++) {
            String typeName = types[i].toString();
            // Label and smoother name are the same string here, so any change to the enum's
            // toString() changes both what the user sees and what the graphboard receives.
            add(new AddSmootherAction(typeName, typeName));
        }
    }

    /**
     * Obtains the icon with the given name from the resource folder.
     * @param       iconName the name of the icon
     * @return      the icon wrapped in an ImageIcon, or null if no such icon exists
     */
    private ImageIcon getIcon(String iconName) {
        try {
            // getResource returns null for a missing file; the catch below turns any resulting
            // failure into a null icon instead of an exception.
            URL url = getClass().getResource("/com/qualara/vis/graphboard/palette/resource/" + iconName + ".png");
            java.awt.Image image = Toolkit.getDefaultToolkit().createImage(url);
            // A negative width means the image could not be loaded, so a broken resource also
            // yields null rather than an empty icon.
            if (image.getWidth(null) < 0) {
                return null;
            }
            return new ImageIcon(image);
        } catch (Exception e) {
            return null;
        }
    }

    /** 
     * An action to add a certain smoother to the target data.
     */
    private class AddSmootherAction extends AbstractAction {
        private String smoother;
        
        /**
         * Constructor.
         * @param       label the label to be displayed for this option
         * @param       smoother the name of the smoother to be added
         * @param       icon the icon to be displayed for this option
         */
        public AddSmootherAction(String label, String smoother, Icon icon) {
            super(label, icon);
            this.smoother = smoother;
        }

        /**
         * Constructor.
         * @param       label the label to be displayed for this option
         * @param       smoother the (unchangeable, i.e., non-internationalized) name of the smoother to be added
         */
        public AddSmootherAction(String label, String smoother) {
            super(label);
            this.smoother = smoother;
        }
        
        /**
         * Invokes the "Add smoother" action in the component with the given smoother name,
         * i.e., calls upon the graphboard to add a smoother.
         * @param       actionEvent the Event that caused this method to be called
         */
        public void actionPerformed(ActionEvent actionEvent) {
            // The smoother name travels as the action command of a new event whose source is this
            // menu action and whose id is 0, so ADD_SMOOTHER must read the command to pick the
            // smoother.
            smootherAction.actionPerformed(new ActionEvent(this, 0, smoother));
        }
    }

}
