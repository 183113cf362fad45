package com.qualara.vis.graphboard.util;

import com.qualara.vis.graphboard.palette.PaletteItem;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This class extends JTextField to handle some specific GB UX requirements
 * Eg: setBorder, setHorizontalAlignment and setFont
 */
public class GBTextField extends JTextField{
	
	public GBTextField(){
		super();
		setDefaultLook();
	}
	
	/**
	 * @param aString
	 * @param aNumberOfColumns
	 */
	public GBTextField(String aString, int aNumberOfColumns){
		super(aString, aNumberOfColumns);
		setDefaultLook();
	}	
	
	private void setDefaultLook(){
		setBorder(new EnableDependentBorder(UISkin.slidertrack));
		setHorizontalAlignment(SwingConstants.CENTER);
		// Panels with items taller than 20 use 14pt text, others 10pt, so the field matches the
		// palette item height.
		setFont(PaletteItem.ITEM_HEIGHT > 20 ? 
				getFont().deriveFont(14.0f) :
				getFont().deriveFont(10.0f));
	}
}
