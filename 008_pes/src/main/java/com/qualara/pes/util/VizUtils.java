package com.qualara.pes.util;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * Helpers for the dialogs of the chart designer.
 */
public final class VizUtils
{
    private static final String ESCAPE = "ESCAPE";

    private VizUtils()
    {
    }

    /**
     * Makes the Escape key perform the action (such as Cancel) anywhere in the window.
     */
    public static void registerEscapeStroke(RootPaneContainer window, Action action)
    {
        // Released is false, so the action fires when Escape is pressed.
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        // WHEN_IN_FOCUSED_WINDOW, so Escape works whichever component has the focus.
        window.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, ESCAPE);
        // Both methods use the same key, so a second call replaces the earlier action.
        window.getRootPane().getActionMap().put(ESCAPE, action);
    }

    /**
     * The same as {@link #registerEscapeStroke(RootPaneContainer, Action)}.
     */
    public static void registerEscapeStorke(RootPaneContainer window, Action action)
    {
        registerEscapeStroke(window, action);
    }
}
