/*
 * Wraps an UndoableModel's redo as a Swing action. The constructor pulls its name, mnemonic and
 * descriptions from the shared undo resource bundle, and adds an icon and a Ctrl/Cmd+Y
 * accelerator. It then registers a change listener so the action's enabled flag follows canRedo().
 * Triggering the action only submits the model's background redo task.
 */
package com.qualara.vis.util.undo;

import com.qualara.vis.util.Copyright;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An action which triggers the redo of a trackable edit
 * of an {@link UndoableModel}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class RedoAction extends AbstractAction
{
    /**
     * The UndoableModel to act upon
     */
    private UndoableModel model;

    /**
     * Constructor
     *
     * @param model the model to query and modify
     */
    public RedoAction(UndoableModel model)
    {
        this.model = model;
        ResourceBundle bundle =
            ResourceBundle.getBundle("com.qualara.vis.util.undo.UndoBundle");
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // The mnemonic is the first character of the bundle text, upper-cased so that it matches a
        // VK letter code ('r' becomes 'R', which is 82, VK_R); empty text would throw here.
        char mnemonic =
            bundle.getString("redoMnemonic").toUpperCase().charAt(0);
        putValue(Action.NAME, bundle.getString("redoName"));
        putValue(Action.MNEMONIC_KEY,
                 (int) mnemonic);
        
        // getMenuShortcutKeyMask picks the platform's menu modifier, so this gives Ctrl+Y or
        // Cmd+Y.
        putValue(Action.ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(
                     KeyEvent.VK_Y,
                     toolkit.getMenuShortcutKeyMask()));
        putValue(Action.ACTION_COMMAND_KEY, "REDO");
        putValue(Action.SMALL_ICON,
                 new ImageIcon(toolkit.getImage(
                                   getClass().getResource("redo16.gif"))));
        putValue(Action.LONG_DESCRIPTION,
                 bundle.getString("redoLongDescription"));
        putValue(Action.SHORT_DESCRIPTION,
                 bundle.getString("redoShortDescription"));
        // The listener below only reacts to later changes, so the starting state is set here.
        setEnabled(model.canRedo());
        
        model.addChangeListener(
            new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    // The model fires change events on the event dispatch thread, so this Swing
                    // update runs there.
                    setEnabled(model.canRedo());
                }
            });
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // This returns at once; the redo runs later on the model's task processor.
        model.redo();
    }
}
