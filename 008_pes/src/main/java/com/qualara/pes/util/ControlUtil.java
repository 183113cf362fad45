package com.qualara.pes.util;

import com.qualara.pes.util.locale.UILocale;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is a collection of various common utilities 
 * used across various UI data controls.
 * 
 */
public class ControlUtil {

	/**
	 * The character used to determine the width of the 
	 * table columns.
	 */
	static public char WIDE_CHAR = '_';

    /**
     * Factory method which creates a JLabel for the given UI
     * control using the label text and mnemonic defined in the
     * locale configuration for the given label key.
     * 
     * Example:
     * 
     *  The following are the corresponding properties for the label key 
     *  "AddVarsDialog.AvailableVarsStr".
     *  
     *  AddVarsDialog.AvailableVarsStr=Available Variables:
     *  AddVarsDialog.AvailableVarsStr.Access=65
     * 
     * If no label text is found for "labelKey", the key itself is used
     * as the label text. For an editable combo box, the label is set for
     * its editor component.
     * 
     * @param component the UI control which the label is for
     * @param labelKey the lookup key for this label
     * @return           A <code>JLabel</code>
     */
    public static JLabel createLabelFor(JComponent component, String labelKey) 
    {
    	String ltext = UILocale.getLabel(labelKey);
    	// A missing locale entry shows the raw key, so a missing translation still produces a
    	// visible label.
    	JLabel label = new JLabel(ltext == null ? labelKey : ltext);  
    	
    	JComponent actualComp = component;
    	// For an editable combo the text field inside it gets the focus, so the label's mnemonic
    	// must point at that editor and not the combo.
    	if (isEditableCombo(component))
    		actualComp = getComboEditor(component);
                                                                                                   
    	label.setLabelFor(actualComp);
    	
    	Integer access = UILocale.getAccessKey(labelKey);
    	// The access value is passed as a key code, as in the .Access=65 example.
    	if (access != null)
    		label.setDisplayedMnemonic(access.intValue());

        return label;
    }
    
    /*
     * returns whether an JComponent is an editable JComboBox
     */
    public static boolean isEditableCombo(JComponent comp) 
    {
    	return ((comp instanceof JComboBox) && ((JComboBox) comp).isEditable());
    }
    
    public static JTextField getComboEditor(JComponent comp)
    {
    	JTextField rc = null;
        if (isEditableCombo(comp)) {
        	ComboBoxEditor editor = ((JComboBox) comp).getEditor();
        	// The cast assumes the combo's editor component is a JTextField, which holds for the
        	// standard editor.
        	rc = (JTextField) editor.getEditorComponent();
        }
    	return rc;
    }
    	
  
    
    //
    // Compact Button Factories
    //
        
    /**
     * Creates a Compact Button using the given predefined <code>Action</code>
     * 
     * @param action       Predefined <code>Action</code> for this button.
     * @param addListener  whether the action is also added as a listener
     * @param isFocusTraversable - whether the button can be focused         
     * 
     * @return             A <code>JButton</code>
     */
    public static JButton createCompactButton(Action action, 
    		final boolean addListener, final boolean isFocusTraversable) 
    {
        JButton button   = createCompactButton(isFocusTraversable);
        // setAction resets text, icon and enabled state from the action, so later changes must
        // come after it.
        button.setAction(action); // must be done first otherwise some properties set by action not done
        if (addListener)
        	addActionListener(button, action); // must be done after setAction above
        return button;
    }
      
    /**
     * Creates a Compact Button with no text label and no icon.  
     * @param isFocusTraversable - whether the button can be focused         
     * @return             A <code>JButton</code>
     */
    public static JButton createCompactButton(boolean isFocusTraversable) {
        JButton button   = new JButton();
        button.setFocusable(isFocusTraversable);  
        // A one-pixel margin on each side is what makes the button compact.
        button.setMargin(new Insets(1, 1, 1, 1));
        return button;
    }
        
     /**
     * Add <code>ActionListener</code> to the button.
     * 
     * In components that don't like to have ActionListeners 
     * it's easier to supply this method proxy as the listener
     * 
     * @param action       A <code>javax.swing.action </code>
     */
    public static void addActionListener(AbstractButton button, Action action) 
    {
        if(action != null) {
            if (!Arrays.asList(button.getActionListeners()).contains(action))
                button.addActionListener(action);
            // The enabled state is copied once; later changes to the action are not followed by
            // this listener.
            button.setEnabled(action.isEnabled());
        } else {
        	button.setEnabled(false);
        }
    }
    
