package com.qualara.charteditor.dialogs;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * The chart editor's dialogs: modal to the editor window; Escape closes them and Enter presses
 * their default button.
 */
public class CEBaseDialog extends JDialog {

    /**
     * Watches the dialog's keys and passes them to its listeners.
     */
    protected CEDlgKeyAdapter mKeyAdapter;

    public CEBaseDialog(final Frame owner) {
        this(owner, "");
    }

    public CEBaseDialog(final Frame owner, final String title) {
        // True makes the dialog modal.
        super(owner, title, true);
        mKeyAdapter = new CEDlgKeyAdapter(this);
        // The listener makes Enter press the dialog's default button.
        mKeyAdapter.addDlgKeyPressListener(new CEDlgKeyPressListener());
    }
}
