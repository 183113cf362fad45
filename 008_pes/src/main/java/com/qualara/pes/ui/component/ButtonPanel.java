package com.qualara.pes.ui.component;

import com.qualara.pes.util.LayoutHelper;
import com.qualara.pes.util.locale.UILocale;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Panel Containing all the buttons (OK &amp; Cancel and other option buttons)
 */
public class ButtonPanel extends JPanel {
    /**
     * Option types choose which button goes in the top row. Every type pairs that button with
     * Cancel and Help.
     */
    public static final int OK_CANCEL_OPTION = 0;
    public static final int STORE_CANCEL_OPTION = 1;
    public static final int RETRIEVE_CANCEL_OPTION = 2;
    public static final int CONTINUE_CANCEL_OPTION = 3;
    /**
     * init() has no case for this value. A panel built with it would reach a null first button.
     */
    public static final int INVALID = -1;

    /**
     * These are the results the dialog returns. OK, Store and Retrieve all share 0, so callers
     * tell them apart by the option type, not by this value.
     */
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 1;
    public static final int STORE_OPTION = 0;
    public static final int RETRIEVE_OPTION = 0;
    /**
     * Paste is 2. It never clashes with CANCEL_OPTION (1), but it does clash with
     * RETRIEVE_CANCEL_OPTION if the two sets of constants get mixed up.
     */
    public static final int PASTE_OPTION = 2;

    //Swing components:
    private JButton okButton = new JButton(UILocale.getLabel("ButtonPanel.ok"));
    private JButton cancelButton = new JButton(UILocale.getLabel("ButtonPanel.cancel"));
    private JButton storeButton = new JButton(UILocale.getLabel("ButtonPanel.store"));
    private JButton retrieveButton = new JButton(UILocale.getLabel("ButtonPanel.retrieve"));
    private JButton helpButton = new JButton(UILocale.getLabel("ButtonPanel.help"));
    private JButton continueButton = new JButton(UILocale.getLabel("ButtonPanel.continue"));
    private JButton pasteButton = new JButton(UILocale.getLabel("ButtonPanel.paste"));

    /**
     * Create ButtonPanel with Help button
     * @param optionType specify which buttons to layout
     * @param l action listener to listen for button pushed event
     * @see #OK_CANCEL_OPTION
     * @see #STORE_CANCEL_OPTION
     * @see #RETRIEVE_CANCEL_OPTION
     * @see #CONTINUE_CANCEL_OPTION
     */
    public ButtonPanel( int optionType, ActionListener l ) {
        // Passing a null help listener sends Help clicks to the main listener.
        this( optionType, l, null );
    }

    /**
     * Create ButtonPanel with Help button
     * @param optionType specify which buttons to layout
     * @param inListener action listener to listen for button pushed event
     * @param outHelpListener action listener to listen for help button pushed event
     * @see #OK_CANCEL_OPTION
     * @see #STORE_CANCEL_OPTION
     * @see #RETRIEVE_CANCEL_OPTION
     */
    public ButtonPanel( int optionType, ActionListener inListener, ActionListener outHelpListener ) {
        init( optionType, inListener, outHelpListener );
    }

    /**
     * Initializes the layout of button panel
     * @param optionType specify which buttons to layout
     * @param inListener action listener to listen for button pushed event
     * @param outHelpListener action listener to listen for help button pushed event
     */
    private void init( int optionType, ActionListener inListener, ActionListener outHelpListener ) {
        JButton firstOptionButton = null;
        // Only the chosen first button gets the listener. The other option buttons stay in the
        // fields without a listener and are never added to the panel.
        switch ( optionType ) {
            case OK_CANCEL_OPTION:
                firstOptionButton = okButton;
                break;
            case STORE_CANCEL_OPTION:
                firstOptionButton = storeButton;
                break;
            case RETRIEVE_CANCEL_OPTION:
                firstOptionButton = retrieveButton;
                break;
            case CONTINUE_CANCEL_OPTION:
                firstOptionButton = continueButton;
                break;
		}

        setLayout( new GridBagLayout() );
        setBorder( BorderFactory.createEmptyBorder( 3,10,10,10 ) );

        // A type outside 0..3 leaves firstOptionButton null, so this line throws
        // NullPointerException.
        firstOptionButton.addActionListener( inListener );

        // Paste starts hidden. Its row stays in the grid, so setPasteVisible(true) shows it
        // between the first button and Cancel without a new layout.
        pasteButton.setVisible(false);
        pasteButton.setMnemonic(UILocale.getAccessKey("ButtonPanel.paste").intValue());
        pasteButton.addActionListener( inListener );
        cancelButton.addActionListener( inListener );
        // When outHelpListener is null, the one main listener receives every button's events. It
        // must tell them apart by source or action command.
        if ( outHelpListener == null )
            helpButton.addActionListener( inListener );
        else
            helpButton.addActionListener( outHelpListener );

        LayoutHelper.addUsingGBL(this, firstOptionButton, 0, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0,0,5,0));
        LayoutHelper.addUsingGBL(this, pasteButton,   0, 1, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0,0,5,0));
        LayoutHelper.addUsingGBL(this, cancelButton,      0, 2, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0,0,5,0));
        // Only the Help row has weighty 1.0. It takes up the extra vertical space, so the buttons
        // above stay packed at the top.
        LayoutHelper.addUsingGBL(this, helpButton,    0, 3, 1, 1, 0, 1.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0,0,5,0));
    }

    /**
     * Set enabled/disabled the OK button and Paste button
     * @param b the enable/disable flag
     */
    public void setEnabledForOkPaste( boolean b ) {
        // This also enables the OK button when it is not on the panel. Only the button that is
        // shown has any visible effect.
        okButton.setEnabled(b);
        pasteButton.setEnabled(b);
    }

    /**Returns value of okButton*/
    public JButton getOkButton() {
        return okButton;
    }

    /**Returns value of storeButton*/
    public JButton getStoreButton() {
      return storeButton;
    }

    /**Returns value of retrieveButton*/
    public JButton getRetrieveButton() {
      return retrieveButton;
    }

    /**Returns value of cancelButton*/
    public JButton getCancelButton() {
        return cancelButton;
    }

    /**Returns value of helpButton*/
    public JButton getHelpButton() {
        return helpButton;
    }

    /**Returns value of continueButton*/
    public JButton getContinueButton() {
        return continueButton;
    }

    /**Returns value of pasteButton*/
    public JButton getPasteButton() {
        return pasteButton;
    }

    /**
     * Sets the paste button visibility
     * @param isVisible The visibility flag
     */
    public void setPasteVisible(boolean isVisible) {
        this.pasteButton.setVisible(isVisible);
    }
}
