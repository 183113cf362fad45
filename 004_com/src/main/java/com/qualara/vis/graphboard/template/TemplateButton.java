/*
 * A toggle button for one template in the gallery. Its action supplies the template's multi-line
 * name and icon. A template that TemplateHelper reports as too new gets a grayed-out icon and a
 * special action command, so a click on it first offers a modal info dialog. Both a click and
 * gaining focus push the template into the shared TemplateSelection. Arrow keys and Ctrl+Tab ask
 * TemplateSelection.moveSelection to move from this button's grid position, which is stored
 * through setRowAndColumn and stays at 0,0 until that is called.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.util.InfoMessageDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * Provides the template button representing each template in the gallery
 */
public class TemplateButton extends JToggleButton {

	/**
	 * True when the lowercased os.name contains "mac"; on that platform the look-and-feel border
	 * is kept, and elsewhere an empty border pads the button by 8, 10, 2 and 10 pixels.
	 */
	final private static boolean isMac=System.getProperty("os.name").toLowerCase().indexOf("mac")!= -1;
	
	/**
	 * Marks a grayed too-new button; TemplateButtonAction compares the source's action command
	 * with it to decide whether to offer the info dialog.
	 */
	private final static String TOO_NEW_ACTION = "tooNewAction";
	
	private BuildableTemplate template;
	private TemplateSelection selection;
	private TemplateModel model;
	/**
	 * Grid position read by FocusMoverKeyListener when it asks the selection to move.
	 */
	private int row;
	private int column;
	public TemplateButton(BuildableTemplate aTemplate, TemplateSelection selection, 
			TemplateModel model) {
		template = aTemplate;
		this.selection = selection;
		this.model = model;
	    // The action is set before the too-new branch, because setAction takes text and icon from
	    // the action; setIcon and setActionCommand below must override those values afterwards.
	    setAction(new TemplateButtonAction());
		setHorizontalTextPosition(AbstractButton.CENTER);
		setVerticalTextPosition(AbstractButton.BOTTOM);
		setHorizontalAlignment(AbstractButton.CENTER);
		setVerticalAlignment(AbstractButton.CENTER);
		if(!isMac)
			setBorder(BorderFactory.createEmptyBorder(8, 10, 2, 10));
		// gray out the icon of a template that is too new
		if (TemplateHelper.templateIsTooNew(aTemplate)) {

            ImageIcon iconUnavaliable = TemplateHelper.getIcon(aTemplate.getTemplate(), aTemplate.getTemplate().getLocalizedName());
            Image image = iconUnavaliable.getImage();
            int height = image.getHeight(null);
            int width = image.getWidth(null);
			// now mask it
			Graphics g2 = image.getGraphics();
			// Fills the whole image with gray at alpha 128 of 255, so the original icon still
			// shows through at about half strength.
			g2.setPaintMode();
			g2.setColor (new Color(128, 128, 128, 128));
			g2.fillRect(0,0, width, height);
			g2.dispose();
			setIcon(iconUnavaliable);
			setActionCommand(TOO_NEW_ACTION);
		}
		setToolTipText(aTemplate.getTooltip(model.getLocale()));
		// Fixing the size and maximum size to the preferred size keeps layouts from stretching the
		// button.
		Dimension dim = getPreferredSize();
		setSize(dim);
		setMaximumSize(dim);
		addFocusNavigation();

	}

	/**
	 * Provides all the necessary behavior for making the template button support
	 * focusable behavior.
	 */
	private void addFocusNavigation() {

		// Only plain Tab and Shift+Tab remain focus traversal keys, so Ctrl+Tab is not taken by
		// the focus manager and reaches FocusMoverKeyListener.
		setForwardKeyKeyStrokes();
		setBackwardKeyKeyStrokes();
		addFocusListener(new TemplateButtonFocusListener());
		addKeyListener(new FocusMoverKeyListener());

	}
	
	void setRowAndColumn(int row, int column) {
		this.row = row;
		this.column = column;
	}
	
	boolean isRowAndColumn(int pRow, int pColumn) {
		return pRow == this.row && pColumn == this.column;
	}

