/*
 * Modal dialog for choosing the tree zoom: five fixed percentages, fit-to-window, or a custom
 * percent typed by the user. The constructor builds the layout, preselects the option matching the
 * current scale, then listens to the radio buttons so the custom field is enabled only while the
 * custom option is chosen. The OK and Apply buttons run the inner TreeScaleAction, which reads the
 * choice through getCurrentZoom and pushes it to the display settings, the frame's zoom state and
 * the renderer. A zero from getCurrentZoom means nothing is applied. Only OK closes the dialog,
 * and Help opens a native help topic.
 */
package com.qualara.treemodeleditor;

import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.treemodeleditor.actions.TreeEditorAction;
import com.qualara.treemodeleditor.actions.TreeZoomAction;
import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
* Dialog box for for tree scaling.
*/
public class ScaleDialog extends JDialog implements TreeMenuConstants, ActionListener
  {
  private TreeEditor  mEditor = null;

  /**
   * The ButtonGroup built in init keeps exactly one of these selected at a time; getCurrentZoom
   * maps whichever is selected to a percent.
   */
  private JRadioButton m25Radio = null;
  private JRadioButton m50Radio = null;
  private JRadioButton m100Radio = null;
  private JRadioButton m150Radio = null;
  private JRadioButton m200Radio = null;
  private JRadioButton mFitRadio = null;
  private JRadioButton mCustomRadio = null;

  /**
   * The label and text field are enabled, with a white background, only while the custom option is
   * selected; otherwise they are greyed with the system control colour.
   */
  private JLabel   mPctLabel = null;
  private JTextField  mCustomPctEdit = null;

  private JButton  mOkButton = null;
  private JButton  mApplyButton = null;
  private JButton  mHelpButton = null;


/******************************************************************************/

  /**
  * Dialog contructor
  *
  * @param parent The tree editor owning this dialog
  * @param scale The initial scale setting
  */
  public ScaleDialog(TreeEditor parent, int scale)
    {
    // The dialog is modal, so the owning frame is blocked until it is disposed.
    super(parent.getFrame(), TreeResUtil.getString("Scale_Dialog_Title"), true);

    mEditor = parent;

    // init must run before setInitialZoom and the listener registration below, because it creates
    // every radio button and the text field those steps use.
    init();
    setResizable(false);
    setInitialZoom(scale);
    setLocationRelativeTo(null);

    m25Radio.addActionListener(this);
    m50Radio.addActionListener(this);
    m100Radio.addActionListener(this);
    m150Radio.addActionListener(this);
    m200Radio.addActionListener(this);
    mFitRadio.addActionListener(this);
    mCustomRadio.addActionListener(this);
    }

/******************************************************************************/

  /**
  * Constructs the dialog layout
  */
  private void init()
    {
    // Add a group of radio buttons
    GridBagConstraints  gbcRadio = new GridBagConstraints();
    gbcRadio.gridx = 0;
    gbcRadio.gridy = 0;
    // A width of 3 lets each radio row span the three button columns of the bottom row.
    gbcRadio.gridwidth = 3;
    gbcRadio.gridheight = 1;
    gbcRadio.weightx = 0.0f;
    gbcRadio.weighty = 0.0f;
    gbcRadio.fill = GridBagConstraints.NONE;
    gbcRadio.anchor = GridBagConstraints.NORTHWEST;
    // Only the first radio row gets a top inset of 10; the insets are reset to a zero top before
    // the second row.
    gbcRadio.insets = new Insets(10, 16, 0, 12);

    Container content = getContentPane();
    
    LayoutManager lm = new GridBagLayout();
    content.setLayout(lm);
    
    // Adding every radio button to one group makes selecting one deselect the others.
    ButtonGroup group = new ButtonGroup();

    m25Radio = new JRadioButton(new TreeZoomAction(mEditor, "Percent_25_Menu_Item"));
    group.add(m25Radio);
    content.add(m25Radio, gbcRadio);
    
    m50Radio = new JRadioButton(new TreeZoomAction(mEditor, "Percent_50_Menu_Item"));
    gbcRadio.gridy = 1;
    gbcRadio.insets = new Insets(0, 16, 0, 12);
    group.add(m50Radio);
    content.add(m50Radio, gbcRadio);
    
    m100Radio = new JRadioButton(new TreeZoomAction(mEditor, "Percent_100_Menu_Item"));
    gbcRadio.gridy = 2;
    group.add(m100Radio);
    content.add(m100Radio, gbcRadio);

    m150Radio = new JRadioButton(new TreeZoomAction(mEditor, "Percent_150_Menu_Item"));
    gbcRadio.gridy = 3;
    group.add(m150Radio);
    content.add(m150Radio, gbcRadio);

    m200Radio = new JRadioButton(new TreeZoomAction(mEditor, "Percent_200_Menu_Item"));
    gbcRadio.gridy = 4;
    group.add(m200Radio);
    content.add(m200Radio, gbcRadio);

    mFitRadio = new JRadioButton(new TreeZoomAction(mEditor, "Fit_Window_Menu_Item"));
    gbcRadio.gridy = 5;
    group.add(mFitRadio);
    content.add(mFitRadio, gbcRadio);

    mCustomRadio = new JRadioButton(new TreeZoomAction(mEditor, "Custom_Zoom_Menu_Item"));
    gbcRadio.gridy = 6;
    group.add(mCustomRadio);
    content.add(mCustomRadio, gbcRadio);

    mPctLabel = new JLabel(TreeResUtil.getString("Percent_Label"));
    gbcRadio.gridy = 7;
    // From here on, components take one column each: the label in column 0 and the text field
    // beside it in column 1.
    gbcRadio.gridwidth = 1;
    gbcRadio.fill = GridBagConstraints.BOTH;
    gbcRadio.insets = new Insets(0, 16, 2, 2);
    mPctLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    content.add(mPctLabel, gbcRadio);

    mCustomPctEdit = new JTextField();
    mCustomPctEdit.setPreferredSize(new Dimension(60, 24));
    gbcRadio.gridx = 1;
    gbcRadio.fill = GridBagConstraints.NONE;
    gbcRadio.insets = new Insets(0, 4, 8, 4);
    content.add(mCustomPctEdit, gbcRadio);

    Dimension  bSize = new Dimension(80, 26);
    
    mOkButton = new JButton(new TreeScaleAction(mEditor, "Scale_Dlg_Ok_Action"));
    mOkButton.setPreferredSize(bSize);
    gbcRadio.gridx = 0;
    // OK, Apply and Help share row 8, in columns 0, 1 and 2.
    gbcRadio.gridy = 8;
    gbcRadio.insets = new Insets(8, 8, 8, 4);
    content.add(mOkButton, gbcRadio);

    mApplyButton = new JButton(new TreeScaleAction(mEditor, "Scale_Dlg_Apply_Action"));
    mApplyButton.setPreferredSize(bSize);
    gbcRadio.gridx = 1;
    gbcRadio.insets = new Insets(8, 4, 8, 4);
    content.add(mApplyButton, gbcRadio);

    mHelpButton = new JButton(new TreeScaleAction(mEditor, "Scale_Dlg_Help_Action"));
    mHelpButton.setPreferredSize(bSize);
    gbcRadio.gridx = 2;
    gbcRadio.insets = new Insets(8, 4, 8, 8);
    content.add(mHelpButton, gbcRadio);

    // pack sizes the dialog to the preferred sizes set above; resizing is turned off afterwards in
    // the constructor.
    pack();
    }

/******************************************************************************/

  // Set the radio button for the current zoom percentage
  private void  setInitialZoom(int zoomFactor)
    {
    // Any factor other than the five fixed values falls to the custom branch; for example, 75
    // selects the custom option and shows "75" in the field. The fit option is never preselected
    // here.
    boolean  inCustomState = true;
    Color  backColor = SystemColor.WHITE;
    
    if (zoomFactor == 25)
      {
      m25Radio.setSelected(true);
      inCustomState = false;
      }
    else if (zoomFactor == 50)
      {
      m50Radio.setSelected(true);
      inCustomState = false;
      }
    else if (zoomFactor == 100)
      {
      m100Radio.setSelected(true);
      inCustomState = false;
      }
    else if (zoomFactor == 150)
      {
      m150Radio.setSelected(true);
      inCustomState = false;
      }
    else if (zoomFactor == 200)
      {
      m200Radio.setSelected(true);
      inCustomState = false;
      }
    else
      {
      mCustomRadio.setSelected(true);
      mCustomPctEdit.setText(String.valueOf(zoomFactor));
      }
    
    // Make the edit window active
    mPctLabel.setEnabled(inCustomState);
    mCustomPctEdit.setEnabled(inCustomState);

    if (!inCustomState)
      backColor = SystemColor.control;

    mCustomPctEdit.setBackground(backColor);
    }

/******************************************************************************/

  private int  getCurrentZoom()
    {
    // Zero is the "apply nothing" result; the OK/Apply handler returns early when it sees it.
    int  zoomFactor = 0;
    ITreeDisplaySettings displaysettings = mEditor.getModelRenderer().getTreeDisplaySettings();
    
    if (displaysettings == null)
      {
      System.out.println("** No ITreeDisplaySettings interface! ** ");
      return zoomFactor;
      }
    
    if (m25Radio.isSelected())
      {
      zoomFactor = 25;
      }
    else if (m50Radio.isSelected())
      {
      zoomFactor = 50;
      }
    else if (m100Radio.isSelected())
      {
      zoomFactor = 100;
      }
    else if (m150Radio.isSelected())
      {
      zoomFactor = 150;
      }
    else if (m200Radio.isSelected())
      {
      zoomFactor = 200;
      }
    else if (mFitRadio.isSelected())
      {
      // The zoom is set back to 100 before the rendered image and the renderer's size are read,
      // and the fit percent is then computed from those two sizes.
      displaysettings.setZoomFactor(100);
      BufferedImage image = mEditor.getModelRenderer().getImage();
      double  percent = 100.0;
      double  percentWidth = 100.0;
      double  percentHeight = 100.0;
      int  treeWidth = image.getWidth();
      int  treeHeight = image.getHeight();

      // Determine the max zoom percentage that will fit the current tree
      // into the current window size.
      Dimension windowSize = mEditor.getModelRenderer().getSize();
      // Window width is a double, so this is floating division. For example, a 800x600 window and
      // a 1600x900 tree give 0.5 and about 0.667; the smaller, 0.5, wins so the whole tree fits.
      percentWidth = (windowSize.getWidth()/treeWidth);
      percentHeight = (windowSize.getHeight()/treeHeight);
      
      percent = (percentWidth < percentHeight) ? percentWidth : percentHeight;
      // The cast truncates, so 0.5 gives 50 and about 0.667 gives 66.
      zoomFactor = (int)(percent * 100.00) ;
      }

    else if (mCustomRadio.isSelected())
      {
      boolean  error = false;

      int  customPercent = 0;
      // Pick up the contents of the custom edit window
      try
        {
        // Empty or non-numeric text makes parseInt throw; customPercent then stays 0, which also
        // fails the range check below.
        customPercent = Integer.parseInt(mCustomPctEdit.getText());
        }
      catch (Exception ex)
        {
        error = true;
        }


      // Check for valid range [10,200] = 10 up to 200
      if ((customPercent >= 10) && (customPercent <= 200))
        zoomFactor = customPercent;
      else
        error = true;

      if (error)
        {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(null,
                      TreeResUtil.getString("Invalid_Custom_Scale"),
                      TreeResUtil.getString("Enter_Scale_Title"),
                      JOptionPane.ERROR_MESSAGE);

        // Focus and select-all let the user type over the rejected value at once.
        mCustomPctEdit.grabFocus();
        mCustomPctEdit.selectAll();
        }
      }

    else  // no scale selected ?!?
      {
      // Reaching this branch leaves zoomFactor at 0, so nothing is applied.
      System.out.println("No scale dlg radio selected!");
      }

    return zoomFactor; 
    }

/******************************************************************************/

  /**
  * Action event handler for radio buttons
  */
  public void  actionPerformed(ActionEvent e)
    {
    Color backColor;

    // Every radio button other than the custom one, including fit-to-window, disables the field.
    boolean isCustomState = (e.getSource() == mCustomRadio);

    mPctLabel.setEnabled(isCustomState);
    mCustomPctEdit.setEnabled(isCustomState);

    if (isCustomState)
      backColor = SystemColor.WHITE;
    else
      backColor = SystemColor.control;

    mCustomPctEdit.setBackground(backColor);
    }

/******************************************************************************/

  /**
  * Scale dialog action handling class
  */
  public class TreeScaleAction extends TreeEditorAction
    {
    public TreeScaleAction(TreeEditor editor, String actionID)
      {
      super(editor, actionID);

      configureAction(false);
      }

/******************************************************************************/

    /**
    * Action event handler for dialog buttons
    */
    public void actionPerformed(ActionEvent e)
      {
      // OK and Apply share the same scaling path; they differ only in whether the dialog closes
      // afterwards.
      if ((mActionId == "Scale_Dlg_Ok_Action") || (mActionId == "Scale_Dlg_Apply_Action"))
        {
        // Perform the scaling based on the current dialog selection
        ITreeDisplaySettings displaysettings = mEditor.getModelRenderer().getTreeDisplaySettings();
    
        if (displaysettings == null)
          {
          System.out.println("** No ITreeDisplaySettings interface! ** ");
          return;
          }
        
        int  zoomFactor = getCurrentZoom();
        // A zero here comes from an invalid custom value or missing display settings; the dialog
        // stays open so the value can be corrected.
        if (zoomFactor == 0)
          return;
          
        // The new factor is applied to the display settings first, then recorded in the frame's
        // zoom state, and only then is the renderer redrawn and marked as needing rerendering.
        displaysettings.setZoomFactor(zoomFactor);
        mEditor.getFrame().setZoomState(this, zoomFactor);
        mEditor.getModelRenderer().redraw();
        mEditor.setNeedsRerendering(true);

        // ScaleDialog.this names the enclosing dialog, since plain this would be the action
        // object.
        if (mActionId == "Scale_Dlg_Ok_Action")
          ScaleDialog.this.dispose();
        }

      else if (mActionId == "Scale_Dlg_Help_Action")
        {
        // Show the help topic
        TreeUpdater  updater = new TreeUpdater();
        // Help leaves the zoom untouched and only asks TreeUpdater to show the native help topic.
        updater.getNativeHelp(138L, 9235L);
        }
      }
    }
  }