    /**
     * Centers the dialog and shows it in front.
     * @param dialog the dialog to show
     */
    public static void showDialogToFrontCenter(JDialog dialog) 
    {
    	Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenSize = kit.getScreenSize();
		Dimension dlgSize = dialog.getPreferredSize();
		// Centers on the whole screen using the preferred size; a dialog of 400x300 on a 1920x1080
		// screen lands at (760, 390).
		dialog.setLocation((screenSize.width - dlgSize.width)/2,
				(screenSize.height - dlgSize.height)/2);
		dialog.toFront();
		dialog.setVisible(true);	
    }

    /**
     * Centers the dialog over its parent window (over the screen when it has none) and, when asked,
     * brings it to the front and shows it. A modal dialog returns from here once it is closed.
     * 
     * @param dialog the dialog to place
     * @param show whether to show the dialog
     */
    public static void showDialogToFrontCenterOfParent(JDialog dialog, boolean show) 
    {
		dialog.setLocationRelativeTo(dialog.getParent());
		if (show)
		{
			dialog.toFront();
			dialog.setVisible(true);
		}
    }
    
    
    /**
     * Sets the preferred column widths based on the width of 
     * <code>WIDE_CHAR</code>.
     * 
     * @param table - the table to set widths
     * 
     * @param columnWidths - array of relative column widths
     * 
     * @param minColumnWidth - the minimum column width 
     * 
     * @param rows - number of rows
     */
    public static void setTableDimensions(JTable table, int[] columnWidths, 
    		int minColumnWidth, int rows)
    {
        TableColumnModel columnModel = table.getColumnModel();
        FontMetrics ft =  table.getFontMetrics(table.getFont());
        // All widths are measured in widths of WIDE_CHAR, so each entry in columnWidths is a
        // character count.
        int sw = ft.charWidth(WIDE_CHAR);
        int sh = table.getRowHeight();

        int cols = setPreferredWidths(columnModel, columnWidths, sw);
        setMinColumnWidth(columnModel, minColumnWidth, sw);
		// The viewport is sized from the sum of the relative widths plus one pixel; widths 10 and
		// 20 with a 7-pixel char give 211 wide, and 5 rows of height 16 give 80 high.
		table.setPreferredScrollableViewportSize(new Dimension(sw * cols + 1, sh * rows));
       
    }
    
  
    /*
     * sets the preferred column widths
     */
    private static int setPreferredWidths(
    		TableColumnModel columnModel,
    		int[] columnWidths,
    		int charWidth)
    {
    	int total = 0;
    	for (int i = 0; i < columnWidths.length; i++) {
    		// columnWidths must not be longer than the number of columns in the model, or
    		// getColumn throws.
    		TableColumn col = columnModel.getColumn(i);
    		total += columnWidths[i];
    		col.setPreferredWidth(charWidth * columnWidths[i]);
    	}
    	return total;
    }
    
    /*
     * sets the min column widths
     */
    private static int setMinColumnWidth(TableColumnModel columnModel,
    		int minColumnWidth,
    		int charWidth)
    {
    	int cols = columnModel.getColumnCount();
    	int size = minColumnWidth * charWidth;
    	for (int i = 0; i < cols; i++) {
    		TableColumn col = columnModel.getColumn(i);
    		// The minimum applies to every column, including those with no entry in columnWidths.
    		col.setMinWidth(size);
    	}
    	return size * cols;
    }
    
    
	/** 
	 * Draw a dashed rectangle on given graphics & bounding box
	 * 
	 * @param graphics - the graphics object
	 * @param focusColor - the color used to draw the dashed rect
	 * @param component - the component that owns the focus
	 * @param focusRect - the rect bounding interior focus
	 */
    public static void paintFocus(Graphics graphics, Color focusColor, 
    		JComponent component, Rectangle focusRect) 
    {
        if (component.hasFocus()) {
        	if (focusColor == null)
        		focusColor = UIManager.getColor(
        				"ToggleButton.focus");
        	
        	Color oldColor = graphics.getColor(); 
        	graphics.setColor(focusColor);
        	BasicGraphicsUtils.drawDashedRect(graphics,
                    focusRect.x, focusRect.y,
                    focusRect.width, focusRect.height);
            graphics.setColor(oldColor);
        }
    }
}