	/**
	 * Moves the template selection with the arrow keys, and to the next or
	 * previous component with Ctrl+Tab and Ctrl+Shift+Tab.
	 */
	private class FocusMoverKeyListener extends KeyAdapter {

		@Override
		public void keyPressed(KeyEvent keyEvent) {
			
			// Each arrow event is consumed so the button's default key handling does not act on it
			// as well.
			if(keyEvent.getKeyCode() == KeyEvent.VK_LEFT) {
				keyEvent.consume();
				selection.moveSelection(row, column, TemplateSelection.Direction.LEFT);
			} else if(keyEvent.getKeyCode() == KeyEvent.VK_RIGHT) {
				keyEvent.consume();
				selection.moveSelection(row, column, TemplateSelection.Direction.RIGHT);
			} else if(keyEvent.getKeyCode() == KeyEvent.VK_UP) {
				keyEvent.consume();
				selection.moveSelection(row, column, TemplateSelection.Direction.UP);
			} else if(keyEvent.getKeyCode() == KeyEvent.VK_DOWN) {
				keyEvent.consume();
				selection.moveSelection(row, column, TemplateSelection.Direction.DOWN);
			} else if(keyEvent.getKeyCode() == KeyEvent.VK_TAB) {
				// A plain Tab returns unconsumed, so the focus manager handles it as the traversal
				// key set up above.
				if(!keyEvent.isControlDown()) {
					return;
				}
				keyEvent.consume();
				
				if(keyEvent.isShiftDown()) {
					selection.moveSelection(row, column, TemplateSelection.Direction.PREVIOUS_COMPONENT);
				} else {
					selection.moveSelection(row, column, TemplateSelection.Direction.NEXT_COMPONENT);
				}
			}
			
		}

	}

	/**
	 * Executes an action when this component gains the focus.
	 */
	private class TemplateButtonFocusListener implements FocusListener {

		public TemplateButtonFocusListener() {
			super();
		}

		public void focusGained(FocusEvent focusEvent) {
			// Moving focus onto a button selects it, so keyboard traversal alone changes the
			// chosen template.
			setSelected(true);
			selection.setSelectedTemplate(template);
		}

		public void focusLost(FocusEvent focusEvent) {
		}

	}

	/**
	 * Button action carrying the template's multi-line name and icon.
	 */
	private class TemplateButtonAction extends AbstractAction {

		TemplateButtonAction() {
			super(TemplateHelper.getMultiLineNameText(template.getDisplayName()), TemplateHelper
					.getIcon(template.getTemplate(), null)); 
		}

		public void actionPerformed(ActionEvent arg0) {
			// Events whose source is not an AbstractButton are ignored.
			if (arg0.getSource() instanceof AbstractButton) {
				AbstractButton source = (AbstractButton) arg0.getSource();
				if (source.getActionCommand() != null && source.getActionCommand().equals(TOO_NEW_ACTION)) {
					boolean showDlg = TemplateHelper.showDialog(template, model);
					if (showDlg) {
						InfoMessageDialog dialog = new  InfoMessageDialog(source, "showInfoForTooNew",null);
						dialog.setModal(true);
						dialog.setVisible(true);
						// The checkbox state in the dialog is passed on so TemplateHelper can
						// record whether to show it again.
						TemplateHelper.applyNoDialog(dialog.isChecked(), template, model);
					}
				}

				// A click toggles the button; if that left it selected, the template is published.
				// If the click turned it off, it is switched back on without publishing again, so
				// the button cannot be deselected by clicking.
				if (source.isSelected()) {
					selection.setSelectedTemplate(template);
				}
				else {
					source.setSelected(true);
				}
				
			}
		}
	}

	/**
	 * Sets the keyboard keys to use when navigating forward.
	 */
	private void setForwardKeyKeyStrokes() {

		Set newForwardKeys = new HashSet();
		newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				newForwardKeys);
	}

	/**
	 * Sets the keyboard keys to use when navigating backward.
	 */
	private void setBackwardKeyKeyStrokes() {

		Set newBackwardKeys = new HashSet();
		newBackwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
				InputEvent.SHIFT_MASK));
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
				newBackwardKeys);
	}



}
