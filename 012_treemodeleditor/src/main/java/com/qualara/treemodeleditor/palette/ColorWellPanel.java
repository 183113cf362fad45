/*
 * A color palette panel made of 39 ColorRadioButtons in one button group. Indexes 0 to 2 are the
 * black, white and no-color wells in a top row, and indexes 3 to 38 fill a 6x6 grid. Below them
 * are Edit and Reset buttons and a label showing the RGB value of the focused or selected well.
 * jbInit assigns no colors: setDefaultColorWell or applyColorPreferences must fill the grid, and
 * storeColorPreferences saves it. When the user selects a well, the change listener copies its
 * color into the swatch set by attachTargetSwatchButton. setSelected chooses a well from code
 * without updating that swatch. Edit, or a double-click on a grid well, opens a color chooser for
 * the selected well, and Reset restores the preference or built-in defaults.
 */
package com.qualara.treemodeleditor.palette;

import com.qualara.charteditor.component.WindowsButtonGroup;
import com.qualara.treemodeleditor.AccessibilityUtil;
import com.qualara.treemodeleditor.TreeViewUtil;
import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorWellPanel extends JPanel 
	implements MouseListener, FocusListener, ChangeListener, ActionListener {
	
    /**
     * There are 3 fixed wells plus 36 grid wells. The arrays used for preferences cover only the
     * 36 grid wells, which are offset by 3.
     */
    final static int COLORWELL_BUTTON_NUM = 39;
    final static int COLORWELL_WIDTH = 153;
    final static int COLORWELL_HEIGHT = 216;
    public final static String COLORWELL = "colorwell";
    
    /* default palette to use in absence of previous settings */
	public final static Color[] defaults = {
		new Color(124, 40, 125),
		new Color( 40, 42,115),
		new Color( 26, 95,118),
		new Color( 10, 86, 44),
		new Color(162, 22, 25),
		new Color( 51, 51, 51),
		new Color(187, 63,127),
		new Color( 62, 88,172),
		new Color( 36,139,172),
		new Color( 13,141, 70),
		new Color(239, 51, 56),
		new Color(102,102,102),		
		new Color(121,122,167),
		new Color( 93, 97,255),
		new Color(  0,166,164),
		new Color( 46,184, 72),
		new Color(248,152, 29),
		new Color(153,153,153),
		new Color(184,155,201),
		new Color(122,170,213),
		new Color( 72,194,197),
		new Color(112,220,132),
		new Color(211,206,151),
		new Color(204,204,204),
		new Color(221,186,241),
		new Color(172,208,238),
		new Color(182,231,232),
		new Color(204,255,204),
		new Color(251,248,115),
		new Color(228,228,228)
	};

	/**
	 * A button's array index must match its position in colorWellGroup, because onRadioSelection
	 * uses the group's selected index to read this array. jbInit adds the buttons to the group in
	 * array order.
	 */
	ColorRadioButton[] colorWellButtons = new ColorRadioButton[COLORWELL_BUTTON_NUM];
	JLabel rgbLabel = new JLabel(); 
	/**
	 * The index of the last selected well. popupColorChooser edits this well, and onRadioSelection
	 * copies it to the target swatch.
	 */
	int selectedIndex = 0;
	ColorRadioButton targetSwatchButton = null;
	WindowsButtonGroup colorWellGroup;
	
    JButton editButton = new JButton(TreeResUtil.getString("ColorWellPanelEdit"));
    JButton resetButton = new JButton(TreeResUtil.getString("ColorWellPanelReset"));
    
	// Preference default colors
      Color[] prefsDefaults = null;
    
	public ColorWellPanel() {
		super();
		try {
			 jbInit();
		}
		catch (Exception e) {
			 e.printStackTrace();
	   }
	}
    private void jbInit() throws Exception {
      JPanel colorWellPanel = new JPanel();
      JPanel colorGridPanel = new JPanel();
      JPanel labelButtonPanel = new JPanel();
      GridLayout csLayout = new GridLayout(1,3,3,3);
      GridLayout gridLayout = new GridLayout(6,6,3,3);
      GridBagLayout layout2 = new GridBagLayout();
      colorWellGroup = new WindowsButtonGroup();

      this.setLayout(new BorderLayout(0,2));
      colorWellPanel.setLayout(csLayout);
      colorGridPanel.setLayout(gridLayout);
      // For i from 0 to 2 the loop index is passed as the button type, so well i has type i:
      // black, white and no-color.
      for (int i=0; i <= 2; i++)    {
          // create the color swatch and colorwell buttons
          colorWellButtons[i] = new ColorRadioButton(i);
          // no disabled icon for colorwell or swatch button
          colorWellButtons[i].setDisabledIcon(null);
          colorWellPanel.add(colorWellButtons[i]);
          // add to same button group
          colorWellGroup.add(colorWellButtons[i]);
      }
 
      for (int i=3; i < colorWellButtons.length; i++)   {
          colorWellButtons[i] = new ColorRadioButton(ColorRadioButton.NORMAL_COLOR_BUTTON);
          // disabled colorwell or swatch button 
          colorWellButtons[i].setDisabledIcon(null);
          colorWellButtons[i].addFocusListener(this);
          // add radiobutton to the same button group
          colorWellGroup.add(colorWellButtons[i]);
          colorGridPanel.add(colorWellButtons[i], null);
      }

      labelButtonPanel.setLayout(layout2);
		// edit and reset buttons
		GridBagConstraints gbc = new GridBagConstraints();		
		TreeViewUtil.setGBCFillWeight(gbc, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		TreeViewUtil.addUsingGBL(labelButtonPanel, editButton, gbc,0, 0, 1, 1, 
								 GridBagConstraints.WEST, new Insets(0, 0, 0, 1));
		TreeViewUtil.addUsingGBL(labelButtonPanel, resetButton, gbc, 1, 0, 1, 1, 
								 GridBagConstraints.WEST, null);
		TreeViewUtil.addUsingGBL(labelButtonPanel, rgbLabel, gbc, 0, 1, 2, 1, 
								 GridBagConstraints.WEST, new Insets(1, 0, 1, 0));
        
      this.add(colorWellPanel, BorderLayout.NORTH);
      this.add(colorGridPanel, BorderLayout.CENTER);
      this.add(labelButtonPanel, BorderLayout.SOUTH);
      
		// setting for 'Edit'/'Reset' buttons in panel
		int minimumWidth = 
			Math.max(editButton.getPreferredSize().width + resetButton.getPreferredSize().width, 
					 COLORWELL_WIDTH);	
		// The width is the larger of the Edit and Reset widths together and 153 pixels. The height
		// is fixed at 216.
		setPreferredSize(new Dimension(minimumWidth, COLORWELL_HEIGHT));

		editButton.setMnemonic(TreeResUtil.getAccessMnemonic("ColorWellPanelEdit"));
		resetButton.setMnemonic(TreeResUtil.getAccessMnemonic("ColorWellPanelReset"));
		editButton.addActionListener(this);
		resetButton.addActionListener(this);
		// Edit starts disabled because no grid well is selected yet. onRadioSelection and
		// setSelected enable it only for indexes 3 to 38.
		editButton.setEnabled(false);
      
		// listener setup
		for (int i=0; i < colorWellButtons.length; i++)   {
        // Only grid wells react to double-clicks. The three fixed wells cannot be edited.
        if (i > 2)
         colorWellButtons[i].addMouseListener(this);
        addCommonListeners(colorWellButtons[i]);
		}      
	   
	   } // jbInit
	
    private void addCommonListeners(JRadioButton button)   {
        button.addFocusListener(this);
        button.addChangeListener(this);
    }
	
	public void attachTargetSwatchButton(ColorRadioButton button) {
	    // attach the color swatch button that defines the target color state
	    this.targetSwatchButton = button;
	}
	
	public JRadioButton[] getColorWellButtons() {
	    return colorWellButtons;
	}
	
	public void setDefaultColorWell() {
		// Set black and white
		colorWellButtons[0].setBackground(Color.BLACK);
		colorWellButtons[1].setBackground(Color.WHITE);
		// The no-color well gets white with alpha 0, so setSelected(Color) can tell it apart by
		// alpha alone.
		colorWellButtons[2].setBackground(new Color(255, 255, 255, 0));
		// Set other 36 colors	
		for (int i=3; i < COLORWELL_BUTTON_NUM; i++)   {
		    // Saved preference colors come first, then the built-in defaults. With no preferences,
		    // grid wells 3 to 32 take the 30 defaults and wells 33 to 38 take this panel's
		    // background.
		    if (prefsDefaults!=null && i < prefsDefaults.length+3)
			    colorWellButtons[i].setBackground(prefsDefaults[i-3]);
		    else if (i < defaults.length+3)
		        colorWellButtons[i].setBackground(defaults[i-3]);
		    else
		        colorWellButtons[i].setBackground(getBackground());
		}
	}
	
	/**
	 * Each grid well is stored as an ARGB int under "colorwell" plus its index from 0. For
	 * example, button 3 is stored as "colorwell0" and button 38 as "colorwell35".
	 */
	public void storeColorPreferences(Preferences options) {
		int[] colorArray = getColorWellArray();
		for (int i=0; i<colorArray.length; i++)
			options.putInt(COLORWELL+i, colorArray[i]);
	}

	public void applyColorPreferences(Color[] colors) {
		// Entry i sets button i + 3. With 10 colors, wells 3 to 12 use them, wells 13 to 32 use
		// defaults[10..29], and wells 33 to 38 use the background. new Color(int) ignores alpha,
		// so every result is opaque.
		int[] colorWellArray = new int[COLORWELL_BUTTON_NUM-3];	
		for (int i=0; i<colorWellArray.length; i++) {
			if (i < colors.length)
				colorWellArray[i] = colors[i].getRGB();
			else if (i < defaults.length)
                colorWellArray[i] = defaults[i].getRGB();
            else    // all else defaults to background color
                colorWellArray[i] = getBackground().getRGB();    
			colorWellButtons[i+3].setBackground(new Color(colorWellArray[i]));
		}
		// Keeping these colors lets a later Reset through setDefaultColorWell restore them instead
		// of the built-in defaults.
		prefsDefaults = colors;
	}

	private int[] getColorWellArray() {
		int[] colorArray = new int[COLORWELL_BUTTON_NUM-3];		
		for (int i=0; i<colorArray.length; i++)
	 		colorArray[i] = colorWellButtons[i+3].getBackground().getRGB();
		
		return colorArray;
	}
	
	private void popupColorChooser() {
  		// The dialog starts from the selected well's color. A null result means the user
  		// cancelled, and the well is left unchanged.
  		Color col = JColorChooser.showDialog(null,
  				TreeResUtil.getString("PDColorChooserTitleKey"),
  				colorWellButtons[selectedIndex].getBackground()
  				);
  				if (col != null)   {
        colorWellButtons[selectedIndex].setBackground(col);
        // The new color is copied into the target swatch through onRadioSelection. This happens
        // even if the well was already selected, because no selection change event would do it.
        onRadioSelection();  // set selected this colorwell
  				}        
    }

	public void stateChanged(ChangeEvent e) {
    // react when a colorwell button becomes selected
    if (e.getSource() instanceof ColorRadioButton) {
      // Change events also arrive for states such as rollover or pressed, so the handler acts only
      // while the source button is selected.
      JRadioButton currButton = (JRadioButton)e.getSource();
      if (currButton.isSelected())
        onRadioSelection();
    }
	}
	
	private void onRadioSelection() {
		int prevSelectedIndex = selectedIndex;
		selectedIndex = colorWellGroup.getIndexSelected();
		// make the target temp swatch color change & fire change for 'disable'
		if (targetSwatchButton != null) {
			// The target swatch takes both the color and the matching type from the chosen well.
			targetSwatchButton.setColor(colorWellButtons[selectedIndex]);
			// hooks into updating state of disabled radio button when the
			// paintIcon(..) isn't called, nor disabled icons
			if ((prevSelectedIndex == 1 && selectedIndex == ColorRadioButton.NOCOLOR_WELL_BUTTON) ||
			    (prevSelectedIndex == ColorRadioButton.NOCOLOR_WELL_BUTTON && selectedIndex == 1)) {
				// this works for the change of the disabled swatch image
			    targetSwatchButton.firePropertyChange("background", false, true);				
			}
		}
		editButton.setEnabled((this.selectedIndex > 2) && (this.selectedIndex < COLORWELL_BUTTON_NUM ));
	}
	
	public void mouseClicked(MouseEvent e)      {
        JRadioButton currentRadio = (JRadioButton)e.getComponent();
        // The first click of a double-click selects the well, so the chooser opens for the well
        // that was clicked.
        if (e.getClickCount() == 2)    {
          	popupColorChooser();
        }
	}
	public void mousePressed(MouseEvent e)    {}
	public void mouseReleased(MouseEvent e)    {}
	public void mouseEntered(MouseEvent e)    {}
	public void mouseExited(MouseEvent e) {}

	public void focusGained(FocusEvent e) { 
        // both speech and screen reader 
        ColorRadioButton button = (ColorRadioButton)e.getSource();
		// The same button provides the speech form for the accessible text and the numeric RGB
		// form for the on-screen label.
		AccessibilityUtil.setAccessibleText(button, button.toString(true)); // speech
        rgbLabel.setText(button.toString(false));
    }
    public void focusLost(FocusEvent e) {}

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if ((source instanceof JButton) &&
            (source == resetButton)) {
            setDefaultColorWell();
        }
        else if ((source instanceof JButton) &&
            (source == editButton)) {
            popupColorChooser();
        }
    }
    
    /** Programmatically sets a colorwell as selected based on a color
     * @param col The color to set as selected
     */
    public void setSelected(Color col) {
    	// early out
    	if (col == null) return;
    	
    	// check for transparent
    	if (col.getAlpha() == 0) {
    		// Any color with alpha 0 selects the no-color well (index 2), whatever its RGB values.
    		setSelected(ColorRadioButton.NOCOLOR_WELL_BUTTON);
    		return;
    	}
    	
    	// The search starts at index 0, so a color shared by several wells selects the lowest one.
    	// For example, opaque white selects well 1 even if a grid well is also white.
    	for (int i = 0; i < COLORWELL_BUTTON_NUM; i++) {
    		if (col.getRGB() == colorWellButtons[i].getBackground().getRGB()) {
    			setSelected(i);
    			return;
    		}
    	}
    	
    	// no match
    	setSelected(-1);
    }
    
    public int getRadioIndex(ColorRadioButton button) {
    	if (button == null) return -1;
    
    	for (int i = 0; i < COLORWELL_BUTTON_NUM;i++) {
    		if (button == colorWellButtons[i]) {
    			return i;
    		}
    	}
    	
    	// no match
    	return -1;
    }
    
    /** Programmatically sets a colorwell as selected based on an index
     * @param colorWellIndex The index of the colorwell color to set as selected
     */
    public void setSelected(int colorWellIndex) {
        // With the listener removed, stateChanged does not run onRadioSelection for this
        // selection. As a result, the target swatch is not changed, and selectedIndex and the
        // label are set here directly.
        if ((colorWellIndex >= 0) && 
			(colorWellIndex < COLORWELL_BUTTON_NUM)) {
	    	// Don't report a change when setting things programmatically
	    	// like this.
	    	colorWellButtons[colorWellIndex].removeChangeListener(this);
	        // The change listener is removed around this call so that a selection made in code
	        // does not update the target swatch.
	        colorWellButtons[colorWellIndex].setSelected(true);
	        colorWellButtons[colorWellIndex].addChangeListener(this);
	        rgbLabel.setText(colorWellButtons[colorWellIndex].toString(false));
	        selectedIndex = colorWellIndex;
        }
        else 
        	colorWellGroup.setSelected(null,false);
        // An out-of-range index, such as the -1 from setSelected(Color) when no well matches,
        // passes null to the group to clear its selection. It leaves selectedIndex unchanged and
        // disables Edit.
        editButton.setEnabled((colorWellIndex > 2) && (colorWellIndex < COLORWELL_BUTTON_NUM));
    }

  public void turnOffFocusOnSelect () {
    colorWellGroup.turnOnOrOffFocusOnSelect(false);
  }
  public void turnOnFocusOnSelect () {
    colorWellGroup.turnOnOrOffFocusOnSelect(true);
  }
}
