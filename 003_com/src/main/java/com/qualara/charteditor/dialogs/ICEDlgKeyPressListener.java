package com.qualara.charteditor.dialogs;

import java.awt.event.KeyEvent;

/**
 * Hears the keys pressed anywhere in a dialog that a CEDlgKeyAdapter watches.
 */
public interface ICEDlgKeyPressListener {

    /**
     * Called once for each key pressed in the watched dialog.
     */
    public void dialogKeyEvent(KeyEvent e);
}
