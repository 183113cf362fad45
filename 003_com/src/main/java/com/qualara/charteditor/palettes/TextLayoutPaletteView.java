package com.qualara.charteditor.palettes;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.AlignPickerCombo;
import com.qualara.charteditor.component.WindowsButtonGroup;
import com.qualara.charteditor.imageWriter.BaseImageWriter;
import com.qualara.charteditor.uimodel.CyclingSpinnerNumberModel;
import com.qualara.charteditor.uimodel.DefaultIconSelectionModel;
import com.qualara.charteditor.util.AccessibilityUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ControlUtil;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TextLayoutPaletteView extends PaletteView 
  implements ActionListener, ChangeListener, ItemListener
{
  
  /**
   * The underlying model associated with this view that handle the interaction 
   * and change logic of the Text Layout Palette. 
   */
  private TextLayoutPaletteModel mTextModel = null;

  /**
   * The Justification sub panel.
   */
  private JPanel mJustificationPanel = new JPanel();
  
  /**
   * The Justification picker to display the possible alignments of the text in 
   * its parent. 
   */
  private AlignPickerCombo mAlignmentPicker;
  
  /**
   * The label in the Justification panel.
   */
  private JLabel mJustLabel = null;
  
  /**
   * Flag indicates if all listeners for the component on this palette are plugged in.
   */
  private boolean mListenersOn = false;
  
  /**
   * A panel for a sample text.
   */
  private JPanel mPreviewSample = new JPanel();
  
  /**
   * A centered label showing the sample text.
   */
  private JLabel mPreviewText = new JLabel(UILocale.getLabel("TextLayoutSample"), SwingConstants.CENTER);
  
  /**
   * The panel displayed at the top of this palette that holds the rendered preview.
   */
  private JPanel mPreviewPanel = new JPanel();
  
  /**
   * The Padding sub panel.
   */
  private JPanel mPaddingPanel = new JPanel();
  
  /**
   * A java spinner used to enter and display the amount of horizontal blank pixels 
   * between the borders and the edges of the text.
   */
  private ControlUtil.KeySpinner mHorzSpinner;
  
  /**
   * A java spinner used to enter and display the amount of vertical blank pixels 
   * between the borders and the edges of the text.
   */
  private ControlUtil.KeySpinner mVertSpinner;
  
  /**
   * The text field of the horizontal padding spinner.
   */
  private JTextField mHorzTextField;
  
  /**
   * The text field of the vertical padding spinner.
   */
  private JTextField mVertTextField;
  
  /**
   * The label "Horizontal" on the Padding sub panel.
   */
  private JLabel mHorzLabel;
  
  /**
   * The label "Vertical" on the Padding sub panel.
   */
  private JLabel mVertLabel;
  
  /**
   * The Orientation Sub Panel.
   */
  private JPanel mOrientationPanel = new JPanel();
  
  /**
   * The button group for the 4 radio buttons in the Orientation Panel.
   */
  private WindowsButtonGroup mOrientGroup = new WindowsButtonGroup();
  
  /**
   * An array for the ClickableIconLabel for the 4 Orientation icons.
   * Each of these has already been wired to its associated radio button.
   */
  private ControlUtil.ClickableIconLabel [] mOrientLabels = new ControlUtil.ClickableIconLabel [4];
  
  /**
   * An array for the 4 Orientation radio buttons.
   */
  private JRadioButton [] mOrientRadios = new JRadioButton [4];

  /**
   * The spinner for the custom orientation angle.
   */
  private ControlUtil.KeySpinner mCustSpinner;
  
  /**
   * The text field of the custom orientation spinner.
   */
  private JTextField mCustTextField;
  
  /**
   * The label for Character Orientation drop-down list.
   */
  private JLabel mCharOrientLbl = new JLabel(UILocale.getLabel("TextLayoutCharOrient"));
  
  /**
   * The drop-down list box for Character Orientation.
   */
  private JComboBox mCharOrientCmb = new JComboBox(new String [] {UILocale.getLabel("TextLayoutCharOrientOption0"),
                                                                  UILocale.getLabel("TextLayoutCharOrientOption1"),
                                                                  UILocale.getLabel("TextLayoutCharOrientOption2")});
  
  
  /**
   * The index of the currently selected alignment of the text in its parent. 
   */
  private int mSelectedAlign = 0;
  
  /**
   * This field indicates whether only Horizontal (3 states: left align, center 
   * align, and right align only) part of the Justification data needs to be modified. 
   */
  private boolean mHorzJustOnly = true;

  private boolean isAlignModified = false;
  
  /**
   * Key listener on the text fields of the padding and orientation spinners. 
   * It warns about out-of-range values and restores the spinner value when the 
   * text is not a number.
   */
  MyKeyAdapter mKeyHandler = new MyKeyAdapter();
  
  // Orientation choices, matching the radio button indices
  static final int ORIENT_HORIZONTAL = 0;
  static final int ORIENT_TOP_DOWN = 1;
  static final int ORIENT_BOTTOM_UP = 2;
  static final int ORIENT_CUSTOM = 3;
  
  // Minimal chart with a single label, used for the preview
  private String fChartXMLPattern = 
  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
  "<visualization id=\"sample\" lang=\"en-US\" version=\"2\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + 
  "\txmlns=\"http://xml.qualara.com/visualization\" " + 
  "\txsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.1.xsd\">" + 
  "<labelFrame id=\"labelFrame_292\">" + 
  "<label id=\"label_293\" style=\"style_297\">" + 
  "<text id=\"text_300\"> Title </text>" + 
  "</label>" + 
  "</labelFrame>" + 
  "<style id=\"style_297\" />" + 
  "</visualization>";
  private VisualizationSpecification mVisSpec;
  
  /**
   * @param paletteType The type of this palette
   * @param listener The listener passed on to the base view
   */
  public TextLayoutPaletteView(int paletteType, ActionListener listener)
  {
    super(paletteType, listener);
    try
    {
      jbInit();
      // The preview spec is parsed after jbInit; if jbInit throws, mVisSpec stays null and any
      // later preview paint will fail.
      mVisSpec = new VisualizationSpecification(new StringReader(fChartXMLPattern));
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * This initializes the layout of this palette
   * @throws Exception
   */
  private void jbInit() throws Exception
  {
    buildPreviewPanel();
    buildJustificationPanel();
    buildPaddingPanel();
    buildOrientationPanel();
    
    // the preview on top, justification and padding side by side below it,
    // and the orientation panel at the bottom
    JPanel anchorPanelRight = new JPanel();
    anchorPanelRight.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;

    addUsingGBL(anchorPanelRight, mPreviewPanel, c, 0, 0, 2, 1, GridBagConstraints.NORTHWEST, null);
    addUsingGBL(anchorPanelRight, mJustificationPanel, c, 0, 1, 1, 1, GridBagConstraints.NORTHWEST, new Insets(0, 0, 0, 3));
    addUsingGBL(anchorPanelRight, mPaddingPanel, c, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, new Insets(0, 3, 0, 0));
    addUsingGBL(anchorPanelRight, mOrientationPanel, c, 0, 2, 2, 1, GridBagConstraints.NORTHWEST, new Insets(0, 3, 0, 0));
    this.add(anchorPanelRight);
    
    initialize();
  }
  
  /**
   * Initialize the preview/sample panel which will visually represent 
   * the settings made by the users on the palette
   */
  private void buildPreviewPanel()
  {
    mPreviewPanel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("TextLayoutPreview")));
    mPreviewPanel.setPreferredSize(new Dimension(320, 90));  
    mPreviewPanel.setMinimumSize(mPreviewPanel.getPreferredSize());
    
    JPanel tempPanel = new JPanel()
    {
      @Override
      protected void paintComponent(Graphics g)
      {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;
        
        if(updateSampleSpec())
        {
          try
          {
            // A new visualization is made on every paint from the shared spec that
            // updateSampleSpec has just changed, rendered at 150 by 50, the size of this panel.
            Visualization tempVis = VisualizationFactory.getInstance().makeVisualization( mVisSpec );
            tempVis.setOutputSize(150, 50);
            tempVis.setRenderingHints(BaseImageWriter.getRendingHints());
            g2.drawImage( tempVis.makeImage(), 0, 0, null );
          }
          catch(Exception e)
          {
            CETracer.printStackTrace( e, MyEditor.debug );
          }
        }
      }
    };
    tempPanel.setPreferredSize(new Dimension(150, 50));
    mPreviewPanel.add(tempPanel);
  }
  
  /**
   * Initialize the justification panel with all its components
   */
  private void buildJustificationPanel()
  {
    // Same steps as reloadAlignCombo, plus the border and size, which reloadAlignCombo leaves in
    // place when it rebuilds the panel.
    if (mListenersOn)
    {
      mAlignmentPicker.removeSelChangeListener(this);
    }

    mJustificationPanel.removeAll();
    
    // Start building the GUI for the "Justification" panel.
    mJustificationPanel.setLayout(new GridBagLayout());
    mJustificationPanel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("TextPaletteJustTitle")));
    mJustificationPanel.setPreferredSize(new Dimension(106, 80));
    GridBagConstraints gbc1 = new GridBagConstraints();
    mAlignmentPicker = null;
    mJustLabel = new JLabel(UILocale.getLabel("TextPaletteJust"));
    // mTextModel is still null during construction, so the first picker is built as unframed;
    // loadView rebuilds it through setAlignment once a model is set.
    mAlignmentPicker = new AlignPickerCombo(mTextModel != null ? mTextModel.isFramedLabel() : false);
    mAlignmentPicker.setPreferredSize(new Dimension(40, 24));
    AccessibilityUtil.makeComponentAccessible(mAlignmentPicker, mJustLabel, "TextPaletteJust");
    addUsingGBL(mJustificationPanel, mJustLabel, gbc1, 0, 0, 1, 1, 
                GridBagConstraints.NORTHWEST, new Insets(0, 0, 2, 0));
    addUsingGBL(mJustificationPanel, mAlignmentPicker, gbc1, 0, 1, 1, 1, 
                GridBagConstraints.NORTHWEST, new Insets(0, 0, 2, 0));
    
    if (mListenersOn)
    {
      mAlignmentPicker.addSelChangeListener(this);
    }
  }
  
  /**
   * Initialize the padding panel with all its components
   */
  private void buildPaddingPanel()
  {
    mPaddingPanel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("TextLayoutPadding")));
    mPaddingPanel.setPreferredSize(new Dimension(213, 80));  
    mPaddingPanel.setMinimumSize(new Dimension(213, 80));
    mPaddingPanel.setLayout(new GridBagLayout());
    
    Float defValue = new Float(0);
    Float defMax = new Float(50);
    Float defMin = new Float(0);
    Float defStep = new Float(1);
    mHorzSpinner = ControlUtil.createKeySpinner(new CyclingSpinnerNumberModel(defValue, defMin, defMax, defStep), this);
    mHorzSpinner.setBorder(BorderFactory.createEmptyBorder());
    mHorzSpinner.setPreferredSize(new Dimension(70, 21));
    
    mVertSpinner = ControlUtil.createKeySpinner(new CyclingSpinnerNumberModel(defValue, defMin, defMax, defStep), this);
    mVertSpinner.setBorder(BorderFactory.createEmptyBorder());
    mVertSpinner.setPreferredSize(new Dimension(70, 21));
    
    GridBagConstraints gbc1 = new GridBagConstraints();
    mHorzLabel = new JLabel(UILocale.getLabel("TextLayoutHorizontal"));
    mHorzLabel.setDisplayedMnemonic(UILocale.getAccessMnemonic("TextLayoutHorizontal"));
    mVertLabel = new JLabel(UILocale.getLabel("TextLayoutVertical"));
    mVertLabel.setDisplayedMnemonic(UILocale.getAccessMnemonic("TextLayoutVertical"));
    addUsingGBL(mPaddingPanel, mHorzLabel, gbc1, 0, 0, 1, 1, 
                GridBagConstraints.NORTHWEST, new Insets(0, 0, 2, 5));
    addUsingGBL(mPaddingPanel, mVertLabel, gbc1, 1, 0, 1, 1, 
                GridBagConstraints.NORTHWEST, new Insets(0, 5, 2, 0));
    addUsingGBL(mPaddingPanel, mHorzSpinner, gbc1, 0, 1, 1, 1, 
                GridBagConstraints.NORTHWEST, new Insets(0, 0, 2, 10));
    addUsingGBL(mPaddingPanel, mVertSpinner, gbc1, 1, 1, 1, 1, 
                GridBagConstraints.NORTHWEST, new Insets(0, 10, 2, 0));
    
    mHorzTextField = ((JSpinner.NumberEditor)mHorzSpinner.getEditor()).getTextField();
    mHorzTextField.addKeyListener(mKeyHandler);
    mVertTextField = ((JSpinner.NumberEditor)mVertSpinner.getEditor()).getTextField();
    mVertTextField.addKeyListener(mKeyHandler);
  }
  
  /**
   * The orientation panel of this palette 
   */
  private void buildOrientationPanel()
  {
    String icon;
    String key;
    
    mOrientationPanel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("TextLayoutOrientationTitle")));
    for (int i=0; i < 4; i++)
    {
      key = "TextLayoutOrient" + i;
      mOrientRadios[i] = new JRadioButton(UILocale.getLabel(key));
      
      icon = "textOrient" + i + ".gif";
      mOrientLabels[i] = ControlUtil.createClickableIconLabel(icon);
      mOrientLabels[i].attachToggleButton(mOrientRadios[i]);
      mOrientGroup.add(mOrientRadios[i]);
      
      mOrientRadios[i].setMnemonic(UILocale.getAccessMnemonic(key));
    }
    
    // custom orientation angle, 0 to 359 degrees
    Float defValue = new Float(0);
    Float defMax = new Float(359);
    Float defMin = new Float(0);
    Float defStep = new Float(1);
    mCustSpinner = ControlUtil.createKeySpinner(new CyclingSpinnerNumberModel(defValue, defMin, defMax, defStep),
    		this); 
    
    mCustSpinner.setPreferredSize(new Dimension(70, 21));
    
    mCustTextField = ((JSpinner.NumberEditor)mCustSpinner.getEditor()).getTextField();
    mCustTextField.addKeyListener(mKeyHandler);
    
    mOrientationPanel.setLayout(new GridBagLayout());
    GridBagConstraints temp = new GridBagConstraints();
    
	// add a line
    addUsingGBL(mOrientationPanel, mOrientLabels[0], temp, 0, 0, 1, 1, 
                GridBagConstraints.NORTHWEST, new Insets(0, 5, 0, 0));
    addUsingGBL(mOrientationPanel, mOrientRadios[0], temp, 1, 0, 2, 1, 
                GridBagConstraints.NORTHWEST, new Insets(0, 5, 0, 0));
    
    // add another line
    addUsingGBL(mOrientationPanel, mOrientLabels[1], temp, 0, 1, 1, 1, 
            GridBagConstraints.NORTHWEST, new Insets(0, 5, 0, 0));
    addUsingGBL(mOrientationPanel, mOrientRadios[1], temp, 1, 1, 2, 1, 
            GridBagConstraints.NORTHWEST, new Insets(0, 5, 0, 0));
    
    // add another line
    addUsingGBL(mOrientationPanel, mOrientLabels[2], temp, 0, 2, 1, 1, 
            GridBagConstraints.NORTHWEST, new Insets(0, 5, 0, 0));
    addUsingGBL(mOrientationPanel, mOrientRadios[2], temp, 1, 2, 2, 1, 
            GridBagConstraints.NORTHWEST, new Insets(0, 5, 0, 0));
    
    // add another line for custom orientation option
    addUsingGBL(mOrientationPanel, mOrientLabels[ORIENT_CUSTOM], temp, 0, ORIENT_CUSTOM, 1, 1, 
            GridBagConstraints.NORTHWEST, new Insets(0, 5, 0, 0));
    addUsingGBL(mOrientationPanel, mOrientRadios[ORIENT_CUSTOM], temp, 1, ORIENT_CUSTOM, 1, 1, 
            GridBagConstraints.NORTHWEST, new Insets(0, 5, 0, 0));
    addUsingGBL(mOrientationPanel, mCustSpinner, temp, 2, ORIENT_CUSTOM, 1, 1, 
            GridBagConstraints.NORTHWEST, new Insets(0, 5, 0, 0));
    // add character orientation drop-down box, hidden for now
    temp.weightx = 1;
    JPanel pnl = new JPanel();
    pnl.add(mCharOrientLbl);
    pnl.add(mCharOrientCmb);
    addUsingGBL(mOrientationPanel, pnl, temp, 0, ORIENT_CUSTOM+1, 3, 1, 
            GridBagConstraints.NORTHWEST, new Insets(0, 5, 0, 0));
    mCharOrientCmb.addItemListener(this);
    // The label and drop-down are laid out but hidden; a selection change only marks the palette
    // modified and is not written to getNewData.
    mCharOrientLbl.setVisible(false);
    mCharOrientCmb.setVisible(false);
    
    mOrientationPanel.setPreferredSize(new Dimension(320, 
                                       mOrientationPanel.getPreferredSize().height));
    mOrientationPanel.setMinimumSize(new Dimension(320,
                                     mOrientationPanel.getPreferredSize().height));
  }
  
  /**
   * Detaches the listeners and clears the alignment selection.
   */
  public void initialize()
  {
    
    // Listeners are detached first so clearing the picker selection does not fire stateChanged and
    // set the modified state.
    removeListeners();
    
    mAlignmentPicker.setSelectedIndex(-1);
  }
  
  /**
   * Loads the UI components from the model and attaches the listeners.
   * 
   * @see com.qualara.charteditor.palettes.PaletteView#loadView()
   */
  @Override
  public void loadView()
  {
    // based on the model to initialize the UI components.
    // ASSERTION: mTextModel is not null.

    // Text alignment job
    if(mTextModel.isAlignmentToShow())
      setAlignment(mTextModel.getAlignment());
    else
      setAlignment(-1);
    
    int padding = mTextModel.getPadding();
    // A negative padding leaves both text fields unchanged; one padding value fills both the
    // horizontal and vertical fields.
    if(padding > -1)
    {
      mHorzTextField.setText(Integer.toString(padding));
      mVertTextField.setText(Integer.toString(padding));
    }
    
    int index = getOrientIndex();
    mOrientGroup.setIndexSelected(index);
    
    // The custom spinner shows the model's angle only for a non-standard angle; otherwise it is
    // reset to 0.
    if(ORIENT_CUSTOM == index)
    {
    	int orient = mTextModel.getOrientAngle();
    	mCustSpinner.setValue(new Float(orient));
    }
    else
    {
    	mCustSpinner.setValue(new Float(0));
    }
    
    boolean bOrientEnabled = mTextModel.isOrientEnabled();
    
    boolean bCustom = (ORIENT_CUSTOM == index);
    
    mCustSpinner.setEnabled( bOrientEnabled && bCustom);
    mCustTextField.setEnabled(bOrientEnabled && bCustom );
    
    // Listeners are attached only after every control has been loaded, so filling the controls
    // from the model does not mark the palette modified.
    addListeners();
  }
  
  /**
   * Called by the controller to get the new data value(s) based on the user choice(s) 
   * on the palette.<UL>
   *  <LI> if the alignment was modified, <I>textAlignment</I> (for an axis title) or 
   *       <I>labelLocationHorizontal</I> (otherwise), and <I>labelLocationVertical</I>
   *  <LI> <I>padding-left</I>, <I>padding-right</I>, <I>padding-top</I> and 
   *       <I>padding-bottom</I> from the padding text fields
   *  <LI> <I>labelAngle</I> from the orientation choice
   * @return A HashMap contains key-value pairs, which will be used to create a new stylespec 
   *         in order to modify the user's selected label(s)/element.
   * @see com.qualara.charteditor.palettes.PaletteView#getNewData()
   */
  @Override
  public HashMap getNewData()
  {
    HashMap newVal = new HashMap();
    
    // Alignment keys are sent only after the user picks in the picker, so reloading the view does
    // not overwrite the label's alignment; setModifiedState(false) clears the flag.
    if (isAlignModified) 
    {
    	setNewAlignment(getAlignment(), newVal);
    }
    
    String horzPad = mHorzTextField.getText();
    String vertPad = mVertTextField.getText();
    newVal.put( "padding-left", horzPad );
    newVal.put( "padding-right", horzPad );
    newVal.put( "padding-top", vertPad );
    newVal.put( "padding-bottom", vertPad);
    
    String value = getOrientAngleString();
    newVal.put("labelAngle", value);
    
    return newVal;
  }
  
  /** 
   * This method is used to map the integer alignment value to the string value and put both of 
   * them inorder to the hashmap.
   * @param align The alignment value, 0 to 8, row by row from the top left.
   * @param newVal The hashmap contains newly changed (alignment) values.
   */
  private void setNewAlignment(int align, HashMap newVal)
  {
    String key1 = null;
    String key2 = "labelLocationVertical";
    String value1 = null;
    String value2 = null;
    
    key1 = mTextModel.isAxisTitle() ?
           "textAlignment" : "labelLocationHorizontal";
    // Alignment runs row by row from the top left: columns give negative, center, positive
    // horizontally, and rows give positive, center, negative vertically. For example 6, bottom
    // left, gives negative and negative.
    switch(align)
    {
      case 0 :
      {
        value1 = "negative";
        value2 = "positive";
        break;
      }
      
      case 1 :
      {
        value1 = "center";
        value2 = "positive";
        break;
      }
      
      case 2 :
      {
        value1 = "positive";
        value2 = "positive";
        break;
      }
      
      case 3 :
      { // axis titles use left instead
        // In the middle row an axis title takes left or right in place of negative or positive.
        value1 = mTextModel.isAxisTitle() ? 
                 "left" : "negative";
        value2 = "center";
        break;
      }
      
      case 4 :
      {
        value1 = "center";
        value2 = "center";
        break;
      }
      
      case 5 :
      { // axis titles use right instead
        value1 = mTextModel.isAxisTitle() ?
                 "right" : "positive";
        value2 = "center";
        break;
      }
      
      case 6 :
      {
        value1 = "negative";
        value2 = "negative";
        break;
      }
      
      case 7 :
      {
        value1 = "center";
        value2 = "negative";
        break;
      }
      
      case 8 :
      {
        value1 = "positive";
        value2 = "negative";
        break;
      }
      
      // Any other value, including -1, leaves both values null, and the two keys are then put with
      // null values.
      default:
        break;
    }
    
    newVal.put(key1, value1);
    newVal.put(key2, value2);
  }
  
  /**
   * @return Always true
   * @see com.qualara.charteditor.palettes.PaletteView#isValidPalette()
   */
  @Override
  public boolean isValidPalette()
  {
    return true;
  }
  
  /**
   * Handles the state change events made by the user on the palette. 
   * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
   */
  public void stateChanged(ChangeEvent ce)
  {
    
    // Only picker selections carry an alignment; spinner changes fall through and just mark the
    // palette modified.
    if (ce.getSource() instanceof DefaultIconSelectionModel)
    {
      int index = mAlignmentPicker.getSelectedImageIndex();
      int align = indexToAlign(index);
      mSelectedAlign = align;
      
      isAlignModified = true;
    }
    
    // Any change counts as a modification, and the preview repaints to show it.
    setModifiedState(true);
    
    // update preview panel
    mPreviewPanel.repaint();
  }
  
  /**
   * Handles the "action" change events made by the user on the palette.<BR/>
   *   For the Orientation panel, when a radio button is selected, associated 
   * spinner control will become enabled (or not) to to facilitate customizable orientation
   *  
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent ae)
  {
    // Only the custom radio, ORIENT_CUSTOM, enables the angle spinner; its text field
    // is enabled in addListeners and loadView.
    if (ae.getSource() == mOrientRadios[ORIENT_CUSTOM]) 
    {
      mCustSpinner.setEnabled(true);
    }
    else 
    {
      mCustSpinner.setEnabled(false);
    }   
    
    setModifiedState(true);
    mPreviewPanel.repaint();
  }
  
  public void itemStateChanged(ItemEvent e)
  {
	  if (e.getSource() == mCharOrientCmb)
	  {
		  setModifiedState(true);
	  }
  }
  
  @Override
  public void setModel(PaletteModel pm)
  {
    super.setModel(pm);
    // Only a TextLayoutPaletteModel is kept; with any other model mTextModel keeps its previous
    // value, possibly null.
    if ((paletteModel != null) && (paletteModel instanceof TextLayoutPaletteModel)) 
    {
      mTextModel = (TextLayoutPaletteModel) paletteModel;
    }
  }
  
  /**
   * Maps a picker index to an alignment; without a frame the picker only 
   * shows the middle row.
   * @param index
   * @return int
   */
  int indexToAlign(int index)
  {
    int align = index;
    // Without a frame the picker shows only the middle row, so picker index 0, 1, 2 becomes
    // alignment 3, 4, 5; for example index 2 gives 5, right and centered. An index of -1 (no
    // selection) stays -1.
    if ((align > -1) && (!mTextModel.isFramedLabel())) 
    {
      align = index + 3;
    }
    
    return align;
  }
  
  public void setAlignment(int align)
  {   
    mHorzJustOnly =  !mTextModel.isFramedLabel();
    
    int index = align;

    // The stored alignment keeps the 0 to 8 value even when the picker can show only the middle
    // row.
    mSelectedAlign = align;
    
    // The picker is rebuilt before selecting because the framed flag decides whether it offers
    // nine cells or three; the new picker needs the selection set on it, not on the old one.
    reloadAlignCombo();
    
    // Inverse of indexToAlign for unframed labels: alignment 3, 4, 5 becomes picker index 0, 1, 2,
    // and any other alignment clears the selection because the single-row picker cannot show it.
    if (mHorzJustOnly) 
    {
      switch(align) 
      {
      
        case 3: 
        {
          index = 0;
          break;
        }
        
        case 4: 
        {
          index = 1;
          break;
        }
        
        case 5: 
        {
          index = 2;
          break;
        }
        
        default:
        {
          index = -1;
        }
      }
    }
    
    mAlignmentPicker.setSelectedIndex(index);
  }
  
  private void reloadAlignCombo()
  {
    // The old picker is detached before being dropped so it no longer calls stateChanged; the new
    // one is attached only if listeners are on, keeping it consistent with addListeners and
    // removeListeners.
    if (mListenersOn)
    {
      mAlignmentPicker.removeSelChangeListener(this);
    }

    mJustificationPanel.removeAll();
    
    // Start building the GUI for the "Justification" panel.
    mJustificationPanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc1 = new GridBagConstraints();
    mAlignmentPicker = null;
    mJustLabel = new JLabel(UILocale.getLabel("TextPaletteJust"));
    mAlignmentPicker = new AlignPickerCombo(mTextModel != null ? mTextModel.isFramedLabel() : false);
    mAlignmentPicker.setPreferredSize(new Dimension(40, 24));
    AccessibilityUtil.makeComponentAccessible(mAlignmentPicker, mJustLabel, "TextPaletteJust");
    addUsingGBL(mJustificationPanel, mJustLabel, gbc1, 0, 0, 1, 1, 
                GridBagConstraints.NORTHWEST, new Insets(0, 0, 2, 0));
    addUsingGBL(mJustificationPanel, mAlignmentPicker, gbc1, 0, 1, 1, 1, 
                GridBagConstraints.NORTHWEST, new Insets(0, 0, 2, 0));
    
    if (mListenersOn)
    {
      mAlignmentPicker.addSelChangeListener(this);
    }
  }
  
  /**
   * @return boolean
   */
  public boolean isAlignModified()
  {
    return isAlignModified;
  }

  /**
   * @return int
   */
  public int getAlignment()
  {
    return mSelectedAlign;
  }
  
  /**
   * Horizontal part of the selected alignment as a SwingConstants value.
   * @return int
   */
  private int alignForX()
  {
    int align = SwingConstants.CENTER;
    switch(mSelectedAlign)
    {
      case 0: {
        align = SwingConstants.LEFT;
        break;
      }
      
      case 3: {
        align = SwingConstants.LEFT;
        break;
      }
      
      case 6: {
        align = SwingConstants.LEFT;
        break;
      }
      
      case 1: {
        align = SwingConstants.CENTER;
        break;
      }
      
      case 4: {
        align = SwingConstants.CENTER;
        break;
      }
      
      case 7: {
        align = SwingConstants.CENTER;
        break;
      }
      
      case 2: {
        align = SwingConstants.RIGHT;
        break;
      }
      
      case 5: {
        align = SwingConstants.RIGHT;
        break;
      }
      
      case 8: {
        align = SwingConstants.RIGHT;
        break;
      }
    }
    
    return align;
  }

  /**
   * Vertical part of the selected alignment as a SwingConstants value.
   * @return int
   */
  private int alignForY()
  {
    int align = SwingConstants.CENTER;
    switch(mSelectedAlign)
    {
      case 0: {
        align = SwingConstants.TOP;
        break;
      }
      
      case 3: {
        align = SwingConstants.CENTER;
        break;
      }
      
      case 6: {
        align = SwingConstants.BOTTOM;
        break;
      }
      
      case 1: {
        align = SwingConstants.TOP;
        break;
      }
      
      case 4: {
        align = SwingConstants.CENTER;
        break;
      }
      
      case 7: {
        align = SwingConstants.BOTTOM;
        break;
      }
      
      case 2: {
        align = SwingConstants.TOP;
        break;
      }
      
      case 5: {
        align = SwingConstants.CENTER;
        break;
      }
      
      case 8: {
        align = SwingConstants.BOTTOM;
        break;
      }
    }
    
    return align;
  }
  
  /* (non-Javadoc)
   * @see com.qualara.charteditor.palettes.PaletteView#setModifiedState(boolean)
   */
  @Override
  public void setModifiedState(boolean modified)
  {
    super.setModifiedState(modified);
    // Clearing the modified state also forgets the alignment edit, so the next getNewData leaves
    // out the alignment keys until the picker changes again.
    if (!modified)
    {
      isAlignModified = false;
    }
  }
  
  /**
   * Adds all necessary listeners for the UI components
   */
  public void addListeners()
  {
    // The flag keeps listeners from being attached twice across repeated loadView calls; the
    // enabled states below are refreshed on every call.
    if (!mListenersOn) 
    {
      mListenersOn = true;
      mAlignmentPicker.addSelChangeListener(this);
      mHorzSpinner.addChangeListener(this);
      mVertSpinner.addChangeListener(this);
      mCustSpinner.addChangeListener(this);
  
      for (int i=0;i<4;i++) 
      {
        mOrientRadios[i].addActionListener(this);
      }
    }
    
    boolean enabled;
    
    enabled = mTextModel.isAlignEnabled();
    ((TitledBorder)mJustificationPanel.getBorder()).setTitleColor((enabled ? SystemColor.controlText : SystemColor.gray));
    mJustLabel.setEnabled(enabled);
    
    enabled = mTextModel.isPaddingEnabled();
    ((TitledBorder)mPaddingPanel.getBorder()).setTitleColor((enabled ? SystemColor.controlText : SystemColor.gray));
    mAlignmentPicker.setEnabled(mTextModel.isAlignEnabled());
    mHorzSpinner.setEnabled(enabled);
    mVertSpinner.setEnabled(enabled);
    mHorzTextField.setEnabled(enabled);
    mVertTextField.setEnabled(enabled);
    mHorzLabel.setEnabled(enabled);
    mVertLabel.setEnabled(enabled);
    
    enabled = mTextModel.isOrientEnabled();
    ((TitledBorder)mOrientationPanel.getBorder()).setTitleColor((enabled ? SystemColor.controlText : SystemColor.gray));
    for (int i=0;i<mOrientLabels.length;i++) 
    {
      mOrientLabels[i].setEnabled(enabled);
    }
    for (int i=0;i<mOrientRadios.length;i++) 
    {
      mOrientRadios[i].setEnabled(enabled);
    }
    // the custom angle is editable only when the custom orientation is chosen
    boolean b2 = (ORIENT_CUSTOM == mOrientGroup.getIndexSelected());
    mCustSpinner.setEnabled(enabled && b2);
    mCustTextField.setEnabled(enabled && b2);
    
    mPreviewPanel.repaint();
  }
  
  /**
   * Removes all listeners from the UI components
   */
  private void removeListeners()
  {
    // Mirrors addListeners so each listener is removed once and mListenersOn stays in step.
    if (mListenersOn)
    {
      mListenersOn = false;
      
      mAlignmentPicker.removeSelChangeListener(this);
      mHorzSpinner.removeChangeListener(this);
      mVertSpinner.removeChangeListener(this);
      mCustSpinner.removeChangeListener(this);

      for (int i=0;i<4;i++) 
      {
        mOrientRadios[i].removeActionListener(this);
      }
    }
  }
  
  /**   
   * Maps a horizontal and a vertical alignment to a GridBagConstraints anchor.
   *  
   * @param xAnchor The horizontal alignment as a SwingConstants value 
   *                (LEFT, CENTER or RIGHT)
   * @param yAnchor The vertical alignment as a SwingConstants value 
   *                (TOP, CENTER or BOTTOM)
   * @return The anchor, CENTER if the combination is not known
   */
  private int getAnchorVal(int xAnchor, int yAnchor)
  {
    // Any combination not listed, including values other than the named SwingConstants, gives
    // CENTER.
    int anchor = GridBagConstraints.CENTER;
    
    if ((xAnchor == SwingConstants.CENTER) 
     && (yAnchor == SwingConstants.CENTER)) 
    {
      anchor = GridBagConstraints.CENTER;
    }
    else if ((xAnchor == SwingConstants.CENTER) 
     && (yAnchor == SwingConstants.TOP)) 
    {
      anchor = GridBagConstraints.NORTH;
    }
    else if ((xAnchor == SwingConstants.RIGHT) 
          && (yAnchor == SwingConstants.TOP)) 
    {
      anchor = GridBagConstraints.NORTHEAST;
    }
    else if ((xAnchor == SwingConstants.RIGHT) 
     && (yAnchor == SwingConstants.CENTER)) 
    {
      anchor = GridBagConstraints.EAST;
    }
    else if ((xAnchor == SwingConstants.RIGHT) 
          && (yAnchor == SwingConstants.BOTTOM)) 
    {
      anchor = GridBagConstraints.SOUTHEAST;
    }
    else if ((xAnchor == SwingConstants.CENTER) 
          && (yAnchor == SwingConstants.BOTTOM)) 
    {
      anchor = GridBagConstraints.SOUTH;
    }
    else if ((xAnchor == SwingConstants.LEFT) 
          && (yAnchor == SwingConstants.BOTTOM)) 
    {
      anchor = GridBagConstraints.SOUTHWEST;
    }
    else if ((xAnchor == SwingConstants.LEFT) 
          && (yAnchor == SwingConstants.CENTER)) 
    {
      anchor = GridBagConstraints.WEST;
    }
    else if ((xAnchor == SwingConstants.LEFT) 
          && (yAnchor == SwingConstants.TOP)) 
    {
      anchor = GridBagConstraints.NORTHWEST;
    }
     
    return anchor;
  }
  
  /**
   *  Returns mOrientLabels index based on label property 
   */
  
  private int getOrientIndex()
  {
    int orientIndex = 0;
    int anAng = mTextModel.getOrientAngle(); 
    
    // Only 0, 360, 90, 270 and -90 map to the three fixed choices; every other angle, including
    // 180 and -270, selects the custom orientation.
    switch(anAng)
    {
      case 0 :
      case 360 :
      {
        orientIndex = ORIENT_HORIZONTAL;
        break;
      }
      
      case 90:
      {
        orientIndex = ORIENT_TOP_DOWN;
        break;
      }
      
      case 270:
      case -90:
      {
        orientIndex = ORIENT_BOTTOM_UP;
        break;
      }
      
      default:
      { // If non standard value
        orientIndex = ORIENT_CUSTOM;
      }
    }
    
    return orientIndex;
  } 
  
  /**
   * The label angle for the selected orientation.
   */
  private String getOrientAngleString()
  {
	  String s = "0";
	  
	  // With no radio selected none of the cases match and the horizontal angle "0" is returned.
	  switch (mOrientGroup.getIndexSelected()) 
	    {
	      case ORIENT_HORIZONTAL: 
	      {
	        s = "0";
	        break;
	      }
	      case ORIENT_TOP_DOWN: 
	      {
	        s = "90";
	        break;
	      }
	      case ORIENT_BOTTOM_UP: 
	      {
	        // Bottom-up is written as -90 even though getOrientIndex also reads 270 as bottom-up,
	        // so a label saved at 270 comes back as -90.
	        s = "-90";  
	        break;
	      }
	      case ORIENT_CUSTOM: 
	      { 
	    	  Object o = mCustSpinner.getValue();
	    	  // Any value that is not a Float leaves the result at "0", the horizontal angle.
	    	  if(o instanceof Float)
	    	  {
	    		  s = ((Float)o).toString();
	    	  }
	        break;
	      }
	    }
	  
	  return s;
  }
  
  /**
   * Copies the current palette settings into the style of the preview chart.
   */
  private boolean updateSampleSpec()
  {
	  boolean bSucceed = true;
	  // The id must match the style element in fChartXMLPattern; if either is renamed the cast
	  // receives whatever getSpecification returns for an unknown id.
	  StyleSpecification styleSpec = (StyleSpecification)mVisSpec.getSpecification( "style_297" );
	  HashMap newAlignVals = new HashMap();
	  // Reuses the mapping that getNewData sends to the model, so the preview shows the same
	  // values that will be applied to the chart.
	  setNewAlignment(getAlignment(), newAlignVals);
	  
	  String key1 = mTextModel.isAxisTitle() ?
              "textAlignment" : "labelLocationHorizontal";
              
	  String value1 = mTextModel.isAxisTitle() ?
		              (String)newAlignVals.get("textAlignment") : (String)newAlignVals.get("labelLocationHorizontal");
		              
	  String key2 = "labelLocationVertical";
	  String value2 = (String)newAlignVals.get("labelLocationVertical");
	  String horzPad = mHorzTextField.getText();
	  String vertPad = mVertTextField.getText();
	  String orientValue = getOrientAngleString();
	  
	  String key3 = "padding-left";
	  String key4 = "padding-right";
	  String key5 = "padding-top";
	  String key6 = "padding-bottom";
	  String key7 = "labelAngle";
	  
	  // Only the horizontal key matching the current label kind is written, so the preview style
	  // carries textAlignment for an axis title and labelLocationHorizontal otherwise, the same
	  // choice getNewData makes.
	  StyleResolver.setValue( styleSpec, key1, value1, false, 0, false );
	  StyleResolver.setValue( styleSpec, key2, value2, false, 0, false );
	  StyleResolver.setValue( styleSpec, key3, horzPad, false, 0, false );
	  StyleResolver.setValue( styleSpec, key4, horzPad, false, 0, false );
	  StyleResolver.setValue( styleSpec, key5, vertPad, false, 0, false );
	  StyleResolver.setValue( styleSpec, key6, vertPad, false, 0, false );
	  StyleResolver.setValue( styleSpec, key7, orientValue, false, 0, false );
	  
	  // Always true; paintComponent draws only when this returns true, so any failing step added
	  // here must return false to skip rendering.
	  return bSucceed;
  }

  /**
   * Checks the text typed into the spinner text fields.
   */
  class MyKeyAdapter extends KeyAdapter
  {
    /*
     * (non-Javadoc)
     * @see java.awt.event.KeyAdapter#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public void keyReleased(KeyEvent event)
    {
      Object source = event.getSource();
      if (source instanceof JTextField)
      {
        String input = ((JTextField)source).getText();
        Float value = null;
        // An empty field is left as it is, so the user can clear it and type a new value.
        if ((input != null) && (input.length() > 0))
        {
          try
          {
            value = new Float(input);
             // Limits match the spinner models: padding 0 to 50, angle 0 to 359. Only values above
             // the maximum trigger a warning; a negative entry is not reported here.
             if( (value.floatValue() > 50.0) && ((source == mHorzTextField) 
                                               || (source == mVertTextField)) )
             {
                showErrorMessage(UILocale.getLabel("TextLayoutPaddingError"), 
                                 UILocale.getLabel("WarningTitle"));
             }
             else if( (value.floatValue() > 359.0) && (source == mCustTextField) )
             {
                showErrorMessage(UILocale.getLabel("TextLayoutOrientError"), 
                                 UILocale.getLabel("WarningTitle"));
             }
          }
          catch (NumberFormatException nfe)
          {
            if (source == mHorzTextField)
            {
              // Setting the spinner to its own value and then rewriting the text puts back the
              // last valid number when the text is not a number.
              mHorzSpinner.setValue(mHorzSpinner.getValue());
              mHorzTextField.setText(mHorzSpinner.getValue().toString());
            }
            else if (source == mVertTextField)
            {
              mVertSpinner.setValue(mVertSpinner.getValue());
              mVertTextField.setText(mVertSpinner.getValue().toString());
            }
            else if(source == mCustTextField) 
            {
            	mCustSpinner.setValue(mCustSpinner.getValue());
            	mCustTextField.setText(mCustSpinner.getValue().toString());
            }
          }
        } 
      }      
    }    
  }  

}
