/*
 * Turns the window's glass pane into a visible wait-cursor cover that takes the mouse input. A
 * depth counter makes nested start and end calls change the pane only at the outermost pair.
 */
package com.qualara.pes.util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;

import javax.swing.RootPaneContainer;

/**
 * Shows the wait cursor over a window, which takes no mouse input meanwhile. Start and end calls
 * nest.
 */
public class WaitCursorHandler
{
    private final RootPaneContainer window;
    /**
     * An empty listener is enough: a visible glass pane with any mouse listener receives the mouse
     * events, so the components beneath get none.
     */
    private final MouseAdapter blocker = new MouseAdapter()
    {
    };
    private int depth = 0;

    protected WaitCursorHandler(RootPaneContainer window)
    {
        this.window = window;
    }

    public static WaitCursorHandler createWaitCursorHandler(RootPaneContainer window)
    {
        return new WaitCursorHandler(window);
    }

    public void startWaitCursor()
    {
        // Only the first start changes the pane; for example start, start, end keeps the wait
        // cursor until the second end.
        if (depth++ == 0)
        {
            Component glass = window.getGlassPane();
            glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            glass.addMouseListener(blocker);
            glass.setVisible(true);
        }
    }

    public void endWaitCursor()
    {
        // The depth check makes extra end calls do nothing, so depth never goes below zero.
        if (depth > 0 && --depth == 0)
        {
            Component glass = window.getGlassPane();
            glass.setVisible(false);
            glass.removeMouseListener(blocker);
            glass.setCursor(Cursor.getDefaultCursor());
        }
    }
}
