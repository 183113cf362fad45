package com.qualara.commoncode.fieldchooser.util;

/**
 * Shows the help for a field chooser when its help button is pressed.
 */
public interface FieldChooserHelpHandler {
    /**
     * Takes no arguments, so the handler itself decides what help to show.
     */
    public void doHelp();
}
