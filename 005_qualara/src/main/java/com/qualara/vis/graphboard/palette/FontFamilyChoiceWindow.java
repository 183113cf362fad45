/*
 * Offers every installed font family as a one-column grid of buttons. The families are ranked so
 * that a fixed list of common families comes first, then families that can draw "abcXYZ123", then
 * the rest in italics. Clicking a button copies the family name into the inherited item's action
 * command and fires it. The number of top-ranked families is counted while the buttons are made
 * and reported as reserved rows.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.paletteChoice.ButtonGridChoiceWindow;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Font family choice window in Graphboard.
 *
 */
public class FontFamilyChoiceWindow extends ButtonGridChoiceWindow {
    /**
     * Counted in makeButtons, so it stays zero until the buttons have been made.
     */
    private int goodFonts;

	public FontFamilyChoiceWindow(Graphboard graphboard) {
		super(graphboard, false);
	}
	
	protected JButton[][] makeButtons(Graphboard graphboard) {
		String[] fontNames = getFontNames();
		JButton[][] buttons = new JButton[fontNames.length][1];

		for (int i=0; i<buttons.length; ++i) {
			final JButton button = new JButton(fontNames[i]);
			int index = getIndex(fontNames[i]);
			if (index == 1) ++goodFonts;
			if (index == 3) button.setFont(button.getFont().deriveFont(Font.ITALIC));
			button.setActionCommand(fontNames[i]);
			button.setHorizontalAlignment(SwingConstants.LEADING);
			button.setOpaque(false);
			
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The action command carries the chosen family name to the item's action.
					item.setActionCommand(button.getActionCommand());
					item.fireAction();
				}
			});
			
			// Renders the tooltip in the family's own face at 12 points.
			button.setToolTipText("<html><font face=\""+fontNames[i]+"\" point-size=\"12\">"+fontNames[i]+"</font></html>");
			buttons[i][0] = button;
		}
		return buttons;
	}
	
	protected int getReservedRows() {
		return goodFonts;
	}
	
	private boolean canDisplay(String fontName, String text) {
		Font font = new Font(fontName, Font.PLAIN, 24);
		// canDisplayUpTo gives -1 only when every character of the text can be shown.
		return font.canDisplayUpTo(text) == -1;		
	} 
	 	
	private String[] getFontNames() {
		GraphicsEnvironment eg = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] fontNames = eg.getAvailableFontFamilyNames();
		// For example "Verdana" and "Arial" both rank 1 and sort alphabetically as Arial, then
		// Verdana, ahead of any rank 2 or 3 family, so rank 1 fills the first goodFonts rows.
		Arrays.sort(fontNames, new FontOrderer());
		return fontNames;
	}
	
	//1 for good, 2 for reasonable, 3 for worst
	private int getIndex(String fontName) {
		if (fontName.startsWith("Comic") || fontName.equals("Arial") || fontName.equals("Arial Black") || fontName.equals("Arial Narrow")
				|| fontName.startsWith("Times") || fontName.equals("Courier") || fontName.equals("Helvetica") || fontName.startsWith("Monotype")
		        || fontName.equals("Verdana"))
			return 1;
		
		if (canDisplay(fontName, "abcXYZ123"))
			return 2;
		
		return 3;
	}
    
    private class FontOrderer implements Comparator {
    	public int compare(Object o1, Object o2) {
    		int ind1 = FontFamilyChoiceWindow.this.getIndex(o1.toString());
    		int ind2 = FontFamilyChoiceWindow.this.getIndex(o2.toString());
    		
    		if (ind1 == ind2)
    			return o1.toString().compareTo(o2.toString());
    		
    		// Ranks run from 1 to 3, so the difference cannot overflow.
    		return ind1 - ind2;
    	}
    }
}
