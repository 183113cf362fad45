/*
 * Shows a popup grid of buttons built by a subclass, either in one grid or as reserved top rows
 * and the remaining rows split by a separator. The constructor detaches any button action that
 * listens to the model and registers this window instead. modelChanged then forwards each event to
 * the action of the top-left button only and copies that button's enabled state to every button.
 * Arrow keys move focus around the grid with wraparound, and Escape or any button press hides the
 * window. SelectButtonAction first copies the pressed button's action command into the palette
 * item and fires it.
 */
package com.qualara.vis.graphboard.paletteChoice;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.UiHelper;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.LineBorder;

public abstract class ButtonGridChoiceWindow extends ChoiceWindow implements ActionListener, NviznModelEventListener {

	/**
	 * Indexed [row][column]; row 0 sets the grid's column count.
	 */
	protected final JButton[][] buttons;

	protected ButtonGridChoiceWindow(Graphboard graphboard, boolean isToolbarVisual) {
		super(graphboard);

		// makeButtons, getReservedRows and getReservedRowGap run inside this constructor, before a
		// subclass's own field initializers, so overrides must not depend on those fields.
		buttons = makeButtons(graphboard);

		// model changes reach the button actions through this window's modelChanged
		for (JButton[] buttonRow : buttons) {
			for (JButton button : buttonRow) {
				if (button.getAction() instanceof NviznModelEventListener)
					graphboard.getModel().removeListener((NviznModelEventListener)button.getAction());
			}
		}

		// Registered once here, so a model event reaches the button actions only through
		// modelChanged.
		graphboard.getModel().addListener(this);
		
		int reservedRows = getReservedRows();
		int reservedRowGap = getReservedRowGap();
		
		// With the defaults (0 reserved rows, gap 10) the else branch puts every button in one
		// grid on this panel. The split form is used when rows are reserved or when the gap is not
		// positive.
		if ((reservedRows != 0) || (reservedRowGap <= 0)) {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			JPanel reservedRowPanel = new JPanel();
			JPanel remainderButtonsPanel = new JPanel();
			
			placeButtons(buttons, reservedRowPanel, 0, reservedRows, isToolbarVisual);			
			placeButtons(buttons, remainderButtonsPanel, reservedRows, buttons.length, isToolbarVisual);

			reservedRowPanel.setOpaque(false);
			remainderButtonsPanel.setOpaque(false);
			
			JSeparator separator = new JSeparator();
			// The gap is split evenly above and below the separator: with a gap of 10 and a
			// separator preferring 2 pixels, each strut is 4. No struts are added when the result
			// is 0 or less.
			int vGap = (int)((reservedRowGap - separator.getPreferredSize().getHeight()) / 2);
			
			add(reservedRowPanel);
			if (vGap > 0)
				add(Box.createVerticalStrut(vGap));
			add(separator);
			if (vGap > 0)
				add(Box.createVerticalStrut(vGap));
			add(remainderButtonsPanel);			
		} else {
			placeButtons(buttons, this, 0, buttons.length, isToolbarVisual);			
		}	

		addKeyBindings();
	}

	public JButton[][] getButtons() {
		return buttons;
	}
	
	protected int getReservedRowGap () {
		return 10;
	}

	/**
	 * Row 0 gives the column count and a later row may be shorter; rows startRow to endRow-1 are
	 * placed, and an empty array adds nothing.
	 */
	private void placeButtons(JButton[][] buttons, JPanel onPanel, int startRow, int endRow, boolean isToolbarVisual) {
		//TODO handle buttons with irregular grid layout. Get the placement from the Button itself
		if (buttons.length == 0)
			return;

		// needed with isToolbarVisual false
		int gaps = isToolbarVisual ? 0 : 2; 
		// Zero rows lets GridLayout add rows as buttons are added, with a fixed column count taken
		// from row 0.
		onPanel.setLayout(new GridLayout(0, buttons[0].length, gaps, gaps));

		for (int i = startRow; i < endRow; i++) {
			for (int j = 0; j < buttons[i].length; j++) {
				JButton button = buttons[i][j];
				modifyButtonLook(button, isToolbarVisual);
				addListeners(button);
				onPanel.add(button);
			}
		}
	}

