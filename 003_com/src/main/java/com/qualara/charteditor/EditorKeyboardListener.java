/*
 * Turns a Delete key press into a MenuItemEvent carrying DELETE_ACTION_KEY and sends it through
 * the editor's event scheduler; every other key is ignored.
 */
package com.qualara.charteditor;

import com.qualara.charteditor.events.MenuItemEvent;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * The keys of the chart: Delete deletes the selected items.
 */
public class EditorKeyboardListener extends KeyAdapter implements Constants {

    private final EditorInfo mInfo;

    public EditorKeyboardListener(final EditorInfo info) {
        mInfo = info;
    }

    public void keyPressed(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            // In the editor the scheduler is MyEditor, whose actionPerformed hands the event to
            // the agents and redraws the chart when needed.
            mInfo.getEventScheduler().actionPerformed(new MenuItemEvent(this, DELETE_ACTION_KEY));
        }
    }
}
