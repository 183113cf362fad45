/*
 * A right-aligned row of Apply, Close/Cancel and Help buttons that turns each press into an action
 * id (APPLY, CLOSE, CANCEL or HELP) and forwards it as a new ActionEvent to the listener given to
 * the constructor. The action id is the index into both kActionId and kActionLabel.
 * setModifiedState links the rows: when dirty, Apply is enabled and the second button becomes
 * Cancel; otherwise Apply is disabled and it reads Close. Which id that button sends is kept in
 * mCloseOrCancelId, so its label and the id it sends always match.
 */
package com.qualara.treemodeleditor.palette;

import com.qualara.treemodeleditor.TreeMenuConstants;
import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
* <p>Title: ButtonPanel</p>
* <p>Description: Base class for create the required buttons and handling
*    the button event.</p>
*/
public class ButtonPanel extends JPanel
	implements TreeMenuConstants, ActionListener {

    /**
     * These values index kActionId and kActionLabel, so they must stay 0 to 3 in the same order as
     * those arrays.
     */
    public final static int APPLY        = 0;  // action ids
    public final static int CLOSE        = 1;
    public final static int CANCEL       = 2;
    public final static int HELP         = 3;

    private final static String[] kActionId = {  // response ids
                   "Palette_Apply_Action",
                   "Palette_Close_Action",
                   "Palette_Cancel_Action",
                   "Palette_Help_Action"
                 };
                 
    /**
     * Labels are resolved once, when the class is loaded, from the resource keys in kActionId.
     */
    private final static String[] kActionLabel = {  // corresponding labels
                  TreeResUtil.getString(kActionId[APPLY]),
                  TreeResUtil.getString(kActionId[CLOSE]),
                  TreeResUtil.getString(kActionId[CANCEL]),
                  TreeResUtil.getString(kActionId[HELP])
                 };
                 
    protected JButton mApplyButton;
    protected JButton mCloseOrCancelButton;
    protected JButton mHelpButton;
        
    /**
     * Holds CLOSE or CANCEL. It is set only by setModifiedState, and actionPerformed sends it for
     * the second button.
     */
    private int mCloseOrCancelId; // is CLOSE or CANCEL
    
    private ActionListener mApplyListener = null;


    public ButtonPanel(ActionListener aButtonResponse) {
      mApplyButton = new JButton(kActionLabel[APPLY]);
      // The button is created without text because setModifiedState, run at the end of the
      // constructor, gives it its label.
      mCloseOrCancelButton = new JButton();
      mHelpButton = new JButton(kActionLabel[HELP]);
      mCloseOrCancelId = CLOSE;
      mApplyListener = aButtonResponse;
      try {
          jbInit();
      } catch (Exception e) {
          e.printStackTrace();
      }
      // This runs after jbInit, so the panel always starts clean: Apply is disabled and the second
      // button reads Close.
      setModifiedState(false);
    }
    
    private void jbInit() throws Exception {
    	FlowLayout fl = new FlowLayout(FlowLayout.RIGHT, 10, 0);
    	this.setLayout(fl);
    	this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    	
    	mApplyButton.setMnemonic(
    		TreeResUtil.getAccessKey(kActionId[APPLY]).intValue());
    	mApplyButton.addActionListener(this);
    	mApplyButton.setEnabled(false);
    	add(mApplyButton);
    	
    	// close is button label changes to cancel when dirty
    	mCloseOrCancelButton.addActionListener(this);
    	// The mnemonic always comes from the Cancel key, whether the label shows Close or Cancel.
    	mCloseOrCancelButton.setMnemonic(
    		TreeResUtil.getAccessKey(kActionId[CANCEL]).intValue());
    	add(mCloseOrCancelButton);

    	mHelpButton.setMnemonic(
    		TreeResUtil.getAccessKey(kActionId[HELP]).intValue());
    	mHelpButton.addActionListener(this);
    	add(mHelpButton);
    }
    
    
    /**
     * For example, setModifiedState(true) enables Apply and sets the id to CANCEL (2), so the
     * button text becomes kActionLabel[2].
     */
    protected void setModifiedState(boolean isDirty) {
      mApplyButton.setEnabled(isDirty);
      mCloseOrCancelId = isDirty ? CANCEL : CLOSE;
      mCloseOrCancelButton.setText(kActionLabel[mCloseOrCancelId]);
    }
    
    /*** handler to map button presses to action ids ***/
    public void actionPerformed(ActionEvent e) {
      // The source is compared by identity with the three buttons this panel created. Any other
      // source is ignored.
      JButton button = (JButton)e.getSource();
      if (button == mApplyButton) {
        onAction(APPLY);
      }
      else if (button == mHelpButton) {
        onAction(HELP);
      }
      else if (button == mCloseOrCancelButton) { // CLOSE or CANCEL
        onAction(mCloseOrCancelId);
      }
    }

    // forwards the action to the listener
    public void onAction(int id) {
        // The listener receives the id both as the event id and, through kActionId, as the
        // command. For example, CANCEL arrives as id 2 with the command "Palette_Cancel_Action".
        mApplyListener.actionPerformed(
            new ActionEvent(this, id, kActionId[id]));
    }
    
    /**
     * @return Returns the mCloseOrCancelId.
     */
    public int getCloseOrCancelId() {
        return mCloseOrCancelId;
    }
}