	/**
	 * Checking first keeps this window from being added twice when a button is placed again.
	 */
	private void addListeners(JButton button) {
		// Add the action and focus listeners if they are not already there
		if (!isListener(ActionListener.class, button))
			button.addActionListener(this);
		if (!isListener(FocusListener.class, button))
			button.addFocusListener(this);		
	}

	/**
	 * Compares each listener by identity with this window.
	 */
	private boolean isListener(Class listenerClass, JButton button) {
		for (EventListener listener : button.getListeners(listenerClass)) {
			if (listener == this)
				return true;
		}
		return false;
	}

	private void modifyButtonLook(JButton button, boolean isToolbarVisual) {
		if (isToolbarVisual) {
			// In toolbar style a fully transparent 2-pixel border keeps the spacing without
			// drawing anything.
			button.setBorder(new LineBorder( new Color(0,0,0,0), 2, false ));
			button.setFocusPainted(true);
		} else {
			button.setBorder(null);
			button.setBorderPainted(false);			
		}
		button.setContentAreaFilled(false);
		button.setFocusable(true);
	}

	private void moveFocusLeft () {
		Point currentFocusPoint = getFocusOwner();
		if (currentFocusPoint == null)
			return;

		int currentCol = currentFocusPoint.y;
		int currentRow = currentFocusPoint.x;

		// Moving left from column 0 wraps to the last column of the same row.
		if (currentCol == 0)
			currentFocusPoint.y = buttons[currentRow].length - 1;
		else 
			currentFocusPoint.y--;

		setFocus(currentFocusPoint);
	}

	private void moveFocusRigth () {
		Point currentFocusPoint = getFocusOwner();
		if (currentFocusPoint == null)
			return;

		int currentCol = currentFocusPoint.y;
		int currentRow = currentFocusPoint.x;

		// Moving right from the last column wraps to column 0 of the same row.
		if (currentCol == buttons[currentRow].length - 1)
			currentFocusPoint.y = 0;
		else 
			currentFocusPoint.y++;

		setFocus(currentFocusPoint);
	}

	private void moveFocusDown () {
		Point currentFocusPoint = getFocusOwner();
		if (currentFocusPoint == null)
			return;

		// With rows of 5, 5 and 3 buttons, moving down from row 1, column 4 goes to row 0, column
		// 4, because row 2 has no column 4.
		int currentRow = currentFocusPoint.x;

		/*
		 * The next row may be shorter than the current one, so wrap to the
		 * top when it has no button in the current column.
		 */
		if (currentRow == buttons.length - 1 || buttons[currentRow + 1].length <= currentFocusPoint.y)  
			currentFocusPoint.x = 0;
		else 
			currentFocusPoint.x++;

		setFocus(currentFocusPoint);
	}

	/**
	 * Moving up from row 0 wraps to the last row, or to the row above it when the last row is too
	 * short for the current column.
	 */
	private void moveFocusUp () {
		Point currentFocusPoint = getFocusOwner();
		if (currentFocusPoint == null)
			return;

		// With rows of 5, 5 and 3 buttons, moving up from row 0, column 4 goes to row 1, column 4.
		int currentRow = currentFocusPoint.x;

		if (currentRow == 0)
			currentFocusPoint.x = (buttons[buttons.length - 1].length > currentFocusPoint.y) ? buttons.length - 1 : buttons.length - 2;
		else 
			currentFocusPoint.x--;

		setFocus(currentFocusPoint);
	}

	private void setFocus(Point focusPoint) {
		// Expects a point already kept in bounds by the move methods. The view is scrolled to the
		// button before it takes focus.
		JButton newFocusButton = buttons[focusPoint.x][focusPoint.y];
		ensureVisible(newFocusButton);
		newFocusButton.requestFocus();
	}

	/**
	 * Returns x as the row and y as the column. It returns null when no grid button has focus, and
	 * then each move method does nothing.
	 */
	private Point getFocusOwner() {
		for (int r = 0; r < buttons.length; r++) {
			for (int c = 0; c < buttons[r].length; c++) {
				if (buttons[r][c].isFocusOwner())
					return new Point(r, c);
			}
		}	

		return null;
	}

	protected int getReservedRows () {
		return 0;
	}

	protected abstract JButton[][] makeButtons(Graphboard graphboard);

	@Override
	protected Component getInitialFocusComponent() {
		// Falls back to the top-left button when no button matches the item's action command.
		Component component = searchForMatch(item.getActionCommand(), this);
		return component == null ? buttons[0][0] : component;
	}

