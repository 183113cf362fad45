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
 * Grid of font family names, one per row, with the preferred group sorted to the top and counted
 * as reserved rows.
 */
public class FontFamilyChoiceWindow extends ButtonGridChoiceWindow {

  /** number of fonts in the preferred group shown at the top of the list */
  private int goodFonts;

  private String[] fontNames;

  public FontFamilyChoiceWindow(Graphboard m_graphboard) {
    super(m_graphboard, false);
  }

   protected JButton[][] makeButtons(Graphboard m_graphboard) {
     String[] names = getFontNames();
     final JButton[][] buttons = new JButton[names.length][1];
     for (int i = 0; i < buttons.length; i++) {
       final JButton button = new JButton(names[i]);
       // Group 1 is the fixed preferred set, 2 fonts that render plain ASCII, 3 fonts that cannot
       // and are shown in italic.
       int group = getIndex(names[i]);
     	 // goodFonts is only incremented here, so calling makeButtons twice would double the
     	 // reserved row count.
     	 if (group==1)
     	   goodFonts++;
       if (group==3) {
       	 Font f = button.getFont().deriveFont(Font.ITALIC);
       	 button.setFont(f);
       }
       button.setActionCommand(names[i]);
       button.setHorizontalAlignment(SwingConstants.LEADING);
       button.setOpaque(false);
       button.addActionListener(
           new ActionListener() {
             public void actionPerformed(ActionEvent event) {
               item.setActionCommand(button.getActionCommand());
               item.fireAction();
             }
           });
       String fontName = names[i];
       // The tooltip is HTML so the name is previewed in its own face; a family name containing a
       // quote would break the markup.
       String s = "<html><font face=\"" + fontName + "\" point-size=\"12\">" + fontName + "</font></html>";
       button.setToolTipText(s);
       buttons[i][0] = button;
     }
     return buttons;
	 }

	 /**
	  * Function inherited from ButtonGridChoiceWindow, which defines the number to reserve 
	  * when drawing the pop-up grid.
			* 
			* @return int
			*/
	 protected int getReservedRows() {
	   // Valid only after makeButtons has run; before that it is zero.
	   return goodFonts;
	 }

  /**
   * Whether the named font can display every character of the given string
   * @param name
   * @return
   */
  private boolean canDisplay(String name, String canDisplay) {
    Font font = new Font(name, Font.PLAIN, 24);
    return font.canDisplayUpTo(canDisplay) == -1;
  }

  /**
   * Computed once and cached; the sort groups by getIndex, then alphabetically within a group.
   */
  String[] getFontNames() {
    if (fontNames == null) {
      GraphicsEnvironment gge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      fontNames = gge.getAvailableFontFamilyNames();
      Arrays.sort(fontNames, new FontOrderer());
    }
    return fontNames;
  }

	 // sort exceptions to the top of the list
	 private class FontOrderer implements Comparator {
		 public int compare(Object o1, Object o2) {
			 int a = getIndex(o1.toString());
			 int b = getIndex(o2.toString());
			 if (a==b)
				 return o1.toString().compareTo(o2.toString());
			 else
				 return a -b;
		 }
	 }

	/**
	 * Indicates the group to which a font belongs
	 * @param name
	 * @return
	 */
  private int getIndex(String name) {
    // Names are matched exactly or by prefix and are case sensitive, so "arial" would not count as
    // preferred.
    boolean isException = (name.startsWith("Comic")
          || "Arial".equals(name)
          || "Arial Black".equals(name)
          || "Arial Narrow".equals(name)
          || name.startsWith("Times")
          || "Courier".equals(name)
          || "Helvetica".equals(name)
    			  || name.startsWith("Monotype")
    			  || "Verdana".equals(name));
    int group = 1;  
    if (!isException) {
      // canDisplayUpTo returns -1 only when every character of the sample can be drawn.
      if (!canDisplay(name, "abcXYZ123"))
        group= 3;
      else
         group = 2;
    }
    return group;
  }

}
