package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * An item in the graphboard toolbar which allows selection from a list of fonts
 * available on the current system.
 */
public class FontFamilyItem extends PaletteFontItem implements ItemListener, FocusListener {

  private static final int FONT_SIZE_SMALL_ICONS = 12;
  private static final int FONT_SIZE_LARGE_ICONS = 18;
	private static final int COMBO_WIDTH = 100;

	private final int fontSize; // size used to render the list entries

  private FontItem[] fontItems;
  private JComponent editor;

  /**
   * Creates a new {@link FontFamilyItem} object
   *
   * @param action the action associated with this object
   * @param model the graphboard
   * @param tooltip the tooltip of the combo box
   */
  public FontFamilyItem(final Action action, final Graphboard model, String tooltip) {
    super("font",action, null, model);
		// ITEM_HEIGHT of 16 means small icons and list fonts of 12 points; any other height uses
		// 18 points.
		fontSize = PaletteItem.ITEM_HEIGHT==16 ? FONT_SIZE_SMALL_ICONS : FONT_SIZE_LARGE_ICONS;
    build(tooltip);
  }

  void build(String tooltip) {
    String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    fontItems = new FontItem[fontNames.length];
    for (int i = 0; i < fontNames.length; i++)
      fontItems[i] = new FontItem(fontNames[i]);
    // The sort compares group only; Arrays.sort on objects is stable, so each group keeps the
    // order the environment returned.
    Arrays.sort(fontItems, new FontOrderer());
    combo = new JComboBox(fontItems);
    combo.setEditable(false);
    // render each entry in its own font
    combo.setRenderer(new FontItemRenderer());
    combo.setToolTipText(tooltip);
    combo.setPreferredSize(new Dimension(COMBO_WIDTH, PaletteItem.ITEM_HEIGHT));
    combo.addItemListener(this);
    combo.addFocusListener(this);
    addCommonKeyBindingsOnCombo(combo,this);
    combo.getActionMap().put("replace", new ReplaceAction());
    // The combo is not editable, but the editor component is still used to show the chosen font in
    // setFontAttributeAndUpdateButton.
    editor = (JComponent)combo.getEditor().getEditorComponent();
  }

  public void itemStateChanged(ItemEvent evt) {
    // isChangeInternal suppresses the event fired by programmatic setSelectedItem, so syncing to
    // the model does not re-apply the font.
    if (!isChangeInternal && evt.getStateChange() == ItemEvent.SELECTED) { // ignore any internal calls, just user clicks.
      setActionCommand(combo.getSelectedItem().toString());
      // Arrow key navigation only previews a selection; the font is applied and originalValue
      // updated only on a real choice.
      if (!isNavigating){ //change font if not navigating e.g not a UpDown or LeftRight
      	originalValue = getActionCommand(); // should be set only after a font has been chosen
        fireAction();
      }
      //reset the flag -isNavigating- used to control navigation by Up, Down, Left and Right
      isNavigating = false;      
    }
  }
  
  public String getActionCommand() {
    return combo.getActionCommand();
  }

  public void setActionCommand(String command) {
    combo.setActionCommand(command);
  }

  protected BufferedImage createImage() {
    return null;
  }

  public JComponent getMainButton() {
    return combo;
  }

  protected void setFontAttributeAndUpdateButton(final StyleSpecification elem) {
  	// check for null elem as well as non-null return value
  	String current = elem != null ? elem.getFontFamily() : null;
  	if (current != null) {
  	  // The flag must be cleared on every path, including when no entry matches, or later user
  	  // clicks would be ignored.
  	  isChangeInternal = true;
  		for (int i = 0; i < fontItems.length; i++) {
  			// Matching is exact and case sensitive against the installed family names.
  			if (current.equals(fontItems[i].getFontFamily())) {
  				combo.setSelectedItem(fontItems[i]);
  				editor.setFont(fontItems[i].getFont());
  				this.setActionCommand(fontItems[i].getFontFamily());
  				isChangeInternal = false; // this work got done setting the updated font
  				return;
  			}
  		}
  	// strangely, the font is not in the list
  	isChangeInternal = false;
  	}
  }

  public void modelChanged(NviznModelEvent evt) {
    // on event change, it sets the correct font based on the attribute.
    // on dropdown change, it sets attribute.
    // on dropdown navigation, it tries to keep the original font, given as default, and does nothing.
    HitInfo hit = model.getHitItem();
    if (isNotText(hit))
      combo.setEnabled(false);
    else {
      combo.setEnabled(true);
      updateButton(hit);
    }
    // Keeps the action enabled state in step with the combo, so it is disabled whenever the hit is
    // not text.
    if (action instanceof StatefulAction) {
      ((StatefulAction)action).setActive(combo.isEnabled());
    }
    //reset the flag -isNavigating- used to control navigation by Up, Down, Left and Right
    isNavigating = false;
  }

  /**
   * Same grouping rule as FontFamilyChoiceWindow.getIndex; change both together so the two lists
   * agree.
   */
  private int getFontGroup(String name) {
    boolean isException = (name.startsWith("Comic")
        || "Arial".equals(name)
        || "Arial Black".equals(name)
        || "Arial Narrow".equals(name)
        || name.startsWith("Times")
        || "Courier".equals(name)
        || "Helvetica".equals(name)
  			  || name.startsWith("Monotype")
  			  || "Verdana".equals(name));
    int group = 1;  // the normal list
    if (!isException) {
      // fonts that can't show plain ascii letters and digits go into the italic group
      Font font = new Font(name, Font.PLAIN, 24);
      if (font.canDisplayUpTo("abcXYZ123") != -1)
        group = 3;
      else
        group = 2;  // the unusual fonts with Ascii, but not on default list
    }
    return group;
  }

  private class FontItem {
    private String fontFamily;
    private int group;

    FontItem(String family) {
      fontFamily = family;
      group = getFontGroup(family);
    }

    /* Which list the font should appear on --normal or where italic should be used */
    int getGroup() {
      return group;
    }

    public Font getFont() {
      // A new Font is built on every call, which happens once per rendered cell.
      return new Font(fontFamily, Font.PLAIN, fontSize);
    }

    public String toString() {
      return fontFamily;
    }

    public String getFontFamily() {
      return fontFamily;
    }
    
  }

  /**
   * This inner class is used to display the font item in the list as the font item.
   * In contrast, {@link DefaultListCellRenderer} will cause it to be shown in the default LAF font.
   */
  private class FontItemRenderer extends DefaultListCellRenderer {
    private Font italic;
    public FontItemRenderer() {
      String family = new JLabel().getFont().getFamily();
      italic = new Font(family, Font.ITALIC, fontSize);
    }
    public Component getListCellRendererComponent(JList list,
          Object value, int index, boolean isSelected, boolean cellHasFocus) {
      if (value instanceof FontItem) {
        FontItem fontItem = (FontItem) value;
        // Group 3 fonts cannot draw their own ASCII name, so they are shown in the default label
        // family in italic.
        if (fontItem.getGroup() == 3)
          setFont(italic);
        else
          setFont(fontItem.getFont());
        setText(fontItem.toString());
      }
      // Colors are set by hand because super.getListCellRendererComponent is never called.
      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      } else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      return this;
    }
  }



  // sort exceptions to the top of the list
  private class FontOrderer implements Comparator<FontItem> {
    public int compare(FontItem o1, FontItem o2) {
      return o1.getGroup() - o2.getGroup();
    }
   }

  private class ReplaceAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
      setActionCommand(combo.getSelectedItem().toString());
      fireAction();
    }
  }
}
