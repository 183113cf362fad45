/*
 * Base class for the small entry dialogs: it records the owner's center, lets the subclass lay out
 * its content, and supplies an OK/Apply/Cancel button row, a cancel action and a fixed focus
 * order. The constructor sets the center first and then calls the abstract build, so build runs
 * before any field initializers in the subclass. A subclass is expected to create its buttons
 * through makeButtonPanel, set its size and then call centerDialog.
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
    /**
     * Stays null when the owner is null, so centerDialog needs a dialog that was built with an
     * owner.
     */
    protected Point center;

    public EntryDialog(Graphboard graphboard, Dialog owner, String title,
            boolean modal) throws HeadlessException {
        super(owner, title, modal);
        this.graphboard = graphboard;
        // The center is computed before build, because build is where subclasses call
        // centerDialog. getLocationOnScreen requires the owner to be showing on screen.
        this.setCenter(owner);
        // Calling build from the constructor means subclass field initializers have not run yet;
        // subclasses store their build results in fields that have no initializer.
        this.build(graphboard);
    }

    public EntryDialog(Graphboard graphboard, Frame owner, String title,
            boolean modal) throws HeadlessException {
        super(owner, title, modal);
        this.graphboard = graphboard;
        this.setCenter(owner);
        this.build(graphboard);
    }

    protected abstract void build(Graphboard graphboard);

    /**
     * The buttons are kept in fields so that a subclass can list them in its focus order after
     * this call. Cancel always closes through CloseAction, whatever actions are passed in.
     */
    protected JPanel makeButtonPanel(Action okAction, Action applyAction) {
        JPanel buttonPanel = new JPanel();
        this.okButton = new JButton(okAction);
        this.applyButton = new JButton(applyAction);
        this.cancelButton = new JButton(new CloseAction(this));
        buttonPanel.add(okButton);
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);
        return buttonPanel;
    }

    private void setCenter(Window owner) {
        if (owner != null) {
            Point loc = owner.getLocationOnScreen();
            Dimension size = owner.getSize();
            // Example: an owner at (100, 50) that is 800x600 gives a center of (500, 350).
            this.center = new Point(loc.x + size.width / 2, loc.y
                    + size.height / 2);
        }
    }

    public void centerDialog() {
        Dimension dialogSize = this.getSize();
        // With center (500, 350) and a 400x260 dialog, the location becomes (300, 220).
        int x = this.center.x - dialogSize.width / 2;
        int y = this.center.y - dialogSize.height / 2;
        this.setLocation(new Point(x, y));
    }

    public class CloseAction extends AbstractAction {

        JDialog dialog;

        public CloseAction(JDialog dialog) {
            super(PaletteInternationalization.UiBundle.getString("cancel"));
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent e) {
            this.dialog.setVisible(false);
            this.dialog.dispose();
        }

    }

    public class DialogTraversalPolicy extends FocusTraversalPolicy {

        Component[] components;

        public DialogTraversalPolicy(Component[] components) {
            this.components = components;
        }

        /**
         * The loop stops before the last index, so the last component, or any component not in the
         * array, leads to components[0].
         */
        public Component getComponentAfter(Container aContainer,
                Component aComponent) {
            for (int i = 0; i < components.length - 1; i++) {
                if (aComponent.equals(components[i])) {
                    return components[i + 1];
                }
            }
            return components[0];
        }

        public Component getComponentBefore(Container aContainer,
                Component aComponent) {
            // The first component, or any component not in the array, leads to components[0], so
            // moving backward from the first component stays on it.
            for (int i = components.length - 1; i > 0; i--) {
                if (aComponent.equals(components[i])) {
                    return components[i - 1];
                }
            }
            return components[0];
        }

        /**
         * Every method here indexes the array directly, so the array must be non-empty.
         */
        public Component getDefaultComponent(Container aContainer) {
            return components[0];
        }

        public Component getLastComponent(Container aContainer) {
            return components[components.length - 1];
        }

        public Component getFirstComponent(Container aContainer) {
            return components[0];
        }
    }
}
