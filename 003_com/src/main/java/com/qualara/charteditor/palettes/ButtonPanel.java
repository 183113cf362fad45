/*
 * Lays out Apply, Close-or-Cancel and Help buttons, right-aligned, and turns each click into an
 * ActionEvent for the listener given to the constructor, with the command "Apply", "Close",
 * "Cancel" or "Help". setEnableState enables Apply and switches the middle button between Close
 * and Cancel at the same time. That choice decides which command the middle button sends.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.charteditor.util.CETracer;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/*
  A convenient class for an Apply button, a Close/Cancel button, and a Help button
*/
public class ButtonPanel extends JPanel implements HelpFileMap, ActionListener {
  // button types.  These also act as indexes into kActionId
  private static final int APPLY = 0;
  private static final int CLOSE = 1;
  private static final int CANCEL = 2;
  private static final int HELP = 3;
  // name of buttons
  private static final String[] kActionId = {"Apply", "Close", "Cancel", "Help"};

  /**
   * Built from kActionId, which must stay declared above it because static fields are initialized
   * in textual order; the int constants index both arrays.
   */
  private static final String[] kActionLabel = {
    UILocale.getActionLabel(kActionId[APPLY]),
    UILocale.getActionLabel(kActionId[CLOSE]),
    UILocale.getActionLabel(kActionId[CANCEL]),
    UILocale.getActionLabel(kActionId[HELP])
  };

  protected JButton mApplyButton = new JButton(kActionLabel[APPLY]);
  protected JButton mCloseOrCancelButton = new JButton();
  protected JButton mHelpButton = new JButton(kActionLabel[HELP]);

  private int mCloseOrCancelId;
  private ActionListener mApplyListener;

  public ButtonPanel(ActionListener listener) {
    mApplyListener = listener;

    try {
      jbInit();
    } catch (Exception e) {
      CETracer.printStackTrace(e, MyEditor.debug);
    }
  }

  private void jbInit() throws Exception {
    setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
    this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    mApplyButton.setMnemonic(UILocale.getAccessKey(kActionId[APPLY]).intValue());
    mApplyButton.addActionListener(this);
    mApplyButton.setEnabled(false);
    this.add(mApplyButton);
    mCloseOrCancelButton.addActionListener(this);
    // The middle button always uses Cancel's access key, whichever label it currently shows.
    mCloseOrCancelButton.setMnemonic(UILocale.getAccessKey(kActionId[CANCEL]).intValue());
    this.add(mCloseOrCancelButton);

    mHelpButton.setMnemonic(UILocale.getAccessKey(kActionId[HELP]).intValue());
    mHelpButton.addActionListener(this);
    this.add(mHelpButton);
    setComponentNames();
  }

  /**
   * For example, setEnableState(true) enables Apply and labels the middle button Cancel, so a
   * click sends "Cancel"; false disables Apply and makes the middle button send "Close".
   */
  protected void setEnableState(boolean enable) {
    mApplyButton.setEnabled(enable);
    mCloseOrCancelId = enable ? CANCEL : CLOSE;
    mCloseOrCancelButton.setText(kActionLabel[mCloseOrCancelId]);
  }

  public void actionPerformed(ActionEvent event) {
    JButton source = (JButton) event.getSource();
    if (source == mApplyButton) onAction(APPLY);
    else if (source == mHelpButton) onAction(HELP);
    else if (source == mCloseOrCancelButton) onAction(mCloseOrCancelId);
  }

  /**
   * actionId must be between 0 and 3 or the array lookup throws; the forwarded event's id is
   * always 0.
   */
  public void onAction(int actionId) {
    mApplyListener.actionPerformed(new ActionEvent(this, 0, kActionId[actionId]));
  }

  public int getCloseOrCancelId() {
    return mCloseOrCancelId;
  }

  private void setComponentNames(){
    mApplyButton.setName("applyButton");
    mCloseOrCancelButton.setName("cancelButton");
  }
}
