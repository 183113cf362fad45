package com.qualara.vis.support.xml;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;

import org.junit.Assume;
import org.junit.Test;

public class ContentAssistantPopupTest {

    /**
     * Typing after scrolling down shows the matches of the shorter list from its first one.
     */
    @Test
    public void typingAfterScrollingShowsTheMatches() {
        // JUnit skips the test rather than failing it when there is no display, since showing a
        // Swing popup needs one.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        ContentAssistantPopup popup = new ContentAssistantPopup();
        for (String name : new String[] {"apple", "avocado", "banana", "berry", "cherry"}) {
            popup.add(new JMenuItem(name));
        }
        popup.show(null, 0, 0);
        // Three moves leave the selection down the list, past its first items, before the filter
        // is applied.
        popup.moveDown();
        popup.moveDown();
        popup.moveDown();
        // The key event is handed straight to each registered listener, so the filtering runs at
        // once on this thread instead of through the event queue.
        MenuKeyEvent typed = new MenuKeyEvent(popup, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_B, 'b',
                new MenuElement[0], MenuSelectionManager.defaultManager());
        for (MenuKeyListener listener : popup.getMenuKeyListeners()) {
            listener.menuKeyPressed(typed);
        }
        int shown = 0;
        // Of apple, avocado, banana, berry and cherry, only banana and berry start with "b", so
        // two menu items should remain.
        for (Component c : popup.getComponents()) {
            if (c instanceof JMenuItem) {
                shown++;
            }
        }
        // Hidden before the assertion so the popup is closed even when the count is wrong.
        popup.setVisible(false);
        assertEquals(2, shown);
    }
}
