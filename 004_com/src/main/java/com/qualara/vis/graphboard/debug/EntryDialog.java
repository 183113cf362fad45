/*
 * Base for small entry dialogs. Each constructor records the owner window's on-screen center, then
 * calls the subclass's build to lay out the content. build is expected to call makeButtonPanel,
 * which creates the OK, Apply and Cancel buttons, and to call centerDialog after sizing. Also
 * supplies a fixed-order focus traversal policy and a cancel action that hides and disposes a
 * dialog.
 */
package com.qualara.vis.graphboard.debug;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class EntryDialog extends JDialog {
    protected Graphboard graphboard;
    protected JButton okButton;
    protected JButton applyButton;
    protected JButton cancelButton;
    protected Point center;

    protected abstract void build(Graphboard graphboard);

    public EntryDialog(final Graphboard graphboard, final Dialog owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        this.graphboard = graphboard;
        setCenter(owner);
        // build runs while the subclass is still being constructed; subclass field initializers
        // have not run yet and will run after it returns.
        build(graphboard);
    }

    public EntryDialog(final Graphboard graphboard, final Frame owner, String title, boolean modal) throws HeadlessException {
        super(owner,title,modal);
        this.graphboard = graphboard;
        setCenter(owner);
        build(graphboard);
    }

    protected JPanel makeButtonPanel(Action okAction, Action applyAction) {
        JPanel buttons = new JPanel();
        okButton = new JButton(okAction);
        applyButton = new JButton(applyAction);
        cancelButton = new JButton(new CloseAction(this));

        buttons.add(okButton);
        buttons.add(applyButton);
        buttons.add(cancelButton);

        return buttons;
    }

    /**
     * For an owner at (100,50) sized 800x600, center becomes (500,350); with a null owner center
     * stays null, and centerDialog would then throw NullPointerException.
     */
    private void setCenter(Window window) {
        if(window != null) {
            Point loc = window.getLocationOnScreen();
            Dimension size = window.getSize();
            center = new Point(loc.x + size.width/2,loc.y + size.height/2);
        }
    }

    /**
     * Puts the dialog's center on the stored owner center; for center (500,350) and size 400x260
     * the location is (300,220).
     */
    public void centerDialog() {
        Dimension size = getSize();
        this.setLocation(new Point(center.x - size.width / 2,
                                   center.y - size.height / 2));
    }

    /*
        Traversal policy for dialog
     */
    public class DialogTraversalPolicy extends FocusTraversalPolicy {
        Component[] components;
        public DialogTraversalPolicy(Component[] components) {
            this.components = components;
        }

        /**
         * Returns the next listed component; the last one, and any unlisted component, go to the
         * first.
         */
        public Component getComponentAfter(Container aContainer, Component aComponent) {
            for(int i=0;i<components.length-1;++i) {
                if(aComponent.equals(components[i])) {
                   return components[i+1];
                }
            }
            return components[0];
        }

        /**
         * Returns the previous listed component; the first one and any unlisted component go to
         * the first, so backward traversal does not wrap from the first entry to the last.
         */
        public Component getComponentBefore(Container aContainer, Component aComponent) {
           for(int i=components.length-1;i>0;--i) {
                if(aComponent.equals(components[i])) {
                    return components[i-1];
                }
            }
            return components[0];
        }

        public Component getDefaultComponent(Container aContainer) {
            return components[0];
        }

        public Component getLastComponent(Container aContainer) {
            return components[components.length-1];
        }

        public Component getFirstComponent(Container aContainer) {
            return components[0];
        }
    }

    public class CloseAction extends AbstractAction {
        JDialog dialog;
        public CloseAction(JDialog dialog) {
            super(PaletteInternationalization.getLocalizedMessage("cancel"));
            this.dialog = dialog;
        }
        public void actionPerformed(ActionEvent e) {
            // Hides, then disposes, the dialog given at construction rather than the button's own
            // window.
            dialog.setVisible(false);
            dialog.dispose();
        }
    }
}