	/**
	 * Searches depth-first through nested components and returns the first match. A null action
	 * command matches the first JButton found.
	 */
	private Component searchForMatch(final String actionCommand, JComponent parent) {
		Component[] components = parent.getComponents();
		for (int i=0; i<components.length; i++) {
			Component component = components[i];
			if (component instanceof JButton && (actionCommand == null || actionCommand.equals(((JButton)component).getActionCommand())))
				return component;
			if (component instanceof JComponent) {
				Component result = searchForMatch(actionCommand, (JComponent) component);
				if (result != null)
					return result;
			}
		}
		return null;

	}

	public void actionPerformed(ActionEvent e) {
		// This window is an action listener on every placed button, so any press closes it.
		hideChoiceWindow();
	}

	private void addKeyBindings () {
		// Each action is a single instance shared by all buttons; it acts on whichever button
		// currently owns focus, not on the event source.
		Action downAction = new DownFocusAction();
		Action upAction = new UpFocusAction();
		Action rightAction = new RightFocusAction();
		Action leftAction = new LeftFocusAction();

		HideAction hideAction = new HideAction();

		// Add keys
		for (int r = 0; r < buttons.length; r++) {
			for (int c = 0; c < buttons[r].length; c++) {
				if (buttons[r][c] != null)
					addKeyBindings(buttons[r][c], downAction, upAction, rightAction, leftAction, hideAction);
			}
		}
	}

	private void addKeyBindings (JButton button,
			                     Action downAction,
			                     Action upAction,
			                     Action rightAction,
			                     Action leftAction,
			                     Action hideAction) {
		ActionMap am = button.getActionMap();
		UiHelper.addLeftShiftKeyboardNaviagation(button, true);
		UiHelper.addLeftShiftKeyboardNaviagation(button, false);
		UiHelper.addRightShiftKeyboardNaviagation(button, true);

		// The value returned by each UiHelper call is used as the action-map key bound to the
		// matching action.
		am.put(UiHelper.addDownKeyToInputMap(button), downAction);
		am.put(UiHelper.addUpKeyToInputMap(button), upAction);
		am.put(UiHelper.addRightKeyToInputMap(button), rightAction);
		am.put(UiHelper.addLeftKeyToInputMap(button), leftAction);
		am.put(UiHelper.addEscapeKeyToInputMap(button, false), hideAction);
	}

	/**
	 * Stores the pressed button's action command on the palette item before firing it, then closes
	 * the window.
	 */
	public class SelectButtonAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			JButton button = (JButton) e.getSource();
			item.setActionCommand(button.getActionCommand());
			item.fireAction();
			hideChoiceWindow();
		}		
	}

	private class UpFocusAction extends AbstractAction {
		UpFocusAction() {
			super("Move Focus Up");
		}

		public void actionPerformed(ActionEvent e) {
			moveFocusUp();
		}
	}

	private class DownFocusAction extends AbstractAction {
		DownFocusAction() {
			super("Move Focus Down");
		}

		public void actionPerformed(ActionEvent e) {
			moveFocusDown();
		}
	}
	private class LeftFocusAction extends AbstractAction {
		LeftFocusAction() {
			super("Move Focus Left");
		}

		public void actionPerformed(ActionEvent e) {
			moveFocusLeft();
		}
	}

	private class RightFocusAction extends AbstractAction {
		RightFocusAction() {
			super("Move Focus Right");
		}

		public void actionPerformed(ActionEvent e) {
			moveFocusRigth();
		}
	}

	private class HideAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			hideChoiceWindow();
		}
	}

	public void modelChanged(NviznModelEvent evt) {
		// Returns early when there is no button at [0][0] to read from.
		if(this.buttons==null || this.buttons.length<=0 || this.buttons[0].length<=0)
		{
			return;
		}
		// Only the top-left button's action gets the event; the other buttons just take its
		// enabled state.
		Action a = this.buttons[0][0].getAction();
		if((a instanceof NviznModelEventListener)==false)
		{
			// if one of the child window buttons doesn't know how to 
			// update itself,  this won't work
			return;
		}
		((NviznModelEventListener)a).modelChanged(evt);
		for(JButton[] list : this.buttons)
		{
			for(JButton button: list )
			{
				button.setEnabled(this.buttons[0][0].isEnabled());
			}
		}
	}
}
